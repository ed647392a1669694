/*
 * Holds the chat UI's state in static fields and changes it for the rest of the chat code. That
 * state is the current channel, whether the channel list is open, which bottom panel is open, the
 * channel being typed in, pending @-mentions, the private default channel, keyboard height, the
 * translation toggle and a pending watch share. Mutators first update fields, then post EventBus
 * events and call ChatViewManager, ChatInputManager and ChatSystem so views and the engine follow.
 * clear() puts most fields back to their start values.
 */
package com.bravalio.platform.android.chatsystemlite;

import android.text.TextUtils;

import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.model.ChatTab;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.utils.KeyboardUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal mutable chat UI state.
 */
public class ChatSystemStatus {
    /**
     * Id of the private channel built by setDefaultChannel.
     */
    public static final int DEFAULT_PRIVATE_ID = -255;
    public static int refChatId = -1;
    public static final int NONE = 0;
    public static final int PANEL_EMOJI = 1;
    public static final int PANEL_TOOL = 2;

    /**
     * Starts at 1, and clear() returns it to 1.
     */
    private static int curChannelId = 1;
    /**
     * 0 means the channel list view is shown and 1 means it is hidden, as isChannelView reads it.
     */
    private static int curView = 1;
    /**
     * Holds one of NONE, PANEL_EMOJI or PANEL_TOOL, and ChatViewManager.showPanel reads it to pick
     * the panel height.
     */
    private static int curPanel = NONE;
    /**
     * -1 means no channel; setTypingChannelId only stores ids that ChatChannelUtils can resolve.
     */
    private static int typingChannelId = -1;
    /**
     * Ids tagged in the current draft, kept in insertion order; getAtNames returns this same list,
     * not a copy.
     */
    private static ArrayList<String> atNames = new ArrayList<String>();
    private static ChatChannel privateChannel = null;
    private static int keyboardHeight = 0;
    private static boolean showTranslation = true;
    /**
     * -1 means no share is pending; a share only acts when this equals the current channel id and
     * that id is positive.
     */
    private static int watchShareSendId = -1;
    private static String watchShareSendText = null;

    /**
     * Null or empty ids and ids already in the list are ignored, so each id appears at most once.
     */
    public static void atPlayer(String id) {
        if (!TextUtils.isEmpty(id)) {
            if (!atNames.contains(id))
                atNames.add(id);
        }
    }

    public static void changeCurChannel(int id) {
        ChatViewManager.hideInput();
        // Posted before the channel lookup, so an unknown id still shows or hides the channel view
        // before the method returns; curView itself is not changed here.
        EventBus.getDefault().postMessage(id == DEFAULT_PRIVATE_ID ? EventCode.SHOW_CHANNEL_VIEW : EventCode.HIDE_CHANNEL_VIEW, null);
        ChatChannel channel = ChatChannelUtils.getChatChannel(id);
        if (channel == null) return;

        // Draft state is only dropped on a real switch, so picking the same channel again keeps
        // mentions, the chosen image and the quoted message.
        if (curChannelId != id) {
            atNames.clear();
            ChatImageHelper.clearImage();
            ChatInputManager.setRefChatMessage(null);
        }

        // The old id is kept so both the new and the previous channel views are redrawn below.
        int lastId = curChannelId;
        curChannelId = id;
        JSONObject jsonObject = new JSONObject();
        // Any exception here is ignored and the event is still posted.
        try {
            jsonObject.put("channel_id", id);
        } catch (Exception e) {

        }
        ChatChannelUtils.updateChannelView(ChatChannelUtils.getChatChannel(curChannelId));
        ChatChannelUtils.updateChannelView(ChatChannelUtils.getChatChannel(lastId));
        EventBus.getDefault().postMessage(EventCode.CHANGE_CURRENT_CHANNEL, jsonObject);
        EventBus.getDefault().postMessage(EventCode.UPDATE_MESSAGE_LIST, null);
        EventBus.getDefault().postMessage(EventCode.UPDATE_CURRENT_UNREAD, null);
        EventBus.getDefault().postMessage(EventCode.UPDATE_TAB_UNREAD, null);
        EventBus.getDefault().postMessage(EventCode.UPDATE_RESPONSE_TIP, null);
        ChatInputManager.updateView();
        checkIsTyping();

        ChatSystem.changeChannelCallUnity(id);

        // Scrolls to the new channel's message count, which is 0 for an empty channel.
        scrollListViewToPosition(channel.getMsgList().size());

        // If a share waits for the channel just opened, it is announced again.
        if(needWatchShare()){
            EventBus.getDefault().postMessage(EventCode.WATCH_SHARE_SEND, null);
        }
    }

    public static void changeEmojiViewStatus(boolean isShow){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ifShow", isShow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().postMessage(EventCode.CHANGE_EMOJI_VIEW, jsonObject);
    }

    /**
     * Points the changeable tab at the private channel id; the current channel stays. Event 12
     * redraws the tabs.
     */
    public static void changePrivateChannel(int id) {
        ChatTabManager.setChangeableChannel(id);
        EventBus.getDefault().postMessage(EventCode.UPDATE_TAB_UNREAD, null);
    }

    /**
     * The tabs show "typing" for typingChannelId; event 12 redraws them.
     */
    private static void checkIsTyping() {
        EventBus.getDefault().postMessage(EventCode.UPDATE_TAB_UNREAD, null);
    }

