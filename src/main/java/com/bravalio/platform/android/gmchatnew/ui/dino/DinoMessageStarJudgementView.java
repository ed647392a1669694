package com.bravalio.platform.android.gmchatnew.ui.dino;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageStarJudgementView;

/**
 * Star rating of the dino skin: the common star row.
 */
public class DinoMessageStarJudgementView extends CSMessageStarJudgementView {

    public DinoMessageStarJudgementView(Context context) {
        super(context);
    }
}
