/*
 * Holds a chat user's avatar and season-badge data parsed from server JSON, and turns stored image
 * names into full URLs. parseFromJSON is the usual entry point: it rejects input without an
 * avatar_id, fills the other fields with defaults and passes everything to the constructor, which
 * converts the badge colour string to an int once.
 */
package com.bravalio.platform.android.chatsystemlite.model;

import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONObject;

public class ChatAvatar {
    private int avatarBox;
    private int avatarId;
    private String avatarName;
    private String avatarImg;
    private String badgeSeasonImg;
    private String badgeSeasonContent;
    private int badgeColor;

    public ChatAvatar(int avatarId, String avatarName, String avatarImg, int avatarBox,String badgeSeasonImg,String badgeSeasonContent,String badgeContentColor) {
        this.avatarId = avatarId;
        this.avatarName = avatarName;
        this.avatarImg = avatarImg;
        this.avatarBox = avatarBox;
        this.setBadgeSeasonImg(badgeSeasonImg);
        this.badgeSeasonContent = badgeSeasonContent;
        setBadgeColor(badgeContentColor);
    }

    /**
     * This overloads rather than overrides Object.equals, so collections and equals(Object) still
     * compare by identity. Two avatars count as equal when name, image and box match, whatever
     * their id or badge data.
     */
    public boolean equals(ChatAvatar avatar) {
        if(avatar == null){
            return false;
        }

        return  TextUtils.equals(this.avatarName, avatar.avatarName) &&
                TextUtils.equals(this.avatarImg, avatar.avatarImg) &&
                this.avatarBox == avatar.avatarBox;
    }

    public boolean equalsBox(ChatAvatar avatar) {
        if(avatar == null){
            return false;
        }
        return  this.avatarBox == avatar.avatarBox;
    }


    public static ChatAvatar parseFromJSON(JSONObject chatAvatarJSON) {
        if(chatAvatarJSON == null){
            return null;
        }
        // A missing avatar_id reads as -1 and yields null, as does an explicit -1; a missing
        // avatar_box falls back to -1 instead.
        int avatarId = chatAvatarJSON.optInt("avatar_id", -1);
        if(avatarId == -1){
            return null;
        }
        String avatarName = chatAvatarJSON.optString("avatar_name", "");
        String avatarImg = chatAvatarJSON.optString("avatar_img", "");
        String badgeSeasonImg = chatAvatarJSON.optString("badge_season_img", "");
        String badgeSeasonContent = chatAvatarJSON.optString("badge_season_content", "");
        String badgeContentColor = chatAvatarJSON.optString("badge_content_color", "");
        int avatarBoxId = chatAvatarJSON.optInt("avatar_box", -1);

        return new ChatAvatar(avatarId,avatarName,avatarImg,avatarBoxId,badgeSeasonImg,badgeSeasonContent, badgeContentColor);
    }

    public int getAvatarBox() {
        return avatarBox;
    }

    public int getAvatarId() {
        return avatarId;
    }

    public String getAvatarImg() {
        return avatarImg;
    }

    public String getAvatarName() {
        return avatarName;
    }

    public String getAvatarURL() {
        if(avatarImg.matches("^https?://(.*)")){
            return avatarImg;
        }
        return ChatResources.getAvatarResURL() + avatarImg;
    }

    public String getBadgeSeasonImg() {
        if(badgeSeasonImg.matches("^https?://(.*)")){
            return badgeSeasonImg;
        }
        return ChatResources.getAvatarResURL() + badgeSeasonImg;
    }

    public String getBadgeSeasonContent() {
        return badgeSeasonContent;
    }

    public void setBadgeSeasonContent(String badgeSeasonContent) {
        this.badgeSeasonContent = badgeSeasonContent;
    }

    public void setBadgeSeasonImg(String badgeSeasonImg) {
        this.badgeSeasonImg = badgeSeasonImg;
    }

    /**
     * Color.parseColor throws on empty or malformed strings such as the parser's default ""; the
     * exception is swallowed and the fixed fallback colour is kept. A value such as "#FF0000"
     * gives 0xFFFF0000.
     */
    public void setBadgeColor(String badgeColor) {
        int defaultColor = 0xFFEFD68A;
        try {
            defaultColor = Color.parseColor(badgeColor);
        } catch (Exception e){}

        this.badgeColor = defaultColor;
    }

    public int getBadgeColor() {
        return badgeColor;
    }
}
