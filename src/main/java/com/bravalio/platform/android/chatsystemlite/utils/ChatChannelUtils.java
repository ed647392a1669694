/*
 * Keeps the chat's channels in a static id-to-channel map plus an ordered id list, and fills both
 * from Unity's JSON. The list is re-sorted with one comparator. Views learn of changes through
 * EventBus codes, except in updateChannelView and setShowTopId, which call the list view
 * registered with setListView directly. All state is static and shared by every caller. The map
 * and the list hold the same ids: setChannels adds to both together, removeChannel drops from
 * both, and clear empties both.
 */
package com.bravalio.platform.android.chatsystemlite.utils;

import com.bravalio.platform.android.chatsystemlite.ChatSystemStatus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatAvatar;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.model.channel.ChatRoom;
import com.bravalio.platform.android.chatsystemlite.widget.channelView.CSChannelListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The channels Unity has set, by id, and their order in the channel list. The list view keeps a
 * reference to channelList, so the list is sorted in place.
 */
public class ChatChannelUtils {

    /**
     * The channel pinned last stays first until a message arrives in a pinned channel.
     */
    public static int currentTopChannelId = -1;

    /**
     * Every id in channelList must have an entry here, because the comparator looks both ids up
     * without a null check.
     */
    private static HashMap<Integer, ChatChannel> channels = new HashMap<>();
    private static ArrayList<Integer> channelList = new ArrayList<>();
    /**
     * Null until setListView is called; the methods that use it do nothing while it is null.
     */
    private static CSChannelListView listView;

    /**
     * Pinned channels first (the last pinned one at the very top), then by latest message time,
     * newest first.
     */
    private static Comparator<Integer> channelComparator = new Comparator<Integer>() {
        @Override
        public int compare(Integer a, Integer b) {
            // A listed id missing from the map would make the next line throw a
            // NullPointerException.
            ChatChannel chA = channels.get(a);
            ChatChannel chB = channels.get(b);
            if (chA.getIsTop() != chB.getIsTop()) {
                // Pinned first: with a pinned (1) and b not (0), 0 - 1 = -1, so a sorts before b.
                return chB.getIsTop() - chA.getIsTop();
            }
            // currentTopChannelId outranks only other pinned channels; an unpinned channel with
            // that id gets no special place.
            if (chA.getIsTop() == 1 && (a == currentTopChannelId || b == currentTopChannelId)) {
                return a == currentTopChannelId ? -1 : 1;
            }
            // Newest first: with a at time 200 and b at 100, Long.compare(100, 200) is -1, so a
            // comes first.
            return Long.compare(chB.getTime(), chA.getTime());
        }
    };

    /**
     * Also resets the pin. The registered list view is kept and still holds this same, now empty,
     * list.
     */
    public static void clear() {
        channels.clear();
        channelList.clear();
        currentTopChannelId = -1;
    }

    /**
     * Posts the refresh of the message list, the channel list and both unread displays.
     */
    public static void fireUpdateEvents() {
        EventBus.getDefault().postMessage(EventCode.UPDATE_MESSAGE_LIST, null);
        EventBus.getDefault().postMessage(EventCode.UPDATE_CHANNEL_LIST, null);
        EventBus.getDefault().postMessage(EventCode.UPDATE_TAB_UNREAD, null);
        EventBus.getDefault().postMessage(EventCode.UPDATE_CURRENT_UNREAD, null);
    }

    /**
     * Returns the live list, not a copy, so callers see every later sort and removal.
     */
    public static ArrayList<Integer> getChannelList() {
        return channelList;
    }

    /**
     * -255 is the private channel of the changeable tab (see ChatSystemStatus.setDefaultChannel).
     */
    public static ChatChannel getChatChannel(int id) {
        if (id == ChatSystemStatus.DEFAULT_PRIVATE_ID) {
            return ChatSystemStatus.getDefaultChannel();
        }
        return channels.get(id);
    }

    public static ChatChannel getCurChannel() {
        // Null when the current id is neither -255 nor a known channel.
        return getChatChannel(ChatSystemStatus.getCurChannelId());
    }

