/*
 * Builds the check box for the upload-image screen. initView first applies a shared default
 * layout, then a switch on Constant.gameID adjusts the height, margins, check image, font and text
 * colour. The default params are attached to the view before the switch, so branches that only
 * change fields of that object still reach the view. Branches that build new params must attach
 * them again. The check image is a drawable placed beside the text rather than the CheckBox button
 * graphic. When Constant.language is ar_SA, several branches move that image, and the box itself,
 * to the right side.
 */
package com.bravalio.platform.android.uploadImgToGM.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameImageCheckBox extends CheckBox {
    /**
     * Only an Activity context works here. Any other context makes the cast throw
     * ClassCastException.
     */
    public GameImageCheckBox(Context context) {
        super(context);
        mActivity = (Activity) context;
        initView();
    }

    /**
     * This field is assigned by the constructor before initView, and every pixel conversion and
     * drawable lookup in initView passes it.
     */
    private Activity mActivity;

    private void initView(){
        // These are the shared defaults: width wraps the text, height is 120 units, the box is
        // centred vertically and both side margins are 30 units. The branches below override only
        // what they need.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, XinydUtils.getPXWidth(mActivity, 120));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // For ar_SA the box anchors to the parent's right edge. Every other language anchors it to
        // the left edge.
        layoutParams.addRule(Constant.language.equals("ar_SA")? RelativeLayout.ALIGN_PARENT_RIGHT: RelativeLayout.ALIGN_PARENT_LEFT);
        int margin = XinydUtils.getPXWidth(mActivity, 30);
        layoutParams.setMargins(margin, 0, margin, 0);
        // The view keeps this same params object, so the in-place edits to height and margins made
        // by most branches below still take effect when it is measured.
        this.setLayoutParams(layoutParams);
        // Removing the standard button graphic leaves the compound drawable set in each branch as
        // the only check image.
        this.setButtonDrawable(null);

        switch (Constant.gameID){
            case 127:
            case 172: {
                layoutParams.height = XinydUtils.getPXHeight(mActivity, 114);
                margin = XinydUtils.getPXWidth(mActivity, 36);
                layoutParams.setMargins(margin, 0, margin, 0);
                Drawable drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "grand_checkbox_style");
                // setCompoundDrawables draws with the bounds already on the drawable, so setBounds
                // must come first or the image has no size.
                drawable.setBounds(0, 0, XinydUtils.getPXHeight(mActivity, 28), XinydUtils.getPXHeight(mActivity, 28));
                // For ar_SA the image goes in the fourth slot, to the right of the text. For every
                // other language it goes in the first slot, to the left.
                if (Constant.language.equals("ar_SA")) {
                    this.setCompoundDrawables(null, null, drawable, null);
                } else {
                    this.setCompoundDrawables(drawable, null, null, null);
                }
                this.setGravity(Gravity.CENTER);
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 32));
                this.setTextColor(0xFFF7C894);
            }
            break;
            case 134: {
                layoutParams.height = XinydUtils.getPXHeight(mActivity, 114);
                // This branch drops the vertical centring and sets a 100-unit top margin instead,
                // so the box is placed from the top of its parent.
                layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                margin = XinydUtils.getPXWidth(mActivity, 60);
                layoutParams.setMargins(margin, XinydUtils.getPXHeight(mActivity, 100), margin, 0);
                Drawable drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "puzzle_checkbox_style");
                drawable.setBounds(0, 0, XinydUtils.getPXHeight(mActivity, 66), XinydUtils.getPXHeight(mActivity, 60));
                if (Constant.language.equals("ar_SA")) {
                    this.setCompoundDrawables(null, null, drawable, null);
                } else {
                    this.setCompoundDrawables(drawable, null, null, null);
                }
                this.setGravity(Gravity.CENTER);
                // Among the branches that set a font, only this one uses the bold default
                // typeface; the others load a font file from the assets.
                this.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 40));
                this.setTextColor(0xFFA2A8A6);
            }
            break;
            case 144:
            case 173:
            case 174: {
                // For these IDs the image goes to the left of the text whatever the language, and
                // the margins become a left margin of 80 units with no right margin.
                layoutParams.height = XinydUtils.getPXHeight(mActivity, 90);
                Drawable drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "dino_checkbox_style");
                drawable.setBounds(0, 0, XinydUtils.getPXHeight(mActivity, 60), XinydUtils.getPXHeight(mActivity, 60));
                this.setCompoundDrawables(drawable, null, null, null);
                layoutParams.setMargins(XinydUtils.getPXHeight(mActivity, 80), 0, 0, 0);
                // The font is read from the assets of Constant.activity, not mActivity.
                // createFromAsset throws if that file is missing from the assets.
                this.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/dino_font.ttf"));
                // A background colour of 0 is fully transparent.
                this.setBackgroundColor(0);
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 30));
                this.setTextColor(0xFFCDC8B8);
            }
            break;
            // The params are replaced in this branch: the new object has no CENTER_VERTICAL rule,
            // sits 70 units from the top and has to be attached again with setLayoutParams.
            case 141: {
                Drawable drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "ss_checkbox_style");
                drawable.setBounds(0, 0, XinydUtils.getPXWidth(mActivity, 72), XinydUtils.getPXWidth(mActivity, 68));
                if (Constant.language.equals("ar_SA")) {
                    this.setCompoundDrawables(null, null, drawable, null);
                } else {
                    this.setCompoundDrawables(drawable, null, null, null);
                }
                this.setTextColor(0xFFAD9F94);
                // setTextSize with a bare number uses scaled pixels, so this size follows the
                // user's font scale. Most other branches pass pixel sizes.
                this.setTextSize(15);
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, XinydUtils.getPXWidth(mActivity, 120));
                layoutParams.addRule(Constant.language.equals("ar_SA")? RelativeLayout.ALIGN_PARENT_RIGHT: RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.setMargins(XinydUtils.getPXHeight(mActivity, 25), XinydUtils.getPXHeight(mActivity, 70), 0, 0);
                this.setLayoutParams(layoutParams);
            }
            break;
            // This branch uses the same settings as the branch for 144, 173 and 174.
            case 168: {
                layoutParams.height = XinydUtils.getPXHeight(mActivity, 90);
                Drawable drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "dino_checkbox_style");
                drawable.setBounds(0, 0, XinydUtils.getPXHeight(mActivity, 60), XinydUtils.getPXHeight(mActivity, 60));
                this.setCompoundDrawables(drawable, null, null, null);
                layoutParams.setMargins(XinydUtils.getPXHeight(mActivity, 80), 0, 0, 0);
                this.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/dino_font.ttf"));
                this.setBackgroundColor(0);
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 30));
                this.setTextColor(0xFFCDC8B8);
            }
            break;
            // This branch uses the same settings as the branch for 127 and 172.
            case 140: {
                layoutParams.height = XinydUtils.getPXHeight(mActivity, 114);
                margin = XinydUtils.getPXWidth(mActivity, 36);
                layoutParams.setMargins(margin, 0, margin, 0);
                Drawable drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "grand_checkbox_style");
                drawable.setBounds(0, 0, XinydUtils.getPXHeight(mActivity, 28), XinydUtils.getPXHeight(mActivity, 28));
                if (Constant.language.equals("ar_SA")) {
                    this.setCompoundDrawables(null, null, drawable, null);
                } else {
                    this.setCompoundDrawables(drawable, null, null, null);
                }
                this.setGravity(Gravity.CENTER);
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 32));
                this.setTextColor(0xFFF7C894);
            }
            break;
            case 143:{
                Drawable drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "aa_checkbox_style");
                drawable.setBounds(0, 0, XinydUtils.getPXWidth(mActivity, 66), XinydUtils.getPXWidth(mActivity, 66));
                this.setCompoundDrawables(drawable, null, null, null);
                this.setTextColor(0xFFCAEAF1);
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 30));
                // The new params anchor the box to the parent's bottom-left corner, 40 units in
                // and 35 units up. They replace the centred default and must be attached again.
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, XinydUtils.getPXWidth(mActivity, 120));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.setMargins(XinydUtils.getPXHeight(mActivity, 40), 0, 0, XinydUtils.getPXHeight(mActivity, 35));
                this.setLayoutParams(layoutParams);
            }
            break;
            case 136:
            case 142: {
                // The box height and the image bounds both use ui2pxMin(56), so the image height
                // equals the box height.
                layoutParams.height = XinydUtils.ui2pxMin(56);
                Drawable drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "nova_checkbox_style");
                drawable.setBounds(0, 0, XinydUtils.ui2pxMin(56), XinydUtils.ui2pxMin(56));
                if (Constant.language.equals("ar_SA")) {
                    this.setCompoundDrawables(null, null, drawable, null);
                } else {
                    this.setCompoundDrawables(drawable, null, null, null);
                }
                // The left margin of 176 units and the right margin of 24 units replace the shared
                // 30-unit margins.
                layoutParams.setMargins(XinydUtils.ui2pxMin(176), 0, XinydUtils.ui2pxMin(24), 0);
            }
            break;
            case 170:{
                layoutParams.height = XinydUtils.getPXHeight(mActivity, 90);
                Drawable drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "hm_checkbox_style");
                drawable.setBounds(0, 0, XinydUtils.getPXHeight(mActivity, 72), XinydUtils.getPXHeight(mActivity, 74));
                this.setCompoundDrawables(drawable, null, null, null);
                layoutParams.setMargins(XinydUtils.getPXHeight(mActivity, 58), 0, 0, 0);
                this.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
                this.setBackgroundColor(0);
                // This branch sets a font and a text size but no text colour, so the CheckBox's
                // own text colour stays.
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 40));
            }
            break;
            case 137:
            case 138: {
                layoutParams.height = XinydUtils.getPXHeight(mActivity, 90);
                // One branch serves both IDs, and each ternary picks the value for 138 and
                // otherwise the value for 137. For 138 that means a 72x74 image and a 58-unit
                // getPXHeight left margin with no right margin. For 137 it means a 90x90 image
                // with ui2pxMin margins of 176 on the left and 24 on the right.
                Drawable drawable = XinydPictureUtils.getDrawableFromResource(mActivity, Constant.gameID == 138? "hollywood_checkbox_style": "pirate_checkbox_style");
                drawable.setBounds(0, 0, XinydUtils.getPXHeight(mActivity, Constant.gameID == 138? 72: 90), XinydUtils.getPXHeight(mActivity, Constant.gameID == 138? 74: 90));
                this.setCompoundDrawables(drawable, null, null, null);
                margin = Constant.gameID == 138? XinydUtils.getPXHeight(mActivity, 58): XinydUtils.ui2pxMin(176);
                layoutParams.setMargins(margin, 0, Constant.gameID == 138? 0: XinydUtils.ui2pxMin(24), 0);
                // Only 138 gets the custom font and the transparent background.
                if (Constant.gameID == 138) {
                    this.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
                    this.setBackgroundColor(0);
                }
            }
            break;
            // Any ID not listed above uses this style: a 120-unit square image placed by language,
            // and the shared default params left untouched.
            default:{
                Drawable drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "mafia_checkbox_style");
                drawable.setBounds(0, 0, XinydUtils.getPXWidth(mActivity, 120), XinydUtils.getPXWidth(mActivity, 120));
                if (Constant.language.equals("ar_SA")) {
                    this.setCompoundDrawables(null, null, drawable, null);
                } else {
                    this.setCompoundDrawables(drawable, null, null, null);
                }
                this.setTextColor(0xFFEADB9A);
                this.setTextSize(15);
            }
            break;
        }
    }
}
