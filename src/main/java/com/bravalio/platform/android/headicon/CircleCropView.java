/*
 * Shows a bitmap at its own pixel size with a movable, resizable crop border over it, and cuts
 * that region out as a new bitmap. setBitmap places the bitmap and a default square border in view
 * coordinates. It must run before touch handling or getCroppedImage, since both read the bounds it
 * creates. A press picks a zone of the border; each move then applies the finger's delta to that
 * zone and clamps the border to the bitmap and to a minimum size. onDraw paints the bitmap, the
 * border and an overlay image, then dims everything outside the oval inscribed in the border.
 */
package com.bravalio.platform.android.headicon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.bravalio.platform.android.utils.XinydPictureUtils;

/**
 * 圆形头像裁剪View
 */
public class CircleCropView extends View {

    /**
     * When true (the one-argument constructor's choice), the crop result is square and side-only
     * drags are disabled, leaving center moves and corner drags.
     */
    private boolean shouldBeSquare;

    public CircleCropView(Activity activity) {
        this(activity, true);
    }

    public CircleCropView(Activity activity, boolean shouldBeSquare) {
        super(activity);
        this.shouldBeSquare = shouldBeSquare;
        init(activity);
    }

    /**
     * 4 个角的距离
     */
    private static float BORDER_CORNER_LENGTH = 200f;

    /**
     * 可移动范围(点击实现)
     */
    private static float TOUCH_FIELD = 60f;

    /**
     * 线的宽度
     */
    private static final float BORDER_LINE_WIDTH = 6f;

    /**
     * 默认边框位置
     */
    private RectF mDefaultBorderBound;

    /**
     * Zone codes returned by detectTouchPosition and stored in touchPos; -1 means no zone, which
     * matches no case in onActionMove, so the drag is ignored.
     */
    private static final int POS_TOP_LEFT = 0;
    private static final int POS_TOP_RIGHT = 1;
    private static final int POS_BOTTOM_LEFT = 2;
    private static final int POS_BOTTOM_RIGHT = 3;
    private static final int POS_TOP = 4;
    private static final int POS_BOTTOM = 5;
    private static final int POS_LEFT = 6;
    private static final int POS_RIGHT = 7;
    private static final int POS_CENTER = 8;


    /**
     * Top-left offset used only when the bitmap is larger than the display in either dimension and
     * so cannot be centered.
     */
    private static final float BMP_TOP = 10f;
    private static final float BMP_LEFT = 0f;
    /**
     * 触碰的位置
     */
    private int touchPos;
    /**
     * 要裁剪的bitmap
     */
    private Bitmap mBmpToCrop;
    /**
     * Overlay image drawn stretched into the border rectangle on every frame, above the border
     * stroke and below the dimming.
     */
    private Bitmap mBmpBg;
    /**
     * Cached size of mBorderBound, refreshed by the getBorderEdge methods; center moves rely on it
     * to keep the size fixed, and cropping uses it as the cut size.
     */
    private float mBorderWidth;
    private float mBorderHeight;

    private Paint mBmpPaint;
    private Paint mBorderPaint;
    /**
     * Where the bitmap sits in view coordinates; its width and height equal the bitmap's pixel
     * size, so offsets from it in the view are also pixel offsets in the bitmap.
     */
    private RectF mBmpBound;
    private RectF mBorderBound;

    /**
     * Position of the previous touch event; every move is applied as the delta from this point.
     */
    private PointF mLastPoint = new PointF();

    /**
     * Display size read once in init, used only to choose between centering the bitmap and pinning
     * it at BMP_LEFT, BMP_TOP.
     */
    private float screenWidth;
    private float screenHeight;
    /**
     * Side of the default square border, set to the bitmap's shorter side.
     */
    private float default_border_rect_width = 0f;
    private float default_border_rect_height = 0f;

    /**
     * Reads the display size and prepares the two paints and the overlay bitmap; runs once from
     * the constructor, before any bitmap is set.
     */
    private void init(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        mBmpPaint = new Paint();
        mBmpPaint.setAntiAlias(true);
        mBmpPaint.setFilterBitmap(true);
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // ARGB color whose alpha of AA makes the white stroke partly transparent.
        int lineColor = Color.parseColor("#AAFFFFFF");
        mBorderPaint.setColor(lineColor);
        mBorderPaint.setStrokeWidth(BORDER_LINE_WIDTH);
        mBmpBg = XinydPictureUtils.getBitmapFromResource(activity, "nova_circle_crop_bg");
    }

