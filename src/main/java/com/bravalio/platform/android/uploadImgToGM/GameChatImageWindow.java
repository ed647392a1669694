/*
 * Shows a full-screen overlay that previews a bitmap before upload, with a back control, a title,
 * an "original image" checkbox and a send button. The constructor runs initData first, which
 * prepares the size label, the over-2 MiB flag and a preview bitmap fitted to the screen.
 * showWindow then builds the view tree once through createWindow and adds it to the activity's
 * WindowManager on the UI thread, and removeWindow takes it off again. At send time the handler
 * reads the checkbox state and Constant.gameID to choose between the original bitmap and a
 * 720-pixel-wide copy, and passes the result to LocalPictureHelper. Text, layout and window flags
 * also vary by game ID.
 */
package com.bravalio.platform.android.uploadImgToGM;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.headicon.LocalPictureHelper;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageBackButton;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageBottomLayout;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageCheckBox;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageMainLayout;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageNavBar;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageSendButton;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageShowImageView;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageTitleTextView;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;

public class GameChatImageWindow {
    /**
     * Byte budget of 4 MiB (4,194,304 bytes), compared with originSize and passed to
     * compressToTargetSize.
     */
    private static final long MAX_SIZE = 4 * 1024 * 1024;
    /**
     * Target width in pixels for resized uploads. getFixedWidthBitmap only shrinks to it, while
     * changeImageSize also enlarges narrower images to it.
     */
    private static int FIXED_WIDTH = 720;
    /**
     * Cached root view. It is null until createWindow first runs and is kept after removal, so
     * removeWindow does nothing before the window is built.
     */
    private View mWindow;

    private Bitmap showBitmap;

    /**
     * Set only for game IDs 127, 140 and 172, to the JPEG file written in initData. It stays empty
     * for other IDs.
     */
    private String targetPath = "";
    /**
     * Size returned by compressBitmap at quality 100 for the same three game IDs. It stays 0
     * otherwise.
     */
    private long originSize = 0;

    private Activity mActivity;

    private Bitmap mBitmap;

    private String showImageSize = "";

    /**
     * Mirrors the checkbox and starts false, so by default a send takes the resized path.
     */
    private boolean useOriImage = false;

    /**
     * Set when the uncompressed memory passed in exceeds 2 MiB (2,097,152 bytes). In the general
     * send path it blocks the original-image upload.
     */
    private boolean isUpMaxImage = false;

    /**
     * @param memory 没有经过压缩的bitmap所占的内存
     */
    public GameChatImageWindow(Activity activity, Bitmap bitmap, long memory) {
        mActivity = activity;
        mBitmap = bitmap;
        // This must run before showWindow, because createWindow reads the showBitmap and
        // showImageSize values that it fills.
        initData(bitmap, memory);
    }

    /**
     * 保存等比例缩放的图片
     * @param bitmap 需要保存的图片
     */
    private void changeImageSize(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap newBitmap = null;

        // Either branch sets the width to FIXED_WIDTH and keeps the aspect ratio. For example,
        // 1440x1080 becomes 720x540, and 360x640 is enlarged to 720x1280.
        if (w <= FIXED_WIDTH) {
            float ratio = (float) FIXED_WIDTH / w;
            newBitmap = compressionBitmap(bitmap, w * ratio, h * ratio);
        } else {
            float ratio = (float) FIXED_WIDTH / w;
            newBitmap = compressionBitmap(bitmap, w * ratio, h * ratio);
        }

        LocalPictureHelper.saveBitmapToLocal(newBitmap);
    }

