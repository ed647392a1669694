package com.bravalio.platform.android.gmchatnew.ui.everlegion;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageFeedbackView;

/**
 * Solved/unsolved feedback of the Ever Legion skin: the common feedback row.
 */
public class ELMessageFeedbackView extends CSMessageFeedbackView {

    public ELMessageFeedbackView(Context context) {
        super(context);
    }
}
