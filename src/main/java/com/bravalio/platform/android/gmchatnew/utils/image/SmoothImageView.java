/*
 * Zoom animation and swipe-to-dismiss for a full-screen image. Callers set the thumbnail rect with
 * setThumbRect and then call transformIn or transformOut; each runs a 300 ms ValueAnimator whose
 * value drives setProgress, which scales and translates the view between the thumbnail and its own
 * bounds and reports a background alpha to OnAlphaChangeListener. onTouchEvent turns a downward
 * drag into translationY and a fading alpha, and on release either calls OnTransformOutListener or
 * snaps the image back. After a drag the view never closes itself; closing is left to that
 * listener.
 */
package com.bravalio.platform.android.gmchatnew.utils.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Full-screen image that zooms in from a thumbnail's screen rect and back out to it. Dragging it
 * down fades the background; a drag past a quarter of its height asks to close.
 */
public class SmoothImageView extends ImageView {

    public enum Status {
        STATE_IN, STATE_OUT
    }

    public interface onTransformListener {
        void onTransformCompleted(Status status);
    }

    public interface OnAlphaChangeListener {
        void onAlphaChange(int alpha);
    }

    public interface OnTransformOutListener {
        void onTransformOut();
    }

    private static final int DURATION = 300;

    /**
     * Screen coordinates, matching getLocationOnScreen in setProgress; a null or empty rect
     * disables the zoom and leaves only the alpha.
     */
    private Rect thumbRect;
    private OnAlphaChangeListener alphaChangeListener;
    private OnTransformOutListener transformOutListener;
    /**
     * How far a finger may move before a drag starts, so small jitters still count as taps.
     */
    private final int touchSlop;
    private float downY;

    public SmoothImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setThumbRect(Rect thumbRect) {
        this.thumbRect = thumbRect;
    }

    public void setAlphaChangeListener(OnAlphaChangeListener listener) {
        alphaChangeListener = listener;
    }

    public void setTransformOutListener(OnTransformOutListener listener) {
        transformOutListener = listener;
    }

    public void transformIn(onTransformListener listener) {
        transform(Status.STATE_IN, listener);
    }

    public void transformOut(onTransformListener listener) {
        transform(Status.STATE_OUT, listener);
    }

    private void transform(final Status status, final onTransformListener listener) {
        // In runs 0 to 1 and out runs 1 to 0, so both directions share setProgress; the listener
        // gets the status once the animator ends.
        ValueAnimator animator = status == Status.STATE_IN ? ValueAnimator.ofFloat(0f, 1f) : ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onTransformCompleted(status);
                }
            }
        });
        animator.start();
    }

    /**
     * 0 lays the image over the thumbnail, 1 over this whole view. Before the first layout only
     * the alpha follows.
     */
    private void setProgress(float progress) {
        int width = getWidth();
        int height = getHeight();
        if (thumbRect != null && !thumbRect.isEmpty() && width > 0 && height > 0 && getParent() instanceof View) {
            int[] location = new int[2];
            ((View) getParent()).getLocationOnScreen(location);
            // Centre of the view's layout slot on screen: the parent's screen position plus the
            // view's left and top, without the current translation.
            float centerX = location[0] + getLeft() + width / 2f;
            float centerY = location[1] + getTop() + height / 2f;
            // Example: a 270x480 thumbnail over a 1080x1920 view gives a scale of 0.25 at progress
            // 0, 0.625 at 0.5 and 1 at 1.
            float scaleX = thumbRect.width() / (float) width;
            float scaleY = thumbRect.height() / (float) height;
            setScaleX(scaleX + (1 - scaleX) * progress);
            setScaleY(scaleY + (1 - scaleY) * progress);
            // The default pivot is the view centre, so moving that centre onto the thumbnail's
            // centre at progress 0, and back to zero offset at 1, is enough to line the two up.
            setTranslationX((thumbRect.exactCenterX() - centerX) * (1 - progress));
            setTranslationY((thumbRect.exactCenterY() - centerY) * (1 - progress));
        }
        // Alpha follows progress linearly: 0.5 gives 127.
        notifyAlpha((int) (255 * progress));
    }

    private void notifyAlpha(int alpha) {
        if (alphaChangeListener != null) {
            alphaChangeListener.onAlphaChange(alpha);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are relative to the screen, so moving the view does not shift
                // the measured drag.
                float dy = event.getRawY() - downY;
                // Once the view is displaced, every move keeps dragging, even if the finger
                // returns within the slop.
                if (dy > touchSlop || getTranslationY() > 0) {
                    // A drag is not a tap: the click and long click are cancelled.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    // Upward movement clamps to 0, so the image only ever moves down.
                    setTranslationY(Math.max(0, dy));
                    // Alpha reaches 0 at half the height: with height 1600, a 400 px drag gives
                    // 127 and 800 px or more gives 0; Math.max(1, height) avoids dividing by zero
                    // before layout.
                    notifyAlpha((int) (255 * Math.max(0f, 1f - 2f * getTranslationY() / Math.max(1, getHeight()))));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getTranslationY() > 0) {
                    // Past a quarter of the height (400 of 1600 px), closing is left to the
                    // listener; for a shorter drag, or with no listener, the image snaps back at
                    // once to full alpha.
                    if (getTranslationY() > getHeight() / 4f && transformOutListener != null) {
                        transformOutListener.onTransformOut();
                    } else {
                        setTranslationY(0);
                        notifyAlpha(255);
                    }
                    // Consuming the release keeps super from reporting a click after a drag.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
