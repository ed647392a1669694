package com.bravalio.platform.android.gmchatnew.model.message;

import org.json.JSONObject;

/**
 * A GM's request for a star rating. star is 0 until the player rates, then 1 to MAX_STAR.
 */
public class JudgementMessage {

    public static final int MAX_STAR = 5;

    private int star;

    public JudgementMessage(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        star = jsonObject.optInt("star", 0);
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }
}
