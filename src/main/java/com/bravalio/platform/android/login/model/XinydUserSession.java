/*
 * Holds four session strings (SID, UID, UNAME, TOKEN) that start empty and can be filled from JSON
 * text by the string constructor or by the setters. clearSession resets all four to empty strings.
 * toString writes them back as JSON text under the same four keys. For non-null values, parsing
 * that text with the constructor gives back the same session.
 */
package com.bravalio.platform.android.login.model;

import org.json.JSONObject;

public class XinydUserSession {
    private String SESSION_SID = "";
    private String SESSION_UID = "";
    private String SESSION_UNAME = "";
    private String SESSION_TOKEN = "";

    public XinydUserSession() {
    }

    /**
     * A null or empty response leaves every field empty. Text that is not valid JSON makes the
     * JSONObject constructor throw before any setter runs, so the fields also stay empty. A
     * missing key becomes "" through optString.
     */
    public XinydUserSession(String response) {
        if (response == null || "".equals(response)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            setSID(jsonObject.optString("SID", ""));
            setUID(jsonObject.optString("UID", ""));
            setUNAME(jsonObject.optString("UNAME", ""));
            setTOKEN(jsonObject.optString("TOKEN", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearSession() {
        SESSION_SID = "";
        SESSION_UID = "";
        SESSION_UNAME = "";
        SESSION_TOKEN = "";
    }

    public String getSID() {
        return SESSION_SID;
    }

    public String getToken() {
        return SESSION_TOKEN;
    }

    public String getUID() {
        return SESSION_UID;
    }

    public String getUNAME() {
        return SESSION_UNAME;
    }

    public void setSID(String sid) {
        SESSION_SID = sid;
    }

    public void setTOKEN(String token) {
        SESSION_TOKEN = token;
    }

    public void setUID(String uid) {
        SESSION_UID = uid;
    }

    public void setUNAME(String uname) {
        SESSION_UNAME = uname;
    }

    /**
     * Builds the JSON text by hand in a fixed key order, for example
     * {"SID":"a","UID":"1","UNAME":"b","TOKEN":"t"}, with each value passed through escape.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append("\"SID\":\"");
        stringBuilder.append(escape(SESSION_SID));
        stringBuilder.append("\",");
        stringBuilder.append("\"UID\":\"");
        stringBuilder.append(escape(SESSION_UID));
        stringBuilder.append("\",");
        stringBuilder.append("\"UNAME\":\"");
        stringBuilder.append(escape(SESSION_UNAME));
        stringBuilder.append("\",");
        stringBuilder.append("\"TOKEN\":\"");
        stringBuilder.append(escape(SESSION_TOKEN));
        stringBuilder.append("\"");
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    /**
     * JSONObject.quote escapes the value and wraps it in quotes, and the substring strips those
     * outer quotes because toString adds its own. For example, a"b is quoted as "a\"b" and
     * returned as a\"b. A null field goes through String.valueOf and is written as the text null.
     */
    private static String escape(String value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

}
