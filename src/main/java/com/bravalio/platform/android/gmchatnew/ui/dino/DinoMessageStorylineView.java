package com.bravalio.platform.android.gmchatnew.ui.dino;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaMessageStorylineView;

/**
 * Storyline and Q&A options of the dino skin, laid out as the mafia skin's.
 */
public class DinoMessageStorylineView extends MafiaMessageStorylineView {

    public DinoMessageStorylineView(Context context) {
        super(context);
    }
}
