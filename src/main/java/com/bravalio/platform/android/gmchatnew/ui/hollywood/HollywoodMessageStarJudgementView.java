package com.bravalio.platform.android.gmchatnew.ui.hollywood;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageStarJudgementView;

/**
 * Star rating of the hollywood skin: the common star row.
 */
public class HollywoodMessageStarJudgementView extends CSMessageStarJudgementView {

    public HollywoodMessageStarJudgementView(Context context) {
        super(context);
    }
}
