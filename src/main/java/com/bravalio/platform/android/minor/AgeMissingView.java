/*
 * Shows a birthday prompt where the user picks a date in the system date picker and confirms it as
 * a "delay_birthday" window request. showTimeSelector stores the picked moment in selectTimestamp,
 * and the confirm listener reads that field and ignores taps while it is still 0. loadData fills
 * the texts from a "windows" JSON object and then shows the panel. findViewByID must run before
 * any of these, because they use the views it stores.
 */
package com.bravalio.platform.android.minor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.track.BigDataTrack;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import xyd.platform.android.uianalysis.UIAnalysisView;
import xyd.platform.android.uianalysis.widget.CustomRelativeLayout;
import xyd.platform.android.uianalysis.widget.CustomTextView;

public class AgeMissingView extends UIAnalysisView {
    private CustomRelativeLayout ageMissing, confirmBtn;
    private CustomTextView titleView, contentView, timeView, confirmText;
    /**
     * Epoch milliseconds of the picked date. A value of 0 means no date has been picked yet and
     * keeps confirm inactive.
     */
    private long selectTimestamp = 0;

    public AgeMissingView(Activity activity, RelativeLayout layoutView, String layoutName) {
        super(activity, layoutView, layoutName);
    }

    @Override
    public void findViewByID() {
        ageMissing = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("ageMissing");
        titleView = (CustomTextView) uiAnalysisHelper.getViewByName("amTitle");
        contentView = (CustomTextView) uiAnalysisHelper.getViewByName("amContent");
        timeView = (CustomTextView) uiAnalysisHelper.getViewByName("amBirthdyText");
        confirmBtn = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("amConfirmBg");
        confirmText = (CustomTextView) uiAnalysisHelper.getViewByName("amConfirmText");
    }

    @Override
    public HashMap<String, View.OnClickListener> initListeners() {
        HashMap<String, View.OnClickListener> mListener = new HashMap<String, View.OnClickListener>();
        mListener.put("selectTime", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showTimeSelector();
            }
        });
        mListener.put("confimAction", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (selectTimestamp == 0) {
                    return;
                }
                // The view is disabled and re-enabled 1000 ms later on a main-looper handler, so
                // repeat taps inside that second are dropped.
                arg0.setEnabled(false);

                BigDataTrack.logMinorEvent("delay_birthday_confirm", String.valueOf(selectTimestamp));
                try {
                    JSONObject inputData = new JSONObject();
                    // Whole seconds are sent, and integer division drops the milliseconds; for
                    // example 86,400,500 ms becomes 86,400.
                    inputData.put("age", selectTimestamp / 1000);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("windows_type", "delay_birthday");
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

    private void showTimeSelector() {
        // The dialog opens on today's date, read from a calendar in the default time zone.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener dateSetListener = (datePicker, year1,
                                                              monthOfYear, dayOfMonth) -> {
            // DatePicker months are zero-based, so 1 is added for display; monthOfYear 0 is shown
            // as 1.
            String selectedDate = year1 + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
            if (timeView != null) {
                timeView.setText(selectedDate);
            }
            Calendar calendar1 = Calendar.getInstance();
            // set(year, month, day) leaves the hour, minute, second and millisecond at the current
            // time, so the stored timestamp carries the time of day at which the date was picked.
            calendar1.set(year1, monthOfYear, dayOfMonth);
            selectTimestamp = calendar1.getTimeInMillis();
            if (selectTimestamp != 0) {
                // Only the button image switches to index 1; the label's text and stroke colours
                // are left untouched.
                confirmBtn.changeImageByIndex(1);
                BigDataTrack.logMinorEvent("delay_birthday_fill", String.valueOf(selectTimestamp));
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                mActivity, dateSetListener, year, month, day);
        datePickerDialog.show();
    }

    /**
     * A missing or empty "windows" object keeps the current texts, and any exception stops the
     * remaining fields from being filled; the panel is shown either way. selectTimestamp is not
     * reset here, so a date picked during an earlier showing still counts.
     */
    public void loadData(final JSONObject data) {
        try {
            JSONObject windows = data.optJSONObject("windows");
            if (windows != null && windows.length() > 0) {
                titleView.setText(windows.optString("title", ""));

                String bodyText = windows.optString("body", "");
                String redBoldText = windows.optString("red_body", "");
                SpannableStringBuilder spannableString = new SpannableStringBuilder(bodyText);
                // The first occurrence of "red_body" in "body" is coloured #dd2020. No match gives
                // -1 and no span, and an empty "red_body" gives a zero-length span at index 0.
                int redBoldIndex = bodyText.indexOf(redBoldText);
                int endIndex = redBoldIndex + redBoldText.length();
                if (redBoldIndex >= 0) {
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#dd2020"));
                    spannableString.setSpan(redSpan, redBoldIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                contentView.setText(spannableString);

                JSONArray button = windows.optJSONArray("button");
                if (button != null && button.length() > 0) {
                    JSONObject btn = button.getJSONObject(0);
                    if (btn != null && btn.length() > 0)
                        confirmText.setText(btn.optString("text", ""));
                }
            }
        } catch (Exception ignore) {
        }
        showOrHide(true);
    }

    /**
     * Hiding changes only visibility, so the picked date and its text remain for the next showing.
     */
    public void showOrHide(boolean isShow) {
        if (isShow) {
            ageMissing.setVisibility(View.VISIBLE);
        } else {
            ageMissing.setVisibility(View.GONE);
        }
    }
}
