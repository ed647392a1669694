/*
 * Holds one notice (id, title, message) read from JSON; parseJson converts each array element
 * through the JSON constructor, keeping the array's order.
 */
package com.bravalio.platform.android.gmchatnew.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeModel {
    private int noticeId;
    private String title;
    private String message;

    public NoticeModel() {
    }

    /**
     * Missing keys become 0 or "" through the opt accessors, and a null jsonObject throws
     * NullPointerException.
     */
    public NoticeModel(JSONObject jsonObject) {
        setNoticeId(jsonObject.optInt("notice_id"));
        setTitle(jsonObject.optString("title"));
        setMessage(jsonObject.optString("message"));
    }

    public static ArrayList<NoticeModel> parseJson(JSONArray jsonArray) {
        ArrayList<NoticeModel> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // optJSONObject returns null for an element that is not an object, and the constructor
            // then throws on it.
            list.add(new NoticeModel(jsonArray.optJSONObject(i)));
        }
        return list;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
