package com.bravalio.platform.android.gmchatnew.ui.savagesurvival;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageStarJudgementView;

/**
 * Star rating of the savage survival skin: the common star row.
 */
public class SSMessageStarJudgementView extends CSMessageStarJudgementView {

    public SSMessageStarJudgementView(Context context) {
        super(context);
    }
}
