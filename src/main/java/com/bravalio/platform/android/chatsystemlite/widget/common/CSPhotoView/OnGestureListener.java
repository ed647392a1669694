/*
 * Callbacks for drag, fling and scale gestures, where one scale overload also carries dx and dy.
 */
package com.bravalio.platform.android.chatsystemlite.widget.common.CSPhotoView;

interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onScale(float scaleFactor, float focusX, float focusY, float dx, float dy);
}
