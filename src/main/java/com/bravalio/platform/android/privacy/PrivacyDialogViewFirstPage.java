/*
 * Builds the bottom card of the EEA privacy dialog in code and fills it from a PrivacyInfo. The
 * constructor lays out the views and wires the continue button, then setPrivacyInfo sets the texts
 * and makes the setting mark and the match_replace pieces of the content clickable. Both listeners
 * are fields read at tap time, so they can be set before or after setPrivacyInfo, and a null
 * listener makes its tap do nothing. actionButton is shared with the settings page, so both pages
 * draw the same button.
 */
package com.bravalio.platform.android.privacy;

import static com.bravalio.platform.android.privacy.PrivacyPolicyDialog.getRealPx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.XinydInterface;

/**
 * First page of the EEA privacy dialog, a card at the bottom of the window: title, content and a
 * continue button. The setting mark in the content opens the settings page, and the links of the
 * content open their URLs. Continue accepts every cookie category.
 */
@SuppressLint("ViewConstructor")
public class PrivacyDialogViewFirstPage extends FrameLayout {
    private final TextView titleTv;
    private final TextView contentTv;
    private final TextView continueBtn;
    private View.OnClickListener onSettingClickListener;
    private XinydInterface.onPrivacyCloseListener onContinueClickListener;

    public PrivacyDialogViewFirstPage(Activity activity) {
        super(activity);
        // The gravity only takes effect inside a FrameLayout parent, where it keeps the card at
        // the bottom with a height that follows its content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        setLayoutParams(params);
        // Taps on the card stay on the card.
        setClickable(true);

        LinearLayout rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);
        rootLayout.setPadding(getRealPx(40), getRealPx(30), getRealPx(40), getRealPx(30));
        addView(rootLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleTv = new TextView(activity);
        titleTv.setTextColor(Color.BLACK);
        // Sizes are the pixels getRealPx returns, so COMPLEX_UNIT_PX keeps the text from being
        // scaled a second time as sp would be.
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(30));
        titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        rootLayout.addView(titleTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentTv = new TextView(activity);
        contentTv.setTextColor(Color.BLACK);
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(25));
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(0, getRealPx(20), 0, getRealPx(30));
        rootLayout.addView(contentTv, contentParams);

        continueBtn = actionButton(activity);
        // The button gets a fixed size from getRealPx and is centred, while the title and content
        // stretch across the padded width.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(getRealPx(400), getRealPx(80));
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        rootLayout.addView(continueBtn, buttonParams);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onContinueClickListener != null) {
                    // The two arguments are performance then marketing, the same order in which
                    // the settings page's confirm button passes its two switches.
                    onContinueClickListener.onClosed(1, 1);
                }
            }
        });
    }

    public void setOnSettingClickListener(View.OnClickListener listener) {
        this.onSettingClickListener = listener;
    }

    public void setOnContinueClickListener(XinydInterface.onPrivacyCloseListener listener) {
        this.onContinueClickListener = listener;
    }

    public void setPrivacyInfo(PrivacyInfo privacyInfo) {
        titleTv.setText(privacyInfo.title);
        continueBtn.setText(privacyInfo.continue_button_txt);

        // The spans are placed against privacyInfo.content, the same string this SpannableString
        // is built from, so both calls must be given that one string.
        SpannableString spannableString = new SpannableString(privacyInfo.content);
        PrivacyPolicyDialog.configTextClickListener(privacyInfo.setting_mark, privacyInfo.content, spannableString, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at tap time instead of being captured here, so a later
                // setOnSettingClickListener still takes effect.
                if (onSettingClickListener != null) {
                    onSettingClickListener.onClick(view);
                }
            }
        });
        for (MatchReplace matchReplace : privacyInfo.match_replace) {
            PrivacyPolicyDialog.configTextUrl(matchReplace, privacyInfo.content, spannableString);
        }
        // Without LinkMovementMethod the clickable spans are drawn, but taps on them are never
        // delivered.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        contentTv.setText(spannableString);
    }

    /** The orange action button of the privacy pages. */
    static TextView actionButton(Activity activity) {
        // Returns the button without layout params, and each caller adds it with its own size and
        // margins.
        TextView button = new TextView(activity);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(28));
        button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        button.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFC7701);
        background.setCornerRadius(getRealPx(6));
        button.setBackground(background);
        return button;
    }
}
