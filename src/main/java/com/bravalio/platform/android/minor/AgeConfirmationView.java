/*
 * Asks for a birthday on a screen that can also count down a ban. The date picker stores the
 * chosen day in selectTimestamp and switches the confirm button to its index 1 style. Confirm
 * sends the date as seconds under "age" in input_data, with windows_type "birthday", to
 * XinydMinorUtils.showWindow. loadData fills texts from "windows" and runs the same ban countdown
 * as the authentication screen, here on banText. When that countdown ends, showWindow is called
 * with an empty map after 3 seconds.
 */
package com.bravalio.platform.android.minor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.track.BigDataTrack;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import xyd.platform.android.uianalysis.UIAnalysisView;
import xyd.platform.android.uianalysis.widget.CustomRelativeLayout;
import xyd.platform.android.uianalysis.widget.CustomTextView;

public class AgeConfirmationView extends UIAnalysisView {
    private CustomRelativeLayout ageConfirmationView;
    private CustomTextView titleView;
    private CustomTextView contentView;
    private CustomTextView timeView;
    private CustomTextView banText;
    private CustomTextView confirmText;
    private CustomRelativeLayout confirmBtn;
    private CountDownTimer countDownTimer;
    private String banTextStr;
    /**
     * Zero means no date has been picked yet; the confirm handler does nothing while it stays
     * zero.
     */
    private long selectTimestamp = 0;


    public AgeConfirmationView(Activity activity, RelativeLayout bgView, String bgName) {
        super(activity, bgView, bgName);
    }

    @Override
    public void findViewByID() {
        ageConfirmationView = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("ageConfirmation");
        // Setting a listener, even an empty one, makes the root view clickable. Taps on the empty
        // area are consumed here and never reach views beneath it.
        ageConfirmationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        titleView = (CustomTextView) uiAnalysisHelper.getViewByName("acTitle");
        contentView = (CustomTextView) uiAnalysisHelper.getViewByName("acContent");
        timeView = (CustomTextView) uiAnalysisHelper.getViewByName("acBirthdyText");
        banText = (CustomTextView) uiAnalysisHelper.getViewByName("acBanText");
        confirmBtn = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("acConfirmBg");
        confirmText = (CustomTextView) uiAnalysisHelper.getViewByName("acConfirmText");
    }

