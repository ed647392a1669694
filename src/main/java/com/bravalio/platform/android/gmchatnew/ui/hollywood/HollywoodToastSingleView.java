package com.bravalio.platform.android.gmchatnew.ui.hollywood;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaToastView;

/**
 * Alert toast of the hollywood skin: the mafia skin's banner toast.
 */
public class HollywoodToastSingleView extends MafiaToastView {

    public HollywoodToastSingleView(Context context) {
        super(context);
    }
}
