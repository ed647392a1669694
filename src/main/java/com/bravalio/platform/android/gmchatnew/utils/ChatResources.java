package com.bravalio.platform.android.gmchatnew.utils;

import org.json.JSONObject;

/**
 * Resource base URLs sent by the game, and its emoji groups.
 */
public class ChatResources {

    private static String resURL = "";
    private static String avatarResURL = "";

    public static String getResURL() {
        return resURL;
    }

    public static String getAvatarResURL() {
        return avatarResURL;
    }

    /**
     * Emoji groups are added to the ones already known.
     */
    public static void setChatResources(JSONObject chatResources) {
        if (chatResources == null) {
            return;
        }
        resURL = chatResources.optString("res_url", "");
        avatarResURL = chatResources.optString("avatar_res_url", "");
        EmojiConfig.initEmojiConfig(chatResources.optJSONArray("emoji_groups"));
    }
}
