package com.bravalio.platform.android.gmchatnew.ui.hollywood;

import android.app.Activity;

import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaSelectorView;

/**
 * Copy popup of the hollywood skin, laid out as the mafia skin's.
 */
public class HollywoodSelectorView extends MafiaSelectorView {

    public HollywoodSelectorView(Activity activity) {
        super(activity);
    }
}
