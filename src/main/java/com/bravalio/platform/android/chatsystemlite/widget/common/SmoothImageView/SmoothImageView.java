package com.bravalio.platform.android.chatsystemlite.widget.common.SmoothImageView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Full-screen image of the chat image preview. transformIn grows the picture out of the
 * thumbnail's screen rect, transformOut shrinks it back into it; the alpha listener follows from
 * 0 (thumbnail) to 255 (full screen). Dragging the picture down by a sixth of the view asks to
 * close through the transform-out listener.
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
    private Rect thumbRect = new Rect();
    private OnAlphaChangeListener alphaChangeListener;
    private OnTransformOutListener transformOutListener;
    private float downY;
    private boolean dragged;

    public SmoothImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setPivotX(0);
        setPivotY(0);
    }

    public void setThumbRect(Rect rect) {
        thumbRect.set(rect);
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

    /**
     * Posted, so it runs once the view is laid out (the dialog may show after this call).
     */
    private void transform(final Status status, final onTransformListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                final float[] thumb = getThumbTransform();
                final float dragY = getTranslationY();
                ValueAnimator animator = status == Status.STATE_IN ? ValueAnimator.ofFloat(0, 1) : ValueAnimator.ofFloat(1, 0);
                animator.setDuration(thumb == null ? 0 : DURATION);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float p = (float) animation.getAnimatedValue();
                        if (thumb != null) {
                            setScaleX(thumb[0] + (1 - thumb[0]) * p);
                            setScaleY(thumb[0] + (1 - thumb[0]) * p);
                            setTranslationX(thumb[1] * (1 - p));
                            setTranslationY(thumb[2] * (1 - p) + (status == Status.STATE_OUT ? dragY * p : 0));
                        }
                        notifyAlpha((int) (255 * p));
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setScaleX(1);
                        setScaleY(1);
                        setTranslationX(0);
                        setTranslationY(0);
                        if (listener != null) {
                            listener.onTransformCompleted(status);
                        }
                    }
                });
                animator.start();
            }
        });
    }

    /**
     * {scale, translationX, translationY} that lay the fitted picture over the thumbnail, or null
     * when there is no thumbnail or no size yet.
     */
    private float[] getThumbTransform() {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0 || thumbRect.isEmpty()) {
            return null;
        }
        Drawable d = getDrawable();
        float dw = d == null || d.getIntrinsicWidth() <= 0 ? w : d.getIntrinsicWidth();
        float dh = d == null || d.getIntrinsicHeight() <= 0 ? h : d.getIntrinsicHeight();
        float fit = Math.min(w / dw, h / dh);
        float scale = Math.max(thumbRect.width() / (dw * fit), thumbRect.height() / (dh * fit));
        // the screen position without the drag offset
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        return new float[]{scale,
                thumbRect.exactCenterX() - (loc[0] - getTranslationX()) - w / 2f * scale,
                thumbRect.exactCenterY() - (loc[1] - getTranslationY()) - h / 2f * scale};
    }

    private void notifyAlpha(int alpha) {
        if (alphaChangeListener != null) {
            alphaChangeListener.onAlphaChange(alpha);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - downY;
                if (dy > 0 && getHeight() > 0) {
                    dragged = true;
                    setTranslationY(dy);
                    notifyAlpha((int) (255 * Math.max(0, 1 - dy / getHeight())));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged) {
                    if (getTranslationY() > getHeight() / 6f && transformOutListener != null) {
                        transformOutListener.onTransformOut();
                    } else {
                        setTranslationY(0);
                        notifyAlpha(255);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
