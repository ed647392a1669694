package com.bravalio.platform.android.headicon;

import android.graphics.Bitmap;

import com.bravalio.platform.android.XinydInterface;

/**
 * The head-icon crop window of every game without a crop window of its own; it is
 * PhotoClipWindowNew's window.
 */
public class PhotoClipWindow extends PhotoClipWindowNew {
    public PhotoClipWindow(Bitmap bitmap, int[] sizes, XinydInterface.onGetHeadIconListener listener) {
        super(bitmap, sizes, listener);
    }
}
