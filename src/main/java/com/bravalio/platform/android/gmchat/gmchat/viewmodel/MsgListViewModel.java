/*
 * Keeps the chat message list and its change signals as static state shared by every caller.
 * Mutating methods change msgList first and then publish through a LiveData, so observers read the
 * new list when notified. Batches pass through filterMsg, which drops messages whose index was
 * already seen.
 */
package com.bravalio.platform.android.gmchat.gmchat.viewmodel;

import com.bravalio.platform.android.gmchat.gmchat.model.ChatMessage;
import com.bravalio.platform.android.gmchat.gmchat.utils.livedata.LiveData;

import java.util.ArrayList;
import java.util.HashSet;

public class MsgListViewModel {
    /**
     * Read by observers after each insert signal, so it must change before that signal's setValue.
     */
    public static ArrayList<ChatMessage> msgList = new ArrayList();

    /**
     * Every message index accepted by filterMsg; addMsg does not record here, so an index added
     * through addMsg is not filtered out of later batches.
     */
    public static HashSet<Integer> msgIndexMap = new HashSet<>();

    public static LiveData<Integer> changedItemIndex = new LiveData();
    public static LiveData<ChatMessage> chatMessageLiveData  = new LiveData();

    public static LiveData<Integer> insertItemIndex = new LiveData();

    public static LiveData<Integer> insertHeadIndex = new LiveData();

    public static LiveData<Integer> insertTailIndex = new LiveData();

    public static LiveData<Integer> scrollPosition = new LiveData();
    public static LiveData<String> alertString = new LiveData();
    /**
     * Starts at 0, so getValue before any set returns 0; the other LiveData here return null until
     * set.
     */
    public static LiveData<Integer> keyboardHeight = new LiveData(0);
    public static LiveData<Integer> headerRefreshStatus = new LiveData();

    public static LiveData<Integer> viewHeight = new LiveData();


    public static void addMsg(ChatMessage message){
        msgList.add(message);
        insertItemIndex.setValue(msgList.size() - 1);
    }


    private static ArrayList<ChatMessage> filterMsg(ArrayList<ChatMessage> messages){
        ArrayList ret = new ArrayList();

        for (int i=0;i < messages.size();i++){
            ChatMessage message = messages.get(i);
            int messageIndex = message.getIndex();

            // Messages with index -1 always pass; otherwise add returns false for an index seen in
            // an earlier batch or earlier in this one, so that message is dropped.
            if (messageIndex != -1 && !msgIndexMap.add(messageIndex)){
                continue;
            }

            ret.add(message);
        }

        return ret;
    }

    public static void updateMsgByIndex(int index){
    }

    public static void updateMsg(ChatMessage message){
        chatMessageLiveData.setValue(message);
    }

    public static void updateMsg(int index){
        changedItemIndex.setValue(index);
    }

    public static void scrollToBottom(){

        if (msgList.size() > 0){
            // Does nothing on an empty list, since the last position would be -1.
            scrollPosition.setValue(msgList.size() - 1);
        }

    }

    private static int findIndexFromId(int messageIndex){
        for (int i=msgList.size() - 1;i >= 0;i--){
            if (msgList.get(i).getIndex() == messageIndex) return i;
        }

        return -1;
    }

    public static void addNewMsgList(ArrayList<ChatMessage> messages){
        if (messages.size() > 0){
            messages = filterMsg(messages);
            if (messages.size() > 0){
                msgList.addAll(messages);
                // Publishes the count appended, not a position; with 10 messages and 3 new ones
                // the value is 3 and they sit at positions 10 to 12.
                insertTailIndex.setValue(messages.size());
            }
        }
    }

    public static void insertHeadMsgList(ArrayList<ChatMessage> messages){
        if (messages.size() > 0){
            messages = filterMsg(messages);
            if (messages.size() > 0){
                msgList.addAll(0, messages);
                // Publishes the count prepended; every existing item's position moves up by that
                // count.
                insertHeadIndex.setValue(messages.size());
            }
        }
    }
}