    /**
     * 截取头像图片
     */
    public Bitmap getCroppedImage() {
        // The border's offsets from the bitmap's top-left give the crop origin in bitmap pixels.
        // If the region would run past the right or bottom edge, that axis falls back to the whole
        // bitmap from zero rather than being trimmed, and negative offsets are raised to zero.
        int x = (int) (mBorderBound.left - mBmpBound.left);
        int y = (int) (mBorderBound.top - mBmpBound.top);
        int w = (int) mBorderWidth;
        int h = (int) mBorderHeight;

        if (x + w > mBmpToCrop.getWidth()) {
            x = 0;
            w = mBmpToCrop.getWidth();
        }
        if (y + h > mBmpToCrop.getHeight()) {
            h = mBmpToCrop.getHeight();
            y = 0;
        }
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        // In square mode the side is the smaller of w and h, reduced by 10 when it reaches either
        // bitmap dimension. Example: an 800x600 bitmap with its default 600x600 border gives x
        // 100, y 0, w and h 600, so cw becomes 590 and the result is 590x590 from (100, 0).
        int cw = Math.min(w, h);
        if (cw >= mBmpToCrop.getWidth() || cw >= mBmpToCrop.getHeight()) {
            cw = cw - 10;
        }
        Bitmap bmp = null;
        // A failure inside createBitmap is printed and leaves bmp null, which the caller then
        // receives.
        try {
            bmp = Bitmap.createBitmap(mBmpToCrop, x, y, shouldBeSquare ? cw : w, shouldBeSquare ? cw : h);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The source is recycled whenever a different bitmap or null comes back, so afterwards the
        // view draws nothing until setBitmap supplies a new one; createBitmap may hand back the
        // source itself, and then it is kept.
        if (bmp != mBmpToCrop) {
            mBmpToCrop.recycle();
        }
        return bmp;
    }

    /**
     * 设置要裁剪的图片
     */
    public void setBitmap(Bitmap oldBitmap) {
        // A null bitmap is only logged; the previous bitmap and bounds stay as they were.
        if (oldBitmap == null) {
            Log.e("TAG", "bitmap is null");
            return;
        }
        this.mBmpToCrop = oldBitmap;
        if (mBmpToCrop.getWidth() >= mBmpToCrop.getHeight()) {
            default_border_rect_width = mBmpToCrop.getHeight();
            default_border_rect_height = mBmpToCrop.getHeight();
        } else {
            default_border_rect_width = mBmpToCrop.getWidth();
            default_border_rect_height = mBmpToCrop.getWidth();
        }
        mBmpBound = new RectF();
        // A bitmap wider or taller than the display is pinned near the top-left at native size;
        // otherwise it is centered, with right and bottom mirroring left and top so the bound
        // keeps the bitmap's own size.
        if (mBmpToCrop.getWidth() > screenWidth || mBmpToCrop.getHeight() > screenHeight) {
            mBmpBound.left = BMP_LEFT;
            mBmpBound.top = BMP_TOP;
            mBmpBound.right = mBmpBound.left + mBmpToCrop.getWidth();
            mBmpBound.bottom = mBmpBound.top + mBmpToCrop.getHeight();
        } else {
            mBmpBound.left = (screenWidth - mBmpToCrop.getWidth()) / 2;
            mBmpBound.top = (screenHeight - mBmpToCrop.getHeight()) / 2;
            mBmpBound.right = screenWidth - mBmpBound.left;
            mBmpBound.bottom = screenHeight - mBmpBound.top;
        }
        mDefaultBorderBound = new RectF();
        // The default border is centered in the bitmap. Example: on a 1080x1920 display an 800x600
        // bitmap gets bound (140, 660, 940, 1260) and a 600x600 border at (240, 660, 840, 1260).
        mDefaultBorderBound.left = (mBmpBound.left + mBmpBound.right - default_border_rect_width) / 2;
        mDefaultBorderBound.top = (mBmpBound.top + mBmpBound.bottom - default_border_rect_height) / 2;
        mDefaultBorderBound.right = mDefaultBorderBound.left + default_border_rect_width;
        mDefaultBorderBound.bottom = mDefaultBorderBound.top + default_border_rect_height;
        // The live border starts as a copy of the default rather than sharing the object, so
        // dragging leaves mDefaultBorderBound unchanged.
        mBorderBound = new RectF();
        mBorderBound.left = mDefaultBorderBound.left;
        mBorderBound.top = mDefaultBorderBound.top;
        mBorderBound.right = mDefaultBorderBound.right;
        mBorderBound.bottom = mDefaultBorderBound.bottom;
        // Caches the border size before the first draw or touch reads it.
        getBorderEdgeLength();
        invalidate();
    }

    /**
     * 触摸位置
     */
    private int detectTouchPosition(float x, float y) {
        // The center zone is the border shrunk by TOUCH_FIELD on each side and is tested first, so
        // it wins where it overlaps the corner bands. Example: with the border at (240, 660, 840,
        // 1260), a press at (320, 730) is center, while (250, 670) misses it and lands in the
        // top-left band.
        if (x > mBorderBound.left + TOUCH_FIELD && x < mBorderBound.right - TOUCH_FIELD && y > mBorderBound.top + TOUCH_FIELD && y < mBorderBound.bottom - TOUCH_FIELD) {
            return POS_CENTER; //中间
        }

        // 上左,下左,上右,下右
        if (x > mBorderBound.left - TOUCH_FIELD && x < mBorderBound.left + BORDER_CORNER_LENGTH) {
            if (y > mBorderBound.top - TOUCH_FIELD && y < mBorderBound.top + BORDER_CORNER_LENGTH) {
                return POS_TOP_LEFT;
            } else if (y > mBorderBound.bottom - BORDER_CORNER_LENGTH && y < mBorderBound.bottom + TOUCH_FIELD) {
                return POS_BOTTOM_LEFT;
            }
        }
        if (x > mBorderBound.right - BORDER_CORNER_LENGTH && x < mBorderBound.right + TOUCH_FIELD) {
            if (y > mBorderBound.top - TOUCH_FIELD && y < mBorderBound.top + BORDER_CORNER_LENGTH) {
                return POS_TOP_RIGHT;
            } else if (y > mBorderBound.bottom - BORDER_CORNER_LENGTH && y < mBorderBound.bottom + TOUCH_FIELD) {
                return POS_BOTTOM_RIGHT;
            }
        }
        // Side zones are the strips within TOUCH_FIELD of an edge between the corner bands and
        // exist only in free mode; any other point returns -1.
        if (!shouldBeSquare) {
            if (x > mBorderBound.left + BORDER_CORNER_LENGTH && x < mBorderBound.right - BORDER_CORNER_LENGTH) {
                if (y > mBorderBound.top - TOUCH_FIELD && y < mBorderBound.top + TOUCH_FIELD) {
                    return POS_TOP;
                } else if (y > mBorderBound.bottom - TOUCH_FIELD && y < mBorderBound.bottom + TOUCH_FIELD) {
                    return POS_BOTTOM;
                }
            }
            if (y > mBorderBound.top + BORDER_CORNER_LENGTH && y < mBorderBound.bottom - BORDER_CORNER_LENGTH) {
                if (x > mBorderBound.left - TOUCH_FIELD && x < mBorderBound.left + TOUCH_FIELD) {
                    return POS_LEFT;
                } else if (x > mBorderBound.right - TOUCH_FIELD && x < mBorderBound.right + TOUCH_FIELD) {
                    return POS_RIGHT;
                }
            }
        }
        return -1;
    }


    /**
     * 设置头像遮罩
     */
    private void drawBackground(Canvas canvas) {
        // Clipping with DIFFERENCE excludes the oval inscribed in the border, so the
        // half-transparent black fill darkens only what lies outside it; save and restore drop the
        // clip afterwards.
        canvas.save();
        Path path = new Path();
        path.addOval(mBorderBound, Path.Direction.CCW);
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawColor(0x80000000);
        canvas.restore();
    }

    /**
     * 获取头像边框大小
     */
    private void getBorderEdgeLength() {
        mBorderWidth = mBorderBound.width();
        mBorderHeight = mBorderBound.height();
    }

    /**
     * 获取头像边框高
     */
    private void getBorderEdgeHeight() {
        mBorderHeight = mBorderBound.height();
    }

    /**
     * 获取头像边框宽
     */
    private void getBorderEdgeWidth() {
        mBorderWidth = mBorderBound.width();
    }

    /**
     * The edge is first clamped to the bitmap, then pushed back so the side is at least twice
     * BORDER_CORNER_LENGTH, 400. The size test uses the width measured after the move but before
     * the clamp, and the minimum, applied last, wins over the clamp. The other three fix methods
     * follow the same order.
     */
    private void fixBorderLeft() {
        if (mBorderBound.left < mBmpBound.left) {
            mBorderBound.left = mBmpBound.left;
        }
        if (mBorderWidth < BORDER_CORNER_LENGTH * 2) {
            mBorderBound.left = mBorderBound.right - BORDER_CORNER_LENGTH * 2;
        }
    }

    private void fixBorderTop() {
        if (mBorderBound.top < mBmpBound.top) {
            mBorderBound.top = mBmpBound.top;
        }
        if (mBorderHeight < BORDER_CORNER_LENGTH * 2) {
            mBorderBound.top = mBorderBound.bottom - BORDER_CORNER_LENGTH * 2;
        }
    }

    private void fixBorderRight() {
        if (mBorderBound.right > mBmpBound.right) {
            mBorderBound.right = mBmpBound.right;
        }
        if (mBorderWidth < BORDER_CORNER_LENGTH * 2) {
            mBorderBound.right = mBorderBound.left + BORDER_CORNER_LENGTH * 2;
        }
    }

    private void fixBorderBottom() {
        if (mBorderBound.bottom > mBmpBound.bottom) {
            mBorderBound.bottom = mBmpBound.bottom;
        }
        if (mBorderHeight < BORDER_CORNER_LENGTH * 2) {
            mBorderBound.bottom = mBorderBound.top + BORDER_CORNER_LENGTH * 2;
        }
    }

    /**
     * 重置左边的位置
     */
    private void resetLeft(float lineWidth) {
        // Each reset moves one edge, refreshes the cached size so the fix sees the new width and
        // height, applies the fix, then refreshes again so the cache matches the corrected edge.
        mBorderBound.left += lineWidth;
        getBorderEdgeWidth();
        getBorderEdgeHeight();
        fixBorderLeft();
        getBorderEdgeLength();
    }

    /**
     * 重置下边的位置
     */
    private void resetBottom(float lineWidth) {
        mBorderBound.bottom += lineWidth;
        getBorderEdgeWidth();
        getBorderEdgeHeight();
        fixBorderBottom();
        getBorderEdgeLength();
    }

    /**
     * 重置上边的位置
     */
    private void resetTop(float lineWidth) {
        mBorderBound.top += lineWidth;
        getBorderEdgeWidth();
        getBorderEdgeHeight();
        fixBorderTop();
        getBorderEdgeLength();
    }

    /**
     * 重置右边的位置
     */
    private void resetRight(float lineWidth) {
        mBorderBound.right += lineWidth;
        getBorderEdgeWidth();
        getBorderEdgeHeight();
        fixBorderRight();
        getBorderEdgeLength();
    }

    /**
     * 手指移动
     */
    private void onActionMove(float x, float y) {
        float lineWidth;
        float lineHeight = y - mLastPoint.y;
        switch (touchPos) {
            case POS_CENTER:
                // Center moves shift the border by the delta with its size fixed, clamping left
                // and top so the whole border stays inside the bitmap, then rebuilding right and
                // bottom from the cached size.
                mBorderBound.left += x - mLastPoint.x;
                if (mBorderBound.left < mBmpBound.left) {
                    mBorderBound.left = mBmpBound.left;
                }
                if (mBorderBound.left > mBmpBound.right - mBorderWidth) {
                    mBorderBound.left = mBmpBound.right - mBorderWidth;
                }
                mBorderBound.top += lineHeight;
                if (mBorderBound.top < mBmpBound.top) {
                    mBorderBound.top = mBmpBound.top;
                }
                if (mBorderBound.top > mBmpBound.bottom - mBorderHeight) {
                    mBorderBound.top = mBmpBound.bottom - mBorderHeight;
                }
                mBorderBound.right = mBorderBound.left + mBorderWidth;
                mBorderBound.bottom = mBorderBound.top + mBorderHeight;
                break;
            //左上.
            case POS_TOP_LEFT:
                lineWidth = x - mLastPoint.x;

                // Corner drags move both edges by one delta so the border stays square: the
                // horizontal delta when the bitmap is portrait or square, the vertical one when it
                // is landscape. The delta is limited to the room left on both edges, so one side
                // cannot keep growing alone.
                if (mBmpBound.width() <= mBmpBound.height()) {
                    // The extra terms are the room outside the border on each edge, negative while
                    // it is inside the bitmap, so the max limits an outward drag to the smaller
                    // room. Example: with 10 px left of the border and 30 px above it, a delta of
                    // -50 becomes -10 and both edges move out by 10.
                    lineWidth = Math.max(lineWidth, Math.max(mBmpBound.left - mBorderBound.left, mBmpBound.top - mBorderBound.top));
                    resetTop(lineWidth);
                    resetLeft(lineWidth);
                } else {
                    lineHeight = Math.max(lineHeight, Math.max(mBmpBound.left - mBorderBound.left, mBmpBound.top - mBorderBound.top));
                    resetTop(lineHeight);
                    resetLeft(lineHeight);
                }
                break;
            //左下
            case POS_BOTTOM_LEFT:
                lineWidth = x - mLastPoint.x;

                if (mBmpBound.width() <= mBmpBound.height()) {
                    // The bottom moves by the negated delta, so a drag right shrinks from both
                    // left and bottom and a drag left grows both; the cap uses the room at the
                    // left and bottom.
                    lineWidth = Math.max(lineWidth, Math.max(mBmpBound.left - mBorderBound.left, mBorderBound.bottom - mBmpBound.bottom));
                    resetBottom(-lineWidth);
                    resetLeft(lineWidth);
                } else {
                    // For a landscape bitmap the vertical delta drives this corner: bottom moves
                    // with it and left against it, and min caps a downward drag at the smaller
                    // room at the left and bottom.
                    lineHeight = Math.min(lineHeight, Math.min(mBorderBound.left - mBmpBound.left, mBmpBound.bottom - mBorderBound.bottom));
                    resetBottom(lineHeight);
                    resetLeft(-lineHeight);
                }
                break;
            //右上
            case POS_TOP_RIGHT:
                lineWidth = x - mLastPoint.x;
                if (mBmpBound.width() <= mBmpBound.height()) {
                    // A drag right lifts the top by the same amount, capped by the room at the
                    // right and top.
                    lineWidth = Math.min(lineWidth, Math.min(mBmpBound.right - mBorderBound.right, mBorderBound.top - mBmpBound.top));
                    resetTop(-lineWidth);
                    resetRight(lineWidth);
                } else {
                    // Top moves by the vertical delta and right by its negation; max caps an
                    // upward drag at the smaller room at the top and right.
                    lineHeight = Math.max(lineHeight, Math.max(mBmpBound.top - mBorderBound.top, mBorderBound.right - mBmpBound.right));
                    resetTop(lineHeight);
                    resetRight(-lineHeight);
                }

                break;
            //右下
            case POS_BOTTOM_RIGHT:
                lineWidth = x - mLastPoint.x;

                if (mBmpBound.width() <= mBmpBound.height()) {
                    // Both edges move the same way here, and min caps outward growth at the
                    // smaller room at the right and bottom.
                    lineWidth = Math.min(lineWidth, Math.min(mBmpBound.right - mBorderBound.right, mBmpBound.bottom - mBorderBound.bottom));
                    resetBottom(lineWidth);
                    resetRight(lineWidth);
                } else {
                    lineHeight = Math.min(lineHeight, Math.min(mBmpBound.right - mBorderBound.right, mBmpBound.bottom - mBorderBound.bottom));
                    resetBottom(lineHeight);
                    resetRight(lineHeight);
                }
                break;
            case POS_TOP:
                // Side drags are ignored in square mode, matching detectTouchPosition, which never
                // returns these codes there.
                if (!shouldBeSquare) {
                    resetTop(lineHeight);
                }
                break;
            case POS_BOTTOM:
                if (!shouldBeSquare) {
                    resetBottom(lineHeight);
                }
                break;
            case POS_LEFT:
                if (!shouldBeSquare) {
                    resetLeft(x - mLastPoint.x);
                }
                break;
            case POS_RIGHT:
                if (!shouldBeSquare) {
                    resetRight(x - mLastPoint.x);
                }
                break;
        }
        // Redraws after every move, even when the zone is -1 and nothing changed.
        invalidate();
    }

    private void setLastPosition(MotionEvent event) {
        mLastPoint.x = event.getX();
        mLastPoint.y = event.getY();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing is skipped until a live bitmap is set, including after getCroppedImage has
        // recycled it.
        if (mBmpToCrop == null || mBmpToCrop.isRecycled()) {
            return;
        }
        // Drawn back to front: bitmap at its bound, border stroke, overlay scaled into the border,
        // then the dimming, which also covers the rectangle's corners outside the oval.
        canvas.drawBitmap(mBmpToCrop, null, mBmpBound, mBmpPaint);
        canvas.drawRect(mBorderBound.left, mBorderBound.top, mBorderBound.right, mBorderBound.bottom, mBorderPaint);
        canvas.drawBitmap(mBmpBg, null, mBorderBound, mBmpPaint);
        drawBackground(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                setLastPosition(event);
                // 阻止父控件拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
                // The zone is fixed at press time; later moves reuse it until the next press,
                // since release is not handled.
                touchPos = detectTouchPosition(event.getX(), event.getY());
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                onActionMove(event.getX(), event.getY());
                // The last point is replaced only after the move is applied; the other way round
                // every delta would be zero.
                setLastPosition(event);
                break;
            }
        }
        // Returning true for every event, the press included, keeps the rest of the gesture coming
        // to this view.
        return true;
    }

}
