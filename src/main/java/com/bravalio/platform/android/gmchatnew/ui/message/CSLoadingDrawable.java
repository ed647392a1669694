/*
 * Draws a loading spinner: an asset bitmap stretched over the bounds, with two thin rounded bars
 * turning over it. Each bounds change builds a new ObjectAnimator. It drives the angle property
 * from 0 to 360 over 3000 ms, repeating forever, and redraws on every frame. start and stop act on
 * that animator, so they need at least one bounds change before they are called.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import com.bravalio.platform.android.utils.XinydPictureUtils;

public class CSLoadingDrawable extends Drawable implements Animatable {

    private Paint mPaint;
    private ValueAnimator animator;

    /**
     * Current animation step in degrees, 0 to 360, written by the animator through setAngle.
     */
    int angle;
    Rect targetRect;

    Bitmap bitmap;

    public CSLoadingDrawable() {
        angle = 0;
        targetRect = new Rect();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmap = XinydPictureUtils.getBitmapFromAssets("grand_chat_loading_bg.png");
    }

    @Override
    public void draw(Canvas canvas) {

        Rect src = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
        canvas.drawBitmap(bitmap,src,targetRect,mPaint);

        canvas.save();
        RectF dotF;
        // Keeps the alpha set by setAlpha and applies a fixed RGB, because setColor would
        // otherwise replace the alpha too.
        mPaint.setColor((mPaint.getAlpha() << 24) | 0x775c4a);
        dotF = new RectF(targetRect.right / 2 - 2, 0, targetRect.right / 2 + 2, targetRect.bottom / 2+1);

        // Rotations stack. The first bar turns by 2*angle, and the second, drawn inside the nested
        // save, turns by 3*angle. At angle 90 they point at 180 and 270 degrees, and over one 3000
        // ms cycle they make two and three turns. Both pivot coordinates come from right/2.
        canvas.rotate(2*angle,targetRect.right/2,targetRect.right/2);
        canvas.drawRoundRect(dotF, targetRect.right, targetRect.right, mPaint);

        canvas.save();
        RectF dotF2;
        canvas.rotate(angle,targetRect.right/2,targetRect.right/2);
        // Starts at a tenth of the height, so this bar is shorter than the first one, which starts
        // at the top edge.
        dotF2 = new RectF(targetRect.right / 2 - 2, targetRect.bottom / 10, targetRect.right / 2 + 2, targetRect.bottom / 2+1);
        canvas.drawRoundRect(dotF2, targetRect.right, targetRect.right, mPaint);
        canvas.restore();
        canvas.restore();
    }

    /**
     * The animator finds this getter and setter by the property name "angle", so renaming them
     * stops the animation.
     */
    public int getAngle(){
        return angle;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        targetRect.set(bounds);
        // Ends the old animator before it is replaced, so the old one stops invalidating this
        // drawable.
        if (isRunning()) {
            stop();
        }
        animator = ObjectAnimator.ofInt(this, "angle", 0, 360);
        animator.setDuration(3000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                invalidateSelf();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        start();
    }

    @Override
    public void setAlpha(int i) {
        mPaint.setAlpha(i);
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void stop() {
        animator.end();
    }
}
