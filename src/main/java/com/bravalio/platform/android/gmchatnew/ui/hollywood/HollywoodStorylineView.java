package com.bravalio.platform.android.gmchatnew.ui.hollywood;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaMessageStorylineView;

/**
 * Storyline and Q&A options of the hollywood skin, laid out as the mafia skin's.
 */
public class HollywoodStorylineView extends MafiaMessageStorylineView {

    public HollywoodStorylineView(Context context) {
        super(context);
    }
}
