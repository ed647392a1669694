package com.bravalio.platform.android.headicon;

import android.graphics.Bitmap;

import com.bravalio.platform.android.XinydInterface;

/**
 * The head-icon crop window of games 136 and 142; it is PhotoClipWindowNew's window.
 */
public class CirclePhotoClipWindow extends PhotoClipWindowNew {
    public CirclePhotoClipWindow(Bitmap bitmap, int[] sizes, XinydInterface.onGetHeadIconListener listener) {
        super(bitmap, sizes, listener);
    }
}
