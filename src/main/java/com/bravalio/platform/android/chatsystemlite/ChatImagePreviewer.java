/*
 * Shows a chat image full screen in a transparent dialog, animating it out of and back into the
 * on-screen bounds of the view that was tapped. init builds the dialog, black backdrop and
 * SmoothImageView and must run before preview. preview records the source view and url, loads the
 * image and starts the transform in. A tap on the image, or its transform-out callback, animates
 * back to the source view's bounds; when that finishes the dialog closes and the bitmap is
 * released.
 */
package com.bravalio.platform.android.chatsystemlite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravalio.platform.android.chatsystemlite.widget.common.SmoothImageView.SmoothImageView;

public class ChatImagePreviewer {

    private static Context mContext;
    private static View rawView;
    private static String imgUrl;
    private static FrameLayout bgView;
    private static SmoothImageView imgView;
    private static Dialog dialog;
    private static SmoothImageView.OnAlphaChangeListener onAlphaChangeListener;

    public static void init(Context context) {
        ChatImagePreviewer.mContext = context;
        // Window background and dim are cleared so that only bgView's black backdrop, whose alpha
        // setBgAlpha drives, darkens the screen.
        dialog = new Dialog(ChatImagePreviewer.mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ColorDrawable cd = new ColorDrawable();
        cd.setColor(0x00000000);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(cd);
        window.getAttributes().dimAmount = 0f;

        bgView = new FrameLayout(ChatImagePreviewer.mContext);
        LinearLayout.LayoutParams rootParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bgView.setLayoutParams(rootParams);
        bgView.setBackgroundColor(0xff000000);

        imgView = new SmoothImageView(ChatImagePreviewer.mContext);
        FrameLayout.LayoutParams imgViewParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imgView.setLayoutParams(imgViewParams);

        // Shared by both exit paths: the dialog is dismissed only after the out animation
        // finishes, and the bitmap is then dropped.
        final SmoothImageView.onTransformListener listener = new SmoothImageView.onTransformListener() {
            @Override
            public void onTransformCompleted(SmoothImageView.Status status) {
                dialog.dismiss();
                imgView.setImageBitmap(null);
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
                Rect rect = new Rect();
                // The thumb rect is read again on exit so the image returns to where the source
                // view is now; with no source view the earlier rect stays.
                if (rawView != null){
                    rawView.getGlobalVisibleRect(rect);
                    imgView.setThumbRect(rect);
                }
                imgView.transformOut(listener); // 带动画回调transform out方式
            }
        });
        imgView.setTransformOutListener(new SmoothImageView.OnTransformOutListener() {
            @Override
            public void onTransformOut() {
                imgView.transformOut(listener);
            }
        });
        imgView.setAlphaChangeListener(onAlphaChangeListener);
        dialog.setContentView(bgView);
        bgView.addView(imgView);
    }

    public static void preview(View view, String url){
        rawView = view;
        imgUrl = url;
        // Returns quietly when init has not run or the view or url is missing; rawView and imgUrl
        // are still overwritten first.
        if (dialog == null || rawView == null || TextUtils.isEmpty(imgUrl)){
            return;
        }
        // 0, 0 asks getChatImage for its default size; if the image is not cached or on disk yet,
        // the view gets null and a download is queued.
        imgView.setImageBitmap(ChatImageHelper.getChatImage(imgUrl, 0, 0));
        // The backdrop starts fully transparent; after that the alpha listener sets it as the
        // image reports alpha changes.
        setBgAlpha(0);
        Rect rect = new Rect();
        rawView.getGlobalVisibleRect(rect);
        imgView.setThumbRect(rect);
        imgView.transformIn(null);
        imgView.setBackgroundColor(0x00000000);
        dialog.show();
    }

    private static void setBgAlpha(int alpha) {
        Drawable drawable = bgView.getBackground();
        if (drawable != null) {
            // Capped at 0xd2 (210 of 255), so the backdrop never turns fully opaque; e.g. 255
            // becomes 210.
            alpha = alpha > 0xd2? 0xd2: alpha;
            drawable.setAlpha(alpha);
        }
    }
}
