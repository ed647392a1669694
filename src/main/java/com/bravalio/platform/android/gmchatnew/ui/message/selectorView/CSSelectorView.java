package com.bravalio.platform.android.gmchatnew.ui.message.selectorView;

import android.app.Activity;

import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaSelectorView;

/**
 * Copy popup of the grand skin, laid out as the mafia skin's.
 */
public class CSSelectorView extends MafiaSelectorView {

    public CSSelectorView(Activity activity) {
        super(activity);
    }
}
