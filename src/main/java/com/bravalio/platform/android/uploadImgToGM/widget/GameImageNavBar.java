/*
 * Builds the top bar of the upload-image screen; its height, background and any child views are
 * chosen from Constant.gameID. Each listed branch anchors the bar to the parent's top with new
 * RelativeLayout params. An ID that is not listed leaves the bar as the base RelativeLayout
 * constructor made it. For 136 and 142 the bar wraps its content and, on Android P and later, adds
 * top padding equal to the display cutout's safe inset. That inset is read in a posted task, after
 * the view is attached and the window insets exist.
 */
package com.bravalio.platform.android.uploadImgToGM.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameImageNavBar extends RelativeLayout {
    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public GameImageNavBar(Context context) {
        super(context);
        mActivity = (Activity) context;
        initView();
    }

    /**
     * This field is set before initView and is read by initView and by the posted cutout tasks.
     */
    private Activity mActivity;
    public void initView(){
        switch (Constant.gameID){
            case 93:
            case 97:
            case 169: {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, XinydUtils.getPXWidth(mActivity, 150));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                setLayoutParams(layoutParams);
                // Only this branch adds horizontal padding, moving the bar's children 30 units in
                // from the left edge.
                setPadding(XinydUtils.getPXWidth(mActivity, 30), 0, 0, 0);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "mafia_document_title_background"));
            }
            break;
            case 107:
            case 141: {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, XinydUtils.getPXHeight(mActivity, 118));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                setLayoutParams(layoutParams);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "stoneage_document_title_background"));
            }
            break;
            case 173:
            case 174:
            case 168:
            case 144: {
                // For these IDs the bar itself is transparent and carries a logo image instead of
                // a background picture.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, XinydUtils.getPXHeight(mActivity, 80));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                setLayoutParams(layoutParams);
                setBackgroundColor(0x00000000);
                ImageView image_logo = new ImageView(mActivity);
                // The logo is 334 by 45 units, centred vertically and inset 45 units from the
                // left.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 334), XinydUtils.getPXHeight(mActivity, 45));
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.setMargins(XinydUtils.getPXHeight(mActivity, 45), 0, 0, 0);
                image_logo.setLayoutParams(params);
                image_logo.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "dino_chat_title_logo"));
                // This is the only branch that adds a child view to the bar.
                this.addView(image_logo);
            }
            break;
            case 142: {
                // The height wraps the content, so the bar grows by whatever top padding the
                // cutout task adds later.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                setLayoutParams(layoutParams);
                setBackgroundColor(0xFF353733);
                setGravity(Gravity.CENTER_VERTICAL);
                // DisplayCutout exists only from API 28 (P), so older devices skip the notch
                // padding.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Posting defers the read to a later turn of the UI message queue.
                    // getRootWindowInsets returns null until the view is attached, so it cannot be
                    // read inside the constructor.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            DisplayCutout cutout = mActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                            if (cutout != null) {
                                // For example, a safe top inset of 80 px becomes 80 px of top
                                // padding, which pushes the bar's content below the notch. The
                                // same call resets the left, right and bottom padding to 0.
                                setPadding(0, cutout.getSafeInsetTop(), 0, 0);
                            }
                        }
                    });
                }
            }
            break;
            case 172:
            case 127:
            case 140: {
                // Gravity CENTER_VERTICAL centres the children vertically within this 114-unit
                // bar.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, XinydUtils.getPXWidth(mActivity, 114));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                setLayoutParams(layoutParams);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "document_title_background"));
                setGravity(Gravity.CENTER_VERTICAL);
            }
            break;
            case 143: {
                // This bar is transparent and 106 units tall, so its only effect is to reserve
                // space at the top of the parent.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, XinydUtils.getPXHeight(mActivity, 106));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                setLayoutParams(layoutParams);
                setBackgroundColor(0x00000000);
            }
            break;
            case 134: {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, XinydUtils.getPXWidth(mActivity, 133));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                setLayoutParams(layoutParams);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "puzzle_document_title_background"));
                setGravity(Gravity.CENTER_VERTICAL);
            }
            break;
            // This branch has the same setup as the one for 142: a wrapping bar that gets cutout
            // padding on API 28 and later.
            case 136: {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                setLayoutParams(layoutParams);
                setBackgroundColor(0xFF353733);
                setGravity(Gravity.CENTER_VERTICAL);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // This task does the same as the one for 142: it reads the cutout once the
                    // view is attached and turns its safe top inset into top padding.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            DisplayCutout cutout = mActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                            if (cutout != null) {
                                setPadding(0, cutout.getSafeInsetTop(), 0, 0);
                            }
                        }
                    });
                }
            }
            break;
        }
    }
}
