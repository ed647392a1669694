/*
 * Builds the title label of the image-upload screen as a RelativeLayout child, choosing layout,
 * text style, font and background from Constant.gameID when the view is constructed. The
 * constructor keeps the context as an Activity and calls initView. initView first applies a shared
 * base style, then lets the matching game branch override it. Branches that build new LayoutParams
 * replace the base params entirely. The label's text is not set here.
 */
package com.bravalio.platform.android.uploadImgToGM.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameImageTitleTextView extends TextView {

    /**
     * Context cast to Activity, used by the XinydUtils sizing helpers and by XinydPictureUtils to
     * load backgrounds.
     */
    private Activity mActivity = null;

    /**
     * The cast throws ClassCastException unless context is an Activity. The field is assigned
     * before initView runs because initView reads it.
     */
    public GameImageTitleTextView(Context context) {
        super(context);
        mActivity = (Activity) context;
        initView();
    }

    /**
     * The base values set first act as defaults for every game. An ID that matches no case keeps
     * this centered, white, 20 sp label with no background.
     */
    public void initView(){
        // The width wraps the text, while the 80-unit height comes from getPXWidth.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,XinydUtils.getPXWidth(mActivity, 80));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
        setTextSize(20);
        setTextColor(Color.WHITE);
        setPadding(0, 0, 0, 0);
        setGravity(Gravity.CENTER);

        // There is no default branch, so unlisted IDs stop after the base style.
        switch (Constant.gameID){
            case 93:
            case 169:
            case 97:
                // Only a background is added here; size, color and centering all stay as the base
                // style set them.
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "mafia_document_title_text_background"));
                break;
            case 127:
            case 140:
            case 172:
                // The new params drop the base CENTER_IN_PARENT rule. The label fills the parent's
                // height, sits 140 units from the left edge and is vertically centered.
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.setMargins(XinydUtils.getPXHeight(mActivity, 140), 0, 0, 0);
                setLayoutParams(params);
                setTextColor(0xFFA3A3A3);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 46));
                break;
            case 168:
            case 144:
            case 173:
            case 174:
                // Aligned left with an 85-unit left margin. With no vertical rule it sits at the
                // parent's top.
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,XinydUtils.getPXHeight(mActivity, 80));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.setMargins(XinydUtils.getPXHeight(mActivity, 85), 0, 0, 0);
                setLayoutParams(params);
                // The font is loaded from Constant.activity's assets rather than mActivity, so
                // Constant.activity must be set first. createFromAsset throws if
                // fonts/dino_font.ttf is missing.
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/dino_font.ttf"));
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 32));
                setTextColor(0xFFF7EAC3);
                setPadding(0, 0, 0, 0);
                break;
            case 134:
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                // Centered in the parent and filling its height, with a bold, blue-grey, 46-unit
                // pixel text size.
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                params.setMargins(XinydUtils.getPXHeight(mActivity, 140), 0, 0, 0);
                setLayoutParams(params);
                setTextColor(0xFF7094A1);
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 46));
                break;
            case 136:
            case 142:
                // Wraps both dimensions and is centered horizontally at the parent's top, with
                // 20-unit top and bottom margins computed by ui2pxMin.
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.setMargins(0, XinydUtils.ui2pxMin(20), 0, XinydUtils.ui2pxMin(20));
                setLayoutParams(params);
                setTextColor(0xFFC9CFCB);
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 36));
                break;
            case 137:
                // A fixed 444 by 84 unit box over the private_upload_title_bg drawable, offset 140
                // units from the left and 30 from the top.
                params = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 444), XinydUtils.getPXHeight(mActivity, 84));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.setMargins(XinydUtils.getPXHeight(mActivity, 140), XinydUtils.getPXHeight(mActivity, 30), 0, 0);
                setLayoutParams(params);
                setTextColor(0xFFFFFFFF);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 36));
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "private_upload_title_bg"));
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // This later call sets the size that takes effect: 46 units in pixels.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 46));
                break;
            case 138:
                // A fixed 408 by 69 unit box over the hollywood_upload_title_bg drawable, offset
                // 57 units from the left and 39 from the top.
                params = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 408), XinydUtils.getPXHeight(mActivity, 69));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.setMargins(XinydUtils.getPXHeight(mActivity, 57), XinydUtils.getPXHeight(mActivity, 39), 0, 0);
                setLayoutParams(params);
                setTextColor(0xFFF7F3EC);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 36));
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "hollywood_upload_title_bg"));
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // Reads fonts/hollywood.otf through Constant.activity, which must already be set.
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
                // Shadow with blur radius 1 and a 3-pixel downward offset, in black at alpha 0x52,
                // which is 82 of 255.
                setShadowLayer(1, 0, 3, 0x52000000);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 46));
                break;
            case 143:
                // 106 units high and aligned left 48 units in, with bold 50-unit text and no
                // background.
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,XinydUtils.getPXHeight(mActivity, 106));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.setMargins(XinydUtils.getPXHeight(mActivity, 48), 0, 0, 0);
                setLayoutParams(params);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 50));
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                setTextColor(0xFFFFF9E2);
                setPadding(0, 0, 0, 0);
                break;
            case 170:
            	// The same layout, font, shadow and sizes as 138, but with the hm_upload_title_bg
            	// background.
            	params = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 408), XinydUtils.getPXHeight(mActivity, 69));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.setMargins(XinydUtils.getPXHeight(mActivity, 57), XinydUtils.getPXHeight(mActivity, 39), 0, 0);
                setLayoutParams(params);
                setTextColor(0xFFF7F3EC);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 36));
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "hm_upload_title_bg"));
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
                setShadowLayer(1, 0, 3, 0x52000000);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 46));
                break;
        }
    }

}
