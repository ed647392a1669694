/*
 * Builds a centered, rounded privacy-confirmation panel in code: a grey title band with a logo and
 * divider, a bold title, a message body with tappable links, and an orange accept button, stacked
 * vertically in rootLayout. Callers set the link texts with setText, then pass the message to
 * setMessage, which underlines the first occurrence of each link text and sends taps on it to the
 * privacy or service listener. All sizes go through getRealPx, so the layout scales from one set
 * of design units.
 */
package com.bravalio.platform.android.privacy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class ConfirmDialogViewNew extends BaseDialogView {

    LinearLayout titleLayout;
    LinearLayout contentLayout;
    LinearLayout rootLayout;
    ImageView logoIv;
    TextView titleTv;
    TextView contentTv;
    ImageView line;
    public TextView acceptBtn;

    /**
     * Link texts searched for in the message; setMessage reads them, so setText must run before
     * setMessage.
     */
    private String serviceText;
    private String privacyText;
    private View.OnClickListener onPrivacyClickListener;
    private View.OnClickListener onServiceClickListener;

    @Override
    public void setOnPrivacyPolicyClickListener(View.OnClickListener onPrivacyClickListener) {
        this.onPrivacyClickListener = onPrivacyClickListener;
    }

    @Override
    public void setOnServiceTermClickListener(View.OnClickListener onServiceClickListener) {
        this.onServiceClickListener = onServiceClickListener;
    }

    /**
     * The accept button is a plain TextView, so the listener is attached to it directly rather
     * than stored.
     */
    @Override
    public void setOnAcceptClickListener(View.OnClickListener listener) {
        acceptBtn.setOnClickListener(listener);
    }

    /**
     * Converts a design-unit size to pixels through XinydUtils.ui2pxMin, measured against
     * Constant.activity rather than the constructor's context.
     */
    private int getRealPx(int px){
        return XinydUtils.ui2pxMin(Constant.activity, px);
    }

    public ConfirmDialogViewNew(Context context) {
        super(context);
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // The panel is 964 design units wide with its height set by its children, and it is
        // centered in this view.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getRealPx(964), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        rootLayout.setLayoutParams(layoutParams);
        addView(rootLayout);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(0xFFF5F6F9);
        shape.setCornerRadius(getRealPx(6));
        shape.setStroke(2, 0xFFE6E6E6);
        rootLayout.setBackground(shape);

        titleLayout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getRealPx(100));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xFFE6E6E6);
        // GradientDrawable reads radii as x/y pairs for top-left, top-right, bottom-right and
        // bottom-left. Only the first four values are non-zero, so only the top corners are
        // rounded and the band's bottom edge meets the body squarely.
        drawable.setCornerRadii(new float[]{getRealPx(6),getRealPx(6),getRealPx(6),getRealPx(6),0,0,0,0});
        drawable.setStroke(2, 0xFFE6E6E6);

        titleLayout.setBackground(drawable);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setLayoutParams(params);
        // These paddings are raw pixels, not scaled by getRealPx.
        titleLayout.setPadding(0, 5, 0, 5);
        rootLayout.addView(titleLayout);

        logoIv = new ImageView(context);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(getRealPx(248), getRealPx(78));
        mParams.setMargins(0, 0, 0, 0);
        mParams.gravity = Gravity.CENTER;
        logoIv.setLayoutParams(mParams);
        Drawable logoRes = XinydPictureUtils.getDrawableFromResource(context, "phantixgames_logo_new");
        logoIv.setImageDrawable(logoRes);
        titleLayout.addView(logoIv);

        // A one-pixel-high full-width view serves as the divider under the logo.
        line = new ImageView(context);
        LinearLayout.LayoutParams mParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        mParams1.gravity = Gravity.CENTER;
        line.setLayoutParams(mParams1);
        line.setBackgroundColor(0xFFBEBEBE);
        titleLayout.addView(line);

        titleTv = new TextView(context);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(36));
        titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        titleParams.setMargins(0, getRealPx(51), 0, 0);
        titleTv.setLayoutParams(titleParams);
        titleTv.setPadding(0, 0, 0, 0);
        rootLayout.addView(titleTv);

        contentTv = new TextView(context);
        contentTv.setTextColor(Color.BLACK);
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(32));
        contentTv.setGravity(Gravity.START);
        // setLineHeight exists only from API 28. Older devices get 15 units of extra spacing with
        // a multiplier of 1 instead, which only roughly matches the 48-unit line height.
        if (Build.VERSION.SDK_INT >= 28) {
            contentTv.setLineHeight(getRealPx(48));
        } else {
            contentTv.setLineSpacing(getRealPx(15), 1f);
        }
        LinearLayout.LayoutParams mParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mParams2.setMargins(getRealPx(46), getRealPx(36), getRealPx(46), 0);
        mParams2.gravity = Gravity.CENTER;
        contentTv.setLayoutParams(mParams2);
        contentTv.setPadding(0, 0, 0, 0);
        rootLayout.addView(contentTv);

        acceptBtn = new TextView(context);
        acceptBtn.setText(XinydUtils.getMessage("accept"));
        acceptBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        acceptBtn.setTextColor(Color.WHITE);
        acceptBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(36));
        acceptBtn.setGravity(Gravity.CENTER);

        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(0xFFFC7701);
        // This corner radius is scaled with dip2px, unlike the other sizes here, so it follows
        // screen density rather than the design units.
        backgroundDrawable.setCornerRadius(XinydUtils.dip2px(context, 5));
        acceptBtn.setBackground(backgroundDrawable);

        LinearLayout.LayoutParams mParams31 = new LinearLayout.LayoutParams(getRealPx(426), getRealPx(106));
        mParams31.setMargins(0, getRealPx(55), 0, getRealPx(62));
        mParams31.gravity = Gravity.CENTER;
        acceptBtn.setLayoutParams(mParams31);
        rootLayout.addView(acceptBtn);
    }

    public ConfirmDialogViewNew setTitle(String text) {
        titleTv.setText(text);
        return this;
    }

    public ConfirmDialogViewNew setMessage(String text) {
        SpannableString spannableString = new SpannableString(text);
        // indexOf finds only the first match; -1 means no span is added. For example, with the
        // text "Read the Privacy Policy" and privacyText "Privacy Policy", the index is 9 and the
        // span covers 9 to 23.
        int privacyIndex = text.indexOf(privacyText);
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The listener is read when the link is tapped, so setOnPrivacyPolicyClickListener
                // must be called before the user can tap.
                onPrivacyClickListener.onClick(widget);
            }

            // Replacing the default draw state only turns on underlining, so the link keeps the
            // black body color instead of the link color.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        if (privacyIndex >= 0) {
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
            spannableString.setSpan(privacyClickableSpan, privacyIndex, privacyIndex + privacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The service link is found independently of the privacy link, so the two can appear in
        // either order.
        int serviceIndex = text.indexOf(serviceText);
        ClickableSpan serviceClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onServiceClickListener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        if (serviceIndex >= 0) {
            spannableString.setSpan(serviceClickableSpan, serviceIndex, serviceIndex + serviceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Without LinkMovementMethod, the TextView would not pass touches to the ClickableSpans,
        // and the links would not respond.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        contentTv.setText(spannableString);
        return this;
    }

    /**
     * The parameters are in the order service, accept, privacy. acceptText replaces the default
     * "accept" message set in the constructor.
     */
    public ConfirmDialogViewNew setText(String serviceText,String acceptText,String privacyText) {
        acceptBtn.setText(acceptText);
        this.privacyText = privacyText;
        this.serviceText = serviceText;
        return this;
    }
}
