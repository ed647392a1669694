/*
 * An image button that reflects and drives the translation state of one chat message or post.
 * setStatus reads the message's translate status, may start an automatic translation request, and
 * picks the icon, size and spinner for that state. onClick moves the message to its next state
 * and, from RAW, asks for a translation through ChatSystem. Clicking does not redraw the button;
 * the icon changes only when setStatus runs again. The layout params depend on placement: beside a
 * message bubble, in a post row, or pinned to a post's corner.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.ChatSystemStatus;
import com.bravalio.platform.android.chatsystemlite.ChatSystemViewID;
import com.bravalio.platform.android.chatsystemlite.model.ChatConst;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;

public class CSMessageTranslateButton extends AppCompatImageView implements View.OnClickListener
{
    /**
     * These translation states are shared with ChatMessage's translate status. NONE and any
     * unknown value hide the button, and SAME shows the collapse icon just as SHOW does.
     */
    public static final int NONE = 0;
    public static final int RAW = 1;
    public static final int LOADING = 2;
    public static final int SHOW = 3;
    public static final int HIDE = 4;
    public static final int SAME = 5;

    /**
     * Built once per button, so each spinner runs its own animation object.
     */
    private RotateAnimation animation;
    private boolean isTopPost = false;
    private ChatMessage message;
    /**
     * Local copy of the state from the last bind or click; it is forced to NONE when translations
     * are turned off.
     */
    private int status;
    private boolean inMsg;

    private RelativeLayout.LayoutParams mLp;
    private LinearLayout.LayoutParams mLl;
    /**
     * The normal size in ui units, set by the chosen init method and restored by setSize after the
     * smaller loading spinner.
     */
    private int width;
    private int height;

    public CSMessageTranslateButton(Context context) {
        this(context,true);
    }

    /**
     * Passing true for inMsg places the button beside a message bubble; false selects one of the
     * post layouts.
     */
    public CSMessageTranslateButton(Context context, boolean inMsg) {
        this(context,inMsg,false);
    }

    public CSMessageTranslateButton(Context context, boolean inMsg, boolean isTopPost) {
        super(context);

        this.inMsg = inMsg;
        if(inMsg) {
            initMsgView();
        } else {
            if(isTopPost) {
                initTopPostView();
            } else {
                initPostView();
            }
        }
        setOnClickListener(this);
    }

    /**
     * Anchored to the right of the bubble id, so the parent must be a RelativeLayout that holds
     * the bubble view.
     */
    private void initMsgView() {
        width = 80;
        height = 84;
        mLp = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(width), ChatSystemUtils.ui2px(height));
        mLp.addRule(RelativeLayout.RIGHT_OF, ChatSystemViewID.CS_CHAT_MESSAGE_BUBBLE_ID);
        mLp.addRule(RelativeLayout.CENTER_VERTICAL);
        mLp.setMargins(ChatSystemUtils.ui2px(20), 0, 0, 0);
        setLayoutParams(mLp);
        setScaleType(ScaleType.FIT_XY);
    }

    /**
     * Uses LinearLayout params, so this variant fits only inside a LinearLayout parent.
     */
    private void initPostView() {
        width = 65;
        height = 68;
        isTopPost = true;
        mLl = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(width), ChatSystemUtils.ui2px(height));
        mLl.setMargins(ChatSystemUtils.ui2px(15), 0, 0, 0);
        setLayoutParams(mLl);
        setScaleType(ScaleType.FIT_XY);
    }

    private void initTopPostView() {
        width = 65;
        height = 68;
        mLp = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(width), ChatSystemUtils.ui2px(height));
        mLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mLp.setMargins(0,0,ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(35));
        setLayoutParams(mLp);
        setScaleType(ScaleType.FIT_XY);
    }

    /**
     * Updates whichever params object the init method created; each button sets exactly one of mLl
     * and mLp.
     */
    private void setSize(int width, int height) {
        if(mLl != null) {
            mLl.width = ChatSystemUtils.ui2px(width);
            mLl.height = ChatSystemUtils.ui2px(height);
        }

        if(mLp != null) {
            mLp.width = ChatSystemUtils.ui2px(width);
            mLp.height = ChatSystemUtils.ui2px(height);
        }

        requestLayout();
    }

    /**
     * Spins the image a full turn about its center every second, repeating until clearAnimation in
     * setStatus stops it.
     */
    private void startLoading() {
        if(animation == null) {
            animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
            animation.setDuration(1000);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setInterpolator(new LinearInterpolator());
        }

        this.startAnimation(animation);
    }

    public void onClick(View view) {

        if(message == null) {
            return;
        }

        // Only RAW sends a request. It sets LOADING on both the message and the local status, so
        // further clicks do nothing until the next bind.
        switch (status) {
            case RAW:
                if(inMsg) {
                    ChatSystem.getTranslationCallUnity(message);
                } else {
                    ChatSystem.getTranslationForPostCallUnity(message);
                }
                message.setTranslateStatus(LOADING);
                status = LOADING;
                break;
            case LOADING:
                break;
            // SHOW and SAME both collapse to HIDE, and HIDE expands to SHOW; none of these cases
            // repeats the request.
            case SHOW:
                message.setTranslateStatus(HIDE);
                break;
            case HIDE:
                message.setTranslateStatus(SHOW);
                break;
            case SAME:
                message.setTranslateStatus(HIDE);
                break;
            case NONE:
                break;
        }
    }

    public void setStatus(ChatMessage message) {

        // The button is reset first because it may still be hidden or spinning from a previous
        // message.
        setVisibility(View.VISIBLE);
        clearAnimation();

        this.message = message;
        status = message.getTranslateStatus();
        // The display switch affects only which icon is chosen below.
        if (!ChatSystemStatus.getShowTranslation()) {
            status = NONE;
        }

        // Auto-translate checks the message's own status rather than the local one, so it can fire
        // even when the display switch has set status to NONE. Posts are never auto-translated.
        if(message.getTranslateStatus() == RAW
                && ChatConst.isAutoTranslate()
                && !message.isPost()){
            // The message is marked LOADING before the request, so binding the same message again
            // does not send the request again.
            this.message.translateStatus = LOADING;
            status = LOADING;
            ChatSystem.getTranslationCallUnity(message);
        }

        switch (status) {
            case NONE:
            // Unknown status values hide the button, the same as NONE.
            default:
                setVisibility(View.GONE);
                break;
            case RAW:
                setSize(width, height);
                setImageDrawable(ChatSystemUtils.getLocalDrawable("projectg_chat_translate_button"));
                break;
            case LOADING:
                //loading image
                setSize(50, 50);
                setImageDrawable(ChatSystemUtils.getLocalDrawable("projectg_chat_message_loading"));
                startLoading();
                break;
            case HIDE:
                setSize(width, height);
                setImageDrawable(ChatSystemUtils.getLocalDrawable("projectg_chat_translate_button"));
                break;
            case SHOW:
                setSize(width, height);
                setImageDrawable(ChatSystemUtils.getLocalDrawable("projectg_chat_translate_collapse"));
                break;
            case SAME:
                setSize(width, height);
                setImageDrawable(ChatSystemUtils.getLocalDrawable("projectg_chat_translate_collapse"));
                break;
        }
    }

}
