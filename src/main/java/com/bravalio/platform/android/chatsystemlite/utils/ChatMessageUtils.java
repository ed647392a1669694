/*
 * Turns host-side JSON payloads into ChatMessage objects and routes them to their ChatChannel,
 * which is looked up by channel_id through ChatChannelUtils. The pull and push handlers parse
 * msg_list arrays through parseMsgList and parseMsg, marking each entry as a post or a normal
 * message. The translation and reach handlers find an existing message by chat id and update it in
 * place. An outgoing message gets a temporary key in sendTempMessage and waits in tempMsgs until
 * sendMessage reports the result for that key; the reply is then merged into the same object. The
 * bound list views are kept in static fields and are refreshed one message at a time through
 * updateSingleMessage.
 */
package com.bravalio.platform.android.chatsystemlite.utils;

import android.text.TextUtils;

import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatAvatar;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.model.message.FightMessage;
import com.bravalio.platform.android.chatsystemlite.model.message.ImageMessage;
import com.bravalio.platform.android.chatsystemlite.model.message.RecruitInfo;
import com.bravalio.platform.android.chatsystemlite.model.message.RedPacket;
import com.bravalio.platform.android.chatsystemlite.model.message.RefMessage;
import com.bravalio.platform.android.chatsystemlite.model.message.SingleTitleBanner;
import com.bravalio.platform.android.chatsystemlite.model.message.SpecialBanner;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent.CSMessageListView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent.guildPost.GuildPostListView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageTranslateButton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageUtils {

    // region Properties
    private static CSMessageListView mListView;
    private static GuildPostListView guildPostListView;
    /**
     * Messages that were sent but not yet confirmed, keyed by the temp key from getTempKey; an
     * entry leaves only through updateTempMessage or clear.
     */
    private static HashMap<String, ChatMessage> tempMsgs = new HashMap<>();
    /**
     * Counter behind the temp keys. It is incremented before use, so the first key is tempMsg2,
     * and clear does not reset it, so keys stay distinct across clears.
     */
    private static int tempIndex = 1;
    // endregion

    public static void bindView(CSMessageListView lv) {
        mListView = lv;
    }

    public static void bindView(GuildPostListView lv) {
        guildPostListView = lv;
    }

    /**
     * Drops the unconfirmed sends and the message list view; the post list view stays bound.
     */
    public static void clear() {
        tempMsgs.clear();
        mListView = null;
    }

    public static void clearMessages(JSONObject json) {
        ChatSystemUtils.log("clearMessages " + json);
        // A missing channel_id falls back to -2 here, and the update events fire whether or not a
        // channel was found.
        int channelId = json.optInt("channel_id", -2);
        ChatChannel ch = ChatChannelUtils.getChatChannel(channelId);
        if (ch != null) {
            ch.clearMessages();
        }
        ChatChannelUtils.fireUpdateEvents();
    }

    public static CSMessageListView getListView() {
        return mListView;
    }

    private static String getTempKey() {
        tempIndex++;
        return "tempMsg" + tempIndex;
    }

    /**
     * Looks the message up by chat id in the channel's normal message list; an unknown channel or
     * id is ignored. isSame is a 1/0 flag from the host, so only 1 counts as true.
     */
    public static void getTranslation(int channelId, int chatId, String translation, int isSame, String translationSource) {
        ChatChannel ch = ChatChannelUtils.getChatChannel(channelId);
        if (ch != null) {
            int index = ch.findIndexFromId(chatId);
            if (index != -1) {
                ChatMessage msg = ch.getMsgList().get(index);
                if (msg != null) {
                    msg.onGetTranslation(translation, isSame == 1, translationSource);
                }
            }
        }
    }

    public static void getTranslation(JSONObject json) {
        if (json == null) {
            return;
        }
        int channelId = json.optInt("channel_id", -2);
        int chatId = json.optInt("chat_id", -1);
        String translation = json.optString("translation", "");
        int isSame = json.optInt("is_same", 0);
        String translationSrc = json.optString("translation_source", "");
        getTranslation(channelId, chatId, translation, isSame, translationSrc);
    }

    /**
     * Same as getTranslation, but it searches the channel's post list, so a post translation never
     * touches a normal message with the same chat id.
     */
    public static void getTranslationForPost(JSONObject json) {
        if (json == null) {
            return;
        }
        int channelId = json.optInt("channel_id", -2);
        int chatId = json.optInt("chat_id", -1);
        String translation = json.optString("translation", "");
        int isSame = json.optInt("is_same", 0);
        String translationSrc = json.optString("translation_source", "");
        ChatChannel ch = ChatChannelUtils.getChatChannel(channelId);
        if (ch != null) {
            int index = ch.findIndexByIdFromPostList(chatId);
            if (index != -1) {
                ChatMessage msg = ch.getPostList().get(index);
                if (msg != null) {
                    msg.onGetTranslation(translation, isSame == 1, translationSrc);
                }
            }
        }
    }

    /**
     * Marks each listed chat id as reached. A non-integer entry in chat_ids throws inside the loop
     * and is only logged, so the remaining ids are still processed.
     */
    public static void messageReach(JSONObject json) {
        ChatSystemUtils.log("messageReach " + json);
        if (json == null) {
            return;
        }
        int channelId = json.optInt("channel_id", -2);
        ChatChannel ch = ChatChannelUtils.getChatChannel(channelId);
        JSONArray chatIds = json.optJSONArray("chat_ids");
        if (ch == null || chatIds == null) {
            return;
        }
        for (int i = 0; i < chatIds.length(); i++) {
            try {
                int index = ch.findIndexFromId(chatIds.getInt(i));
                if (index != -1) {
                    ChatMessage msg = ch.getMsgList().get(index);
                    if (msg != null) {
                        msg.onReach();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // region Parser
    private static FightMessage parseFightMessage(JSONObject json) {
        // Both avatars must be present; if either is missing the result is null, and the caller
        // stores null as the fight message. is_win defaults to -1 when absent.
        if (json == null) {
            return null;
        }
        FightMessage fm = null;
        JSONObject attracker = json.optJSONObject("attacker");
        JSONObject defender = json.optJSONObject("defender");
        if (attracker != null && defender != null) {
            fm = new FightMessage();
            ChatAvatar attraAvatar = ChatAvatar.parseFromJSON(attracker);
            ChatAvatar defenderAvatar = ChatAvatar.parseFromJSON(defender);
            fm.setAttracker(attraAvatar);
            fm.setDefender(defenderAvatar);
            fm.setWin(json.optInt("is_win", -1));
        }
        return fm;
    }

    /**
     * Always builds a fresh ChatMessage.
     */
    private static ChatMessage parseMsg(JSONObject json) {
        return parseMsg(json, null);
    }

    /**
     * Fills msg in place when one is given, otherwise a new one; this lets updateTempMessage merge
     * a server reply into the message object already on screen. Every scalar field is overwritten,
     * with its default when the key is missing, so reparsing a reply without chat_content leaves
     * empty content.
     */
    private static ChatMessage parseMsg(JSONObject json, ChatMessage msg) {
        if (json == null) {
            return null;
        }
        if (msg == null) {
            msg = new ChatMessage();
        }

        msg.setChatType(json.optInt("chat_type", -1));
        msg.setChatId(json.optInt("chat_id", -1));
        msg.setChannelId(json.optInt("channel_id", -1));
        msg.setChatBubbleId(json.optInt("chat_bubble_id", -1));
        msg.setChatAvatar(ChatAvatar.parseFromJSON(json));
        msg.setVipLevel(json.optInt("vip_level", -1));
        msg.setCityName(json.optString("city_name", ""));
        msg.setTeamName(json.optString("team_name", ""));
        msg.setGloryIcon(json.optString("glory_icon", ""));
        msg.setCommonContent(json.optString("chat_content", ""));
        String translation = json.optString("translation", "");
        msg.setTranslation(translation);
        // An empty translation leaves the translate status as it was rather than resetting it.
        if (!TextUtils.isEmpty(translation)) {
            // a translation is already present
            msg.setTranslateStatus(CSMessageTranslateButton.SHOW);
        }
        msg.setSystemIconName(json.optString("system_icon_name", ""));
        msg.setSystemMsgBg(json.optString("system_msg_bg", ""));
        msg.setAtNameArray(json.optJSONArray("at_names"));
        msg.setHeroNames(json.optJSONArray("hero_names"));
        msg.setAtAll(json.optInt("is_at_all", 0));
        // can_report is true unless the payload sends a value other than 1; read_status likewise
        // defaults to 1.
        msg.setCanReport(json.optInt("can_report", 1) == 1);

        msg.setSendStatus(json.optInt("send_status", -1), true);
        msg.setReadStatus(json.optInt("read_status", 1));
        // optLong without a default gives 0 for a missing time_stamp.
        msg.setTimeStamp(json.optLong("time_stamp"));
        msg.setPostfixMessage(json.optString("postfix_message", ""));
        RecruitInfo recruitInfo = RecruitInfo.parseFromJSON(json.optJSONObject("recruit_info"));
        msg.setRecruitInfo(recruitInfo);
        msg.setShareBannerName(json.optString("share_banner", ""));
        msg.setShareBannerPrefix(json.optString("share_banner_prefix", ""));
        msg.setIsLike(json.optInt("is_like", 0));
        msg.setLikeNum(json.optInt("like_num", 0));
        msg.setTop(json.optInt("is_top", 0) == 1);
        msg.setMedals(json.optJSONArray("medals"));
        // Nested objects are set only when present, so a reused message keeps its earlier banner,
        // red packet, fight, image or reference data when the reply leaves them out.
        JSONObject jsSpecial = json.optJSONObject("special_banner");
        if (jsSpecial != null) {
            msg.setSpecialBanner(parseSpecialBanner(jsSpecial));
        }
        JSONObject jsRedPacket = json.optJSONObject("red_packet");
        if (jsRedPacket != null) {
            msg.setRedPacket(parseRedPacket(jsRedPacket));
        }
        JSONObject jsFight = json.optJSONObject("fight_message");
        if (jsFight != null) {
            msg.setFightMessage(parseFightMessage(jsFight));
        }
        JSONObject jsSingleTitle = json.optJSONObject("single_title_banner");
        if (jsSingleTitle != null) {
            msg.setSingleTitleBanner(SingleTitleBanner.parseFromJSON(jsSingleTitle));
        }

        JSONObject jsImage = json.optJSONObject("image_message");
        if (jsImage != null) {
            msg.setImageMessage(ImageMessage.parseFromJson(jsImage));
        }

        JSONObject jsRefMessage = json.optJSONObject("ref_message");
        if (jsRefMessage != null) {
            msg.setRefMessage(RefMessage.parseFromJSON(jsRefMessage));
        }

        return msg;
    }

    /**
     * Returns null for a null array or when any exception occurs while parsing. Otherwise it
     * returns a list that skips entries which are not JSON objects, since parseMsg returns null
     * for them, and each kept message gets the isPost flag.
     */
    private static ArrayList<ChatMessage> parseMsgList(JSONArray arr, boolean isPost) {
        if (arr == null) {
            return null;
        }
        ArrayList<ChatMessage> msgs = new ArrayList<>();
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsMsg = arr.optJSONObject(i);
                ChatMessage msg = parseMsg(jsMsg);
                if (msg != null) {
                    msg.setPost(isPost);
                    msgs.add(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return msgs;
    }

    private static RedPacket parseRedPacket(JSONObject json) {
        if (json == null) {
            return null;
        }
        // These three strings use optString without a default, so a missing key becomes an empty
        // string; is_clicked falls back to -1.
        String content = json.optString("red_packet_content");
        String openIcon = json.optString("open_icon");
        String unopenIcon = json.optString("unopen_icon");
        int isClicked = json.optInt("is_clicked", -1);
        return new RedPacket(content, openIcon, unopenIcon, isClicked);
    }

    private static SpecialBanner parseSpecialBanner(JSONObject json) {
        if (json == null) {
            return null;
        }
        String bannerIcon = json.optString("banner_icon", "");
        String bannerTitle = json.optString("banner_title", "");
        String bannerContent = json.optString("banner_content", "");
        return new SpecialBanner(bannerIcon, bannerTitle, bannerContent);
    }
    // endregion

    // region Actions
    public static void pullMessages(JSONObject json) {
        if (json == null) {
            return;
        }
        // A missing msg_list is replaced by an empty array, so the channel receives an empty list
        // rather than null unless parsing throws.
        int channelId = json.optInt("channel_id", -1);
        ChatChannel ch = ChatChannelUtils.getChatChannel(channelId);
        if (ch != null) {
            JSONArray msgs = json.optJSONArray("msg_list");
            if (msgs == null) {
                msgs = new JSONArray();
            }
            ch.pullMessages(parseMsgList(msgs, false));
        }
    }

    /**
     * Same flow as pullMessages, but the parsed entries are marked as posts and go to the
     * channel's post list.
     */
    public static void pullPosts(JSONObject json) {
        if (json == null) {
            return;
        }
        int channelId = json.optInt("channel_id", -1);
        ChatChannel ch = ChatChannelUtils.getChatChannel(channelId);
        if (ch != null) {
            JSONArray msgs = json.optJSONArray("msg_list");
            if (msgs == null) {
                msgs = new JSONArray();
            }
            ch.pullPosts(parseMsgList(msgs, true));
        }
    }

    public static void pushMessages(JSONObject json) {
        if (json == null) {
            return;
        }
        int channelId = json.optInt("channel_id", -1);
        ChatChannel ch = ChatChannelUtils.getChatChannel(channelId);
        if (ch != null) {
            // When the receiving channel's getIsTop value is 1, currentTopChannelId is reset to
            // -1.
            if (ch.getIsTop() == 1) {
                ChatChannelUtils.currentTopChannelId = -1;
            }
            // Unlike pullMessages, a missing msg_list passes null to addMessages.
            ch.addMessages(parseMsgList(json.optJSONArray("msg_list"), false));
        }

        // The channel list is re-sorted even when no channel matched channel_id.
        ChatChannelUtils.sortList();
    }

    public static void pushPosts(JSONObject json) {
        if (json == null) {
            return;
        }
        int channelId = json.optInt("channel_id", -1);
        ChatChannel ch = ChatChannelUtils.getChatChannel(channelId);
        if (ch != null) {
            ch.addPosts(parseMsgList(json.optJSONArray("msg_list"), true));
        }
        // The post view is told to refresh only when the posts belong to the channel currently
        // open; the raw payload travels with the event.
        if (ch != null && ch.getChannelId() == ChatChannelUtils.getCurChannel().getChannelId()) {
            EventBus.getDefault().postMessage(EventCode.UPDATE_POST_VIEW, json);
        }
    }

    /**
     * Resending reuses the key assigned by sendTempMessage; a message that never went through it
     * has no key and is only logged.
     */
    public static void resendMessage(ChatMessage msg) {
        if (msg == null) {
            return;
        }
        String key = msg.getKey();
        if (key == null) {
            ChatSystemUtils.log("Resend Error: key is null " + msg.getChannelId() + " " + msg.getCommonContent());
            return;
        }
        ChatSystem.resendMessageCallUnity(msg.getChannelId(), key, msg.getCommonContent());
    }

    /**
     * Host callback for a finished send: key names the temp message, and msg, when present, holds
     * the server's version of it.
     */
    public static void sendMessage(JSONObject json) {
        if (json == null) {
            return;
        }
        String key = json.optString("key");
        JSONObject msg = json.optJSONObject("msg");
        updateTempMessage(key, msg);
    }

    public static void sendTempMessage(ChatMessage msg) {
        if (msg == null) {
            return;
        }
        // The message is stored under its key before the send call, so a reply carrying that key
        // can find it in tempMsgs.
        String tempKey = getTempKey();
        msg.setKey(tempKey);
        msg.startSend();
        tempMsgs.put(tempKey, msg);
        // chat type 8 is sent as an image
        if (msg.getChatType() == ChatMessage.IMAGE) {
            ChatSystem.sendImageCallUnity(msg);
        } else {
            ChatSystem.sendMessageCallUnity(msg, tempKey);
        }
    }
    // endregion

    // region Util
    private static void addMessageToList(ChatMessage nowMsg, ArrayList<ChatMessage> list) {
        // Scans from the newest end and inserts right after the last message whose timestamp is
        // not later than nowMsg, so messages with equal timestamps keep arrival order. For
        // timestamps 10, 20, 30 and a new 20, the scan stops at index 1 and inserts at index 2.
        if (list != null) {
            if (list.size() == 0) {
                list.add(nowMsg);
                return;
            } else {
                for (int i = list.size() - 1; i >= 0; i--) {
                    ChatMessage normallist = list.get(i);
                    long listTime = normallist.getTimeStamp();
                    long msgTime = nowMsg.getTimeStamp();
                    if (msgTime >= listTime) {
                        list.add(i + 1, nowMsg);
                        break;
                    }
                }
            }
        } else {
            addMessageToList(nowMsg, new ArrayList<ChatMessage>());
        }
    }

    /**
     * Both ids must be positive, so a message parsed without chat_id or channel_id carries -1 and
     * fails.
     */
    public static boolean testValidMessage(ChatMessage msg) {
        if (msg == null) {
            return false;
        }
        return msg.getChatId() > 0 && msg.getChannelId() > 0;
    }

    /**
     * Routes the refresh by isPost to the matching bound view; if that view is not bound, nothing
     * happens.
     */
    public static void updateSingleMessage(ChatMessage msg) {
        if (msg.isPost()) {
            if (guildPostListView != null) {
                guildPostListView.updateSingleMessage(msg);
            }
        } else {
            if (mListView != null) {
                mListView.updateSingleMessage(msg);
            }
        }
    }

    private static void updateTempMessage(String key, JSONObject json) {
        // An unknown or already confirmed key is ignored.
        ChatMessage msg = tempMsgs.get(key);
        if (msg == null) {
            return;
        }
        // Without a msg payload the stored message is still marked as sent, but it is not updated
        // from the server.
        if (json != null) {
            msg = parseMsg(json, msg);
        }
        msg.onSendSuccess();
        // The key is removed only after success is reported, so a second reply for the same key is
        // ignored.
        tempMsgs.remove(key);

    }
    // endregion

}
