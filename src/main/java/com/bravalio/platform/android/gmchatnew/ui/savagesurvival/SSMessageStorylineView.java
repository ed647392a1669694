package com.bravalio.platform.android.gmchatnew.ui.savagesurvival;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaMessageStorylineView;

/**
 * Storyline and Q&A options of the savage survival skin, laid out as the mafia skin's.
 */
public class SSMessageStorylineView extends MafiaMessageStorylineView {

    public SSMessageStorylineView(Context context) {
        super(context);
    }
}
