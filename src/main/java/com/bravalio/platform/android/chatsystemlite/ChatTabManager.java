/*
 * Keeps the parsed chat tabs in a static list and pushes them to the bound CSChannelTabLayout.
 * setChatTabs fills the list from JSON and bindView replays it to a view bound later, so either
 * call order shows the tabs.
 */
package com.bravalio.platform.android.chatsystemlite;

import com.bravalio.platform.android.chatsystemlite.model.ChatTab;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.channelTab.CSChannelTabLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatTabManager {
    private static ArrayList<ChatTab> chatTabs = new ArrayList<>();
    private static CSChannelTabLayout tabView;

    public static void bindView(CSChannelTabLayout tabView){
        ChatTabManager.tabView = tabView;
        // An empty list leaves a newly bound view untouched.
        if(chatTabs.size() > 0){
            tabView.updateTabs(chatTabs);
        }
    }

    public static void clear() {
        chatTabs.clear();
    }

    /** The changeable tab (the private chat's) stands for the channel id from now on. */
    public static void setChangeableChannel(int id){
        // Every tab flagged changeable gets the id, not only the first.
        for(ChatTab tab : chatTabs){
            if(tab.isChangeable()){
                tab.setChannelId(id);
            }
        }
    }

    public static void setChatTabs(JSONObject json){
        // The list is cleared first, so JSON with no "tabs" array leaves it empty without
        // refreshing the bound view.
        clear();
        JSONArray jsonArray = json.optJSONArray("tabs");
        if(jsonArray == null) return;

        ArrayList<ChatTab> newChatTabs = new ArrayList<>();
        for(int i=0;i<jsonArray.length();i++){
            ChatTab chatTab = ChatTab.parseFromJSON(jsonArray.optJSONObject(i));
            // Entries that ChatTab.parseFromJSON returns as null are skipped.
            if(chatTab != null){
                newChatTabs.add(chatTab);
            }
        }

        chatTabs = newChatTabs;
        if(tabView != null){
            tabView.updateTabs(newChatTabs);
        }
    }
}
