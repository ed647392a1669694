/*
 * Shows a second confirmation panel for a birthday value passed to loadData, keeps its confirm
 * button greyed through a countdown, and then sends that value back as a "birthday_double_check"
 * window request. loadData stores the value and labels and calls loadCountdownData to create the
 * countDownTimer runnable. It then shows the panel, which starts the countdown on the shared
 * handler. canClick links the countdown to the confirm listener. The back action hides the panel,
 * which stops the countdown, and reports to XinydMinorUtils.changeViewCanHide whether setFrom
 * received "birthday".
 */
package com.bravalio.platform.android.minor;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.track.BigDataTrack;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import xyd.platform.android.uianalysis.UIAnalysisView;
import xyd.platform.android.uianalysis.widget.CustomRelativeLayout;
import xyd.platform.android.uianalysis.widget.CustomTextView;

public class AgeSecondaryComfirmationView extends UIAnalysisView {
    private CustomRelativeLayout ageSecondaryComfirmationView;
    private CustomTextView title, content, tip, backText, confirmText;

    private CustomRelativeLayout confirmBtn;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable countDownTimer;
    private int remainingSeconds = -1;
    private boolean canClick = false;
    /**
     * The "age" value read by loadData. It is 0 when the key is missing, which blocks confirm.
     */
    private long selectTimestamp;
    /**
     * origConfirmText is the second button's label, rebuilt on each tick with the count appended.
     */
    private String from, origConfirmText = "";

    public AgeSecondaryComfirmationView(Activity activity, RelativeLayout layoutView, String layoutName) {
        super(activity, layoutView, layoutName);
    }

    @Override
    public void findViewByID() {
        ageSecondaryComfirmationView = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("ageSecondaryConfirmation");
        ageSecondaryComfirmationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止点击背景穿透
            }
        });
        title = (CustomTextView) uiAnalysisHelper.getViewByName("ascTitle");
        content = (CustomTextView) uiAnalysisHelper.getViewByName("ascContent");
        tip = (CustomTextView) uiAnalysisHelper.getViewByName("ascTipText");
        backText = (CustomTextView) uiAnalysisHelper.getViewByName("ascBackText");
        confirmBtn = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("ascConfirmBg");
        confirmText = (CustomTextView) uiAnalysisHelper.getViewByName("ascConfirmText");
    }

    @Override
    public HashMap<String, View.OnClickListener> initListeners() {
        HashMap<String, View.OnClickListener> mListener = new HashMap<String, View.OnClickListener>();
        mListener.put("backAction", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                BigDataTrack.logMinorEvent("check_birthday_return", "");
                showOrHide(false);
                // "birthday".equals(from) is false for null, so a panel opened without setFrom
                // passes false.
                XinydMinorUtils.changeViewCanHide("birthday".equals(from));
            }
        });

        mListener.put("confirmAction", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Taps are ignored during the countdown or when no "age" was received.
                if (selectTimestamp == 0 || !canClick) {
                    return;
                }
                arg0.setEnabled(false);

                BigDataTrack.logMinorEvent("check_birthday_confirm", "");
                try {
                    JSONObject inputData = new JSONObject();
                    // The stored value is sent exactly as it was received, with no unit
                    // conversion.
                    inputData.put("age", selectTimestamp);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("windows_type", "birthday_double_check");
                    map.put("input_data", inputData.toString());

                    XinydMinorUtils.showWindow(map);

                    // This is a new Handler, not the field, so startCountdown's
                    // removeCallbacksAndMessages(null) on the field cannot cancel this 1000 ms
                    // re-enable.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> arg0.setEnabled(true), 1000);
                } catch (Exception ignore) {
                }
            }
        });

        return mListener;
    }

    /**
     * Removes pending ticks and zeroes the count. The label keeps the last count written, and
     * canClick stays false until a later countdown finishes.
     */
    private void cancelCountdown() {
        if (countDownTimer != null) {
            handler.removeCallbacks(countDownTimer);
            remainingSeconds = 0;
        }
    }

    private void startCountdown() {
        // Everything queued on the shared handler is cleared first, so a repeated show never
        // leaves two tick chains running, which would count down twice per second.
        handler.removeCallbacksAndMessages(null);
        // The five positive ticks show (5) through (1) one second apart, and the sixth run unlocks
        // the button about five seconds after showing.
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
                // While the count is positive, each run rewrites the label, decrements the count
                // and reschedules itself. The first run that sees 0 restores the label, applies
                // the index 1 look, sets canClick and stops posting.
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
            // optLong returns 0 when "age" is missing or cannot be read as a number.
            selectTimestamp = data.optLong("age");

            JSONObject windows = data.optJSONObject("windows");
            if (windows != null && windows.length() > 0) {
                title.setText(windows.optString("title", ""));
                content.setText(windows.optString("body", ""));
                tip.setText(windows.optString("tip_text", ""));

                // button[0] supplies the back label and button[1] the confirm label.
                // getJSONObject(0) throws if the first entry is not an object, and then the
                // confirm label is skipped.
                JSONArray button = windows.optJSONArray("button");
                if (button != null && button.length() > 0) {
                    JSONObject back = button.getJSONObject(0);
                    if (back != null && back.length() > 0)
                        backText.setText(back.optString("text", ""));

                    JSONObject confirm = button.optJSONObject(1);
                    if (confirm != null && confirm.length() > 0)
                        origConfirmText = confirm.optString("text", "");
                }
            }
        } catch (Exception ignore) {
        }
        // Runs whether or not "windows" is present. It greys the button before the countdown
        // starts.
        loadCountdownData();
        showOrHide(true);
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void showOrHide(boolean isShow) {
        if (isShow) {
            ageSecondaryComfirmationView.setVisibility(View.VISIBLE);
            startCountdown();
        } else {
            ageSecondaryComfirmationView.setVisibility(View.GONE);
            cancelCountdown();
        }
    }
}
