package com.bravalio.platform.android.privacy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A piece of dialog text that links to a URL: match_txt is shown as a link to replaceValue.
 */
public class MatchReplace {
    public String match_txt = "";
    public String replaceValue = "";
    public boolean underlined = false;

    /**
     * Reads [{"match_txt", "replace_value", "underlined"}]. A null array gives an empty list.
     */
    static ArrayList<MatchReplace> parseJson(JSONArray array) {
        ArrayList<MatchReplace> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            MatchReplace matchReplace = new MatchReplace();
            matchReplace.match_txt = json.optString("match_txt", "");
            matchReplace.replaceValue = json.optString("replace_value", "");
            matchReplace.underlined = json.optBoolean("underlined", false);
            list.add(matchReplace);
        }
        return list;
    }
}
