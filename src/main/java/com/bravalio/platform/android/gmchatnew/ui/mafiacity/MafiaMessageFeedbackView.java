package com.bravalio.platform.android.gmchatnew.ui.mafiacity;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageFeedbackView;

/**
 * Solved/unsolved feedback of the mafia skin: the common feedback row.
 */
public class MafiaMessageFeedbackView extends CSMessageFeedbackView {

    public MafiaMessageFeedbackView(Context context) {
        super(context);
    }
}
