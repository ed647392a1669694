package com.bravalio.platform.android.gmchatnew.ui.merge;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaMessageStorylineView;

/**
 * Storyline and Q&A options of the merge skin, laid out as the mafia skin's.
 */
public class MergeStorylineView extends MafiaMessageStorylineView {

    public MergeStorylineView(Context context) {
        super(context);
    }
}