    public static void removeChannel(int id) {
        // Only a known id changes anything or posts events. Integer.valueOf makes remove drop the
        // element equal to id, not the element at index id.
        if (channels.remove(id) != null) {
            channelList.remove(Integer.valueOf(id));
            EventBus.getDefault().postMessage(EventCode.UPDATE_CHANNEL_LIST, null);
            EventBus.getDefault().postMessage(EventCode.UPDATE_TAB_UNREAD, null);
        }
    }

    /**
     * Adds new channels and updates known ones in place, so their messages stay. A channel row:
     * channel_id, channel_type (1 public, 2 and 4 private, 3 chat room), channel_name,
     * channel_short_name, channel_tip, team_name, fixed, is_top, channel_img, the avatar fields of
     * a private channel, channel_name_icon, no_disturb, post_no_disturb, removable, need_pay,
     * msg_cd (ms), enable_tool, can_send_recruit, secondary_menu, chat_room {creator, members},
     * unread_total and unread_id.
     */
    public static void setChannels(JSONObject json) {
        JSONArray arr = json.optJSONArray("channels");
        // A missing or non-array "channels" leaves all state unchanged and posts no events.
        if (arr == null) {
            return;
        }
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            // Without this check, optInt would read a missing channel_id as 0 and fold the row
            // into channel 0.
            if (obj == null || !obj.has("channel_id")) {
                continue;
            }
            int id = obj.optInt("channel_id");
            ChatChannel ch = channels.get(id);
            if (ch == null) {
                // channel_type is read only when the channel is created, defaulting to 1; later
                // rows cannot change the type of a known channel.
                ch = new ChatChannel(id, obj.optInt("channel_type", 1));
                channels.put(id, ch);
                channelList.add(id);
            }
            // Every field from here on is overwritten on each call, so a row that omits a key
            // resets it to its default. For example, a row without is_top unpins the channel.
            ch.setChannelName(obj.optString("channel_name", ""));
            ch.setChannelShortName(obj.optString("channel_short_name", ""));
            ch.setChannelTip(obj.optString("channel_tip", ""));
            ch.setTeamName(obj.optString("team_name", ""));
            ch.setFixed(obj.optInt("fixed", 0));
            ch.setTop(obj.optInt("is_top", 0));
            ch.setChannelImg(obj.optString("channel_img", ""));
            ch.setChatAvatar(ChatAvatar.parseFromJSON(obj));
            ch.setChannelNameIcon(obj.optString("channel_name_icon", ""));
            ch.setNoDisturb(obj.optInt("no_disturb", 0) == 1);
            ch.setPostNoDisturb(obj.optInt("post_no_disturb", 0) == 1);
            // removable defaults to true, unlike the other flags.
            ch.setRemovable(obj.optInt("removable", 1) == 1);
            ch.setNeedPay(obj.optInt("need_pay", 0) == 1);
            ch.setMsgCd(obj.optInt("msg_cd", 0));
            ch.setEnableTool(obj.optInt("enable_tool", 0) == 1);
            ch.setCanSendRecruit(obj.optInt("can_send_recruit", 0) == 1);
            ch.setSecondaryMenu(obj.optInt("secondary_menu", 0) == 1);
            // A row without chat_room keeps the channel's previous ChatRoom rather than clearing
            // it.
            JSONObject room = obj.optJSONObject("chat_room");
            if (room != null) {
                ChatRoom chatRoom = new ChatRoom(ChatAvatar.parseFromJSON(room.optJSONObject("creator")));
                ArrayList<ChatAvatar> members = new ArrayList<>();
                JSONArray jsMembers = room.optJSONArray("members");
                // A missing members array gives an empty list, and entries for which parseFromJSON
                // returns null are dropped.
                for (int m = 0; jsMembers != null && m < jsMembers.length(); m++) {
                    ChatAvatar member = ChatAvatar.parseFromJSON(jsMembers.optJSONObject(m));
                    if (member != null) {
                        members.add(member);
                    }
                }
                chatRoom.setMembers(members);
                ch.setChatRoom(chatRoom);
            }
            ch.setUnreadTotal(obj.optInt("unread_total", 0));
            ch.setUnreadId(obj.optInt("unread_id", -1));
        }
        // Sorted once after all rows. sortList posts UPDATE_CHANNEL_LIST first, then ADD_CHANNELS
        // and UPDATE_TAB_UNREAD follow.
        sortList();
        EventBus.getDefault().postMessage(EventCode.ADD_CHANNELS, null);
        EventBus.getDefault().postMessage(EventCode.UPDATE_TAB_UNREAD, null);
    }

    public static void setListView(CSChannelListView lv) {
        listView = lv;
    }

    public static void setShowTopId(int channelId, boolean anim) {
        if (listView != null) {
            listView.setShowTopId(channelId, anim);
        }
    }

    /**
     * Sorting in place keeps the view's reference valid. Collections.sort is stable, so channels
     * the comparator ties keep their earlier relative order.
     */
    public static void sortList() {
        Collections.sort(channelList, channelComparator);
        EventBus.getDefault().postMessage(EventCode.UPDATE_CHANNEL_LIST, null);
    }

    /**
     * Only reorders the list and does not set is_top. The id given here goes above other pinned
     * channels even when their messages are newer.
     */
    public static void topChannel(int id) {
        currentTopChannelId = id;
        sortList();
    }

    public static void updateChannelView(ChatChannel channel) {
        if (listView != null && channel != null) {
            // indexOf gives -1 for a channel not in channelList, and that -1 is passed to the view
            // as it is.
            listView.updateView(channelList.indexOf(channel.getChannelId()), channel);
        }
    }

    // region Unity updates
    public static void deletePost(JSONObject json) {
        // Only relays the JSON to listeners; no channel state changes here.
        EventBus.getDefault().postMessage(EventCode.DELETE_POST_MESSAGE, json);
    }

    public static void updateChannelDisturb(JSONObject json) {
        // A missing channel_id is read as -1; when no channel is found, the call ends without
        // posting events.
        ChatChannel ch = getChatChannel(json.optInt("channel_id", -1));
        if (ch == null) {
            return;
        }
        // The has() guards keep any flag the update doesn't mention: {no_disturb:1} leaves
        // post_no_disturb unchanged.
        if (json.has("no_disturb")) {
            ch.setNoDisturb(json.optInt("no_disturb", 0) == 1);
        }
        if (json.has("post_no_disturb")) {
            ch.setPostNoDisturb(json.optInt("post_no_disturb", 0) == 1);
        }
        updateChannelView(ch);
        EventBus.getDefault().postMessage(EventCode.UPDATE_CHANNEL_NO_DISTURB, null);
        EventBus.getDefault().postMessage(EventCode.UPDATE_TAB_UNREAD, null);
    }

    /**
     * Likes belong to posts, so the post list is searched before the message list.
     */
    public static void updateMsgLikeNum(JSONObject json) {
        ChatChannel ch = getChatChannel(json.optInt("channel_id", -1));
        if (ch == null) {
            return;
        }
        int chatId = json.optInt("chat_id", -1);
        ChatMessage msg = ch.getChatMessageByIdFromPostList(chatId);
        if (msg == null) {
            msg = ch.getChatMessageFromId(chatId);
        }
        if (msg != null) {
            // A missing like_num or is_like keeps the message's current value, because that value
            // is the optInt fallback.
            msg.setLikeNum(json.optInt("like_num", msg.getLikeNum()));
            msg.setIsLike(json.optInt("is_like", msg.getIsLike()));
            ChatMessageUtils.updateSingleMessage(msg);
        }
    }

    public static void updatePostUnreadInfo(JSONObject json) {
        ChatChannel ch = getChatChannel(json.optInt("channel_id", -1));
        if (ch == null) {
            return;
        }
        // Unlike the disturb update, a missing post_unread_total resets the count to 0. The JSON
        // itself is posted so that listeners can read it.
        ch.setPostUnreadTotal(json.optInt("post_unread_total", 0));
        EventBus.getDefault().postMessage(EventCode.UDPATE_POST_UNREAD_TOTAL, json);
    }

    public static void updateUnreadInfo(JSONObject json) {
        ChatChannel ch = getChatChannel(json.optInt("channel_id", -1));
        if (ch != null) {
            // Defaults are unread_total 0, unread_id and at_id -1, and show_channel_at 0. This
            // method posts no event itself.
            ch.updateUnreadInfo(json.optInt("unread_total", 0), json.optInt("unread_id", -1),
                    json.optInt("at_id", -1), json.optInt("show_channel_at", 0));
        }
    }
    // endregion
}
