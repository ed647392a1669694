package com.bravalio.platform.android.gmchatnew.ui.hollywood;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageFeedbackView;

/**
 * Solved/unsolved feedback of the hollywood skin: the common feedback row.
 */
public class HollywoodMessageFeedbackView extends CSMessageFeedbackView {

    public HollywoodMessageFeedbackView(Context context) {
        super(context);
    }
}
