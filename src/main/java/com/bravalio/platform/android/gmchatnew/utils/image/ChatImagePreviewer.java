/*
 * Shows a chat image full-screen in a dialog that grows out of the tapped on-screen view and
 * shrinks back into it, with an optional save-to-album action. All state is static and shared.
 * init builds the dialog, the black backdrop frame, the SmoothImageView and the download button.
 * preview must come after init, because it does nothing while the dialog is null. Each preview
 * call replaces the source view, the URL and the download flag, so only the latest preview is
 * tracked. The backdrop fades with the image view's alpha callbacks through setBgAlpha, and the
 * dialog is dismissed when the shrink-out transform completes.
 */
package com.bravalio.platform.android.gmchatnew.utils.image;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.gmchatnew.model.message.ImageMessage;
import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaDialogView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.headicon.LocalPictureHelper;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydToastUtil;

public class ChatImagePreviewer {
    private static Dialog dialog;
    private static FrameLayout bgView;
    private static SmoothImageView imgView;
    private static Context mContext;
    /**
     * The tapped view of the latest preview. Its visible rectangle is the start frame of the
     * zoom-in and the end frame of the zoom-out.
     */
    private static View rawView;
    private static String imgUrl;
    private static ImageView downloadBtn;
    /**
     * Set by preview from whether the message has a non-empty URL, and checked by downloadImg
     * before any save is tried.
     */
    private static Boolean canDownload = false;
    private static SmoothImageView.OnAlphaChangeListener onAlphaChangeListener;

