package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaMessageStorylineView;

/**
 * Storyline and Q&A options of the grand skin, laid out as the mafia skin's.
 */
public class CSMessageStorylineView extends MafiaMessageStorylineView {

    public CSMessageStorylineView(Context context) {
        super(context);
    }
}
