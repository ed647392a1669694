package com.bravalio.platform.android.gmchatnew.ui.everlegion;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageStarJudgementView;

/**
 * Star rating of the Ever Legion skin: the common star row.
 */
public class ELMessageStarJudgementView extends CSMessageStarJudgementView {

    public ELMessageStarJudgementView(Context context) {
        super(context);
    }
}
