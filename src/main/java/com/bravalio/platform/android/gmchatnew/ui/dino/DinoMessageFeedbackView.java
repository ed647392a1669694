package com.bravalio.platform.android.gmchatnew.ui.dino;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageFeedbackView;

/**
 * Solved/unsolved feedback of the dino skin: the common feedback row.
 */
public class DinoMessageFeedbackView extends CSMessageFeedbackView {

    public DinoMessageFeedbackView(Context context) {
        super(context);
    }
}
