package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;

/**
 * The in-game chat's time header, under id 1, which the avatar and bubble of a GM chat row are
 * placed below.
 */
public class CSMessageTimeView extends com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageTimeView {

    public CSMessageTimeView(Context context) {
        super(context);
        setId(1);
    }

    /**
     * Shown when the message is more than five minutes after the previous one.
     */
    public void setTime(ChatMessage message, long preTime) {
        setTime(message.getSendTime(), preTime);
    }
}
