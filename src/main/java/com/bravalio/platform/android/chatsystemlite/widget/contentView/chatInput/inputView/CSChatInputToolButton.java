/*
 * Shows a hidden-by-default 84×86 image button whose click depends on the current chat channel. If
 * that channel can send recruit messages, the click reports the channel ID through
 * onRecruitClickCallUnity. Otherwise it reports "tool", triggers the tool view, and focuses the
 * chat input when the tool view is not showing afterwards. setDisabled chooses the recruit or tool
 * icon from the same channel check and greys it out when disabled.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.inputView;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;

import com.bravalio.platform.android.chatsystemlite.ChatInputManager;
import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.ChatSystemStatus;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;

public class CSChatInputToolButton extends AppCompatImageButton implements View.OnClickListener {
    /**
     * Set only by setDisabled. While it is true, onClick returns immediately.
     */
    private boolean mDisabled = false;

    private Context mContext;

    public CSChatInputToolButton(Context context) {
        super(context);
        mContext = context;
        initView();
        initEvents();
    }

    private void initEvents() {
        setOnClickListener(this);
    }

    private void initView() {
        int width = ChatSystemUtils.ui2px(84);
        int height = ChatSystemUtils.ui2px(86);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.setMargins(0, 0, ChatSystemUtils.ui2px(25), ChatSystemUtils.ui2px(27));
        setLayoutParams(layoutParams);
        setPadding(0, 0, 0, 0);
        setBackgroundColor(0);
        setImageDrawable(ChatSystemUtils.getLocalDrawable("projectg_chat_input_tool_btn"));
        setScaleType(ScaleType.FIT_XY);
        // Starts GONE. This class never makes itself visible, so its owner must do so.
        setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if(mDisabled){
            return;
        }

        // The channel is read at click time, so the action follows the current channel even if the
        // icon was chosen for another one in an earlier setDisabled call.
        ChatChannel channel = ChatChannelUtils.getCurChannel();
        if (channel.isCanSendRecruit()) {
            ChatSystem.onRecruitClickCallUnity(channel.getChannelId());
        } else {
            ChatSystem.onButtonClickCallUnity("tool");
            ChatSystemStatus.triggerToolView();
            // This is checked after triggerToolView, so it sees the state that the call left
            // behind. Focus returns to the input only when no tool view is showing.
            if (!ChatSystemStatus.isToolView()) {
                ChatInputManager.focus();
            }
        }
    }

    public void setDisabled(boolean disabled){
        ChatChannel channel = ChatChannelUtils.getCurChannel();
        // With no current channel the method returns early, leaving the icon, mDisabled and the
        // colour filter unchanged.
        if (null == channel) {
            return;
        }
        if (channel.isCanSendRecruit()) {
            setImageDrawable(ChatSystemUtils.getLocalDrawable("projectg_chat_new_recruit_btn"));
        } else {
            setImageDrawable(ChatSystemUtils.getLocalDrawable("projectg_chat_input_tool_btn"));
        }

        mDisabled = disabled;
        if (mDisabled) {
            ColorMatrix cm = new ColorMatrix();
            // A saturation of 0 turns the icon grey to show the disabled state.
            cm.setSaturation(0); //设置饱和度
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
            setColorFilter(colorFilter);
        } else {
            setColorFilter(new ColorFilter());
        }
    }
}
