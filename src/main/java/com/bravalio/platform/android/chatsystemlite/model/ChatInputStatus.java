/*
 * Holds a non-default state for the chat input box, namely its type, placeholder tip, and send
 * button text and icon, parsed from JSON.
 */
package com.bravalio.platform.android.chatsystemlite.model;

import org.json.JSONObject;

public class ChatInputStatus {

    public static final int NORMAL = 0;
    public static final int TEXT = 1;
    public static final int ICON_TEXT = 2;
    public static final int DISABLE = -1;

    private int type = NORMAL;
    private String inputTip;
    private String sendText;
    private String sendIcon;

    /**
     * Returns null for type NORMAL, and also when "type" is missing because it defaults to 0, so a
     * null result means the plain input box. Any other type, such as DISABLE (-1) or ICON_TEXT
     * (2), yields an object whose string fields default to empty.
     */
    public static ChatInputStatus parseFromJSON(JSONObject chatInput) {
        int type = chatInput.optInt("type", 0);
        if (type == NORMAL) {
            return null;
        }
        ChatInputStatus chatInputStatus = new ChatInputStatus();
        chatInputStatus.setType(type);
        chatInputStatus.setInputTip(chatInput.optString("input_tip",""));
        chatInputStatus.setSendText(chatInput.optString("send_text",""));
        chatInputStatus.setSendIcon(chatInput.optString("send_icon",""));
        return chatInputStatus;
    }

    public String getInputTip() {
        return inputTip;
    }

    public String getSendIcon() {
        return sendIcon;
    }

    public String getSendText() {
        return sendText;
    }

    public int getType() {
        return type;
    }

    public void setInputTip(String inputTip) {
        this.inputTip = inputTip;
    }

    public void setSendIcon(String sendIcon) {
        this.sendIcon = sendIcon;
    }

    public void setSendText(String sendText) {
        this.sendText = sendText;
    }

    public void setType(int type) {
        this.type = type;
    }
}
