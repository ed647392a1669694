package com.bravalio.platform.android.gmchatnew.ui.message.viewInterface;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;

/**
 * A part of a chat row that is filled from its message on every bind.
 */
public interface MessageViewInterface {
    void setChatMessage(ChatMessage chatMessage);
}
