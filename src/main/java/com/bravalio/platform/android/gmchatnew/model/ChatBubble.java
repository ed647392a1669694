/*
 * Holds the look of one chat bubble: its background image, the name and text colours as parsed
 * colour ints, and the ref colours and trlColor as unparsed colour strings. A bubble is built
 * either directly through a constructor, which marks it local, or from JSON through parseFromJSON,
 * which fills missing colours from ChatConst.userBubble and the static defaults.
 */
package com.bravalio.platform.android.gmchatnew.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.bravalio.platform.android.gmchatnew.utils.ChatConst;

import org.json.JSONObject;

public class ChatBubble {

    private int bubbleId;
    private String bubbleImg;
    private String edgePadding;

    /**
     * The static defaults are declared below, but static initialisers run when the class loads,
     * before any instance exists, so these fields always start from the default strings.
     */
    private String refColor = DEFAULT_REF_COLOR;
    private String refNameColor = DEFAULT_REF_NAME_COLOR;
    private String refBgColor = DEFAULT_REF_BG_COLOR;
    private String refDecColor = DEFAULT_REF_DEC_COLOR;
    /**
     * trlColor has no field default, so only parseFromJSON fills it (with DEFAULT_TRL_COLOR when
     * absent); bubbles built by the constructors return null from getTrlColor until setTrlColor is
     * called.
     */
    private String trlColor;

    /**
     * Both hold packed ARGB ints produced by Color.parseColor, or copied from another bubble; they
     * stay 0 if nothing sets them.
     */
    private int textColor;
    private int nameColor;

    private Boolean isLocal = false;

    /**
     * Six-digit values are #RRGGBB and eight-digit values are #AARRGGBB, with the alpha byte
     * first, which is the format Color.parseColor accepts.
     */
    private static String DEFAULT_REF_COLOR = "#3c3c3c";
    private static String DEFAULT_REF_NAME_COLOR = "#000bb0";
    private static String DEFAULT_REF_BG_COLOR = "#1E000000";
    private static String DEFAULT_REF_DEC_COLOR = "#33000000";
    private static String DEFAULT_TRL_COLOR = "#FF492a23";

    /**
     * Leaves isLocal false and both colour ints at 0; parseFromJSON starts from this state.
     */
    public ChatBubble() {}

    /**
     * The four ref colours keep their defaults here.
     */
    public ChatBubble(String bubbleImg, int nameColor, int textColor) {
        this.bubbleImg = bubbleImg;
        isLocal = true;
        this.textColor = textColor;
        this.nameColor = nameColor;
    }

    public ChatBubble(String bubbleImg, int nameColor, int textColor, String refColor, String refNameColor, String refBgColor, String refDecColor) {
        this.bubbleImg = bubbleImg;
        isLocal = true;
        this.textColor = textColor;
        this.nameColor = nameColor;
        this.refColor = refColor;
        this.refNameColor = refNameColor;
        this.refBgColor = refBgColor;
        this.refDecColor = refDecColor;
    }

    /**
     * Returns null for a null object. A missing or empty bubble_img leaves the image unset, and a
     * missing text or name colour keeps the current user bubble's.
     * is_local counts as local when the key is absent or equals 1; any other number makes it
     * non-local.
     */
    public static ChatBubble parseFromJSON(JSONObject object) {
        // The instance is created before the null check, and it is discarded when object is null.
        ChatBubble chatBubble = new ChatBubble();
        if (object == null) {
            return null;
        }
        String bubbleImg = object.optString("bubble_img", "");
        if (!TextUtils.isEmpty(bubbleImg)) {
            chatBubble.setBubbleImg(bubbleImg);
        }
        String textColor = object.optString("text_color", "");
        if (!TextUtils.isEmpty(textColor)) {
            chatBubble.setTextColor(textColor);
        } else {
            // Assigns the field directly because the fallback is already a parsed int, so no
            // string round trip is needed; ChatConst.userBubble must be set whenever text_color is
            // missing or empty.
            chatBubble.textColor = ChatConst.userBubble.getTextColor();
        }
        String nameColor = object.optString("name_color", "");
        if (!TextUtils.isEmpty(nameColor)) {
            chatBubble.setNameColor(nameColor);
        } else {
            chatBubble.nameColor = ChatConst.userBubble.getNameColor();
        }
        // For example, "is_local": 0 gives false, while an absent key falls back to 1 and gives
        // true.
        chatBubble.setIsLocal(object.optInt("is_local", 1) == 1);
        // Unlike the text and name colours, the ref colours and trlColor are stored without
        // parsing, so an empty or malformed string in the JSON is kept as it is.
        chatBubble.setRefColor(object.optString("ref_color", DEFAULT_REF_COLOR));
        chatBubble.setRefNameColor(object.optString("ref_name_color", DEFAULT_REF_NAME_COLOR));
        chatBubble.setRefBgColor(object.optString("ref_bg_color", DEFAULT_REF_BG_COLOR));
        chatBubble.setRefDecColor(object.optString("ref_dec_color", DEFAULT_REF_DEC_COLOR));
        chatBubble.setTrlColor(object.optString("trl_color", DEFAULT_TRL_COLOR));
        return chatBubble;
    }


    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }
    public Boolean isLocal() {
        return isLocal;
    }


    public int getBubbleId() {
        return bubbleId;
    }

    public void setBubbleImg(String bubbleImg) {
        this.bubbleImg = bubbleImg;
    }
    public String getBubbleImg() {
        return bubbleImg;
    }

    public void setEdgePadding(String edgePadding) {
        this.edgePadding = edgePadding;
    }
    public String getEdgePadding() {
        return edgePadding;
    }


    public void setTextColor(String textColor) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, and
        // parseFromJSON does not catch it, so a bad text_color or name_color aborts the whole
        // parse.
        this.textColor = Color.parseColor(textColor);
    }
    public int getTextColor() {
        return textColor;
    }


    public void setNameColor(String nameColor) {
        this.nameColor = Color.parseColor(nameColor);
    }
    public int getNameColor() {
        return nameColor;
    }



    public void setRefColor(String refColor) {
        this.refColor = refColor;
    }
    public String getRefColor() {
        return refColor;
    }

    public void setRefNameColor(String refNameColor) {
        this.refNameColor = refNameColor;
    }
    public String getRefNameColor() {
        return refNameColor;
    }

    public void setRefBgColor(String refBgColor) {
        this.refBgColor = refBgColor;
    }
    public String getRefBgColor() {
        return refBgColor;
    }

    public void setRefDecColor(String refDecColor) {
        this.refDecColor = refDecColor;
    }
    public String getRefDecColor() {
        return refDecColor;
    }

    public void setTrlColor(String trlColor) {
        this.trlColor = trlColor;
    }
    public String getTrlColor() {
        return trlColor;
    }
}