    @Override
    public HashMap<String, View.OnClickListener> initListeners() {
        HashMap<String, View.OnClickListener> listenerHashMap = new HashMap<>();
        listenerHashMap.put("selectTime", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeSelector();
            }
        });
        listenerHashMap.put("confimAction", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectTimestamp != 0) {
                    // The button is disabled at once and re-enabled 1000 ms later through the main
                    // looper, which blocks repeated taps from sending several requests. If
                    // building the JSON throws, the re-enable is never posted and the button stays
                    // disabled.
                    v.setEnabled(false);
                    BigDataTrack.logMinorEvent("fill_birthday_confirm",selectTimestamp+"");
                    try {
                        JSONObject dataObject = new JSONObject();
                        // Milliseconds are divided by 1000 to give seconds. Because only the date
                        // fields were set on the calendar, the value also carries the time of day
                        // at which the date was picked.
                        dataObject.put("age", selectTimestamp/1000);
                        HashMap<String,String> dataMap = new HashMap<>();
                        dataMap.put("windows_type","birthday");
                        dataMap.put("input_data",dataObject.toString());
                        XinydMinorUtils.showWindow(dataMap);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> v.setEnabled(true), 1000);
                    } catch (Exception e) {
                    }
                }
            }
        });
        return listenerHashMap;
    }

    private void showTimeSelector() {
        // The picker opens on today's date in the device calendar.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, (view, year1, month1, dayOfMonth) -> {
            // DatePickerDialog months run from 0, hence the +1. For example, 9 March 2005 arrives
            // as month1 2 and is shown as "2005/3/9", without zero padding.
            String selectTimeStr = year1 + "/" + (month1 + 1) + "/" + dayOfMonth;
            if (timeView != null) {
                timeView.setText(selectTimeStr);
            }
            Calendar selectCalendar = Calendar.getInstance();
            // set changes only year, month and day, so the hour, minute and second of the current
            // moment stay in the timestamp.
            selectCalendar.set(year1, month1, dayOfMonth);
            selectTimestamp = selectCalendar.getTimeInMillis();
            if (selectTimestamp != 0) {
                // The index 1 images and colours mark the confirm button as ready. Nothing in this
                // class switches them back.
                confirmBtn.changeImageByIndex(1);
                confirmText.changeTextColorByIndex(1);
                confirmText.changeStrokeColorByIndex(1);
                BigDataTrack.logMinorEvent("fill_birthday_fill",selectTimestamp+"");
            }
        }, year, month, day);

        datePickerDialog.show();
    }

    /**
     * Only the first button entry is read. The ban countdown starts only when "windows" is
     * non-empty and nothing earlier threw.
     */
    public void loadData(JSONObject infoObject) {
        try {
            JSONObject windowsObject = infoObject.optJSONObject("windows");
            if (windowsObject != null && windowsObject.length() > 0) {
                titleView.setText(windowsObject.optString("title", ""));
                contentView.setText(windowsObject.optString("body", ""));

                JSONArray buttonArray = windowsObject.optJSONArray("button");
                if (buttonArray != null && buttonArray.length() > 0) {
                    JSONObject confirmObj = buttonArray.getJSONObject(0);
                    if (confirmObj != null && confirmObj.length() > 0) {
                        confirmText.setText(confirmObj.optString("text", ""));
                    }
                }

                setCountdownView(infoObject);
            }
        } catch (Exception e) {
        }

        showOrHide(true);
    }

    public void showOrHide(boolean isShow) {
        if (isShow) {
            ageConfirmationView.setVisibility(View.VISIBLE);
        } else {
            ageConfirmationView.setVisibility(View.GONE);
        }
    }

    private void setCountdownView(JSONObject dataObject) {
        try {
            long banMilliTime = dataObject.optLong("ban_time");
            banTextStr = dataObject.optString("ban_text", "");
            setBanTextByBanTime(banMilliTime);
        } catch (Exception e) {
        }
    }

    private void destoryCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    /**
     * Same rule as in the authentication screen: seconds become milliseconds, and a positive value
     * starts a one-second timer. Zero, as when ban_time is missing, shows ban_text unchanged on
     * banText.
     */
    private void setBanTextByBanTime(long banTime) {
        long milliTime = banTime * 1000;
        if (milliTime > 0) {
            destoryCountdown();
            countDownTimer = new CountDownTimer(milliTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    updateTimerText(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // The empty map carries no windows_type, unlike the birthday request sent by
                    // the confirm handler.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                HashMap<String, String> jsonObject = new HashMap<>();
                                XinydMinorUtils.showWindow(jsonObject);
                            }
                            , 3000);
                }
            };
            countDownTimer.start();
        } else {
            destoryCountdown();
            banText.setText(banTextStr);
        }

    }

    /**
     * For example, 3725000 ms is 3725 s: 0 days, 1 hour, 2 minutes and 5 seconds. These fill
     * {X1}–{X4} as "0", "01", "02" and "05".
     */
    private void updateTimerText(long millisUntilFinished) {
        long totalSeconds = millisUntilFinished / 1000;
        long days = totalSeconds / (60 * 60 * 24);
        totalSeconds %= (60 * 60 * 24);
        long hours = totalSeconds / (60 * 60);
        totalSeconds %= (60 * 60);
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;

        String strDays = String.format(Locale.getDefault(), "%01d", days);
        String strHours = String.format(Locale.getDefault(), "%02d", hours);
        String strMinutes = String.format(Locale.getDefault(), "%02d", minutes);
        String strSeconds = String.format(Locale.getDefault(), "%02d", seconds);
        String timeStr = banTextStr.replace("{X1}", strDays)
                .replace("{X2}", strHours).replace("{X3}", strMinutes).replace("{X4}", strSeconds);
        banText.setText(timeStr);
    }
}
