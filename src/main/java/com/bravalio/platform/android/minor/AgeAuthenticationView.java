/*
 * Shows the screen that asks the player to verify their age, with contact and verify buttons and a
 * tip line that can count down a ban. loadData fills texts from "windows", stores the verify link
 * from the second button, then calls setCountdownView with the top-level object. A positive
 * ban_time starts a CountDownTimer that rewrites the tip from the ban_text template each second.
 * When the timer ends, it asks XinydMinorUtils.showWindow to show the next window after 3 seconds.
 * The timer is kept in a field and cancelled before a new one starts, so repeated loadData calls
 * do not stack timers.
 */
package com.bravalio.platform.android.minor;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.track.BigDataTrack;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import xyd.platform.android.uianalysis.UIAnalysisView;
import xyd.platform.android.uianalysis.widget.CustomRelativeLayout;
import xyd.platform.android.uianalysis.widget.CustomTextView;

public class AgeAuthenticationView extends UIAnalysisView {
    private CustomRelativeLayout ageAuthView;
    private CustomTextView titleView;
    private CustomTextView contentView;
    private CustomTextView tipView;
    private CustomTextView connectText;
    private CustomTextView authText;
    private String authUrl;
    private CountDownTimer countDownTimer;
    private String banTextStr;

    public AgeAuthenticationView(Activity activity, RelativeLayout bgView, String bgName) {
        super(activity, bgView, bgName);
    }

    @Override
    public void findViewByID() {
        ageAuthView = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("ageAuthentication");
        titleView = (CustomTextView) uiAnalysisHelper.getViewByName("aaTitle");
        contentView = (CustomTextView) uiAnalysisHelper.getViewByName("aaContent");
        tipView = (CustomTextView) uiAnalysisHelper.getViewByName("aaTipText");
        connectText = (CustomTextView) uiAnalysisHelper.getViewByName("aaConnectText");
        authText = (CustomTextView) uiAnalysisHelper.getViewByName("aaAuthText");
    }

    @Override
    public HashMap<String, View.OnClickListener> initListeners() {
        HashMap<String, View.OnClickListener> listenerHashMap = new HashMap<>();
        listenerHashMap.put("connectAction", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigDataTrack.logMinorEvent("verify_contact","");
                XinydMinorUtils.showGMView();
            }
        });
        listenerHashMap.put("authAction", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The verify handler ignores clicks until loadData has stored a non-empty link, so
                // no event is logged for those clicks.
                if (authUrl != null && !authUrl.isEmpty()) {
                    BigDataTrack.logMinorEvent("verify_go","");
                    XinydMinorUtils.ageAuthByUrl(authUrl);
                }
            }
        });
        return listenerHashMap;
    }

    public void loadData(JSONObject infoObject) {
        try {
            JSONObject windowsObject = infoObject.optJSONObject("windows");
            if (windowsObject !=null && windowsObject.length() > 0) {
                titleView.setText(windowsObject.optString("title", ""));
                contentView.setText(windowsObject.optString("body", ""));

                JSONArray buttonArray = windowsObject.optJSONArray("button");
                if (buttonArray!= null && buttonArray.length() > 0) {
                    JSONObject connectObj = buttonArray.getJSONObject(0);
                    if (connectObj != null && connectObj.length() > 0) {
                        connectText.setText(connectObj.optString("text", ""));
                    }
                    // With fewer than two button entries this throws, and the catch also skips
                    // setCountdownView, so the tip line keeps its old text.
                    JSONObject authObj = buttonArray.getJSONObject(1);
                    if (authObj != null && authObj.length() > 0) {
                        authText.setText(authObj.optString("text", ""));
                        authUrl = authObj.optString("jump_link", "");
                    }
                }

                // ban_time and ban_text are read from infoObject itself, not from "windows", but
                // only when "windows" is non-empty.
                setCountdownView(infoObject);
            }
        } catch (Exception e) {
        }

        showOrHide(true);
    }

    public void showOrHide(boolean isShow) {
        if (isShow) {
            ageAuthView.setVisibility(View.VISIBLE);
        } else {
            ageAuthView.setVisibility(View.GONE);
        }
    }

    private void setCountdownView(JSONObject dataObject) {
        try {
            // optLong returns 0 when ban_time is missing. The value is treated as seconds, because
            // setBanTextByBanTime multiplies it by 1000.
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
     * A ban_time of 90 becomes 90000 ms, ticking every 1000 ms. Zero or a negative value cancels
     * any running timer and shows ban_text as-is, with its {X1}–{X4} placeholders untouched.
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
                    // onFinish only runs if the timer was not cancelled first. It posts to the
                    // main looper and, 3000 ms later, calls showWindow with an empty parameter
                    // map.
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
            tipView.setText(banTextStr);
        }

    }

    /**
     * The method splits the remaining time into days, hours, minutes and seconds and substitutes
     * them for {X1} to {X4}. For example, 93784000 ms is 93784 s: 1 day, leaving 7384 s; 2 hours,
     * leaving 184 s; then 3 minutes and 4 seconds. A template "{X1}d {X2}:{X3}:{X4}" becomes "1d
     * 02:03:04". Days are not padded, while hours, minutes and seconds are padded to two digits.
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
        tipView.setText(timeStr);
    }
}
