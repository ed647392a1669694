/*
 * Shows a small status icon beside a sent message, for states none, send, reach, loading and
 * failed. setStatus stores the message, skips repeated states, picks the drawable and then calls
 * updateView, which resizes one shared LayoutParams object for the new state. The constructor
 * chooses the failed icon and its size from Constant.gameID. Clicking while the state is failed
 * resends the stored message.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.utils.ChatMessageUtils;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class CSMessageSendStatusView extends AppCompatImageView implements View.OnClickListener {

    public static final int NONE = -1;

    public static final int SEND = 0;

    public static final int REACH = 1;

    public static final int LOADING = 2;

    public static final int FAILED = 3;

    private String failedPic;

    /**
     * Starts at SEND, so the constructor's setStatus(NONE) passes the equality check and hides the
     * view.
     */
    private int status = SEND;

    private int failedSize;

    /**
     * A single instance that updateView changes and applies again on each status change.
     */
    private RelativeLayout.LayoutParams mLp;

    private Context mContext;

    private ChatMessage mMessage;

    public CSMessageSendStatusView(Context context) {
        super(context);
        this.mContext = context;
        initView();
        setStatus(NONE, null);
        setOnClickListener(this);
    }

    private void initView() {
        setId(6);
        // 40x40 units, aligned to the parent's bottom, with a 15-unit right margin.
        mLp = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(40));
        mLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mLp.setMargins(0, 0, ChatSystemUtils.ui2px(15), 0);
        setLayoutParams(mLp);
        // failure icon and its size depend on the game
        if (Constant.gameID == 93
                || Constant.gameID == 97
                || Constant.gameID == 169) {
            // Sizes are in design units and are converted in updateView when the status becomes
            // FAILED.
            failedPic = "mafia_chat_message_send_failed";
            failedSize = 46;
        } else if (Constant.gameID == 144
                || Constant.gameID == 168
                || Constant.gameID == 173) {
            failedPic = "dino_chat_message_send_failed";
            failedSize = 52;
        } else if (Constant.gameID == 138
                || Constant.gameID == 170) {
            failedPic = "hollywood_chat_message_send_failed";
            failedSize = 62;
        } else {
            failedPic = "grand_chat_message_send_failed";
            failedSize = 48;
        }
    }

    /**
     * NONE and SEND keep the current size. REACH uses 40 units, LOADING uses 48 units and FAILED
     * uses failedSize, for example 48 units in the default branch.
     */
    private void updateView() {
        // Any running animation is stopped before the size changes.
        clearAnimation();
        switch (status) {
            case NONE:
                break;
            case SEND:
                break;
            case REACH:
                mLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mLp.width = ChatSystemUtils.ui2px(40);
                mLp.height = ChatSystemUtils.ui2px(40);
                break;
            case LOADING:
                mLp.width = ChatSystemUtils.ui2px(48);
                mLp.height = ChatSystemUtils.ui2px(48);
                break;
            case FAILED:
                mLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mLp.width = ChatSystemUtils.ui2px(failedSize);
                mLp.height = ChatSystemUtils.ui2px(failedSize);
                break;
        }
        setLayoutParams(mLp);
    }

    @Override
    public void onClick(View v) {
        // A resend happens only in the failed state and only when a message was passed to
        // setStatus.
        if (status == FAILED && mMessage != null) {
            ChatMessageUtils.resendMessage(mMessage);
        }
    }

    public void setStatus(int status, ChatMessage message) {
        // The message is stored even when the status is unchanged, so a later click resends the
        // most recently bound message.
        this.mMessage = message;
        XinydUtils.logD("status: " + status);
        // A repeated status returns early and leaves the drawables and layout untouched.
        if (this.status == status) {
            return;
        }
        setVisibility(View.VISIBLE);
        this.status = status;
        switch (status) {
            case REACH:
                // Drawables are set only for the listed game ids; for any other id the previous
                // image stays in place.
                if (Constant.gameID == 127
                        || Constant.gameID == 140
                        || Constant.gameID == 172) {
                    setBackground(ChatSystemUtils.getLocalDrawable("grand_chat_message_read_bg"));
                    setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_message_read_icon"));
                }
                break;
            case LOADING:
                setBackground(null);
                if (Constant.gameID == 127
                        || Constant.gameID == 140
                        || Constant.gameID == 172) {
                    setImageDrawable(new CSLoadingDrawable());
                }
                break;
            case FAILED:
                setBackground(null);
                setImageDrawable(ChatSystemUtils.getLocalDrawable(failedPic));
                break;
            // NONE, SEND and any unknown value hide the view.
            default:
                setVisibility(View.GONE);
                break;
        }
        updateView();
    }

}
