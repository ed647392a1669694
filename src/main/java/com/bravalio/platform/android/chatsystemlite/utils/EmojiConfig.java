/*
 * Keeps a process-wide registry of emoji groups loaded from host JSON: emoji ids map to image
 * names in one shared map, groups are stored by id, and a separate list keeps their display order.
 * initEmojiConfig parses the configuration, registers each group through addEmojiGroup, then posts
 * ADD_EMOJI; deleteEmojiGroup removes groups and posts the same event. The selected group lives in
 * curGroupId, which is set through changeCurGroup or picked lazily as the first listed group by
 * getCurGroup. Emoji URLs are built by appending the stored image name to the resource base URL.
 */
package com.bravalio.platform.android.chatsystemlite.utils;

import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatResources;
import com.bravalio.platform.android.chatsystemlite.model.resource.EmojiGroup;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiConfig {

    /**
     * Emoji id to image name across all groups; an id defined in two groups keeps the name from
     * the group added last.
     */
    private static HashMap<Integer, String> emojiMap = new HashMap<>();
    /**
     * Group ids in insertion order without duplicates; the index-based accessors read this list.
     */
    private static ArrayList<Integer> groupList = new ArrayList<>();
    private static HashMap<Integer, EmojiGroup> groupMap = new HashMap<>();
    /**
     * -1 means no group has been selected yet.
     */
    private static int curGroupId = -1;

    /**
     * Re-adding a known group id replaces the stored group but keeps its original position in
     * groupList.
     */
    public static void addEmojiGroup(HashMap<Integer, String> newMap, EmojiGroup newGroup) {
        emojiMap.putAll(newMap);

        groupMap.put(newGroup.getID(), newGroup);
        if (!groupList.contains(newGroup.getID())) {
            groupList.add(newGroup.getID());
        }
    }

    /**
     * An id that is not listed leaves the selection unchanged, yet CHANGE_EMOJI_GROUP is still
     * posted; only a repeat of the current id returns silently.
     */
    public static void changeCurGroup(int groupId) {
        if(curGroupId == groupId){
            return;
        }
        if (groupList.contains(groupId)) {
            curGroupId = groupId;
        }
        EventBus.getDefault().postMessage(EventCode.CHANGE_EMOJI_GROUP, null);
    }

    /**
     * Out-of-range indexes are ignored without posting an event.
     */
    public static void changeCurGroupAt(int index) {
        if (index < 0 || index >= groupList.size()) {
            return;
        }
        changeCurGroup(groupList.get(index));
    }

    public static void clear() {
        emojiMap.clear();
        groupMap.clear();
        groupList.clear();
        curGroupId = -1;
    }

    /**
     * Integer.valueOf makes remove treat the id as an element rather than an index. The image
     * names of removed groups stay in emojiMap.
     */
    public static void deleteEmojiGroup(JSONArray newEmojis) {
        if (newEmojis == null) {
            return;
        }
        for (int i = 0; i < newEmojis.length(); i++) {
            int groupId = newEmojis.optInt(i);
            groupMap.remove(groupId);
            groupList.remove(Integer.valueOf(groupId));
        }

        EventBus.getDefault().postMessage(EventCode.ADD_EMOJI, null);
    }

    public static EmojiGroup findEmojiGroupById(int groupId) {
        return groupMap.get(groupId);
    }

    /**
     * When nothing is selected, the first listed group becomes current; with no groups the
     * selection stays -1.
     */
    public static EmojiGroup getCurGroup() {
        if (curGroupId < 0) {
            if (groupList.size() > 0) {
                curGroupId = getEmojiGroupAt(0).getID();
            }
        }
        return groupMap.get(curGroupId);
    }

    /**
     * Entries that are not numbers become 0 through optInt.
     */
    public static ArrayList<Integer> getDefaultListFromJSON(JSONArray jaDefaults) {
        if (jaDefaults == null) {
            return null;
        }
        ArrayList<Integer> defaultList = new ArrayList<>();
        for (int i = 0; i < jaDefaults.length(); i++) {
            defaultList.add(jaDefaults.optInt(i));
        }
        return defaultList;
    }

    public static EmojiGroup getEmojiGroupAt(int index) {
        // There is no range check here; getCurGroup calls it only after checking that the list is
        // not empty.
        return groupMap.get(groupList.get(index));
    }

    /**
     * Returns the live list, so callers see later additions and removals.
     */
    public static ArrayList<Integer> getEmojiGroups() {
        return groupList;
    }

    /**
     * An unknown id yields an empty string instead of a URL.
     */
    public static String getEmojiUrl(int id) {
        String emojiName = emojiMap.get(id);
        if (emojiName == null) {
            return "";
        }
        String emojiUrl = ChatResources.getResURL() + emojiName;
        return emojiUrl;
    }

    public static int getGroupNum() {
        return groupList.size();
    }

    /**
     * An emoji without an id is stored under -1, and a group without an id also gets -1. A
     * JSONException, such as a non-object entry, stops the loop: groups added before it stay
     * registered, but ADD_EMOJI is not posted.
     */
    public static void initEmojiConfig(JSONArray emojis) {
        if (emojis == null) {
            return;
        }
        try {
            for (int i = 0; i < emojis.length(); i++) {
                JSONObject emojiGroup = emojis.getJSONObject(i);
                ArrayList<Integer> keys = new ArrayList<>();
                HashMap<Integer, String> imgs = new HashMap<>();
                JSONArray emojiList = emojiGroup.optJSONArray("emojis");
                for (int j = 0; emojiList != null && j < emojiList.length(); j++) {
                    JSONObject emoji = emojiList.getJSONObject(j);
                    int emojiId = emoji.optInt("id", -1);
                    keys.add(emojiId);
                    imgs.put(emojiId, emoji.optString("img"));
                }

                JSONArray defaultsList = emojiGroup.optJSONArray("default_emojis");
                // A missing group_type makes an emoji group.
                int groupType = emojiGroup.optInt("group_type", EmojiGroup.EMOTION_TYPE_EMOJI);

                EmojiGroup newEmojiGroup;
                // Without default_emojis the group is built with the constructor that takes no
                // defaults.
                if(defaultsList != null) {
                    ArrayList<Integer> defaultEmojis = getDefaultListFromJSON(defaultsList);
                    newEmojiGroup = new EmojiGroup(emojiGroup.optInt("id", -1), keys, defaultEmojis, groupType);
                }else{
                    newEmojiGroup = new EmojiGroup(emojiGroup.optInt("id", -1), keys, groupType);
                }

                newEmojiGroup.setIcon(emojiGroup.optString("icon"));

                EmojiConfig.addEmojiGroup(imgs, newEmojiGroup);
            }

            EventBus.getDefault().postMessage(EventCode.ADD_EMOJI, null);
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * An unknown group id is ignored; a missing default_emojis array is passed on as null.
     */
    public static void setDefaultEmojis(JSONObject json) {
        int groupId = json.optInt("emoji_group_id", -1);
        JSONArray defaultEmojis = json.optJSONArray("default_emojis");
        EmojiGroup group = findEmojiGroupById(groupId);
        if(group != null) {
            group.setDefaultEmojis(getDefaultListFromJSON(defaultEmojis));
        }
    }
}