    /**
     * keyboardHeight and refChatId are not reset, and getDefaultChannel returns null until
     * setDefaultChannel runs again.
     */
    public static void clear() {
        curChannelId = 1;
        curView = 1;
        curPanel = NONE;
        typingChannelId = -1;
        atNames.clear();
        privateChannel = null;
        showTranslation = true;
        watchShareSendId = -1;
        watchShareSendText = null;
    }

    public static void clearWatchShare(){
        watchShareSendId = -1;
        watchShareSendText = null;
    }

    public static ArrayList<String> getAtNames() {
        return atNames;
    }

    public static int getCurChannelId() {
        return curChannelId;
    }

    public static int getCurPanel() {
        return curPanel;
    }

    public static ChatChannel getDefaultChannel() {
        return privateChannel;
    }

    public static boolean getShowTranslation() {
        return showTranslation;
    }

    public static int getTypingChannelId() {
        return typingChannelId;
    }

    public static String getWatchSendText(){
        return watchShareSendText;
    }

    public static int getWatchShareSendId(){
        return watchShareSendId;
    }

    public static int getkeyboardHeight() {
        return keyboardHeight;
    }

    public static void hideChannelView() {
        // Returns early when already hidden, so the events and the engine callback fire only on a
        // real change.
        if (curView == 1)
            return;
        curView = 1;
        EventBus.getDefault().postMessage(EventCode.HIDE_CHANNEL_VIEW, null);
        ChatSystem.onChannelViewChangeCallUnity(curView == 0);
        ChatChannelUtils.setShowTopId(-1, true);
    }

    public static void hideEmojiView() {
        curPanel = NONE;
        changeEmojiViewStatus(false);
        ChatViewManager.showPanel();
    }

    /**
     * Only resets the state: it posts no event and does not resize the view.
     */
    public static void hideToolView() {
        curPanel = NONE;
    }

    public static boolean isChannelView() {
        return curView == 0;
    }

    public static boolean isEmojiView() {
        return curPanel == PANEL_EMOJI;
    }

    public static boolean isPanelView() {
        return curPanel != NONE;
    }

    public static boolean isToolView() {
        return curPanel == PANEL_TOOL;
    }

    /**
     * The positive-id check keeps the -1 sentinel and DEFAULT_PRIVATE_ID (-255) from ever
     * matching, e.g. pending 3 with current 3 gives true and pending -1 with current -1 gives
     * false.
     */
    public static boolean needWatchShare(){
        return  (watchShareSendId == curChannelId && curChannelId > 0);
    }

    /**
     * -1 posts a null payload; any other value sends {"position": n}.
     */
    public static void scrollListViewToPosition(int position){
        JSONObject json = null;
        if(position != -1){
            try {
                json = new JSONObject();
                json.put("position",position);
            }catch (JSONException e){
                e.printStackTrace();
            }

        }
        EventBus.getDefault().postMessage(EventCode.SCROLL_TO_BOTTOM,json);
    }

    public static void sendShare(){
        // Clears the pending share after sending, so one setWatchShareSend leads to at most one
        // send.
        if(watchShareSendId == curChannelId && curChannelId > 0){
            ChatSystem.sendShareCallUnity(curChannelId);
            clearWatchShare();
        }
    }

    /**
     * Replaces any earlier private channel with a fresh one named after the tab, using
     * DEFAULT_PRIVATE_ID.
     */
    public static void setDefaultChannel(ChatTab tab) {
        privateChannel = new ChatChannel(DEFAULT_PRIVATE_ID, 2);
        privateChannel.setChannelName(tab.getTabName());
    }

    public static void setKeyboardHeight(int height) {
        keyboardHeight = height;
    }

    public static void setTypingChannelId(int id) {
        if (ChatChannelUtils.getChatChannel(id) == null)
            typingChannelId = -1;
        else
            typingChannelId = id;
        checkIsTyping();
    }

    /**
     * The event is posted whatever the current channel is; changeCurChannel posts it again when
     * the share's channel is opened.
     */
    public static void setWatchShareSend(int channelId,String shareText){
        watchShareSendId = channelId;
        watchShareSendText = shareText;
        EventBus.getDefault().postMessage(EventCode.WATCH_SHARE_SEND, null);
    }

    public static void showChannelView() {
        // Returns early when already shown, so repeated calls post nothing.
        if (curView == 0)
            return;
        curView = 0;
        EventBus.getDefault().postMessage(EventCode.SHOW_CHANNEL_VIEW, null);
        ChatViewManager.hideInput();

        ChatSystem.onChannelViewChangeCallUnity(curView == 0);
    }

    public static void showEmojiView() {
        // curPanel is set first because showPanel reads isEmojiView to choose the emoji panel
        // height.
        curPanel = PANEL_EMOJI;
        changeEmojiViewStatus(true);
        KeyboardUtils.hideKeyboard();
        ChatViewManager.showPanel();
    }

    public static void showOrHideTranslation(boolean isShow) {
        // The message list is only redrawn when the value really changes.
        if (showTranslation != isShow) {
            showTranslation = isShow;
            EventBus.getDefault().postMessage(EventCode.UPDATE_MESSAGE_LIST, null);
        }
    }

    public static void showToolView() {
        curPanel = PANEL_TOOL;
        KeyboardUtils.hideKeyboard();
        ChatViewManager.showPanel();
    }

    public static void triggerChannelView() {
        if(curView == 0){
            hideChannelView();
        }else{
            showChannelView();
        }
    }

    public static void triggerEmojiView() {
        if(isEmojiView()){
            hideEmojiView();
        }else{
            showEmojiView();
        }
    }

    public static void triggerToolView() {
        if(isToolView()){
            hideToolView();
        }else{
            showToolView();
        }
    }
}
