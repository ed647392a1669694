/*
 * Holds the chat's player and session settings as static fields shared by every caller, together
 * with the GM and user bubble styles. A static initializer picks both bubbles from Constant.gameID
 * when the class loads. setChatConst and setGMChatNecessaryParams later overwrite groups of fields
 * from JSON, and the setters change single fields. The avatar image and frame getters turn bare
 * file names into full URLs.
 */
package com.bravalio.platform.android.gmchatnew.utils;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.ChatBubble;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.log.SDKLog;

import org.json.JSONObject;

public class ChatConst {

    /**
     * Possible values of msgSourcd, which starts as MSG_SOURCE_GAME.
     */
    public static String MSG_SOURCE_LOGIN = "0";
    public static String MSG_SOURCE_GAME = "1";

    private static String avatarName; // 玩家角色头像名字
    private static String avatarImg; // 玩家角色头像icon，如：missions_1.png
    private static String avatarBox; // 玩家角色头像框，如：imageBox.png
    /**
     * Set to NaN by setChatConst when avatar_scale is absent, because optDouble returns NaN for a
     * missing key.
     */
    private static Double avatarScale; // 玩家头像缩放系数
    private static String allianceShortName; //联盟简称
    public static String serverId; //服务器id
    public static String channel = "common";
    public static String msgSourcd  = ChatConst.MSG_SOURCE_GAME;
    public static String condition; // 玩家条件（游戏中传过来）
    /**
     * -2 is both the start value and the fallback when vip_level is missing, so it stays -2 until
     * a level arrives.
     */
    private static int vipLevel = -2; //VIP等级
    private static int allianceJob; // 联盟职位，默认0
    private static String teamName; // 队伍名
    public static JSONObject priceInfo;
    public static ChatBubble gmbubble;
    public static ChatBubble userBubble;

    static {
        // Runs once when the class loads, and any game ID not listed falls to default; for
        // example, 140 selects the bubble_5.9.png GM bubble and the bubble_4.9.png user bubble.
        switch (Constant.gameID) {
            case 127:
            case 140:
            case 172:
                ChatConst.gmbubble = new ChatBubble("bubble_5.9.png", 0xFFF7C894, 0xFFF7C894);
                ChatConst.userBubble = new ChatBubble("bubble_4.9.png", 0xFF000000, 0xFF000000);
                break;
            case 93:
            case 97:
            case 169:
                ChatConst.gmbubble = new ChatBubble("mafia_gmchat_gm_bubble", 0xfff7c894, 0xffffaf06);
                ChatConst.userBubble = new ChatBubble("mafia_gmchat_user_bubble", 0xff000000, 0xff3f2c20);
                break;
            case 133:
                // Only game 133 passes the four extra color strings to ChatBubble.
                ChatConst.gmbubble = new ChatBubble("projectg_gmchat_gm_bubble", 0xffb7dcec, 0xffffffff, "#ffb7dcec", "#ffb7dcec", "#772a3c4d", "#ff3393de");
                ChatConst.userBubble = new ChatBubble("projectg_gmchat_user_bubble", 0xffb7dcec, 0xffffffff, "#ffb7dcec", "#ffb7dcec", "#772a3c4d", "#ff3393de");
                break;
            case 138:
            case 170:
                ChatConst.gmbubble = new ChatBubble("hollywood_chat_buuble_gm", 0xfff7c894, 0xff444444);
                ChatConst.userBubble = new ChatBubble("hollywood_chat_buuble_player",  0xff000000, 0xffffffff);
                break;
            case 144:
            case 168:
            case 173:
                ChatConst.gmbubble = new ChatBubble("dino_chat_gm_bubble.9.png", 0xfff7c894, 0xffdddbc9);
                ChatConst.userBubble = new ChatBubble("dino_chat_user_bubble.9.png", 0xff655c53, 0xff45403a);
                break;
            default:
                ChatConst.gmbubble = new ChatBubble("ss_gm_bubble.9.png", 0xfff7c894, 0xff301806);
                ChatConst.userBubble = new ChatBubble("ss_user_bubble.9.png", 0xff655c53, 0xff301806);
                break;
        }
    }

    public static int getVipLevel() {
        return vipLevel;
    }

    public static void setVipLevel(int vipLevel) {
        ChatConst.vipLevel = vipLevel;
    }

    /**
     * A null config leaves every field as it is. Otherwise an instance is built only so that its
     * constructor writes the static fields, and that instance is then dropped.
     */
    public static void setChatConst(JSONObject config) {
        if (config == null) {
            return;
        }
        new ChatConst(config);
    }

