/*
 * Builds a centered consent card entirely in code: a rounded root column holding a grey title bar
 * with logo and divider, then a title, a message, two link texts and an accept button. Sizes pass
 * through getRealPx, font sizes in raw pixels. Setters return this for chaining, and the listener
 * methods attach directly to the matching text views.
 */
package com.bravalio.platform.android.privacy;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class ConfirmDialogView extends BaseDialogView {
    public TextView acceptBtn;
    TextView privacyTv;
    TextView serviceTv;
    TextView updateTv;
    TextView contentTv;
    ImageView line;
    ImageView logoIv;
    LinearLayout rootLayout;
    LinearLayout titleLayout;
    LinearLayout contentLayout;

    public ConfirmDialogView(Context context) {
        super(context);

        //创建根布局
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // Root width is a fixed scaled 702 with wrapped height; Gravity.CENTER centers the card
        // inside this FrameLayout.
        LayoutParams rootLayoutParams = new LayoutParams(
                getRealPx(702), ViewGroup.LayoutParams.WRAP_CONTENT);

        rootLayoutParams.gravity = Gravity.CENTER;

        rootLayout.setLayoutParams(rootLayoutParams);
        addView(rootLayout);

        GradientDrawable rootLayoutDrawable = new GradientDrawable();
        rootLayoutDrawable.setColor(0xFFF5F6F9);

        rootLayoutDrawable.setCornerRadius(getRealPx(15));
        // Stroke width is 2 raw pixels, not scaled like the corner radius.
        rootLayoutDrawable.setStroke(2, 0xFFE6E6E6);

        rootLayout.setBackground(rootLayoutDrawable);

        //创建上部标题栏
        titleLayout = new LinearLayout(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getRealPx(105));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(0xFFE6E6E6);
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the top corners are rounded, matching the root card's top edge.
        gradientDrawable.setCornerRadii(new float[] { getRealPx(15), getRealPx(15), getRealPx(15), getRealPx(15), 0, 0, 0, 0 });
        gradientDrawable.setStroke(2, 0xFFE6E6E6);

        titleLayout.setBackground(gradientDrawable);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setLayoutParams(layoutParams);
        // Raw 5px vertical padding, unscaled.
        titleLayout.setPadding(0, 5, 0, 5);
        rootLayout.addView(titleLayout);


        //设置图标
        logoIv = new ImageView(context);

        // Height 0 with weight 1 lets the logo take the title bar's height left after the padding
        // and the 1px divider.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1f);

        params.setMargins(0, 0, getRealPx(12), 0);
        params.gravity = Gravity.CENTER;

        logoIv.setLayoutParams(params);
        logoIv.setImageDrawable(XinydPictureUtils.getDrawableFromResource(context, "corporate_logo"));
        titleLayout.addView(logoIv);
        //设置分隔线
        line = new ImageView(context);

        // Divider is 1 raw pixel tall across the full width.
        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);

        params.gravity = Gravity.CENTER;
        line.setLayoutParams(params);

        line.setBackgroundColor(0xFFBEBEBE);

        titleLayout.addView(line);

        //Update标题
        updateTv = new TextView(context);
        updateTv.setGravity(Gravity.CENTER);
        updateTv.setTextColor(0xFF383838);
        // COMPLEX_UNIT_PX uses the scaled value as pixels directly, so font sizes follow getRealPx
        // and not the user's sp setting.
        updateTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(30));
        updateTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        params = new LinearLayout.LayoutParams(
                getRealPx(450), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        params.setMargins(0, getRealPx(36), 0, 0);

        updateTv.setLayoutParams(params);
        updateTv.setPadding(0, 0, 0, 0);

        rootLayout.addView(updateTv);

        //内容
        contentTv = new TextView(context);
        contentTv.setTextColor(0xFF595757);
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(26));
        contentTv.setGravity(Gravity.CENTER);

        params = new LinearLayout.LayoutParams(
                getRealPx(596), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, getRealPx(19), 0, 0);
        params.gravity = Gravity.CENTER;

        contentTv.setLayoutParams(params);
        contentTv.setGravity(Gravity.CENTER);
        contentTv.setPadding(0, 0, 0, 0);
        rootLayout.addView(contentTv);

        //放在底部的两个可以跳转的链接
        serviceTv = new TextView(context);
        serviceTv.setTextColor(0xFFF2522E);
        // Default text from a message key; setText can replace it later.
        serviceTv.setText(XinydUtils.getMessage("terms_of_service"));

        serviceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(26));
        serviceTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, getRealPx(51), 0, 0);
        params.gravity = Gravity.CENTER;
        serviceTv.setLayoutParams(params);
        serviceTv.setGravity(Gravity.CENTER);

        rootLayout.addView(serviceTv);

        privacyTv = new TextView(context);
        privacyTv.setText(XinydUtils.getMessage("privacy_policy"));

        privacyTv.setTextColor(0xFFF2522E);
        privacyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(26));
        privacyTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.setMargins(0, getRealPx(36), 0, 0);
        params.gravity = Gravity.CENTER;

        privacyTv.setLayoutParams(params);
        privacyTv.setGravity(Gravity.CENTER);

        rootLayout.addView(privacyTv);

        //回应按钮
        acceptBtn = new TextView(context);
        acceptBtn.setText(XinydUtils.getMessage("accept"));
        acceptBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        acceptBtn.setTextColor(0xFFFFFFFF);
        acceptBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(36));
        acceptBtn.setGravity(Gravity.CENTER);
        GradientDrawable acceptBtnBg = new GradientDrawable();
        acceptBtnBg.setColor(0xFFF2522E);
        // Radius comes from dip2px of 10dp, so it follows screen density rather than the getRealPx
        // scale used elsewhere.
        float acceptBtnBgRadius = XinydUtils.dip2px(context, 10f);
        acceptBtnBg.setCornerRadius(acceptBtnBgRadius);
        acceptBtn.setBackground(acceptBtnBg);
        params = new LinearLayout.LayoutParams(
                getRealPx(603), getRealPx(102));
        // The bottom margin leaves space below the button inside the card.
        params.setMargins(0, getRealPx(62), 0, getRealPx(29));
        params.gravity = Gravity.CENTER;
        acceptBtn.setLayoutParams(params);
        rootLayout.addView(acceptBtn);
    }

    @Override
    public void setOnPrivacyPolicyClickListener(OnClickListener listener){
        privacyTv.setOnClickListener(listener);
    }

    @Override
    public void setOnServiceTermClickListener(OnClickListener listener){
        serviceTv.setOnClickListener(listener);
    }

    @Override
    public void setOnAcceptClickListener(OnClickListener listener){
        acceptBtn.setOnClickListener(listener);
    }

    private int getRealPx(int px){
        // Multiplies the ui2pxMin result for Constant.activity by 1.44 and truncates to int; if
        // that call gives 100, the result is 144. It uses Constant.activity, not the constructor's
        // context, so that value must be set before the view is built.
        return (int)(1.44 * XinydUtils.ui2pxMin(Constant.activity, px));
    }

    public ConfirmDialogView setTitle(String title){
        updateTv.setText(title);

        return this;
    }

    public ConfirmDialogView setMessage(String message){
        contentTv.setText(message);

        return this;
    }

    /**
     * Parameters come in the order service, accept, privacy, which differs from the on-screen
     * order; each replaces the default text set in the constructor.
     */
    public ConfirmDialogView setText(String service, String accept, String privacy){
        acceptBtn.setText(accept);
        privacyTv.setText(privacy);
        serviceTv.setText(service);

        return this;
    }
}
