/*
 * Clips an ImageView's drawing to the largest circle centered in its bounds. onSizeChanged
 * recomputes the radius and rebuilds the shared Path, and onDraw clips to that Path around the
 * normal image drawing.
 */
package com.bravalio.platform.android.chatsystemlite.widget.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class CSCircleImageView extends AppCompatImageView {
    private Path path = new Path();
    private float radius;


    public CSCircleImageView(Context context) {
        super(context);
        init();
    }

    public CSCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CSCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The software layer makes Canvas.clipPath take effect even where hardware rendering lacks
        // path clipping.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void updateClipPath(int w, int h) {
        path.reset();
        path.addCircle(w / 2f, h / 2f, radius, Path.Direction.CCW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius is half the shorter side, so a 200x100 view gets radius 50 centered at (100,
        // 50), and the circle trims both sides.
        radius = Math.min(w, h) / 2f;
        updateClipPath(w, h);
    }
}
