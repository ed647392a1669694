/*
 * Keeps the signed-in user's chat profile and alliance and recruit settings in static fields that
 * the whole process shares. setChatConst fills every field from one JSON object, and the static
 * getters read them back. Other classes, such as ChatMessage, compare message senders against
 * getAvatarId and getAvatarName. Until setChatConst has parsed an avatar, the avatar getters
 * return -1 or an empty string instead of failing.
 */
package com.bravalio.platform.android.chatsystemlite.model;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatConst {

    private static ChatAvatar chatAvatar;
    private static int vipLevel;
    /**
     * Starts as an empty array, but setChatConst replaces it with the result of optJSONArray,
     * which is null when the "medals" key is absent.
     */
    private static JSONArray medals = new JSONArray();
    private static boolean autoTranslate;

    private static int allianceId;
    private static int allianceBubbleId;
    private static int allianceChannelId;
    private static String allianceName;
    private static String allianceShortName;
    private static String allianceIcon;
    private static String allianceBg;

    private static int recruitChannelId;
    private static String recruitBanner;
    private static int bubbleId;

    public static String getAllianceBg() {
        return allianceBg;
    }

    public static int getAllianceBubbleId() {
        return allianceBubbleId;
    }

    public static int getAllianceChannelId() {
        return allianceChannelId;
    }

    public static String getAllianceIcon() {
        return allianceIcon;
    }

    public static int getAllianceId() {
        return allianceId;
    }

    public static String getAllianceName() {
        return allianceName;
    }

    public static String getAllianceShortName() {
        return allianceShortName;
    }

    /**
     * Callers such as ChatMessage.isFromUser compare against this value; -1 means no avatar has
     * been parsed yet.
     */
    public static int getAvatarId() {
        return chatAvatar == null ? -1 : chatAvatar.getAvatarId();
    }

    public static String getAvatarImg() {
        return chatAvatar == null ? "" : chatAvatar.getAvatarImg();
    }

    public static String getAvatarName() {
        return chatAvatar == null ? "" : chatAvatar.getAvatarName();
    }

    public static int getBubbleId() {
        return bubbleId;
    }

    public static ChatAvatar getChatAvatar() {
        return chatAvatar;
    }

    public static JSONArray getMedals() {
        return medals;
    }

    public static String getRecruitBanner() {
        return recruitBanner;
    }

    public static int getRecruitChannelId() {
        return recruitChannelId;
    }

    public static int getVipLevel() {
        return vipLevel;
    }

    public static boolean isAutoTranslate() {
        return autoTranslate;
    }

    /**
     * A null argument leaves every earlier value in place. Fields are assigned in order, so a
     * JSONException thrown partway keeps the fields set before it and the old values of the ones
     * after it. Missing numeric ids default to -1 and a missing vip level to 0.
     */
    public static void setChatConst(JSONObject chatConst){
        if(chatConst == null){
            return;
        }
        Log.e("setChatConst: Start",chatConst.toString());
        try {
            chatAvatar = ChatAvatar.parseFromJSON(chatConst);
            vipLevel = chatConst.optInt("vip_level",0);
            bubbleId = chatConst.optInt("bubble_id",-1);
            allianceId = chatConst.optInt("alliance_id",-1);
            allianceBubbleId = chatConst.optInt("alliance_bubble_id",-1);
            allianceChannelId = chatConst.optInt("alliance_channel_id",-1);
            allianceName = chatConst.optString("alliance_name","");
            allianceShortName = chatConst.optString("alliance_short_name","");
            // A missing "alliance_icon" or "alliance_bg" leaves that field empty.
            allianceIcon = chatConst.has("alliance_icon") ? chatConst.getString("alliance_icon") : "";
            allianceBg = chatConst.has("alliance_bg") ? chatConst.getString("alliance_bg") : "";
            recruitChannelId = chatConst.optInt("recruit_channel_id",-1);
            recruitBanner = chatConst.optString("recruit_banner","");
            // Only the value 1 turns translation on; 0, 2 or a missing key all give false.
            autoTranslate = chatConst.optInt("auto_translate",0) == 1;
            medals = chatConst.optJSONArray("medals");
            Log.e("setChatConst: ",chatAvatar.getAvatarId()+" "+chatAvatar.getAvatarName()+" "+vipLevel+"  "+chatAvatar.getAvatarImg()+" "+ chatAvatar.getAvatarBox());
        } catch (JSONException e) {
            Log.e("setChatConst: ","Failed");
            e.printStackTrace();
        }
    }

}
