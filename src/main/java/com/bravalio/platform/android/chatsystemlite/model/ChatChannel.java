/*
 * Keeps one chat channel's client-side state: display metadata, a message list kept oldest first
 * by appending newer batches and prepending older ones, a separate post list, and unread and
 * mention markers. Changes that affect the screen notify the UI by posting EventBus codes, mostly
 * only when this channel's id equals ChatSystemStatus.getCurChannelId(). Sending builds a
 * ChatMessage with setMessageUserInfo, appends it locally in sendTempMessage and hands it to
 * ChatMessageUtils. The paid path stores the text, calls ChatSystem.checkIfSendCallUnity and
 * depends on a later sendWaitPayMessage call to actually send it.
 */
package com.bravalio.platform.android.chatsystemlite.model;

import android.text.TextUtils;

import com.bravalio.platform.android.chatsystemlite.ChatInputManager;
import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.ChatSystemStatus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.channel.ChatRoom;
import com.bravalio.platform.android.chatsystemlite.model.message.ImageMessage;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatMessageUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class ChatChannel {
    private int channelId;
    private String channelName;
    private String channelShortName;
    private String channelTip;
    private String teamName;
    private int channelType;
    private int fixed = 0;  // 是否固定显示 0：可隐藏 1：固定显示
    private int isTop = 0;
    private String channelImg;
    private ChatAvatar chatAvatar;
    private String channelNameIcon;
    private boolean noDisturb = false;
    private boolean removable = true;
    private boolean needPay = false;
    private String waitPayMsg;
    private String responseIcon;
    private String responseTip;
    private ChatRoom chatRoom;
    /**
     * Cooldown in milliseconds, which isMsgCd compares against the time since lastSendTime; 0 or
     * less disables it.
     */
    private int msgCd = 0;
    private boolean postNoDisturb = false;
    private boolean enableTool = false;
    private boolean canSendRecruit = false;
    /**
     * Wall-clock milliseconds of the last setMessageUserInfo call, 0 until the first one.
     */
    private long lastSendTime;

    private ArrayList<ChatMessage> msgList = new ArrayList<>();
    private ArrayList<ChatMessage> postList = new ArrayList<>();
    private int postUnreadTotal = 0;
    private static Comparator<ChatMessage> timeComparator = new MsgComparator();
    private static Comparator<ChatMessage> timeComparatorASC = new MsgComparatorASC();

    // 当前频道未读消息总数
    private int unreadTotal = 0;
    /**
     * unreadId and atId use -1 to mean no marker; hasAt tests atId against that value.
     */
    private int unreadId = -1;
    private int atId = -1;
    private int showChannelAt = 0;

    private boolean secondaryMenu = false;
    private boolean inChatView = true;

    public ChatChannel(int id, int type) {
        channelId = id;
        channelType = type;
    }

    public void setInChatView(boolean inChatView) {
        this.inChatView = inChatView;
    }

    public boolean isInChatView() {
        return this.inChatView;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelShortName() {
        return channelShortName;
    }

    public String getChannelTip() {
        return channelTip;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setFixed(int isFixed) {
        fixed = isFixed;
    }

    public int getFixed() {
        return fixed;
    }

    public String getChannelImg() {
        return channelImg;
    }

    /**
     * Absolute http or https URLs pass through unchanged; any other value is treated as a name
     * under the avatar resource base URL.
     */
    public String getChannelImgUrl() {
        if(channelImg.matches("^https?://(.*)")){
            return channelImg;
        }
        return ChatResources.getAvatarResURL() + channelImg;
    }

    public ArrayList<ChatMessage> getMsgList() {
        return msgList;
    }

    public void setNoDisturb(boolean isNoDisturb) {
        this.noDisturb = isNoDisturb;
    }

    public boolean isNoDisturb() {
        return noDisturb;
    }

    /**
     * The positive check stops an unset recruit id of 0 from matching a channel whose id is 0.
     */
    public boolean isRecruit() {
        return (ChatConst.getRecruitChannelId() > 0 && ChatConst.getRecruitChannelId() == this.channelId);
    }

    public boolean isAlliance() {
        return (this.channelId == ChatConst.getAllianceChannelId());
    }

    public boolean isChatRoom() {
        return (this.channelType == 3);
    }

    public boolean isRemovable() {
        return this.removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public boolean isEnableTool() {
        return enableTool;
    }

    public void setEnableTool(boolean enableTool) {
        this.enableTool = enableTool;
    }

    public boolean isCanSendRecruit() {
        return this.canSendRecruit;
    }

    public void setCanSendRecruit(boolean canSendRecruit) {
        this.canSendRecruit = canSendRecruit;
    }

    public boolean isSecondaryMenu() {
        return secondaryMenu;
    }

    public void setSecondaryMenu(boolean set) {
        this.secondaryMenu = set;
    }

    /**
     * Unlike setTop, this also reorders the shared channel list: 1 pins this channel through
     * ChatChannelUtils.topChannel, and any other value resorts the list.
     */
    public void setIsTop(int isTop) {
        this.isTop = isTop;
        if (isTop == 1) {
            ChatChannelUtils.topChannel(this.channelId);
        } else {
            // 从置顶返回未置顶时重新按时间排序
            ChatChannelUtils.sortList();
        }
    }

    public int getIsTop() {
        return isTop;
    }

    public void setTop(int isTop) {
        this.isTop = isTop;
    }

    public void setChannelNameIcon(String channelNameIcon) {
        this.channelNameIcon = channelNameIcon;
    }

    public String getChannelNameIcon() {
        return channelNameIcon;
    }

    public ChatAvatar getChatAvatar() {
        return chatAvatar;
    }

    public void setChatAvatar(ChatAvatar chatAvatar) {
        this.chatAvatar = chatAvatar;
    }

    public void setChatRoom(ChatRoom room){
        this.chatRoom = room;
    }

    public ChatRoom getChatRoom(){
        return this.chatRoom;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public int getUnreadTotal() {
        return unreadTotal;
    }

    /**
     * Counts the run of unread messages (read status 0) at the newest end and stops at the first
     * read one. Statuses [1, 0, 1, 0, 0] give 2, and an empty list gives 0.
     */
    public int getUnreadNew() {
        int unreadNew = 0;

        for (int i = msgList.size() - 1; i >= 0; i--) {
            if (msgList.get(i).getReadStatus() == 0) {
                unreadNew++;
            } else {
                return unreadNew;
            }
        }

        return unreadNew;
    }

    public int getUnreadId() {
        return unreadId;
    }

    public int getAtId(){
        return atId;
    }

    public boolean hasAt(){
        return atId != -1;
    }

    public int getShowChannelAt(){
        return showChannelAt;
    }

    public void setPostUnreadTotal(int total) {
        postUnreadTotal = total;
    }

    public int getPostUnreadTotal(){
        return postUnreadTotal;
    }

    public ArrayList<ChatMessage> getPostList() {
        return postList;
    }

    // 消息排序比較
    private static class MsgComparator implements Comparator<ChatMessage> {
        /**
         * Orders oldest first and breaks timestamp ties by ascending chat id, so timestamps 100
         * and 200 put the 100 message first.
         */
        @Override
        public int compare(ChatMessage a, ChatMessage b) {
            if (a.getTimeStamp() == b.getTimeStamp()) {
                return a.getChatId() - b.getChatId();
            }
            return (int) (a.getTimeStamp() - b.getTimeStamp());
        }
    }

    /**
     * Orders newest first by timestamp, while equal timestamps still fall back to ascending chat
     * id; timestamps 100 and 200 put the 200 message first.
     */
    private static class MsgComparatorASC implements Comparator<ChatMessage> {
        @Override
        public int compare(ChatMessage a, ChatMessage b) {
            if (a.getTimeStamp() == b.getTimeStamp()) {
                return a.getChatId() - b.getChatId();
            }
            return (int) (b.getTimeStamp() - a.getTimeStamp());
        }
    }

    /**
     * Treats the batch as newer than everything already held. The batch is sorted in place, which
     * reorders the caller's list, and is then appended without merging into msgList.
     */
    public void addMessages(ArrayList<ChatMessage> messages) {
        if (messages == null) {
            return;
        }

        // 按时间戳排序
        Collections.sort(messages, timeComparator);

        this.msgList.addAll(messages);
        ChatChannelUtils.updateChannelView(this);
        updateListViewIfNeeded();

        // For the current channel, a batch of fewer than five messages, including an empty one,
        // asks the view to scroll to them; five or more only refresh the unread display.
        if(this.channelId == ChatSystemStatus.getCurChannelId()){
            if(messages.size() < 5){
                EventBus.getDefault().postMessage(EventCode.PUSH_MESSAGES_SCROLL, null);
            }
            else {
                EventBus.getDefault().postMessage(EventCode.UPDATE_CURRENT_UNREAD, null);
            }
        }
    }

    /**
     * Resets messages, posts and all unread and mention markers to their no-value defaults, then
     * refreshes the message list if this channel is current.
     */
    public void clearMessages() {
        this.msgList.clear();
        this.postList.clear();
        this.unreadTotal = 0;
        this.unreadId = -1;
        this.atId = -1;
        this.showChannelAt = 0;

        updateListViewIfNeeded();
    }

    private void updateListViewIfNeeded() {
        if(this.channelId == ChatSystemStatus.getCurChannelId()) {
            EventBus.getDefault().postMessage(EventCode.UPDATE_MESSAGE_LIST, null);
        }
    }

    /**
     * Prepends a page of older history. After sorting, the current messages are appended to the
     * caller's list and that list object becomes msgList, so the caller must not reuse it.
     */
    public void pullMessages(ArrayList<ChatMessage> messages) {
        if (messages == null) {
            return;
        }

        // 按时间戳排序
        Collections.sort(messages, timeComparator);

        // 添加到列表头部
        messages.addAll(this.msgList);

        this.msgList = messages;
        updateListViewIfNeeded();
    }

    public void addPosts(ArrayList<ChatMessage> messages) {
        if (messages == null) {
            return;
        }
        // The posts are inserted newest first at the front of postList; the caller's list is
        // sorted in place.
        Collections.sort(messages, timeComparatorASC);
        this.postList.addAll(0, messages);
    }

    public void pullPosts(ArrayList<ChatMessage> messages) {
        if (messages == null) {
            return;
        }

        // Captured before merging. After prepending, the post that was first now sits at this
        // index (3 pulled posts move it to index 3), and this index is sent as the scroll target.
        int offset = messages.size();

        // 按时间戳排序
        Collections.sort(messages, timeComparator);

        // 添加到列表头部
        messages.addAll(this.postList);

        this.postList = messages;
        ChatViewModel.headerRefreshStatus.setValue(0);

        // 滚动到指定位置
        if(this.channelId == ChatSystemStatus.getCurChannelId() && secondaryMenu && !inChatView) {
            try {
                JSONObject data = new JSONObject();
                data.put("index", offset);
                EventBus.getDefault().postMessage(EventCode.SCROLL_POST_BY_INDEX, data);
            }
            catch (Exception e){}
        }

    }

    public ChatMessage getChatMessageFromId(int chatId) {
        int index = findIndexFromId(chatId);
        if (index == -1) {
            return null;
        }

        return this.msgList.get(index);
    }

    public ChatMessage getChatMessageByIdFromPostList(int chatId){
        int index = findIndexByIdFromPostList(chatId);
        if (index == -1) {
            return null;
        }

        return this.postList.get(index);
    }

    /**
     * Only -1 and indices at or past the end are ignored, so a miss from findIndexByIdFromPostList
     * can be passed straight in.
     */
    public void deletePostByIndex(int index){
        if(index == -1){
            return;
        }
        if(index >= postList.size()){
            return;
        }
        postList.remove(index);
    }

    /**
     * Overwrites all four markers with the given values. The tab badge is refreshed for every
     * channel, and the current-unread display only for the current one.
     */
    public void updateUnreadInfo(int unreadTotal, int unreadId, int atId, int showChannelAt) {
        this.unreadTotal = unreadTotal;
        this.unreadId = unreadId;
        this.atId = atId;
        this.showChannelAt = showChannelAt;

        ChatChannelUtils.updateChannelView(this);
        EventBus.getDefault().postMessage(EventCode.UPDATE_TAB_UNREAD, null);

        if (this.channelId == ChatSystemStatus.getCurChannelId()) {
            EventBus.getDefault().postMessage(EventCode.UPDATE_CURRENT_UNREAD, null);
        }
    }

    /**
     * The last element is the newest because msgList is kept oldest first.
     */
    public ChatMessage getLatestMsg(){
        if(this.msgList.size() == 0){
            return null;
        }

        return this.msgList.get(this.msgList.size() - 1);
    }


    /**
     * Returns 0 for an empty channel; otherwise it returns the newest message's timestamp, which
     * setMessageUserInfo stores in seconds.
     */
    public long getTime() {
        ChatMessage tM = getLatestMsg();
        if (tM == null) {
            return 0;
        }

        return tM.getTimeStamp();
    }

    public void userSendMessage(String message) {
        ChatMessage tM = new ChatMessage();
        setMessageUserInfo(tM);
        tM.setChatType(ChatMessage.NORMAL);
        String realMsg = message;

        tM.setCommonContent(realMsg);

        // In the recruit channel the text is sent as a banner message that carries the configured
        // recruit banner name.
        if (isRecruit()) {
            tM.setChatType(ChatMessage.BANNER);
            tM.setShareBannerName(ChatConst.getRecruitBanner());
        }

        // The quoted message is consumed: it is attached once and cleared from ChatInputManager,
        // so the next send does not quote it again.
        if (ChatInputManager.getRefChatMessage() != null) {
            tM.setRefMessage(ChatInputManager.getRefChatMessage().toRefMessage());
            ChatInputManager.setRefChatMessage(null);
        }

        sendTempMessage(tM);
    }

    /**
     * Nothing is sent here. The text waits in waitPayMsg until sendWaitPayMessage is called, and a
     * second call before then replaces it.
     */
    public void userSendPayMessage(String message){
        this.waitPayMsg = message;
        ChatSystem.checkIfSendCallUnity(this.channelId);
    }

    public void setChannelImg(String img) {
        this.channelImg = img;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChannelShortName(String channelShortName) {
        this.channelShortName = channelShortName;
    }

    public void setChannelTip(String channelTip) {
        this.channelTip = channelTip;
    }

    /**
     * Shows the message locally before any server reply. It is appended without re-sorting and
     * passed to ChatMessageUtils, then the channel list is resorted. Refreshes for the message
     * list, scroll position and channel list are posted whether or not this channel is current.
     */
    private void sendTempMessage(ChatMessage tM) {
        if (tM == null) {
            return;
        }

        this.msgList.add(tM);

        ChatMessageUtils.sendTempMessage(tM);

        ChatChannelUtils.sortList();

        EventBus.getDefault().postMessage(EventCode.UPDATE_MESSAGE_LIST, null);
        EventBus.getDefault().postMessage(EventCode.SCROLL_TO_BOTTOM, null);
        EventBus.getDefault().postMessage(EventCode.UPDATE_CHANNEL_LIST, null);
    }

    public void userSendImage(ImageMessage image) {
        ChatMessage tM = new ChatMessage();
        setMessageUserInfo(tM);
        tM.setChatType(ChatMessage.IMAGE);
        // The placeholder text is whatever ChatSystemUtils.getMessage returns for the sticker or
        // image key. The message stores ImageMessage.clone(image), not the caller's instance.
        tM.setCommonContent(ChatSystemUtils.getMessage(image.isSticker() ? "sticker_content" : "image_content"));
        tM.setImageMessage(ImageMessage.clone(image));

        sendTempMessage(tM);
    }

    /**
     * The pending text is cleared whether or not it was sent, so each userSendPayMessage leads to
     * at most one send.
     */
    public void sendWaitPayMessage(){
        if(!TextUtils.isEmpty(this.waitPayMsg)){
            userSendMessage(waitPayMsg);
        }
        this.waitPayMsg = null;
    }

    // 记录发送时间并填入当前用户信息
    public void setMessageUserInfo(ChatMessage tM) {
        // Recorded before the null check, so even a null message restarts the isMsgCd cooldown.
        lastSendTime = System.currentTimeMillis();
        if(tM == null){
            return;
        }
        tM.setChannelId(this.channelId);
        tM.setChatAvatar(ChatConst.getChatAvatar());
        tM.setVipLevel(ChatConst.getVipLevel());
        // Messages in channel id 2 are sent without the alliance short name.
        if(this.channelId != 2) {
            tM.setTeamName(ChatConst.getAllianceShortName());
        }

        tM.setChatBubbleId(ChatConst.getBubbleId());
        // Stored in seconds, so a lastSendTime of 5,250 ms becomes 5.
        tM.setTimeStamp(lastSendTime / 1000);
        tM.setAtNameArray(ChatSystemStatus.getAtNames());
    }

    /**
     * Searches from the newest end, so with duplicate ids the highest index wins; -1 means not
     * found.
     */
    public int findIndexFromId(int chatId) {
        for (int i = this.msgList.size()-1; i >= 0; i--) {
            if(this.msgList.get(i).getChatId() == chatId){
                return i;
            }
        }

        return -1;
    }

    public int findIndexByIdFromPostList(int chatId){
        for (int i = this.postList.size()-1; i >= 0; i--) {
            if(this.postList.get(i).getChatId() == chatId){
                return i;
            }
        }
        return -1;
    }

    /**
     * Clears a marker only if it points at this chat id, and unreadTotal is left unchanged. The
     * channel view and tab badge are refreshed in every case.
     */
    public void setRead(int chatId) {
        if (this.unreadId == chatId) {
            this.unreadId = -1;
        }
        if (this.atId == chatId){
            this.atId = -1;
        }
        ChatChannelUtils.updateChannelView(this);
        EventBus.getDefault().postMessage(EventCode.UPDATE_TAB_UNREAD, null);

        if (this.channelId == ChatSystemStatus.getCurChannelId()) {
            EventBus.getDefault().postMessage(EventCode.UPDATE_CURRENT_UNREAD, null);
        }
    }

    public void setUnreadTotal(int unreadTotal) {
        this.unreadTotal = unreadTotal;
    }

    public void setUnreadId(int unreadId) {
        this.unreadId = unreadId;
    }

    public void setResponseIcon(String responseIcon) {
        this.responseIcon = responseIcon;
    }

    public String getResponseIcon(){
        return this.responseIcon;
    }

    public void setResponseTip(String responseTip) {
        this.responseTip = responseTip;
    }

    public String getResponseTip(){
        return this.responseTip;
    }

    public void setMsgCd(int msgCd){
        this.msgCd = msgCd;
    }

    /**
     * msgCd is in milliseconds. With msgCd 3000 and the last send 1000 ms ago this returns true;
     * at 3000 ms or later it returns false.
     */
    public boolean isMsgCd(){
        if(this.msgCd <= 0){
            return false;
        }

        long now = System.currentTimeMillis();
        if(now - this.lastSendTime < this.msgCd){
            return true;
        }

        return false;
    }

    /**
     * Ids of 0 or below never count as current, even when they equal the status id.
     */
    public boolean isCur() {
        return ChatSystemStatus.getCurChannelId() == this.channelId && this.channelId > 0;
    }

    public void setTeamName(String name) {
        this.teamName = name;
    }

    public String getTeamName() {
        return this.teamName;
    }

    public boolean isPostNoDisturb() {
        return postNoDisturb;
    }

    public void setPostNoDisturb(boolean postNoDisturb) {
        this.postNoDisturb = postNoDisturb;
    }
}
