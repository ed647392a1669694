package com.bravalio.platform.android.chatsystemlite.widget.common.CSPhotoView;

import android.view.MotionEvent;

/**
 * Callback for when a fling happens on the ImageView.
 *
 */
public interface OnSingleFlingListener {

    /**
     * Callback for the fling action.
     *
     * @param e1        - the MotionEvent that started the fling.
     * @param e2        - the MotionEvent that triggered the onFling.
     * @param velocityX - the detected velocity in pixels per second along the x axis
     * @param velocityY - the detected velocity in pixels per second along the y axis
     * @return true if the event is consumed, else false
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
