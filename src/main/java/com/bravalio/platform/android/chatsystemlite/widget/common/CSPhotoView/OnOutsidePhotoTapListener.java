package com.bravalio.platform.android.chatsystemlite.widget.common.CSPhotoView;

import android.widget.ImageView;

/**
 * A callback to be invoked when the ImageView's view is tapped with a single
 * tap outside the image's area
 *
 */
public interface OnOutsidePhotoTapListener {

    /**
     * A callback to receive taps outside the photo's area.
     *
     * @param imageView - ImageView the user tapped.
     */
    void onOutsidePhotoTap(ImageView imageView);
}
