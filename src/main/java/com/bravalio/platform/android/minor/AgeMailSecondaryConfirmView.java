/*
 * Shows a second confirmation panel for an email address passed to loadData, keeps its confirm
 * button greyed through a five-step countdown, and then sends the address as an
 * "email_double_check" window request. loadData must run before the panel is shown, because it
 * stores the email and the confirm label. It also calls loadCountdownData, which creates the
 * countDownTimer runnable that showOrHide(true) posts through startCountdown. The countdown
 * methods share the handler, the runnable and remainingSeconds, and canClick links the countdown
 * to the confirm listener.
 */
package com.bravalio.platform.android.minor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.track.BigDataTrack;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import xyd.platform.android.uianalysis.UIAnalysisView;
import xyd.platform.android.uianalysis.widget.CustomRelativeLayout;
import xyd.platform.android.uianalysis.widget.CustomTextView;

public class AgeMailSecondaryConfirmView extends UIAnalysisView {
    private CustomRelativeLayout ageMailSecondaryConfirmView;
    private CustomTextView title, contentView, tip, backText, confirmText;

    private CustomRelativeLayout confirmBtn;
    /**
     * Main-looper handler that runs every countdown tick; cancelCountdown removes callbacks from
     * this same instance.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable countDownTimer;
    /**
     * Number of ticks left before the confirm button unlocks. It is -1 until a countdown first
     * starts and is set to 5 each time one starts.
     */
    private int remainingSeconds = -1;
    private boolean canClick = false;
    /**
     * origConfirmText keeps the second button's label so that each tick can rebuild it with the
     * count appended.
     */
    private String inputEmail, origConfirmText = "";

    public AgeMailSecondaryConfirmView(Activity activity, RelativeLayout layoutView, String layoutName) {
        super(activity, layoutView, layoutName);
    }

    @Override
    public void findViewByID() {
        ageMailSecondaryConfirmView = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("ageMailSecondaryConfirmation");
        ageMailSecondaryConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止点击背景穿透
            }
        });
        title = (CustomTextView) uiAnalysisHelper.getViewByName("amscTitle");
        contentView = (CustomTextView) uiAnalysisHelper.getViewByName("amscContent");
        tip = (CustomTextView) uiAnalysisHelper.getViewByName("amscTipText");
        backText = (CustomTextView) uiAnalysisHelper.getViewByName("amscBackText");
        confirmBtn = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("amscConfirmBg");
        confirmText = (CustomTextView) uiAnalysisHelper.getViewByName("amscConfirmText");
    }

    @Override
    public HashMap<String, View.OnClickListener> initListeners() {
        HashMap<String, View.OnClickListener> mListener = new HashMap<String, View.OnClickListener>();
        mListener.put("backAction", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                BigDataTrack.logMinorEvent("collect_double_check_return", "");
                // Hiding through showOrHide(false) also stops the countdown. The stored email and
                // texts stay as they are.
                showOrHide(false);
            }
        });

        mListener.put("confirmAction", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Taps are ignored while the countdown runs, or when loadData found no email,
                // since optString returns "" for a missing key.
                if (inputEmail.isEmpty() || !canClick) {
                    return;
                }
                // The view is disabled and re-enabled 1000 ms later by a separate main-looper
                // handler, so repeat taps inside that second are dropped.
                arg0.setEnabled(false);

                BigDataTrack.logMinorEvent("collect_double_check_confirm", "");
                try {
                    JSONObject inputData = new JSONObject();
                    inputData.put("email", inputEmail);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("windows_type", "email_double_check");
                    map.put("input_data", inputData.toString());

                    XinydMinorUtils.showWindow(map);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> arg0.setEnabled(true), 1000);
                } catch (Exception ignore) {
                }
            }
        });

        return mListener;
    }

    /**
     * Acts only once a runnable exists. It removes pending ticks from the shared handler and sets
     * the count to 0, leaving the label as the last tick wrote it and canClick false.
     */
    private void cancelCountdown() {
        if (countDownTimer != null) {
            handler.removeCallbacks(countDownTimer);
            remainingSeconds = 0;
        }
    }

    /**
     * Needs countDownTimer from loadCountdownData. The first tick is posted at once, so the label
     * shows (5), (4), (3), (2) and (1) one second apart, and the sixth run unlocks the button
     * about five seconds after showing.
     */
    private void startCountdown() {
        remainingSeconds = 5;
        handler.post(countDownTimer);
    }

    private void loadCountdownData() {
        // 置灰确认按钮，倒计时后可点击
        confirmBtn.changeImageByIndex(0);
        confirmText.changeTextColorByIndex(0);
        confirmText.changeStrokeColorByIndex(0);
        canClick = false;
        countDownTimer = new Runnable() {
            @Override
            public void run() {
                // While the count is positive, each run writes the label with the count,
                // decrements it and reschedules itself. The first run that sees 0 restores the
                // plain label, applies the index 1 look, sets canClick and posts nothing more.
                if (remainingSeconds > 0) {
                    confirmText.setText(origConfirmText + "(" + remainingSeconds + ")");
                    remainingSeconds--;
                    handler.postDelayed(this, 1000); // 每秒递减一次
                } else {
                    confirmText.setText(origConfirmText);
                    confirmBtn.changeImageByIndex(1);
                    confirmText.changeTextColorByIndex(1);
                    confirmText.changeStrokeColorByIndex(1);
                    canClick = true;
                }
            }
        };
    }

    public void loadData(final JSONObject data) {
        try {
            // A missing "email" gives "", which later blocks the confirm action.
            inputEmail = data.optString("email", "");

            JSONObject windows = data.optJSONObject("windows");
            if (windows != null && windows.length() > 0) {
                title.setText(windows.optString("title", ""));
                String bodyText = windows.optString("body", "");
                String redBoldText = windows.optString("red_body", "");
                SpannableStringBuilder spannableString = new SpannableStringBuilder(bodyText);
                // The first occurrence of "red_body" inside "body" is coloured #dd2020. No match
                // gives -1 and no span, and an empty "red_body" gives a zero-length span at 0. For
                // example, body "Check abc now" with red_body "abc" colours indices 6 to 9.
                int redBoldIndex = bodyText.indexOf(redBoldText);
                int endIndex = redBoldIndex + redBoldText.length();
                if (redBoldIndex >= 0) {
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#dd2020"));
                    spannableString.setSpan(redSpan, redBoldIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                contentView.setText(spannableString);
                tip.setText(windows.optString("tip_text", ""));

                JSONArray button = windows.optJSONArray("button");
                if (button != null && button.length() > 0) {
                    JSONObject back = button.getJSONObject(0);
                    if (back != null && back.length() > 0)
                        backText.setText(back.optString("text", ""));

                    // optJSONObject(1) returns null when there is no second entry, so
                    // origConfirmText keeps its earlier value, which starts as "".
                    JSONObject confirm = button.optJSONObject(1);
                    if (confirm != null && confirm.length() > 0)
                        origConfirmText = confirm.optString("text", "");
                }
            }
        } catch (Exception ignore) {
        }
        // Runs whether or not "windows" is present. It greys the button and clears canClick
        // before showOrHide starts the countdown.
        loadCountdownData();
        showOrHide(true);
    }

    public void showOrHide(boolean isShow) {
        if (isShow) {
            ageMailSecondaryConfirmView.setVisibility(View.VISIBLE);
            startCountdown();
        } else {
            ageMailSecondaryConfirmView.setVisibility(View.GONE);
            cancelCountdown();
        }
    }
}