    /**
     * 将图片缩放到指定宽高
     */
    private Bitmap compressionBitmap(Bitmap bitmap, float newWidth, float newHeight) {
        Matrix matrix = new Matrix();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Scale factors are worked out per axis from the requested float size. For example,
        // 1000x500 to 720x360 gives 0.72 on both axes. Passing true to createBitmap turns on
        // filtering when scaling.
        float scaleWidht = (newWidth) / width;
        float scaleHeight = (newHeight) / height;
        // 按照固定大小对图片进行缩放
        matrix.postScale(scaleWidht, scaleHeight);
        // 用matrix对象创建一个新的资源图片
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private View createWindow() {
        // Returning the cached view means game-ID text and showImageSize are applied only on the
        // first build.
        if (mWindow != null) {
            return mWindow;
        }

        RelativeLayout layout = new GameImageMainLayout(mActivity);

        RelativeLayout topLayout = new GameImageNavBar(mActivity);

        ImageButton backBtn = new GameImageBackButton(mActivity);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeWindow();
            }
        });
        TextView titleLabel = new GameImageTitleTextView(mActivity);
        titleLabel.setText(XinydUtils.getMessage("upload_image"));
        // For these game IDs, tapping the title also closes the window.
        if (Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173) {
            titleLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeWindow();
                }
            });
        }

        ImageView showIv = new GameImageShowImageView(mActivity);
        showIv.setImageBitmap(showBitmap);

        RelativeLayout bottomLayout = new GameImageBottomLayout(mActivity);

        CheckBox oriImageCb = new GameImageCheckBox(mActivity);
        // For these game IDs, the checkbox label leaves out the size in parentheses.
        if (Constant.gameID == 136 || Constant.gameID == 142) {
            oriImageCb .setText("\t" + XinydUtils.getMessage("original_image"));
        } else {
            oriImageCb .setText("\t" + XinydUtils.getMessage("original_image") + "  (" + showImageSize + ")");
        }

        oriImageCb .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only records the state; the send handler reads it when clicked.
                useOriImage = isChecked;
            }
        });


        Button uploadImageBtn = new GameImageSendButton(mActivity);
        // The localized "send_image" text is applied only outside game IDs 127, 140 and 172.
        if (Constant.gameID != 127 && Constant.gameID != 140 && Constant.gameID != 172)
            uploadImageBtn.setText(XinydUtils.getMessage("send_image"));


        uploadImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For these IDs, a checked original within MAX_SIZE is sent as mBitmap with the
                // quality-100 file at targetPath. Every other case compresses a width-capped copy
                // to at most MAX_SIZE at the same path, and a dialog follows a successful
                // original-image attempt. The window closes in every branch, and the return skips
                // the general path.
                if (Constant.gameID == 127 || Constant.gameID == 140 || Constant.gameID == 172) {
                    if (useOriImage) {
                        // For example, an originSize of 3,000,000 is within 4,194,304, so the
                        // original file is used as is.
                        if (originSize <= MAX_SIZE) {
                            LocalPictureHelper.onSuccess(mBitmap, targetPath);
                        } else {
                            Bitmap fixedWidthBitmap = getFixedWidthBitmap(mBitmap);
                            if (LocalPictureHelper.compressToTargetSize(fixedWidthBitmap, targetPath, MAX_SIZE)) {
                                LocalPictureHelper.onSuccess(fixedWidthBitmap, targetPath);
                                if (Constant.isPhotoWall) {
                                    XinydToastUtil.showDialog(Constant.activity, XinydUtils.getMessage("grand_upload_msg_to_photo_wall"));
                                } else {
                                    XinydToastUtil.showDialog(Constant.activity, XinydUtils.getMessage("grand_upload_msg"));
                                }
                            } else {
                                LocalPictureHelper.onFailed();
                            }
                        }
                    } else {
                        Bitmap fixedWidthBitmap = getFixedWidthBitmap(mBitmap);
                        if (LocalPictureHelper.compressToTargetSize(fixedWidthBitmap, targetPath, MAX_SIZE)) {
                            LocalPictureHelper.onSuccess(fixedWidthBitmap, targetPath);
                        } else {
                            LocalPictureHelper.onFailed();
                        }
                    }
                    removeWindow();
                    return;
                }

                // When the image is over the limit, only a toast is shown and the window stays
                // open, so the user can uncheck the box and send a resized copy instead.
                if (useOriImage) {  // 选中原图上传
                    if (isUpMaxImage) {  // 上传图片超过2M
                        if (Constant.gameID == 127 || Constant.gameID == 140 || Constant.gameID == 172) {
                            if (Constant.isPhotoWall) {
                                XinydToastUtil.showMessage(mActivity, XinydUtils.getMessage("grand_upload_msg_to_photo_wall"));
                            } else {
                                XinydToastUtil.showMessage(mActivity, XinydUtils.getMessage("grand_upload_msg"));
                            }
                        } else if (Constant.gameID == 97 || Constant.gameID == 93 || Constant.gameID == 169) {
                            XinydToastUtil.showMessage(mActivity, XinydUtils.getMessage("upload_msg"));
                        } else {
                            XinydToastUtil.showMessage(mActivity, XinydUtils.getMessage("upload_image_size_limit"));
                        }
                    } else {
                        LocalPictureHelper.saveBitmapToLocal(mBitmap);
                        removeWindow();
                    }
                } else {
                    // An unchecked box always sends a FIXED_WIDTH-wide copy, whatever the image
                    // size.
                    changeImageSize(mBitmap);
                    removeWindow();
                }

            }
        });

        // Game IDs 136 and 142 put the back button in the bottom bar and leave the title alone in
        // the top bar. Others place the back button beside the title. Both variants stack the top
        // bar, the image and the bottom bar in that order.
        if (Constant.gameID == 136 || Constant.gameID == 142) {
            topLayout.addView(titleLabel);
            bottomLayout.addView(backBtn);
            bottomLayout.addView(oriImageCb);
            bottomLayout.addView(uploadImageBtn);

            layout.addView(topLayout);
            layout.addView(showIv);
            layout.addView(bottomLayout);
        } else {
            topLayout.addView(backBtn);
            topLayout.addView(titleLabel);
            bottomLayout.addView(oriImageCb);
            bottomLayout.addView(uploadImageBtn);

            layout.addView(topLayout);
            layout.addView(showIv);
            layout.addView(bottomLayout);
        }


        mWindow = layout;
        return layout;
    }

    private Bitmap getFixedWidthBitmap(Bitmap originBitmap) {
        int w = originBitmap.getWidth();
        int h = originBitmap.getHeight();
        Bitmap newBitmap = originBitmap;

        // Only images wider than FIXED_WIDTH are scaled, for example 1080x1920 to 720x1280.
        // Narrower images come back as the same object.
        if (w > FIXED_WIDTH) {
            float ratio = (float) FIXED_WIDTH / w;
            newBitmap = compressionBitmap(originBitmap, w * ratio, h * ratio);
        }
        return newBitmap;
    }

    private String getImageSize(long memory) {
        // Picks a unit by thresholds. For example, 3,145,728 becomes "3.0M", 51,200 becomes
        // "50.0KB", 204,800 becomes "200K" because it is above 100 KiB, and 512 becomes "512B".
        // String.format uses the default locale, so the decimal separator may differ.
        if (memory >= 1024 * 1024) { // M
            float ratio = memory / (1024f * 1024);
            return String.format("%.1fM", ratio);
        } else if (memory >= 1024) {
            float ratio = memory / 1024f;
            return String.format(ratio > 100 ? "%.0fK" : "%.1fKB", ratio);
        } else {
            return String.format("%dB", memory);
        }
    }

    private String getTargetPath() {
        // Uses the app-specific external Pictures directory. getExternalFilesDir returns null when
        // shared storage is unavailable, and then the code falls back to "Pictures" under the
        // internal files directory.
        File externalFilesDir = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String path = "";
        if (externalFilesDir == null) {
            path = Constant.activity.getFilesDir().getAbsolutePath() + "/Pictures";
        } else {
            path = externalFilesDir.getAbsolutePath();
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name comes from the current time in milliseconds, so each call yields a new file
        // such as upload_<millis>.jpg.
        File f = new File(dir, "upload_" + System.currentTimeMillis() + ".jpg");
        XinydUtils.logE("icon --> %@" + f.getAbsolutePath());
        return f.getAbsolutePath();
    }

    private void initData(Bitmap bitmap, long memory) {
        // For these game IDs the bitmap is encoded to disk at once, so the label shows the encoded
        // file size and originSize is ready for the send handler. Other IDs label the uncompressed
        // memory figure.
        if (Constant.gameID == 127 || Constant.gameID == 140 || Constant.gameID == 172) {
            targetPath = getTargetPath();
            originSize = LocalPictureHelper.compressBitmap(bitmap, targetPath, 100);
            showImageSize = getImageSize(originSize);
        } else {
            showImageSize = getImageSize(memory);

            XinydUtils.logE("getRowBytes: " + bitmap.getRowBytes());
            XinydUtils.logE("memory: " + memory);
        }

        // This flag uses the memory argument for every game ID, not originSize.
        if (memory > 2 * 1024 * 1024) {
            isUpMaxImage = true;
        }

        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int screenWidth = display.getWidth();
        // The preview box is the full display width and 60% of its height. For example, a
        // 1080x2340 display gives a 1080x1404 box.
        int screenHeight =(int) (display.getHeight() * 0.6);

        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();

        XinydUtils.logE("imageWidth: " + imageWidth);
        XinydUtils.logE("imageHeight: " + imageHeight);
        XinydUtils.logE("screenWidth: " + screenWidth);
        XinydUtils.logE("screenHeight: " + screenHeight);

        // The smaller ratio keeps the aspect ratio while fitting both sides. For example, a
        // 3000x4000 image gives ratioW 0.36 and ratioH 0.351, so it becomes 1053x1404. Images
        // already inside the box are shown unscaled, never enlarged.
        if (imageWidth > screenWidth || imageHeight > screenHeight) {
            float ratioW = (float) screenWidth / imageWidth;
            float ratioH = (float) screenHeight / imageHeight;

            float ratio = ratioW < ratioH ? ratioW : ratioH;

            showBitmap = compressionBitmap(bitmap, imageWidth * ratio, imageHeight * ratio);
        } else {
            showBitmap = bitmap;
        }

        XinydUtils.logE("bitmapWidth: " + showBitmap.getWidth());
        XinydUtils.logE("bitmapHeight: " + showBitmap.getHeight());
    }

    public void removeWindow() {
        // Removal is posted to the UI thread. The exception from removing a view that is not
        // attached is caught, so a second call does not crash. mWindow is kept, so showWindow can
        // add the same view again.
        if (mWindow != null && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mActivity.getWindowManager().removeView(mWindow);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void showWindow() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Building views inside the runnable keeps their creation on the UI thread.
                    final View window = createWindow();

                    WindowManager.LayoutParams wp = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);

                    // These game IDs, landscape games and the isHollywood case get a fullscreen
                    // window with immersive-sticky flags. The listener sets those flags again on
                    // every system UI change, so the bars hide again after the user reveals them.
                    if (Constant.gameID == 134 || Constant.gameID == 136
                            || XinydUtils.isHollywood() || Constant.gameID == 142
                            || XinydUtils.isLandscapeGame()
                            || Constant.gameID == 141
                    ) {
                        wp = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);

                        window.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
                        window.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                window.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
                            }
                        });

                        // From API 28, the window may draw into a short-edge display cutout.
                        // Landscape games then pad the root view by the cutout's safe insets so
                        // that the controls stay clear of it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            wp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                            if (XinydUtils.isLandscapeGame()) {
                                // 获取 WindowInsets
                                WindowInsets rootWindowInsets = Constant.activity.getWindow().getDecorView().getRootWindowInsets();
                                // 获取刘海屏信息
                                DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                                if (displayCutout != null) {
                                    window.setPadding(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(),
                                            displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetBottom());
                                }
                            }
                        }
                    }

                    wp.gravity = Gravity.CENTER;
                    // If adding the view fails, the exception is caught and the window simply does
                    // not appear.
                    mActivity.getWindowManager().addView(window, wp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
