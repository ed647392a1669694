package com.bravalio.platform.android.gmchatnew.ui.dino;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaToastView;

/**
 * Alert toast of the dino skin: the mafia skin's banner toast.
 */
public class DinoToastSingleView extends MafiaToastView {

    public DinoToastSingleView(Context context) {
        super(context);
    }
}
