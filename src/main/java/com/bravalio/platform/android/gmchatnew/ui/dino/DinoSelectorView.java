package com.bravalio.platform.android.gmchatnew.ui.dino;

import android.app.Activity;

import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaSelectorView;

/**
 * Copy popup of the dino skin, laid out as the mafia skin's.
 */
public class DinoSelectorView extends MafiaSelectorView {

    public DinoSelectorView(Activity activity) {
        super(activity);
    }
}
