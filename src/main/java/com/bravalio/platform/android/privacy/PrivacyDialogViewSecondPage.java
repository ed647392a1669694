/*
 * Builds the full-window settings page of the EEA privacy dialog and fills it from a PrivacyInfo.
 * A fixed-height title row holds the back button and the title, a scroll view takes the space left
 * between it and the confirm button, and inside it sit the setting content and the three category
 * rows. setPrivacyInfo hands each SettingButton to its row and makes the match_replace pieces of
 * setting_content clickable, with no setting mark. A confirm tap reads the two switchable rows at
 * that moment and passes their states to the close listener.
 */
package com.bravalio.platform.android.privacy;

import static com.bravalio.platform.android.privacy.PrivacyPolicyDialog.getRealPx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.XinydInterface;

/**
 * Settings page of the EEA privacy dialog, filling the window: a back button and title, the
 * setting texts, one row per cookie category (the necessary one always on, the other two with a
 * switch) and a confirm button that reports the two switches.
 */
@SuppressLint("ViewConstructor")
public class PrivacyDialogViewSecondPage extends FrameLayout {
    private final TextView backBtn;
    private final TextView titleTv;
    private final TextView contentTv;
    private final SingleSettingLayout necessaryLayout;
    private final SingleSettingLayout performanceLayout;
    private final SingleSettingLayout marketingLayout;
    private final TextView confirmBtn;
    private XinydInterface.onPrivacyCloseListener onPrivacyCloseListener;

    public PrivacyDialogViewSecondPage(Activity activity) {
        super(activity);
        // MATCH_PARENT on both axes makes the page cover its whole parent, unlike the first page,
        // which only wraps its content.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Taps on the page do not reach the first page below it.
        setClickable(true);

        LinearLayout rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);
        rootLayout.setPadding(getRealPx(40), getRealPx(30), getRealPx(40), getRealPx(30));
        addView(rootLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout titleLayout = new LinearLayout(activity);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        rootLayout.addView(titleLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getRealPx(70)));

        backBtn = new TextView(activity);
        backBtn.setText("<");
        backBtn.setTextColor(Color.BLACK);
        backBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(36));
        backBtn.setGravity(Gravity.CENTER);
        // The back button has a fixed width and the full height of the row, while the title's zero
        // width with weight 1 gives it the rest, so hiding the back button widens the title.
        titleLayout.addView(backBtn, new LinearLayout.LayoutParams(getRealPx(60), ViewGroup.LayoutParams.MATCH_PARENT));

        titleTv = new TextView(activity);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(30));
        titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleLayout.addView(titleTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        ScrollView scrollView = new ScrollView(activity);
        // Height 0 with weight 1 lets the scroll view take only what the title row and confirm
        // button leave, so the button stays on screen however long the list grows.
        rootLayout.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout listLayout = new LinearLayout(activity);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentTv = new TextView(activity);
        contentTv.setTextColor(Color.BLACK);
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(25));
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(0, getRealPx(20), 0, getRealPx(20));
        listLayout.addView(contentTv, contentParams);

        // The boolean is false only for the necessary row, and that row's state is never read on
        // confirm.
        necessaryLayout = new SingleSettingLayout(activity, false);
        listLayout.addView(necessaryLayout);
        performanceLayout = new SingleSettingLayout(activity, true);
        listLayout.addView(performanceLayout);
        marketingLayout = new SingleSettingLayout(activity, true);
        listLayout.addView(marketingLayout);

        confirmBtn = PrivacyDialogViewFirstPage.actionButton(activity);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(getRealPx(400), getRealPx(80));
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonParams.setMargins(0, getRealPx(20), 0, 0);
        rootLayout.addView(confirmBtn, buttonParams);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPrivacyCloseListener != null) {
                    // Performance comes first and marketing second, the order the first page's
                    // continue button also uses, and both are read at tap time, so they reflect
                    // the switches as last set.
                    onPrivacyCloseListener.onClosed(performanceLayout.getCookieState(), marketingLayout.getCookieState());
                }
            }
        });
    }

    public void hideBackBtn() {
        // GONE rather than INVISIBLE, so the button's width is freed for the title.
        backBtn.setVisibility(View.GONE);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        // Set straight on the button, unlike the close listener, so each call replaces the
        // previous listener at once, and null leaves taps with no action.
        backBtn.setOnClickListener(listener);
    }

    public void setOnPrivacyCloseListener(XinydInterface.onPrivacyCloseListener listener) {
        this.onPrivacyCloseListener = listener;
    }

    public void setPrivacyInfo(PrivacyInfo privacyInfo) {
        titleTv.setText(privacyInfo.setting_title);
        confirmBtn.setText(privacyInfo.confirm_button_txt);
        necessaryLayout.setSettingButton(privacyInfo.necessary_cookie_button);
        performanceLayout.setSettingButton(privacyInfo.performance_cookie_button);
        marketingLayout.setSettingButton(privacyInfo.marketing_cookie_button);

        // The spans are placed against setting_content, the string this SpannableString is built
        // from, so each call rebuilds every span from scratch.
        SpannableString spannableString = new SpannableString(privacyInfo.setting_content);
        for (MatchReplace matchReplace : privacyInfo.match_replace) {
            PrivacyPolicyDialog.configTextUrl(matchReplace, privacyInfo.setting_content, spannableString);
        }
        // LinkMovementMethod is what lets taps reach the clickable spans.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        contentTv.setText(spannableString);
    }
}