    /**
     * Each call overwrites seven fields. Missing keys give an empty string for the string fields,
     * NaN for avatar_scale, 0 for alliance_job and -2 for vip_level. teamName, serverId, channel
     * and condition are left unchanged.
     */
    public ChatConst(JSONObject config) {
        avatarName = config.optString("avatar_name", "");
        avatarImg = config.optString("avatar_img", "");
        avatarBox = config.optString("avatar_box", "");
        avatarScale = config.optDouble("avatar_scale");
        allianceShortName = config.optString("alliance_short_name");
        allianceJob = config.optInt("alliance_job");
        vipLevel = config.optInt("vip_level", -2);

        // userBubble is replaced only when parsing yields a bubble; gmbubble is never changed
        // here.
        final ChatBubble bubble = ChatBubble.parseFromJSON(config.optJSONObject("chat_bubble"));
        if (bubble != null) {
            userBubble = bubble;
        }
    }

    public static String getAvatarName() {
        return avatarName;
    }

    public static void setAvatarName(String avatarName) {
        ChatConst.avatarName = avatarName;
    }

    /**
     * Null or empty gives "", anything starting with http, including https, is returned as is, and
     * "a.png" becomes getAvatarResURL() followed by "a.png".
     */
    public static String getAvatarImg() {
        if (TextUtils.isEmpty(avatarImg)) {
            return "";
        }
        if (avatarImg.startsWith("http")) {
            return avatarImg;
        }
        return ChatResources.getAvatarResURL() + avatarImg;
    }

    public static void setAvatarImg(String avatarImg) {
        ChatConst.avatarImg = avatarImg;
    }

    /**
     * Applies the same three rules as getAvatarImg.
     */
    public static String getAvatarBox() {
        if (TextUtils.isEmpty(avatarBox)) {
            return "";
        }
        if (avatarBox.startsWith("http")) {
            return avatarBox;
        }
        return ChatResources.getAvatarResURL() + avatarBox;
    }

    public static void setAvatarBox(String avatarBox) {
        ChatConst.avatarBox = avatarBox;
    }

    public static Double getAvatarScale() {
        return avatarScale;
    }

    public static void setAvatarScale(Double avatarScale) {
        ChatConst.avatarScale = avatarScale;
    }

    public static ChatBubble getGmbubble() {
        return gmbubble;
    }

    public static void setGmbubble(ChatBubble gmbubble) {
        ChatConst.gmbubble = gmbubble;
    }

    public static ChatBubble getUserBubble() {
        return userBubble;
    }

    public static void setUserBubble(ChatBubble userBubble) {
        ChatConst.userBubble = userBubble;
    }

    public static String getAllianceShortName() {
        return allianceShortName;
    }

    public static void setAllianceShortName(String allianceShortName) {
        ChatConst.allianceShortName = allianceShortName;
    }

    public static int getAllianceJob() {
        return allianceJob;
    }

    public static void setAllianceJob(int allianceJob) {
        ChatConst.allianceJob = allianceJob;
    }

    public static String getTeamName() {
        return teamName;
    }

    public static void setTeamName(String teamName) {
        ChatConst.teamName = teamName;
    }

    public static String getServerId() {
        return serverId;
    }

    public static void setServerId(String serverId) {
        ChatConst.serverId = serverId;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        ChatConst.channel = channel;
    }

    public static String getMsgSourcd() { return msgSourcd; }

    public static void setMsgSourcd(String msgSourcd) { ChatConst.msgSourcd = msgSourcd; }

    public static String getCondition() {
        return condition;
    }

    public static void setCondition(String condition) {
        ChatConst.condition = condition;
    }

    /**
     * The four essential fields change only when "essential" is present; a missing player_id or
     * server_id becomes "", channel falls back to "common" and price_info to null. "optional" is
     * stored as its JSON text in condition. A null jsonData throws inside the try, which logs it
     * and changes nothing.
     */
    public static void setGMChatNecessaryParams(JSONObject jsonData) {
        try {
            JSONObject jsonObjectEssential = jsonData.optJSONObject("essential");
            if (jsonObjectEssential != null) {
                Constant.currentPlayerID = jsonObjectEssential.optString("player_id");
                ChatConst.setServerId(jsonObjectEssential.optString("server_id"));
                ChatConst.setChannel(jsonObjectEssential.optString("channel", "common"));
                ChatConst.setPriceInfo(jsonObjectEssential.optJSONObject("price_info"));
            }
            JSONObject jsonObjectOptional = jsonData.optJSONObject("optional");
            if (jsonObjectOptional != null) {
                ChatConst.setCondition(jsonObjectOptional.toString());
            }
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Returns true for every type, including null, without reading the parameter.
     */
    public static boolean isRefType(MsgType type) {
        return true;
    }

    public static JSONObject getPriceInfo() {
        // When priceInfo is null, each call returns a new empty object that is not stored, so
        // changes made to it are lost.
        return priceInfo == null ? new JSONObject() : priceInfo;
    }

    public static void setPriceInfo(JSONObject priceInfo) {
        ChatConst.priceInfo = priceInfo;
    }
}
