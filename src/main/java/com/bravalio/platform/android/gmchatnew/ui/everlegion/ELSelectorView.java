package com.bravalio.platform.android.gmchatnew.ui.everlegion;

import android.app.Activity;

import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaSelectorView;

/**
 * Copy popup of the Ever Legion skin, laid out as the mafia skin's.
 */
public class ELSelectorView extends MafiaSelectorView {

    public ELSelectorView(Activity activity) {
        super(activity);
    }
}
