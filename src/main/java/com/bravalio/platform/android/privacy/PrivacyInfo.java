package com.bravalio.platform.android.privacy;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Texts and cookie states of the two-page EEA privacy dialog. The first page shows title and
 * content; setting_mark in the content opens the second page, which shows the setting texts and
 * one row per cookie category.
 */
public class PrivacyInfo {
    public boolean isEeaLocation = true;
    public int new_privacy_version = 0;
    public String title = "";
    public String content = "";
    public MarkValue setting_mark = new MarkValue();
    public ArrayList<MatchReplace> match_replace = new ArrayList<>();
    public String continue_button_txt = "";
    public String setting_title = "";
    public String setting_content = "";
    public SettingButton necessary_cookie_button = new SettingButton();
    public SettingButton performance_cookie_button = new SettingButton();
    public SettingButton marketing_cookie_button = new SettingButton();
    public String confirm_button_txt = "";

    /**
     * A piece of the text that is made clickable.
     */
    public static class MarkValue {
        public String match_txt = "";
    }

    /**
     * One cookie category: its name, its description, the label shown instead of a switch, and
     * whether it is on.
     */
    public static class SettingButton {
        public String button_name = "";
        public String button_value = "";
        public String button_status_txt = "";
        public boolean button_status = false;

        static SettingButton parseJson(JSONObject json) {
            SettingButton button = new SettingButton();
            if (json != null) {
                button.button_name = json.optString("button_name", "");
                button.button_value = json.optString("button_value", "");
                button.button_status_txt = json.optString("button_status_txt", "");
                button.button_status = json.optBoolean("button_status", false);
            }
            return button;
        }
    }

    public static PrivacyInfo parseJson(JSONObject json) {
        PrivacyInfo info = new PrivacyInfo();
        if (json == null) {
            return info;
        }
        info.new_privacy_version = json.optInt("new_privacy_version", 0);
        info.title = json.optString("title", "");
        info.content = json.optString("content", "");
        JSONObject mark = json.optJSONObject("setting_mark");
        if (mark != null) {
            info.setting_mark.match_txt = mark.optString("match_txt", "");
        }
        info.match_replace = MatchReplace.parseJson(json.optJSONArray("match_replace"));
        info.continue_button_txt = json.optString("continue_button_txt", "");
        info.setting_title = json.optString("setting_title", "");
        info.setting_content = json.optString("setting_content", "");
        info.necessary_cookie_button = SettingButton.parseJson(json.optJSONObject("necessary_cookie_button"));
        info.performance_cookie_button = SettingButton.parseJson(json.optJSONObject("performance_cookie_button"));
        info.marketing_cookie_button = SettingButton.parseJson(json.optJSONObject("marketing_cookie_button"));
        info.confirm_button_txt = json.optString("confirm_button_txt", "");
        return info;
    }
}
