package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;

import com.bravalio.platform.android.chatsystemlite.widget.common.CSCircleImageView;

/**
 * Round avatar picture: the in-game chat's circle-clipped image view.
 */
public class CircleImageView extends CSCircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }
}
