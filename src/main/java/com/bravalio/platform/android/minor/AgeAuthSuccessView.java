/*
 * Shows the screen for a passed age check. findViewByID binds the title, body and confirm label,
 * and loadData fills them from the "windows" object and then shows the view. The confirm handler
 * logs success_pass and closes the window through XinydMinorUtils.removeWindow.
 */
package com.bravalio.platform.android.minor;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.track.BigDataTrack;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import xyd.platform.android.uianalysis.UIAnalysisView;
import xyd.platform.android.uianalysis.widget.CustomRelativeLayout;
import xyd.platform.android.uianalysis.widget.CustomTextView;

public class AgeAuthSuccessView extends UIAnalysisView {
    private CustomRelativeLayout ageAuthSuccessView;
    private CustomTextView titleView;
    private CustomTextView contentView;
    private CustomTextView confirmText;

    public AgeAuthSuccessView(Activity activity, RelativeLayout bgView, String bgName) {
        super(activity, bgView, bgName);
    }

    @Override
    public void findViewByID() {
        ageAuthSuccessView = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("ageAuthSuccess");
        titleView = (CustomTextView) uiAnalysisHelper.getViewByName("aasTitle");
        contentView = (CustomTextView) uiAnalysisHelper.getViewByName("aasContent");
        confirmText = (CustomTextView) uiAnalysisHelper.getViewByName("aasConfirmText");
    }

    @Override
    public HashMap<String, View.OnClickListener> initListeners() {
        HashMap<String, View.OnClickListener> listenerHashMap = new HashMap<>();
        listenerHashMap.put("confirmAction", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged with the detail "button" before the window is removed.
                BigDataTrack.logMinorEvent("success_pass","button");
                XinydMinorUtils.removeWindow();
            }
        });
        return listenerHashMap;
    }

    /**
     * Unlike the failure view, this one is made visible only after parsing. The empty catch still
     * lets showOrHide run when the JSON is incomplete, so the text views keep their previous
     * contents.
     */
    public void loadData(JSONObject infoObject) {
        try {
            JSONObject windowsObject = infoObject.optJSONObject("windows");
            if (windowsObject != null && windowsObject.length() > 0) {
                titleView.setText(windowsObject.optString("title", ""));
                contentView.setText(windowsObject.optString("body", ""));

                JSONArray buttonArray = windowsObject.optJSONArray("button");
                if (buttonArray != null && buttonArray.length() > 0) {
                    // Only the first button entry is read; any further entries are ignored.
                    JSONObject confirmObj = buttonArray.getJSONObject(0);
                    if (confirmObj != null && confirmObj.length() > 0) {
                        confirmText.setText(confirmObj.optString("text", ""));
                    }
                }
            }
        } catch (Exception e) {
        }

        showOrHide(true);
    }

    public void showOrHide(boolean isShow) {
        if (isShow) {
            ageAuthSuccessView.setVisibility(View.VISIBLE);
        } else {
            ageAuthSuccessView.setVisibility(View.GONE);
        }
    }
}