    /**
     * Does nothing unless the current preview has a non-empty image URL. It prefers the
     * disk-cached bitmap and downloads only on a cache miss. A toast appears only on success;
     * failures stay silent, and exceptions are printed and swallowed.
     */
    private static void downloadImg() {
        if (canDownload) {
            try {
                Bitmap bitmap = AsyncImageLoader.getInstance().getBitmapFromDiskCache(imgUrl);
                if (bitmap == null) {
                    Xinyd.downloadImageToAlbum(imgUrl, new XinydInterface.onSaveImageToAlbumListener() {
                        @Override
                        public void onSuccess() {
                            XinydToastUtil.showMessage(Constant.activity, ChatSystemUtils.getMessage("download_success"));

                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                } else {
                    LocalPictureHelper.saveImageToAlbum(bitmap, new XinydInterface.onSaveImageToAlbumListener() {
                        @Override
                        public void onSuccess() {
                            XinydToastUtil.showMessage(Constant.activity, ChatSystemUtils.getMessage("download_success"));

                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Must run before preview. Calling it again builds a fresh dialog and fresh views and replaces
     * the static ones, so the earlier dialog is no longer referenced here.
     */
    public static void init(Context context) {
        mContext = context;
        dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ColorDrawable colorDrawable = new ColorDrawable();
        // The window itself is black at alpha 80 of 255, so it is only lightly shaded. The visible
        // darkness comes from bgView's background, whose alpha setBgAlpha drives.
        colorDrawable.setColor(Color.argb(80, 0, 0, 0));
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(colorDrawable);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.dimAmount = 0;

        // On API 35 and above, the decor root and the frame are set to fit system windows, so
        // their content is inset by the system bars rather than drawn under them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.getDecorView().getRootView().setFitsSystemWindows(true);
        }


        bgView = new FrameLayout(mContext);
        bgView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        // Opaque black as a ColorDrawable. setBgAlpha later changes this drawable's alpha, and
        // preview resets it to 0 each time.
        bgView.setBackgroundColor(0xff000000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            bgView.setFitsSystemWindows(true);
        }


        imgView = new SmoothImageView(mContext);
        imgView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

        // Shared by both exit paths, the tap and the view's own transform-out request. Whatever
        // status is reported, the dialog is dismissed once the shrink finishes.
        final SmoothImageView.onTransformListener listener = new SmoothImageView.onTransformListener() {
            @Override
            public void onTransformCompleted(SmoothImageView.Status status) {
                dialog.dismiss();
            }
        };
        onAlphaChangeListener = new SmoothImageView.OnAlphaChangeListener() {
            @Override
            public void onAlphaChange(int alpha) {
                setBgAlpha(alpha);
            }
        };


        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The source rectangle is read again at close time, so the image shrinks back to
                // where the tapped view is now. If rawView is null, the earlier thumb rectangle
                // stays.
                Rect rect = new Rect();
                if (rawView != null) {
                    rawView.getGlobalVisibleRect(rect);
                    imgView.setThumbRect(rect);
                }
                imgView.transformOut(listener);
            }
        });

        imgView.setTransformOutListener(new SmoothImageView.OnTransformOutListener() {
            @Override
            public void onTransformOut() {
                imgView.transformOut(listener);
            }
        });

        imgView.setAlphaChangeListener(onAlphaChangeListener);
        // bgView is the dialog's content. The image is added first and the button second, so the
        // button is drawn above the image.
        dialog.setContentView(bgView);
        bgView.addView(imgView);

        downloadBtn = new ImageView(mContext);
        // The button is 72 by 72 UI units converted to pixels, pinned bottom-right with a 50-unit
        // margin on both edges.
        FrameLayout.LayoutParams downloadBtnParams = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(72), ChatSystemUtils.ui2px(72));
        downloadBtnParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        downloadBtnParams.setMargins(0, 0, ChatSystemUtils.ui2px(50), ChatSystemUtils.ui2px(50));
        downloadBtn.setLayoutParams(downloadBtnParams);

        bgView.addView(downloadBtn);

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadImg();
            }
        });


        // The game ID chooses the save UI. Three IDs hide the button and save through a long-press
        // confirmation. IDs 127, 140 and 172 show the same download icon. Every other ID hides the
        // button and has no save path from here.
        if (Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 169) {
            // these games save the image via a long-press confirmation dialog instead of the button
            downloadBtn.setVisibility(View.GONE);
            imgView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MafiaDialogView.show(mContext, ChatSystemUtils.getMessage("mafia_dialog_title"), ChatSystemUtils.getMessage("download_img_dialog_content"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadImg();
                        }
                    });

                    // Returning true consumes the long press, so releasing it is not also handled
                    // as a click that would close the preview.
                    return true;
                }
            });

        } else if (Constant.gameID == 127 || Constant.gameID == 140) {
            downloadBtn.setBackground(XinydPictureUtils.getDrawableFromResource(Constant.activity, "grand_chat_download_icon"));
        } else if (Constant.gameID == 172) {
            downloadBtn.setBackground(XinydPictureUtils.getDrawableFromResource(Constant.activity, "grand_chat_download_icon"));
        } else {
            downloadBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when init has not run or view is null, although the source view and URL are
     * still stored first.
     */
    public static void preview(View view, ImageMessage msg) {
        rawView = view;
        imgUrl = msg.getImgUrl();
        if (dialog != null && rawView != null) {
            // A local file, decoded at the message's width and height, is shown at once. If there
            // is no local path, or that decode yields null, the image loads from imgUrl
            // asynchronously.
            if (!TextUtils.isEmpty(msg.getLocalUrl())) {
                Bitmap bitmap = AsyncImageLoader.getInstance().getChatImage(msg.getLocalUrl(), msg.getWidth(), msg.getHeight());
                if (bitmap != null) {
                    imgView.setImageBitmap(bitmap);
                } else {
                    AsyncImageLoader.getInstance().setImageBitmapAsync(imgView, imgUrl);
                }
            } else {
                AsyncImageLoader.getInstance().setImageBitmapAsync(imgView, imgUrl);
            }
            // The backdrop starts transparent so only the zoom-in is seen. Alpha callbacks from
            // imgView then raise it.
            setBgAlpha(0);
            Rect rect = new Rect();
            rawView.getGlobalVisibleRect(rect);
            imgView.setThumbRect(rect);
            imgView.transformIn(null);

            imgView.setBackgroundColor(0);
            dialog.show();

            // Set after show and from the remote URL only, so an image that has just a local file
            // and an empty URL cannot be saved.
            canDownload = !TextUtils.isEmpty(imgUrl);
        }
    }


    private static void setBgAlpha(int alpha) {
        Drawable bgDrawable = bgView.getBackground();
        if (bgDrawable != null) {
            // Capped at 210 of 255 so the backdrop never goes fully black. For example, a callback
            // of 255 sets 210, while 120 passes through unchanged.
            if (alpha > 210) {

                alpha = 210;
            }
            bgDrawable.setAlpha(alpha);
        }
    }

}
