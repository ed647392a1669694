/*
 * Describes a chat bubble skin: its image, the colors for text, names, mentions and quoted-message
 * parts, a local flag, and edge padding. parseFromJSON builds it from a JSON object. getBubbleURL
 * resolves the image against the resource base unless it is already an http(s) address.
 * getEdgePaddingRect turns the padding string into a Rect.
 */
package com.bravalio.platform.android.chatsystemlite.model.resource;

import android.graphics.Rect;

import com.bravalio.platform.android.chatsystemlite.model.ChatResources;

import org.json.JSONObject;

public class ChatBubble {
    private int bubbleId;
    private String bubbleImg;
    /**
     * These defaults are used by parseFromJSON when the quote and trailing-text color keys are
     * absent. They are public and non-final, so changing one affects every later parse.
     */
    public static String DEFAULT_TRL_COLOR = "#FF492a23";
    public static String DEFAULT_REF_COLOR = "#ffb7dcec";
    public static String DEFAULT_REF_NAME_COLOR = "#ffb7dcec";
    public static String DEFAULT_REF_BG_COLOR = "#772a3c4d";
    public static String DEFAULT_REF_DEC_COLOR = "#ff3393de";
    private String textColor;
    private String nameColor;
    private String atColor;
    private String posColor;
    private String refColor;//消息引用框字颜色
    private String refBgColor;//消息引用框背景颜色
    private String refNameColor;//消息引用框角色颜色
    private String refDecColor;//消息引用框失效文字颜色
    private String trlColor;//消息下面文字颜色
    /**
     * Starts false. The only setter takes a primitive boolean, so isLocal never returns null.
     */
    private Boolean isLocal = false;
    /**
     * Raw padding text in the form "left|top|right|bottom", parsed on demand by
     * getEdgePaddingRect.
     */
    private String padding;
    /**
     * Replaced by a new Rect on every getEdgePaddingRect call.
     */
    private Rect paddingRect;

    public ChatBubble(int bubbleId, String bubbleImg){
        this.bubbleId = bubbleId;
        this.bubbleImg = bubbleImg;
    }

    /**
     * Returns null for null input, or for a missing or -1 bubble_id. Text, name, mention and
     * position colors default to empty strings, while the five quote and trailing colors fall back
     * to the DEFAULT_ constants. Only an is_local value of 1 sets the local flag.
     */
    public static ChatBubble parseFromJSON(JSONObject msg) {
        if (msg == null) {
            return null;
        }

        int bubbleId = msg.optInt("bubble_id", -1);
        String bubbleImg = msg.optString("bubble_img", "");

        if (bubbleId == -1) {
            return null;
        }
        ChatBubble bubble = new ChatBubble(bubbleId, bubbleImg);
        bubble.setTextColor(msg.optString("text_color", ""));
        bubble.setNameColor(msg.optString("name_color", ""));
        bubble.setAtColor(msg.optString("at_color", ""));
        bubble.setPosColor(msg.optString("pos_color", ""));
        bubble.setIsLocal(msg.optInt("is_local", 0) == 1);
        bubble.setPadding(msg.optString("padding", ""));
        bubble.setRefColor(msg.optString("ref_color", ChatBubble.DEFAULT_REF_COLOR));
        bubble.setRefNameColor(msg.optString("ref_name_color", ChatBubble.DEFAULT_REF_NAME_COLOR));
        bubble.setRefBgColor(msg.optString("ref_bg_color", ChatBubble.DEFAULT_REF_BG_COLOR));
        bubble.setRefDecColor(msg.optString("ref_dec_color", ChatBubble.DEFAULT_REF_DEC_COLOR));
        bubble.setTrlColor(msg.optString("trl_color", ChatBubble.DEFAULT_TRL_COLOR));
        return bubble;
    }

    public String getAtColor() {
        return atColor;
    }

    public int getBubbleId() {
        return bubbleId;
    }

    public String getBubbleImg() {
        return bubbleImg;
    }

    public String getBubbleURL() {
        if (bubbleImg.matches("^https?://(.*)")) {
            return bubbleImg;
        }
        return ChatResources.getResURL() + bubbleImg;
    }

    /**
     * For padding "10|20|10|20", returns left 10, top 20, right 10 and bottom 20. A null padding,
     * or any number of parts other than four, leaves the Rect at all zeros. A part that is not an
     * integer makes Integer.parseInt throw NumberFormatException.
     */
    public Rect getEdgePaddingRect() {
        paddingRect = new Rect();
        if(padding != null){
            // The bar is escaped because split takes a regular expression.
            String[] paddings = padding.split("\\|");
            if(paddings.length == 4){
                paddingRect.set(Integer.parseInt(paddings[0]),Integer.parseInt(paddings[1]),Integer.parseInt(paddings[2]),Integer.parseInt(paddings[3]));
            }
        }
        return paddingRect;
    }

    public String getNameColor() {
        return nameColor;
    }

    public String getPadding() {
        return padding;
    }

    public String getPosColor() {
        return posColor;
    }

    public String getRefBgColor() {
        return refBgColor;
    }

    public String getRefColor() {
        return refColor;
    }

    public String getRefDecColor() {
        return refDecColor;
    }

    public String getRefNameColor() {
        return refNameColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getTrlColor() {
        return trlColor;
    }

    public Boolean isLocal() {
        return isLocal;
    }

    public void setAtColor(String atColor) {
        this.atColor = atColor;
    }

    public void setIsLocal(boolean local) {
        isLocal = local;
    }

    public void setNameColor(String nameColor) {
        this.nameColor = nameColor;
    }

    public void setPadding(String padding) {
        this.padding = padding;
    }

    public void setPosColor(String posColor) {
        this.posColor = posColor;
    }

    public void setRefBgColor(String refBgColor) {
        this.refBgColor = refBgColor;
    }

    public void setRefColor(String refColor) {
        this.refColor = refColor;
    }

    public void setRefDecColor(String refDecColor) {
        this.refDecColor = refDecColor;
    }

    public void setRefNameColor(String refNameColor) {
        this.refNameColor = refNameColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setTrlColor(String trlColor) {
        this.trlColor = trlColor;
    }
}
