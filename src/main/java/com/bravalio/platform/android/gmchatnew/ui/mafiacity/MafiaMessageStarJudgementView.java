package com.bravalio.platform.android.gmchatnew.ui.mafiacity;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageStarJudgementView;

/**
 * Star rating of the mafia skin: the common star row.
 */
public class MafiaMessageStarJudgementView extends CSMessageStarJudgementView {

    public MafiaMessageStarJudgementView(Context context) {
        super(context);
    }
}
