/*
 * Shows a full-screen cropping window over the current activity, where the user pans, pinch-zooms
 * and rotates a bitmap under a fixed square frame, then saves the framed part as PNG icons at each
 * requested size. The constructor reads the display size, shrinks the bitmap to fit the screen
 * width and 70% of the screen height, and posts window creation to the UI thread. Touch events
 * edit one shared Matrix that places the image in its view; on save, the inverse of that matrix
 * maps the frame back to bitmap pixels. Cancel and save both remove the window, and save reports
 * through the listener's onComplete or onFailed.
 */
package com.bravalio.platform.android.headicon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Listens for touches on the container that holds the image and the overlay, so drags and pinches
 * anywhere over the picture move the shared matrix.
 */
public class PhotoClipWindowNew implements View.OnTouchListener {


    /**
     * Replaced by each scaled or rotated copy; every size and frame calculation reads the current
     * one.
     */
    public Bitmap mBitmap;
    public XinydInterface.onGetHeadIconListener mOnGetHeadIconListener;
    /**
     * Captured once at construction and used for views, the window manager and file directories.
     */
    public Activity mActivity = Constant.activity;
    private RelativeLayout main;
    public View mWindow;

    /**
     * Each entry is one output edge length in pixels, and each produces one square PNG file.
     */
    public int[] mSizes;

    private ImageView imgShowView;
    private ImageView cropView;
    /**
     * Maps bitmap pixels to image view coordinates. savedMatrix holds its value at the start of a
     * gesture, so each move is applied to that snapshot instead of piling up on the last move.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Holds the first finger's position while dragging, or the pinch midpoint while zooming.
     */
    private PointF startPoint = new PointF();

    /**
     * Centred square whose side is the bitmap's shorter edge, in image view coordinates; the
     * overlay view has the bitmap's size and shares the view's origin, so the hole it draws lines
     * up with this rectangle.
     */
    private RectF cropRect;
    /**
     * Bounds for the matrix X scale; at 1 the frame's side exactly spans the bitmap's shorter
     * edge.
     */
    private float minScale = 1.0f;
    private float maxScale = 5.0f;
    /**
     * Filled when a second finger lands; the move handler only checks whether it is non-null.
     */
    private float[] lastEvent = null;
    /**
     * Finger distance when the second finger lands; later distances are divided by it to get the
     * pinch factor.
     */
    private float initialSpacing = 0;

    // 触摸状态常量
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /**
     * Screen size in pixels from the default display, used for the fit limits and button margins.
     */
    private float screenWidth, screenHeight;

    private int mode = NONE;

