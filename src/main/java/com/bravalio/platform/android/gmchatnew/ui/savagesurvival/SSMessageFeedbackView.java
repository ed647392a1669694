package com.bravalio.platform.android.gmchatnew.ui.savagesurvival;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageFeedbackView;

/**
 * Solved/unsolved feedback of the savage survival skin: the common feedback row.
 */
public class SSMessageFeedbackView extends CSMessageFeedbackView {

    public SSMessageFeedbackView(Context context) {
        super(context);
    }
}
