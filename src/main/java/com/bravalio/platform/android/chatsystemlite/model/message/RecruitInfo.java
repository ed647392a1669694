/*
 * Parses a recruit number and the info and join texts from a JSON object into a holder made only
 * of strings.
 */
package com.bravalio.platform.android.chatsystemlite.model.message;

import org.json.JSONObject;

public class RecruitInfo {
    private String recruitNum;
    private String infoText;
    private String joinText;

    /**
     * Returns null for null input or if anything in parsing throws. Each missing key becomes an
     * empty string rather than null. An instance made with new RecruitInfo() keeps all three
     * fields null.
     */
    public static RecruitInfo parseFromJSON(JSONObject msg) {
        if (msg == null) {
            return null;
        }

        try {
            RecruitInfo info = new RecruitInfo();
            info.setRecruitNum(msg.optString("recruit_num",""));
            info.setInfoText(msg.optString("info_text",""));
            info.setJoinText(msg.optString("join_text",""));
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    public String getInfoText() {
        return infoText;
    }

    public String getJoinText() {
        return joinText;
    }

    public String getRecruitNum() {
        return recruitNum;
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    public void setJoinText(String joinText) {
        this.joinText = joinText;
    }

    public void setRecruitNum(String recruitNum) {
        this.recruitNum = recruitNum;
    }
}