    /**
     * Order matters: the screen size must be known before the bitmap is fitted, and the gesture
     * detector must exist before the window can deliver touches.
     */
    public PhotoClipWindowNew(Bitmap bitmap, int[] sizes, XinydInterface.onGetHeadIconListener listener) {
        mBitmap = bitmap;
        mSizes = sizes;
        mOnGetHeadIconListener = listener;

        Display display = ((WindowManager) Constant.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        compressionBitmap();

        this.scaleGestureDetector = new ScaleGestureDetector(mActivity, new ScaleListener());

        showWindow();

    }

    /**
     * Scales down only when the bitmap reaches the screen width or 70% of the screen height, and
     * uses the smaller ratio so the aspect is kept. Because one dimension has reached its limit,
     * the ratio is at most 1 and the bitmap is never enlarged. Example on a 1080x1920 screen:
     * 2160x1000 gives ratios 0.5 and 1.344, so the result is 1080x500.
     */
    private void compressionBitmap() {
        if (mBitmap.getWidth() >= screenWidth || mBitmap.getHeight() >= screenHeight * 0.7f) {
            float widthRatio = screenWidth / mBitmap.getWidth();
            float heightRatio = screenHeight * 0.7f/ mBitmap.getHeight();
            float ratio = Math.min(widthRatio, heightRatio);
            XinydUtils.logE("width:"+mBitmap.getWidth() * ratio+",height:"+mBitmap.getHeight() * ratio);
            mBitmap = compressionBitmap(mBitmap, mBitmap.getWidth() * ratio, mBitmap.getHeight() * ratio);
        }
    }

    /**
     * Removal is posted to the UI thread. An exception, such as the view not being attached, is
     * printed and otherwise ignored.
     */
    private void removeView(final View view) {
        if (view == null || mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mActivity.getWindowManager().removeView(view);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Scales width and height independently to wx and hx, so the aspect changes when the two
     * ratios differ. The save path calls it with size, size. Example: a 600x600 crop with size 128
     * is scaled by 0.2133 on both axes.
     */
    public Bitmap compressionBitmap(Bitmap bitmap, float wx, float hx) {
        int iWidth = bitmap.getWidth();
        int iHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(wx / iWidth, hx / iHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, iWidth, iHeight, matrix, true);
    }

    /**
     * Example: a 1080x500 bitmap gives size 500, left 290 and top 0, so the frame is (290, 0, 790,
     * 500).
     */
    private void initCropRect() {
        int size = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        int left = (mBitmap.getWidth() - size) / 2;
        int top = (mBitmap.getHeight() - size) / 2;
        cropRect = new RectF(left, top, left + size, top + size);
    }

    /**
     * Starts a fresh matrix and drops any pan or zoom. Because the frame is centred on the bitmap,
     * the translation is zero, or half a pixel when the integer halving of an odd side rounds
     * down.
     */
    private void initMatrix() {
        matrix = new Matrix();

        float initialScale = minScale;
        matrix.postScale(initialScale, initialScale);

        float centerTranslateX = (cropRect.centerX() - mBitmap.getWidth() / 2) * initialScale;
        float centerTranslateY = (cropRect.centerY() - mBitmap.getHeight() / 2) * initialScale;

        matrix.postTranslate(-centerTranslateX, -centerTranslateY);
        imgShowView.setImageMatrix(matrix);
    }

    /**
     * Reads MSCALE_X. The matrix only ever gets uniform scales and translations, so this equals
     * the zoom factor.
     */
    private float getCurrentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Clamps the matrix and then pushes it to the view, so the correction shows on screen.
     */
    private void checkBoundaries() {
        checkDragBoundaries();
        imgShowView.setImageMatrix(matrix);
    }

    /**
     * Maps the bitmap bounds through the matrix to find where the image sits on screen, then
     * corrects each axis against the frame. Example: at scale 2 a 1080x500 bitmap is 2160 wide; if
     * its left edge lies at 400, past the frame's 290, it is shifted by -110 so no gap shows
     * inside the frame.
     */
    private void checkDragBoundaries() {
        float currentScale = getCurrentScale();

        RectF imageRect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        Matrix testMatrix = new Matrix(matrix);
        testMatrix.mapRect(imageRect);

        RectF cropRectCopy = new RectF(cropRect);

        // When the image is wider than the frame, only the edge that has moved inside the frame is
        // pulled back, which lets the image slide freely between the two limits.
        if (imageRect.width() > cropRectCopy.width()) {
            if (imageRect.left > cropRectCopy.left)
                matrix.postTranslate(cropRectCopy.left - imageRect.left, 0);
            else if (imageRect.right < cropRectCopy.right)
                matrix.postTranslate(cropRectCopy.right - imageRect.right, 0);
        } else {
            float translateX = (cropRectCopy.left + cropRectCopy.right) / 2 - (imageRect.left + imageRect.right) / 2;
            matrix.postTranslate(translateX, 0);
        }

        if (imageRect.height() > cropRectCopy.height()) {
            if (imageRect.top > cropRectCopy.top)
                matrix.postTranslate(0, cropRectCopy.top - imageRect.top);
            else if (imageRect.bottom < cropRectCopy.bottom)
                matrix.postTranslate(0, cropRectCopy.bottom - imageRect.bottom);
        } else {
            float translateY = (cropRectCopy.top + cropRectCopy.bottom) / 2 - (imageRect.top + imageRect.bottom) / 2;
            matrix.postTranslate(0, translateY);
        }
    }

    /**
     * Brings the scale back into [minScale, maxScale] around the given focus point, then applies
     * the drag limits. Example: a scale of 0.8 is multiplied by 1.25 to reach 1.
     */
    private void checkZoomBoundaries(float centerX, float centerY) {
        float currentScale = getCurrentScale();

        if (currentScale < minScale) {
            float scaleX = minScale / currentScale;
            float scaleY = minScale / currentScale;
            matrix.postScale(scaleX, scaleY, centerX, centerY);
        } else if (currentScale > maxScale) {
            float scaleX = maxScale / currentScale;
            float scaleY = maxScale / currentScale;
            matrix.postScale(scaleX, scaleY, centerX, centerY);
        }

        checkDragBoundaries();
    }

    /**
     * Limits the detector's factor so the result stays in range. Example: at scale 4.5 a factor of
     * 1.2 would give 5.4, so 5/4.5 ≈ 1.111 is used instead. During a two-finger move, onTouch then
     * restores savedMatrix, so the matrix it keeps on those events comes from finger spacing.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float currentScale = getCurrentScale();

            float adjustedScaleFactor = scaleFactor;
            if (currentScale * scaleFactor < minScale) {
                adjustedScaleFactor = minScale / currentScale;
            } else if (currentScale * scaleFactor > maxScale) {
                adjustedScaleFactor = maxScale / currentScale;
            }

            matrix.postScale(adjustedScaleFactor, adjustedScaleFactor,
                    detector.getFocusX(), detector.getFocusY());

            imgShowView.setImageMatrix(matrix);
            return true;
        }
    }


    /**
     * Builds a bitmap-sized layer. It first fills the whole layer with a translucent dark tint.
     * CLEAR then punches a fully transparent square where the frame is, and a 2-pixel white
     * outline is drawn around it. The square uses the same formula as initCropRect, so the hole
     * matches cropRect.
     */
    private Drawable createOverlayDrawable() {
        Bitmap overlay = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#80000000"));
        canvas.drawRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight(), paint);

        int size = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        int left = (mBitmap.getWidth() - size) / 2;
        int top = (mBitmap.getHeight() - size) / 2;
        RectF cropRect = new RectF(left, top, left + size, top + size);

        // The transfer mode must be removed before the outline, or the stroke would clear pixels
        // instead of painting white.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(cropRect, paint);
        paint.setXfermode(null);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        canvas.drawRect(cropRect, paint);

        return new BitmapDrawable(mActivity.getResources(), overlay);
    }

    /**
     * Puts the image view and the overlay in one centred container. The bitmap must be set before
     * initCropRect and initMatrix, because both read mBitmap and the matrix goes onto the view.
     * The overlay is added second so it draws on top. It does not take touches, which lets them
     * reach the container's listener.
     */
    private void createImageShowView() {
        RelativeLayout rlImg = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams rlImgl = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rlImgl.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlImg.setLayoutParams(rlImgl);
        main.addView(rlImg);

        imgShowView = new ImageView(mActivity);
        imgShowView.setLayoutParams(new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        rlImg.addView(imgShowView);

        imgShowView.setScaleType(ImageView.ScaleType.MATRIX);
        imgShowView.setImageBitmap(mBitmap);

        // Sets the starting position with the image centred under the frame.
        initCropRect();
        initMatrix(); // 这里会设置初始位置居中

        cropView = new ImageView(mActivity);
        cropView.setLayoutParams(new RelativeLayout.LayoutParams(
                mBitmap.getWidth(), mBitmap.getHeight()));
        cropView.setBackground(createOverlayDrawable());
        cropView.setClickable(false);
        cropView.setFocusable(false);
        cropView.setFocusableInTouchMode(false);
        rlImg.addView(cropView);

        rlImg.setOnTouchListener(this);
    }

    /**
     * Feeds every event to the scale detector first, then runs a drag or pinch state machine on
     * the same matrix.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A drag rebuilds the matrix from this snapshot plus the finger offset, so moves
                // stay relative to where the finger went down.
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                mode = DRAG;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // With fingers 10 pixels or less apart, mode stays DRAG and no pinch starts.
                initialSpacing = spacing(event);
                if (initialSpacing > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(startPoint, event);
                    mode = ZOOM;
                }
                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Matrix equals the snapshot translated by the total finger movement since
                    // DOWN, then clamped to the frame.
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                    checkDragBoundaries();
                } else if (mode == ZOOM) {
                    if (event.getPointerCount() == 2) {
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            matrix.set(savedMatrix);
                            // currentScale is read after the snapshot is restored, so the clamp
                            // works from the scale at pinch start. Example: at scale 2 with the
                            // spacing going from 100 to 300, the factor 3 is cut to 2.5, which
                            // gives the maximum of 5.
                            float scaleFactor = newDist / initialSpacing;

                            float currentScale = getCurrentScale();
                            scaleFactor = Math.max(minScale / currentScale,
                                    Math.min(scaleFactor, maxScale / currentScale));
                            matrix.postScale(scaleFactor, scaleFactor, startPoint.x, startPoint.y);
                            checkZoomBoundaries(startPoint.x, startPoint.y);
                        }

                        // Moves the image by how far the finger midpoint has shifted from the
                        // pinch start, so it follows the fingers. This runs after the zoom clamp,
                        // so the image may leave the frame until the fingers lift.
                        if (lastEvent != null) {
                            float newMidX = (event.getX(0) + event.getX(1)) / 2f;
                            float newMidY = (event.getY(0) + event.getY(1)) / 2f;
                            float deltaX = newMidX - startPoint.x;
                            float deltaY = newMidY - startPoint.y;
                            matrix.postTranslate(deltaX, deltaY);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Lifting either finger ends the gesture; a finger left on screen does nothing
                // until a new DOWN. The final clamp brings the image back inside the frame.
                mode = NONE;
                lastEvent = null;
                checkBoundaries();
                break;
        }

        imgShowView.setImageMatrix(matrix);
        // Returning true keeps the rest of the gesture's events coming to this listener.
        return true;
    }

    /**
     * Distance between pointers 0 and 1, so at least two pointers are required. Example: (0,0) and
     * (30,40) give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the average of pointers 0 and 1 into the given point.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        point.set(x, y);
    }

    /**
     * 创建取消剪刀按钮
     */
    private void createCutCancelButton() {
        // Sits at the top left with a top margin of 5% of the screen height. It only closes the
        // window; the listener is not told.
        Button button = new Button(mActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, (int) (screenHeight * 0.05f), 0, 0);
        button.setLayoutParams(layoutParams);
        button.setText(XinydUtils.getMessage("cut_cancel"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeView(mWindow);
            }
        });
        main.addView(button);
    }

    /**
     * 创建旋转剪刀按钮
     */
    private void createCutRotateButton() {
        // Sits centred at the top and turns the picture by 90 degrees each time it is pressed.
        Button button = new Button(mActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, (int) (screenHeight * 0.05f), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        button.setLayoutParams(layoutParams);
        button.setText(XinydUtils.getMessage("cut_rotate"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the turn the picture is fitted again, because its swapped sides may now
                // exceed the screen limits. resetCropView then rebuilds the overlay and frame for
                // the final size. Example on 1080x1920: a 1080x1200 bitmap turns to 1200x1080 and
                // is fitted by 0.9 to 1080x972.
                rotateBitmap();
                compressionBitmap();
                imgShowView.setImageBitmap(mBitmap);
                resetCropView();
            }
        });
        main.addView(button);
    }

    /**
     * A positive angle in Android turns clockwise. createBitmap moves the result back to the
     * origin, so width and height simply swap. Filtering is off because a quarter turn maps each
     * pixel exactly.
     */
    private void rotateBitmap() {
        if (mBitmap == null) return;

        int iWidth = mBitmap.getWidth();
        int iHeight = mBitmap.getHeight();

        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(90);

        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, iWidth, iHeight, rotateMatrix, false);
        initCropRect();
        initMatrix();
        resetCropView();
    }

    /**
     * Resizes the overlay to the current bitmap and redraws its hole, then recomputes the frame
     * and resets the matrix, so any pan or zoom is lost.
     */
    private void resetCropView() {
        cropView.setLayoutParams(new RelativeLayout.LayoutParams(
                mBitmap.getWidth(), mBitmap.getHeight()));
        cropView.setBackground(createOverlayDrawable());
        initCropRect();
        initMatrix();
    }

    /**
     * Uses the app's external Pictures folder, or the internal files folder when that is null.
     * With the internal folder, a Pictures subfolder is created and used. Files are named by size
     * and replace older ones. onComplete("") is sent only after every size is written. Any
     * exception stops the loop, leaves earlier files in place and sends onFailed.
     */
    private void saveBitmap(Bitmap bitmap) {
        File externalFilesDir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File filesDir = mActivity.getFilesDir();

        if (externalFilesDir == null) {
            externalFilesDir = filesDir;
        }

        // Stays empty only when both folders are null, which leads to onFailed.
        String dir = "";
        if (externalFilesDir != null) {
            dir = externalFilesDir.getAbsolutePath();
        }

        // True only when the internal folder was taken as the fallback.
        if (filesDir != null && dir.equals(filesDir.getAbsolutePath())) {
            dir += "/Pictures";
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            Log.i("TAG", "dir path:" + dir);
            try {
                // With an empty mSizes no file is written and onComplete is still called. A
                // repeated size simply writes the same file again.
                for (int i = 0; i < mSizes.length; i++) {
                    int size = mSizes[i];
                    Bitmap savedBitmap = compressionBitmap(bitmap, size, size);
                    File file = new File(dir + "/cached_icon_" + size + ".png");
                    if (file.exists()) {
                        file.delete();
                    }

                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    try {
                        // PNG is lossless, so the quality value 100 has no effect.
                        savedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                }
                if (mOnGetHeadIconListener != null) {
                    mOnGetHeadIconListener.onComplete("");
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mOnGetHeadIconListener != null) {
                    mOnGetHeadIconListener.onFailed();
                }
            }
        } else {
            Log.i("TAG", "dir path:" + dir);
            if (!TextUtils.isEmpty(dir)) {
                try {
                    for (int i = 0; i < mSizes.length; i++) {
                        int size = mSizes[i];
                        Bitmap savedBitmap = compressionBitmap(bitmap, size, size);
                        File file = new File(dir + "/cached_icon_" + size + ".png");
                        if (file.exists()) {
                            file.delete();
                        }
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                        try {
                            savedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                            bos.flush();
                        } finally {
                            bos.close();
                        }
                    }
                    if (mOnGetHeadIconListener != null) {
                        mOnGetHeadIconListener.onComplete("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mOnGetHeadIconListener != null) {
                        mOnGetHeadIconListener.onFailed();
                    }
                }
            } else {
                if (mOnGetHeadIconListener != null) {
                    mOnGetHeadIconListener.onFailed();
                }
            }
        }
    }

    /**
     * 创建完成剪刀按钮
     */
    private void createCutSaveButton() {
        // Sits at the top right. On click it crops, then saves or reports failure, and closes the
        // window in every case.
        Button button = new Button(mActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, (int) (screenHeight * 0.05f), 20, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        button.setLayoutParams(layoutParams);
        button.setText(XinydUtils.getMessage("cut_save"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap croppedBitmap = performCrop();
                if (croppedBitmap != null) {
                    saveBitmap(croppedBitmap);
                } else {
                    if (mOnGetHeadIconListener != null) {
                        mOnGetHeadIconListener.onFailed();
                    }
                }
                removeView(mWindow);
            }
        });
        main.addView(button);
    }

    /**
     * Inverts the matrix to turn the on-screen frame into bitmap pixels. If the matrix cannot be
     * inverted, the identity is used, so frame coordinates are read as bitmap coordinates.
     */
    private Bitmap performCrop() {
        try {
            Matrix inverse = new Matrix();
            if (!matrix.invert(inverse)) {
                inverse.reset();
            }

            float[] pts = new float[8];
            pts[0] = cropRect.left;
            pts[1] = cropRect.top;
            pts[2] = cropRect.right;
            pts[3] = cropRect.top;
            pts[4] = cropRect.right;
            pts[5] = cropRect.bottom;
            pts[6] = cropRect.left;
            pts[7] = cropRect.bottom;

            // The matrix only scales and translates, so corners 0 and 2 give the x range and
            // corners 1 and 5 give the y range. Example: at scale 2 with translation (-540, -250),
            // the frame (290..790, 0..500) maps to x 415..665 and y 125..375.
            inverse.mapPoints(pts);

            // Keeps the area inside the bitmap. It can come out non-square when clamped on one
            // side, but the save step scales it to size by size anyway.
            float left = Math.max(0, Math.min(pts[0], pts[2]));
            float top = Math.max(0, Math.min(pts[1], pts[5]));
            float right = Math.min(mBitmap.getWidth(), Math.max(pts[0], pts[2]));
            float bottom = Math.min(mBitmap.getHeight(), Math.max(pts[1], pts[5]));

            // An empty area falls back to the centred square of the shorter side.
            if (right <= left || bottom <= top) {
                int size = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
                left = (mBitmap.getWidth() - size) / 2;
                top = (mBitmap.getHeight() - size) / 2;
                right = left + size;
                bottom = top + size;
            }

            return Bitmap.createBitmap(mBitmap, (int) left, (int) top,
                    (int) (right - left), (int) (bottom - top));

        } catch (Exception e) {
            e.printStackTrace();
            int size = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
            int left = (mBitmap.getWidth() - size) / 2;
            int top = (mBitmap.getHeight() - size) / 2;
            return Bitmap.createBitmap(mBitmap, left, top, size, size);
        }
    }

    private void createMainWindow() {
        // Black root layout that holds the buttons and the image container.
        main = new RelativeLayout(mActivity);
        main.setBackgroundColor(Color.BLACK);
    }

    /**
     * Builds the view tree only once and returns the same view on later calls. Children added
     * later draw above earlier ones, so the image container lies over the buttons wherever they
     * overlap.
     */
    public View createWindow() {
        if (mWindow != null) {
            return mWindow;
        }

        createMainWindow();

        createCutCancelButton();
        createCutRotateButton();
        createCutSaveButton();
        createImageShowView();

        mWindow = main;

        return mWindow;
    }

    /**
     * Adds the window on the UI thread. By default it is a full-screen sub-window that lays out
     * over the whole screen and keeps the screen on.
     */
    public void showWindow() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception here is printed. No window is shown and the listener is told
                    // of failure.
                    View window = createWindow();
                    WindowManager.LayoutParams layoutParams =
                            new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                                    WindowManager.LayoutParams.MATCH_PARENT,
                                    WindowManager.LayoutParams.FIRST_SUB_WINDOW,
                                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                                    PixelFormat.TRANSLUCENT);
                    // For these game ids and the two XinydUtils checks, the window instead uses
                    // the fullscreen flag and immersive sticky mode.
                    if (Constant.gameID == 134 || Constant.gameID == 136 || XinydUtils.isHollywood() || Constant.gameID == 142 || XinydUtils.isLandscapeGame() || Constant.gameID == 141) {
                        layoutParams = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.FIRST_SUB_WINDOW,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                                PixelFormat.TRANSLUCENT);
                        window.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        // Applies the hiding flags again whenever system UI visibility changes, so
                        // the bars go away again after the user shows them.
                        window.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                window.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                            }
                        });

                        // From API 28 the window may draw into the display cutout area along the
                        // short edges.
                        if (Build.VERSION.SDK_INT >= 28) {
                            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                            // Pads the window by the cutout's safe insets, so its buttons stay out
                            // of the cutout.
                            if (XinydUtils.isLandscapeGame() || Constant.gameID == 141) {
                                DisplayCutout cutout = Constant.activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                                if (cutout != null) {
                                    window.setPadding(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
                                }
                            }
                        }
                    }
                    layoutParams.gravity = Gravity.CENTER;

                    // The window appears only once this call succeeds.
                    mActivity.getWindowManager().addView(window, layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mOnGetHeadIconListener != null) {
                        mOnGetHeadIconListener.onFailed();
                    }
                }
            }
        });
    }

}
