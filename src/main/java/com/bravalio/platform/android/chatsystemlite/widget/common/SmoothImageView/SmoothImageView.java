package com.bravalio.platform.android.chatsystemlite.widget.common.SmoothImageView;

import android.content.Context;

/**
 * The in-game chat's image preview picture: the customer-service chat's, which zooms out of the
 * thumbnail and back into it and asks to close when dragged down.
 */
public class SmoothImageView extends com.bravalio.platform.android.gmchatnew.utils.image.SmoothImageView {

    public SmoothImageView(Context context) {
        super(context);
    }
}
