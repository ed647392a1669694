package com.bravalio.platform.android.chatsystemlite.widget.common.CSPhotoView;

import android.view.View;

/**
 * Callback when the user tapped anywhere on the view
 *
 */
public interface OnViewTapListener {
    /**
     * A callback to receive where the user taps on the ImageView. You will receive a callback if
     * the user taps anywhere on the view, tapping on 'whitespace' will not be ignored. If you want
     * to receive only taps on the photo use OnPhotoTapListener#onPhotoTap instead.
     *
     * @param view - View the user tapped.
     * @param x    - where the user tapped from the left side of the ImageView.
     * @param y    - where the user tapped from the top of the ImageView.
     */
    void onViewTap(View view, float x, float y);
}
