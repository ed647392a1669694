/*
 * Holds the emoji catalog in static state: a map from emoji ID to image path, a map from group ID
 * to EmojiGroup, the list of group IDs in insertion order, and the selected group ID.
 * initEmojiConfig parses the server JSON and registers each group through addEmojiGroup. The UI
 * reads groups by index or ID and switches the selection, which posts an EventBus message. clear
 * resets everything so a new configuration can be loaded.
 */
package com.bravalio.platform.android.gmchatnew.utils;

import com.bravalio.platform.android.gmchatnew.model.EmojiGroup;
import com.bravalio.platform.android.gmchatnew.utils.EventBus.EventBus;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiConfig {
    /**
     * Shared across all groups, so an emoji ID present in two groups keeps the image of the group
     * added last.
     */
    private static HashMap<Integer, String> emojiMap = new HashMap<>();
    private static ArrayList<Integer> groupList = new ArrayList<>();
    private static HashMap<Integer, EmojiGroup> groupMap = new HashMap<>();
    /**
     * -1 means nothing is selected yet; getCurGroup then picks the first group.
     */
    private static int curGroupId = -1;

    /**
     * Unknown IDs give an empty string rather than a bare base URL.
     */
    public static String getEmojiUrl(int emojiId) {
        String url = emojiMap.get(emojiId);
        if (url == null) {
            return "";
        }
        return ChatResources.getResURL() + url;
    }

    /**
     * Re-adding a group ID replaces its EmojiGroup but keeps its original position in groupList,
     * because the ID is appended only once.
     */
    public static void addEmojiGroup(HashMap<Integer, String> map, EmojiGroup group) {
        emojiMap.putAll(map);
        groupMap.put(group.getID(), group);
        if (!groupList.contains(group.getID())) {
            groupList.add(group.getID());
        }
    }

    public static EmojiGroup findEmojiGroupById(int groupId) {
        return groupMap.get(groupId);
    }

    /**
     * The index must be within groupList, or ArrayList.get throws.
     */
    public static EmojiGroup getEmojiGroupAt(int index) {
        int groupId = groupList.get(index);
        EmojiGroup group = groupMap.get(groupId);
        return group;
    }

    /**
     * Returns the internal list itself, so callers see later additions and clears.
     */
    public static ArrayList<Integer> getEmojiGroups() {
        return groupList;
    }

    public static EmojiGroup getCurGroup() {
        if (curGroupId < 0 && groupList.size() > 0) {
            curGroupId = getEmojiGroupAt(0).getID();
        }
        return groupMap.get(curGroupId);
    }

    /**
     * Posts EventBus message 2 whenever groupId differs from the current ID. This happens even
     * when the ID is not a registered group, in which case the selection stays as it was.
     */
    public static void changeCurGroup(int groupId) {
        if (curGroupId == groupId) {
            return;
        }

        if (groupList.contains(groupId)) {
            curGroupId = groupId;
        }

        EventBus.getDefault().postMessage(2, null);
    }

    public static void changeCurGroupAt(int index) {
        if (index < 0 || index >= groupList.size()) {
            return;
        }

        int groupId = groupList.get(index);
        changeCurGroup(groupId);
    }

    /**
     * Resetting curGroupId to -1 makes getCurGroup pick the first group again after reloading.
     */
    public static void clear() {
        emojiMap.clear();
        groupMap.clear();
        groupList.clear();

        curGroupId = -1;
    }

    public static void setDefaultEmojis(JSONObject data) {
    }

    /**
     * Null input gives null rather than an empty list. Entries that are not numbers become 0
     * through optInt.
     */
    public static ArrayList<Integer> getDefaultListFromJSON(JSONArray jSONArray) {
        if (jSONArray == null) {
            return null;
        }
        ArrayList<Integer> defaultList = new ArrayList<>();
        for (int i = 0; i < jSONArray.length(); i++) {
            int emojiId = jSONArray.optInt(i);
            defaultList.add(emojiId);
        }

        return defaultList;
    }

    /**
     * Expects an array of groups, each with an id, an icon and an emojis array of objects with id
     * and img. A missing group or emoji id becomes -1, and a missing emojis array gives an empty
     * group. A non-object element throws JSONException, which ends parsing, but groups registered
     * before it stay.
     */
    public static void initEmojiConfig(JSONArray emojisGroup) {
        if (emojisGroup == null) {
            return;
        }
        try {
            for (int i = 0; i < emojisGroup.length(); i++) {
                JSONObject jsonObject = emojisGroup.getJSONObject(i);
                int groupID = jsonObject.optInt("id", -1);
                ArrayList<Integer> emojiList = new ArrayList<>();
                HashMap<Integer, String> emojiMap = new HashMap<>();
                JSONArray emojis = jsonObject.optJSONArray("emojis");
                for (int j = 0; emojis != null && j < emojis.length(); j++) {
                    JSONObject emoji = emojis.getJSONObject(j);
                    int emojiId = emoji.optInt("id", -1);
                    emojiList.add(emojiId);
                    String img = emoji.optString("img");
                    emojiMap.put(emojiId, img);
                }

                EmojiGroup emojiGroup = new EmojiGroup(groupID, emojiList);
                emojiGroup.setIcon(jsonObject.optString("icon"));
                EmojiConfig.addEmojiGroup(emojiMap, emojiGroup);
                // The emoji button is switched on once any group is registered, so an empty array
                // leaves it unchanged.
                MsgListViewModel.showEmojiBtn.setValue(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int getGroupNum() {
        return groupList.size();
    }
}
