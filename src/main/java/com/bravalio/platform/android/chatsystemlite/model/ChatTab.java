/*
 * Describes one chat tab bound to a channel id, parsed from JSON. It answers display questions by
 * comparing that id with ChatSystemStatus and by looking the channel up through ChatChannelUtils.
 */
package com.bravalio.platform.android.chatsystemlite.model;

import android.text.TextUtils;

import com.bravalio.platform.android.chatsystemlite.ChatSystemStatus;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;

import org.json.JSONObject;

public class ChatTab {
    private int channelId;
    private String tabName;
    private boolean isChangeable = false;
    private boolean showUnread = true;
    /**
     * Missing keys default to channel 0, an empty name, not changeable and showing unread counts;
     * only the value 1 turns a flag on.
     */
    public static ChatTab parseFromJSON(JSONObject obj){
        if(obj == null){
            return null;
        }
        ChatTab tab = new ChatTab();

        int channelId = obj.optInt("channel_id",0);
        String tabName = obj.optString("tab_name","");
        int isChange = obj.optInt("is_changeable",0);
        int isAlert = obj.optInt("show_unread",1);

        tab.setChannelId(channelId);
        tab.setTabName(tabName);
        tab.setChangeable(isChange == 1);
        tab.setShowUnread(isAlert == 1);

        return tab;
    }
    public int getChannelId() {
        return channelId;
    }

    /**
     * An empty tab name falls back to the channel's name when the channel exists. If the channel
     * does not exist, the stored name is returned, even if it is empty.
     */
    public String getTabName() {
        ChatChannel channel = ChatChannelUtils.getChatChannel(channelId);
        if(channel != null){
            if(TextUtils.isEmpty(this.tabName)){
                return channel.getChannelName();
            }
        }
        return tabName;
    }

    /**
     * True only while this tab's channel is the current one; isTyping works the same way against
     * the typing channel.
     */
    public boolean isActive(){
        return ChatSystemStatus.getCurChannelId() == this.channelId;
    }

    public boolean isChangeable() {
        return isChangeable;
    }


    public boolean isShowUnread() {
        return showUnread;
    }

    public boolean isTyping(){
        return ChatSystemStatus.getTypingChannelId() == this.channelId;
    }

    public void setChangeable(boolean changeable) {
        isChangeable = changeable;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setShowUnread(boolean showUnread) {
        this.showUnread = showUnread;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }
}
