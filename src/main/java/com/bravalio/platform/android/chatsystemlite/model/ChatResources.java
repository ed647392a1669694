/*
 * Caches chat resources received as JSON in static state: the base resource URLs, and lookup
 * tables of chat bubbles and avatar boxes keyed by id. Emoji groups are handed on to EmojiConfig.
 * setChatResources fills everything, and ChatMessage and other readers look items up by id or put
 * getResURL in front of resource names. The maps are never cleared, so each call merges into what
 * earlier calls loaded.
 */
package com.bravalio.platform.android.chatsystemlite.model;

import com.bravalio.platform.android.chatsystemlite.model.resource.ChatAvatarBox;
import com.bravalio.platform.android.chatsystemlite.model.resource.ChatBubble;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.utils.EmojiConfig;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatResources {

    private static String resURL;
    private static String avatarResURL;

    private static HashMap<Integer, ChatAvatarBox> avatarBoxes = new HashMap<Integer, ChatAvatarBox>();
    private static HashMap<Integer, ChatBubble> bubbles = new HashMap<Integer, ChatBubble>();

    public static void addEmojiGroup(JSONObject chatData){
        JSONArray chatEmojiGroups = chatData.optJSONArray("emoji_groups");
        EmojiConfig.initEmojiConfig(chatEmojiGroups);//直接把值添加
    }

    public static void deleteEmojiGroup(JSONObject chatData){
        JSONArray deleteGroupIds = chatData.optJSONArray("emoji_group_ids");
        EmojiConfig.deleteEmojiGroup(deleteGroupIds);
    }

    public static String getAvatarResURL() {
        return avatarResURL;
    }

    public static ChatAvatarBox getChatAvatarBox(int boxId) {
        return avatarBoxes.get(boxId);
    }

    /**
     * Returns null for any id that was never loaded, for example a bubble id of -1.
     */
    public static ChatBubble getChatBubble(int bubbleId) {
        return bubbles.get(bubbleId);
    }

    public static String getResURL() {
        return resURL;
    }

    /**
     * Null input is ignored. The URLs and emoji groups are read leniently, but getJSONArray throws
     * when "chat_bubbles" or "avatar_boxes" is missing or not an array. The throw jumps to the
     * catch and skips everything after it, so a missing "chat_bubbles" also leaves avatar boxes
     * unloaded. A later entry with an id already seen replaces the earlier one.
     */
    public static void setChatResources(JSONObject chatResources){
        if(chatResources == null){
            return;
        }

        try {
            ChatResources.resURL = chatResources.optString("res_url","");
            String arURL = chatResources.optString("avatar_res_url","");
            XinydUtils.logE("arURL -> "+arURL);
            ChatResources.avatarResURL = arURL;
            JSONArray emojiGroups = chatResources.optJSONArray("emoji_groups");
            EmojiConfig.initEmojiConfig(emojiGroups);//直接把值添加

            // This local variable shadows the static map, which is why the put below names
            // ChatResources.bubbles.
            JSONArray bubbles = chatResources.getJSONArray("chat_bubbles");
            if(bubbles != null){
                for(int i=0;i<bubbles.length();i++){
                    ChatBubble chatBubble = ChatBubble.parseFromJSON(bubbles.getJSONObject(i));
                    if(chatBubble != null){
                        ChatResources.bubbles.put(chatBubble.getBubbleId(),chatBubble);
                    }
                }
            }

            JSONArray avatarBoxes = chatResources.getJSONArray("avatar_boxes");
            if(avatarBoxes != null){
                for(int i=0;i<avatarBoxes.length();i++){
                    ChatAvatarBox chatAvatarBox = ChatAvatarBox.parseFromJSON(avatarBoxes.getJSONObject(i));
                    if(chatAvatarBox != null){
                        ChatResources.avatarBoxes.put(chatAvatarBox.getBoxId(),chatAvatarBox);
                    }
                }
            }

        } catch (JSONException e) {
            ChatSystemUtils.log("setChatResources Failed"+chatResources.toString());
            e.printStackTrace();
        }
    }
}
