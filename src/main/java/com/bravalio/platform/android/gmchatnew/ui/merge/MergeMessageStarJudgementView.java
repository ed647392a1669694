package com.bravalio.platform.android.gmchatnew.ui.merge;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageStarJudgementView;

/**
 * Star rating of the merge skin: the common star row.
 */
public class MergeMessageStarJudgementView extends CSMessageStarJudgementView {

    public MergeMessageStarJudgementView(Context context) {
        super(context);
    }
}
