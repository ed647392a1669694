/*
 * Holds the texts of the one-page privacy dialog, which parseJson reads from JSON, keeping a
 * default for each missing value.
 */
package com.bravalio.platform.android.privacy;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Texts of the single-layer privacy dialog: a title, a content with links, and an accept button.
 */
public class SingleLayerPrivacyInfo {
    public int new_privacy_version = 0;
    public String title = "";
    public String content = "";
    public ArrayList<MatchReplace> match_replace = new ArrayList<>();
    public String accept_button_txt = "";

    public static SingleLayerPrivacyInfo parseJson(JSONObject json) {
        SingleLayerPrivacyInfo info = new SingleLayerPrivacyInfo();
        // A null object gives an instance with all defaults: version 0, empty texts and an empty
        // link list.
        if (json == null) {
            return info;
        }
        info.new_privacy_version = json.optInt("new_privacy_version", 0);
        info.title = json.optString("title", "");
        info.content = json.optString("content", "");
        // A missing or null match_replace array gives an empty list, so callers can loop over it
        // without a null check.
        info.match_replace = MatchReplace.parseJson(json.optJSONArray("match_replace"));
        info.accept_button_txt = json.optString("accept_button_txt", "");
        return info;
    }
}
