/*
 * Builds the send button of the image-upload screen as a RelativeLayout child. Its size,
 * placement, text styling and background are all picked in code from Constant.gameID when the
 * button is constructed. The constructor stores the context as an Activity and calls initView
 * once. initView builds fresh RelativeLayout.LayoutParams in one branch, sets them on the button,
 * and applies colors, fonts and a drawable loaded through XinydPictureUtils. In several branches a
 * Constant.language of "ar_SA" moves the button from the parent's right edge to its left edge. The
 * button's text is not set here.
 */
package com.bravalio.platform.android.uploadImgToGM.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.text.TextUtilsCompat;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.Locale;

public class GameImageSendButton extends Button {

    /**
     * Context cast to Activity; it is passed to the XinydUtils sizing helpers and to
     * XinydPictureUtils to load backgrounds.
     */
    private Activity mActivity = null;

    /**
     * The cast throws ClassCastException unless context is an Activity, so the button can only be
     * built from an activity context. initView must run after the field is set, because every
     * branch reads mActivity.
     */
    public GameImageSendButton(Context context) {
        super(context);
        mActivity = (Activity) context;
        initView();
    }

    /**
     * Exactly one branch runs, and each creates its own LayoutParams, so no rule or margin carries
     * over between games. Sizes and margins are design numbers passed through XinydUtils helpers
     * and used as pixel values, for example getPXHeight(mActivity, 84) for an 84-unit-high button.
     */
    private void initView(){
        RelativeLayout.LayoutParams params;

        // In Java the default label matches only when no other case does, even though it sits
        // among 93, 97 and 169 here. Any game ID not listed below therefore gets this first layout
        // too.
        switch (Constant.gameID){
            case 93:
            case 97:
            case 169:
            default:
                // Width and height both go through getPXWidth, whereas most later branches size
                // with getPXHeight.
                params = new RelativeLayout.LayoutParams(XinydUtils.getPXWidth(mActivity, 360),XinydUtils.getPXWidth(mActivity, 120));
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                // Constant.language must be non-null because equals is called on it. The value
                // "ar_SA" pins the button to the left edge, and any other value pins it to the
                // right.
                params.addRule(Constant.language.equals("ar_SA") ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
                // setMargins takes left, top, right, bottom, so only a right-side gap of 10 units
                // is added.
                params.setMargins(0, 0, XinydUtils.getPXWidth(mActivity, 10), 0);
                setLayoutParams(params);
                // The one-argument setTextSize uses scaled sp units, unlike the pixel sizes set
                // with COMPLEX_UNIT_PX in other branches.
                setTextSize(15);
                setTextColor(Color.WHITE);
                setPadding(0, 0, 0, 0);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity,"mafia_send_image"));
                break;
            case 127:
            case 140:
            case 172:
                // An 80 by 84 unit button that gets only layout and a drawable, with no text color
                // or size set.
                params = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 80),XinydUtils.getPXHeight(mActivity, 84));
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(Constant.language.equals("ar_SA") ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
                //阿拉伯语且本地语言环境不是RTL时，水平镜像按钮
                if(Constant.language.equals("ar_SA") && (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) != View.LAYOUT_DIRECTION_RTL)){
                    // A scaleX of -1 flips the whole view about its center, background included,
                    // so the drawable faces the other way.
                    setScaleX(-1);
                }
                // Equal left and right margins of 34 units keep the gap the same whichever edge
                // the button is aligned to.
                params.setMargins(XinydUtils.getPXHeight(mActivity, 34), 0, XinydUtils.getPXHeight(mActivity, 34), 0);
                setLayoutParams(params);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity,"grand_upload_send_btn"));
                break;
            case 168:
            case 144:
            case 173:
            case 174:
                params = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 332),XinydUtils.getPXHeight(mActivity, 84));
                params.addRule(Constant.language.equals("ar_SA") ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.setMargins(0,0,XinydUtils.getPXHeight(mActivity, 80),0);
                setLayoutParams(params);
                // COMPLEX_UNIT_PX takes the helper's result as raw pixels, so the text scales
                // through the same helper as the button's size.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 36));
                setTextColor(Color.rgb(0x33, 0x2F, 0x27));
                setPadding(0, 0, 0, 0);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity,"dino_send_image"));
                break;
            case 134:
                // There is no vertical centering rule here, so the button hangs from the parent's
                // top, pushed down by the 106-unit top margin set below.
                params = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 299),XinydUtils.getPXHeight(mActivity, 116));
                params.addRule(Constant.language.equals("ar_SA") ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
                setTextColor(0xFFB2C8CC);
                params.setMargins(XinydUtils.getPXHeight(mActivity, 34), XinydUtils.getPXHeight(mActivity, 106), XinydUtils.getPXHeight(mActivity, 34), 0);
                setLayoutParams(params);
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                setGravity(Gravity.CENTER);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "btn_normal_mid_280"));
                break;

            case 141:

                // Also anchored to the top, sitting 70 units below the parent's top and 30 units
                // in from the right.
                params = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 300),XinydUtils.getPXHeight(mActivity, 88));
                params.addRule(Constant.language.equals("ar_SA") ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);

                params.setMargins(0, XinydUtils.getPXHeight(mActivity, 70), XinydUtils.getPXHeight(mActivity, 30), 0);
                setLayoutParams(params);
                setTextSize(15);
                setTextColor(Color.rgb(0x27, 0x33, 0x0F));
                setPadding(0, 0, 0, 0);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "ss_send_image"));
                break;

            case 136:
            case 142:
                // Sized with ui2pxMin instead of the activity-based helpers, and aligned right
                // whatever Constant.language holds.
                params = new RelativeLayout.LayoutParams(XinydUtils.ui2pxMin(260),XinydUtils.ui2pxMin(100));
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                setTextColor(0xFF2F3C30);
                params.setMargins(0, 0, XinydUtils.getPXHeight(mActivity, 40), 0);
                setLayoutParams(params);
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                setGravity(Gravity.CENTER);
                setPadding(0, 0, 0, 0);
                // The background is drawn in code as a solid rounded rectangle, color 0xFF00EB9B
                // with a 5-unit corner radius, rather than loaded as an image resource.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(XinydUtils.ui2pxMin(5));
                drawable.setColor(0xFF00EB9B);
                setBackground(drawable);
                break;
            case 137:
                // Aligned right regardless of language and vertically centered, 140 units in from
                // the right edge.
                params = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 322),XinydUtils.getPXHeight(mActivity, 107));
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                setTextColor(0xFFFFFFFF);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 36));
                params.setMargins(0, 0, XinydUtils.getPXHeight(mActivity, 140), 0);
                setLayoutParams(params);
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                setGravity(Gravity.CENTER);
                setPadding(0, 0, 0, 0);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity,"pirate_upload_send_btn"));
                break;
            case 138:
                // The largest variant, 454 by 155 units, with a 59-unit right margin and a 23-unit
                // bottom margin.
                params = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 454),XinydUtils.getPXHeight(mActivity, 155));
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                setTextColor(0xFFFFFFFF);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 56));
                params.setMargins(0, 0, XinydUtils.getPXHeight(mActivity, 59), XinydUtils.getPXHeight(mActivity, 23));
                setLayoutParams(params);
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // The font file is read from Constant.activity's assets rather than mActivity, so
                // Constant.activity must already be set. createFromAsset throws if
                // fonts/hollywood.otf is missing from the assets.
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
                // Text shadow with blur radius 2, offset 3 pixels down, in black with alpha 0x52,
                // which is 82 of 255 or about 32% opacity.
                setShadowLayer(2, 0, 3, 0x52000000);
                setGravity(Gravity.CENTER);
                setPadding(0, 0, 0, 0);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity,"hollywood_upload_send_btn"));
                break;
            case 143:
                params = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 262),XinydUtils.getPXHeight(mActivity, 94));
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // Anchored to the bottom-right corner instead of being centered, lifted 35 units
                // from the bottom and 41 from the right.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.setMargins(0, 0, XinydUtils.getPXHeight(mActivity, 41), XinydUtils.getPXHeight(mActivity, 35));
                setLayoutParams(params);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 36));
                setTextColor(0xFFEEFEFE);
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                setPadding(0, 0, 0, 0);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity,"aa_send_image"));
                break;
            case 170:
            	// Same styling as 138, including the hollywood font and shadow, but smaller (255
            	// by 62 units with 40-unit text) and with its own background drawable.
            	params = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 255),XinydUtils.getPXHeight(mActivity, 62));
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                setTextColor(0xFFFFFFFF);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 40));
                params.setMargins(0, 0, XinydUtils.getPXHeight(mActivity, 59), XinydUtils.getPXHeight(mActivity, 23));
                setLayoutParams(params);
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
                setShadowLayer(2, 0, 3, 0x52000000);
                setGravity(Gravity.CENTER);
                setPadding(0, 0, 0, 0);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity,"hm_upload_send_btn"));
                break;
        }

    }

}
