/*
 * Shows a message's send state as a small icon at the bottom of its row: hidden, blank, a spinning
 * loading image, or an alert that resends the message on tap. setStatus stores the message and,
 * when the status changes, swaps the drawable and visibility. updateView then resizes the shared
 * layout params and starts or stops the spin. A new view starts GONE, because the constructor
 * moves it from SEND to NONE.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.utils.ChatMessageUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;

public class CSMessageSendStatusView extends AppCompatImageView implements View.OnClickListener {
    /**
     * Status codes; any value other than SEND, REACH, LOADING or FAILED hides the view.
     */
    public final static int NONE = -1;
    public final static int SEND = 0;
    public final static int REACH = 1;
    public final static int LOADING = 2;
    public final static int FAILED = 3;

    private RelativeLayout.LayoutParams mLp;

    private Context mContext;
    /**
     * Built once per view, so each spinner runs its own animation object.
     */
    private RotateAnimation animation;
    /**
     * Starts at SEND so the constructor's NONE call counts as a change and hides the view.
     */
    private int status = SEND;
    private ChatMessage mMessage;

    public CSMessageSendStatusView(Context context) {
        super(context);
        mContext = context;
        initView();
        setStatus(NONE, null);
        setOnClickListener(this);
    }

    private void initView(){
        mLp = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(40),ChatSystemUtils.ui2px(40));
        mLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mLp.setMargins(0, 0, ChatSystemUtils.ui2px(10),0);
        setLayoutParams(mLp);
    }

    private void startLoading(){
        // Built on the first LOADING and reused afterwards.
        if(animation == null) {
            animation = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(1000);

            animation.setRepeatCount(Animation.INFINITE);//动画的重复次数
            animation.setInterpolator(new LinearInterpolator());//设置插值器
        }
        startAnimation(animation);
    }

    private void updateView() {
        // Clearing first stops the spin whenever the status leaves LOADING; the LOADING case
        // restarts it below.
        clearAnimation();
        switch (status){
            case FAILED:
                mLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mLp.width = ChatSystemUtils.ui2px(66);
                mLp.height = ChatSystemUtils.ui2px(66);
                break;
            // No bottom rule is added here; the one from initView is never removed, so it still
            // applies.
            case LOADING:
                mLp.width = ChatSystemUtils.ui2px(80);
                mLp.height = ChatSystemUtils.ui2px(80);
                startLoading();
                break;
            case SEND:
            case REACH:
                mLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mLp.width = ChatSystemUtils.ui2px(40);
                mLp.height = ChatSystemUtils.ui2px(40);
                break;
        }
        // Reassigning the same params object triggers a new layout with the changed size.
        setLayoutParams(mLp);
    }

    @Override
    public void onClick(View v) {
        // Only the failed icon responds to taps, and only once a message is attached.
        if(status == FAILED) {
            if(mMessage != null) {
                ChatMessageUtils.resendMessage(mMessage);
            }
        }
    }

    public void setStatus(int status, ChatMessage message) {
        // The message is replaced even when the status is unchanged, so a resend uses the latest
        // one.
        mMessage = message;
        if(this.status == status) return;
        setVisibility(VISIBLE);
        this.status = status;
        switch (status) {
            case SEND:
                setImageDrawable(null);
                break;
            case REACH:
                // REACH keeps whatever drawable is already shown.
                break;
            case LOADING:
                setBackground(null);
                setImageDrawable(ChatSystemUtils.getLocalDrawable("projectg_chat_message_loading"));
                break;
            case FAILED:
                setBackground(null);
                setImageDrawable(ChatSystemUtils.getLocalDrawable("projectg_chat_alert"));
                break;
            // Any other status, NONE included, hides the view; updateView then only clears the
            // animation and reapplies the params.
            default:
                setVisibility(GONE);
                break;
        }
        updateView();
    }
}
