package com.bravalio.platform.android.gmchatnew.ui.everlegion;

import android.content.Context;

import com.bravalio.platform.android.chatsystemlite.widget.common.ChatTextView;

/**
 * Text in the Ever Legion font: the in-game chat's text view.
 */
public class EverChatTextView extends ChatTextView {

    public EverChatTextView(Context context) {
        super(context);
    }
}
