/*
 * A single-line forum title label that ends in an ellipsis and picks its layout, size, colour,
 * font, gravity and stroke once, when built, from the global Constant.gameID. The constructor
 * casts its context to an Activity, stores it in mActivity and sets single-line ellipsis, then
 * calls initView. initView switches on the game ID, and several IDs fall through to one shared
 * block. Some blocks give LinearLayout parameters and others give RelativeLayout parameters with
 * alignment rules, so the parent container each game expects differs by case.
 */
package com.bravalio.platform.android.forum.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.helper.widget.SimpleStrokeTextView;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameForumTitleTextView extends SimpleStrokeTextView {

    /**
     * Assigned only in the constructor and passed to the pixel helpers and the drawable loader
     * inside initView.
     */
    private Activity mActivity;
    public GameForumTitleTextView(Context context) {
        super(context);
        // Building this view with a context that is not an Activity, such as an application
        // context, throws ClassCastException here.
        mActivity = (Activity) context;
        // These single-line and ellipsis settings come before initView, so they also cover game
        // IDs with no case; the 134, 173/144/168 and 138/170 blocks set them again.
        setEllipsize(TextUtils.TruncateAt.END);
        setSingleLine();
        initView();
    }

    // Applies the per-game title style; unknown game IDs keep the defaults.
    private void initView(){
        // Each block ends with break, so only one game's style is applied; with no default branch,
        // an unlisted ID leaves the view at the constructor's settings.
        switch (Constant.gameID) {
            case 93:
            case 97:
            case 169:
                setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                setTextColor(Color.WHITE);

                // The helper already returns pixels, so the COMPLEX_UNIT_PX unit makes Android
                // apply the value as it is without scaling it again.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 16));
                // The background is looked up by resource name at run time rather than by a
                // generated resource ID.
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "mafia_document_title_text_background"));
                setGravity(Gravity.CENTER);
                break;

            case 127:
            case 140:
                LinearLayout.LayoutParams layoutParams127 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Only the left margin is set; these parameters are attached further down with
                // setLayoutParams.
                layoutParams127.setMargins(XinydUtils.getPXWidth(mActivity, 128), 0, 0, 0);
                setTextDirection(TEXT_DIRECTION_LTR);
                setGravity(Gravity.LEFT);
                setLayoutParams(layoutParams127);
                setTextColor(Color.rgb(200, 195, 184));

                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 20));
                break;
            case 143:
            case 139:
                // These are RelativeLayout parameters, so the centre-horizontal and align-top
                // rules take effect only when the parent is a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, XinydUtils.getPXHeight(mActivity, 100));
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.setMargins(0, XinydUtils.getPXHeight(mActivity, 0), 0, 0);
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                setLayoutParams(layoutParams);
                setTextColor(Color.WHITE);

                // The text size comes from ui2pxMin, while most other cases use getPXHeight, so
                // this case and 142/136 scale differently from the rest.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.ui2pxMin(mActivity, 36));

                setGravity(Gravity.CENTER);
                break;
            case 134:

                LinearLayout.LayoutParams layoutParams134 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams134.setMargins(XinydUtils.getPXHeight(mActivity, 130), 0, 0, 0);

                // The stroke width and colour are held by the SimpleStrokeTextView base class;
                // among these cases, only this one sets a width.
                setStrokeWidth(2);
                setStrokeColor(0xff1f1f1f);
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                setLayoutParams(layoutParams134);
                setTextColor(0xff7094a1);

                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 40));

                setGravity(Gravity.CENTER);
                setSingleLine();
                setEllipsize(TextUtils.TruncateAt.END);
                break;
            case 141:
            case 107:
                // The width is a fixed 860 passed through getPXWidth instead of MATCH_PARENT, and
                // the 110 margin is added to the left of it.
                LinearLayout.LayoutParams layoutParamsks = new LinearLayout.LayoutParams(XinydUtils.getPXWidth(mActivity, 860), LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParamsks.setMargins(XinydUtils.getPXWidth(mActivity, 110), 0, 0, 0);

                setTextColor(0xffe9dcc6);
                setLayoutParams(layoutParamsks);

                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity ,40));

                setGravity(Gravity.CENTER);
                break;
            case 132:
                setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                setTextColor(Color.WHITE);

                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 60));

                setGravity(Gravity.CENTER);
                // Only the stroke colour is set here; the width is left as the base class keeps
                // it.
                setStrokeColor(0xFF0F4E81);
                break;
            case 133:
                setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                setTextColor(Color.WHITE);

                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 52));
                // createFromAsset reads the font through Constant.activity and makes a new
                // Typeface each time one of these views is built; it throws if the asset is
                // missing.
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(),"fonts/everlegion_font.ttf"), Typeface.NORMAL);
                // Dropping the font's extra top and bottom padding keeps the custom font centred
                // vertically in the MATCH_PARENT box.
                setIncludeFontPadding(false);
                setGravity(Gravity.CENTER);
                break;
            case 142:
            case 136:
                LinearLayout.LayoutParams parameter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT);
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                setLayoutParams(parameter);
                setTextColor(0xFFc9cdcb);

                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.ui2pxMin(mActivity, 36));

                setGravity(Gravity.CENTER);
                break;
            case 173:
            case 144:
            case 168:
                // The width and height are scaled through Constant.activity, while the margin and
                // text size use mActivity.
                RelativeLayout.LayoutParams layoutParamsd = new RelativeLayout.LayoutParams(XinydUtils.getPXWidth(Constant.activity, 1400), XinydUtils.getPXHeight(Constant.activity, 80));
                layoutParamsd.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParamsd.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParamsd.setMargins(XinydUtils.getPXHeight(mActivity, 85), 0, 0, 0);

                setLayoutParams(layoutParamsd);
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(),"fonts/dino_font.ttf"), Typeface.BOLD);
                setTextColor(0xfff7eac3);

                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 32));

                // CENTER_VERTICAL with no horizontal flag keeps the text at the start edge, so a
                // long title is cut with an ellipsis at its end.
                setGravity(Gravity.CENTER_VERTICAL);
                setSingleLine();
                setEllipsize(TextUtils.TruncateAt.END);

                break;
            case 138:
            case 170:
                // The parameters are LinearLayout ones despite the variable's name, with a fixed
                // scaled height of 145 rather than MATCH_PARENT.
                LinearLayout.LayoutParams layoutParams143 = new LinearLayout.LayoutParams(XinydUtils.getPXWidth(Constant.activity, 1400), XinydUtils.getPXHeight(mActivity, 145));
                layoutParams143.setMargins(XinydUtils.getPXHeight(mActivity, 120), 0, 0, 0);

                setStrokeColor(0xFF564F64);
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(),"fonts/hollywood.otf"), Typeface.BOLD);
                setLayoutParams(layoutParams143);
                setTextColor(0xffF3EEF5);

                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 46));

                setGravity(Gravity.CENTER_VERTICAL);
                setSingleLine();
                setEllipsize(TextUtils.TruncateAt.END);
                break;
        }
    }
}
