/*
 * Shows the screen for a failed age check inside a layout loaded by UIAnalysisView. findViewByID
 * binds the named widgets, and initListeners supplies the handlers for the contact and retry
 * actions. loadData fills the title, the body with one highlighted span and the two button labels
 * from the "windows" object, and stores the retry link. The retry handler reads that link from
 * authUrl, so it passes null if loadData has not run before the click.
 */
package com.bravalio.platform.android.minor;

import android.app.Activity;
import android.graphics.Color;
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

public class AgeAuthFailedView extends UIAnalysisView {
    private CustomRelativeLayout ageAuthFailedView;
    private CustomTextView titleView;
    private CustomTextView contentView;
    private CustomTextView connectText;
    private CustomTextView authText;
    /**
     * Taken from the second button's jump_link in loadData and passed unchecked to ageAuthByUrl by
     * the retry handler.
     */
    private String authUrl;

    public AgeAuthFailedView(Activity activity, RelativeLayout bgView, String bgName) {
        super(activity, bgView, bgName);
    }

    @Override
    public void findViewByID() {
        ageAuthFailedView = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("ageAuthFailed");
        titleView = (CustomTextView) uiAnalysisHelper.getViewByName("aafTitle");
        contentView = (CustomTextView) uiAnalysisHelper.getViewByName("aafContent");
        connectText = (CustomTextView) uiAnalysisHelper.getViewByName("aafConnectText");
        authText = (CustomTextView) uiAnalysisHelper.getViewByName("aafAuthText");
    }

    @Override
    public HashMap<String, View.OnClickListener> initListeners() {
        HashMap<String, View.OnClickListener> listenerHashMap = new HashMap<>();
        listenerHashMap.put("connectAction", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact handler logs the ban_contact event before opening the GM view.
                BigDataTrack.logMinorEvent("ban_contact","");
                XinydMinorUtils.showGMView();
            }
        });
        listenerHashMap.put("authAction", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XinydMinorUtils.ageAuthByUrl(authUrl);
                BigDataTrack.logMinorEvent("ban_retry","");
            }
        });
        return listenerHashMap;
    }

    /**
     * The view is made visible both before and after parsing. Because any exception is swallowed
     * by the empty catch, the screen still appears when the data is missing or only partly valid.
     */
    public void loadData(JSONObject infoObject) {
        showOrHide(true);
        try {
            JSONObject windowsObject = infoObject.optJSONObject("windows");
            if (windowsObject != null && windowsObject.length() > 0) {
                titleView.setText(windowsObject.optString("title", ""));
                String contentText = windowsObject.optString("body", "");
                String redText = windowsObject.optString("red_body", "");

                // 创建SpannableStringBuilder
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(contentText);

                // 设置指定文本颜色
                int startIndex = contentText.indexOf(redText);
                int endIndex = startIndex + redText.length();
                if (startIndex >= 0) {
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#dd2020")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                contentView.setText(spannableStringBuilder);

                JSONArray buttonArray = windowsObject.optJSONArray("button");
                if (buttonArray != null && buttonArray.length() > 0) {
                    // getJSONObject throws when the entry is not an object, and the catch below
                    // then skips the rest.
                    JSONObject connectObj = buttonArray.getJSONObject(0);
                    if (connectObj != null && connectObj.length() > 0) {
                        connectText.setText(connectObj.optString("text", ""));
                    }
                    // With only one button entry, index 1 throws JSONException. The catch then
                    // leaves the retry label and authUrl unchanged.
                    JSONObject authObj = buttonArray.getJSONObject(1);
                    if (authObj != null && authObj.length() > 0) {
                        authText.setText(authObj.optString("text", ""));
                        authUrl = authObj.optString("jump_link", "");
                    }
                }
            }
        } catch (Exception e) {
        }

        // Second visibility call, reached whether or not parsing threw.
        showOrHide(true);
    }

    public void showOrHide(boolean isShow) {
        if (isShow) {
            ageAuthFailedView.setVisibility(View.VISIBLE);
        } else {
            ageAuthFailedView.setVisibility(View.GONE);
        }
    }
}
