/*
 * Holds one process-wide chat message list in static fields and announces each change through
 * LiveData channels for a list view to apply. Callers replace the whole list, append or prepend
 * batches, or add single messages. Batch paths go through filterMsg, which reads and fills
 * msgIdSet, so the set and the list change together. Each change is followed by setValue on one
 * channel carrying an index or a count. Observers run synchronously, so they already see the
 * changed list.
 */
package com.bravalio.platform.android.gmchatnew.viewmodel;

import com.bravalio.platform.android.database.model.QARepository;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.NoticeModel;
import com.bravalio.platform.android.gmchatnew.utils.ChatMessageUtils;
import com.bravalio.platform.android.gmchatnew.utils.livedata.LiveData;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class MsgListViewModel {
    public static ArrayList<ChatMessage> msgList = new ArrayList<>();
    public static HashSet<Long> msgIdSet = new HashSet<>();      // 已加入的msgId，用于去重
    public static LiveData<Integer> changedItemIndex = new LiveData<>();
    public static LiveData<ChatMessage> chatMessageLiveData = new LiveData<>();
    /**
     * Carries {oldIndex, newIndex} pairs posted by updateSendMsg.
     */
    public static LiveData<int[]> moveMsg = new LiveData<>();
    /**
     * Index of the single message appended by addMsg.
     */
    public static LiveData<Integer> insertItemIndex = new LiveData<>();
    public static LiveData<Integer> updateAllMsg = new LiveData<>();
    /**
     * insertHeadIndex and insertTailIndex carry the number of messages added, not a position.
     */
    public static LiveData<Integer> insertHeadIndex = new LiveData<>();
    public static LiveData<Integer> insertTailIndex = new LiveData<>();
    public static LiveData<Integer> scrollPosition = new LiveData<>();
    public static LiveData<String> alertString = new LiveData<>();
    public static LiveData<ChatMessage> refMessageLiveData = new LiveData<>();
    public static LiveData<List<NoticeModel>> noticeModel = new LiveData<>();

    public static LiveData<Boolean> changeEmojiView = new LiveData<>(false);
    public static LiveData<Integer> keyboardHeight = new LiveData<>(0);


    // 刷新header的状态
    public static LiveData<Integer> headerRefreshStatus = new LiveData<>();
    // 发送qa问题
    public static LiveData<QARepository> sendQa = new LiveData<>();
    // 发送剧情
    public static LiveData<QARepository> sendStoryline = new LiveData<>();
    // 添加input text
    public static LiveData<String> addInputText = new LiveData<>();
    // 设置input text
    public static LiveData<String> setInputText = new LiveData<>();

    public static LiveData<Boolean> showEmojiBtn = new LiveData<>(false);


    // 程序收到消息&更新消息
    public static void addAllMsgList(ArrayList<ChatMessage> msgList) {
        // Clearing first means only duplicates inside this batch are dropped; ids from earlier
        // loads no longer count.
        msgIdSet.clear();
        if(msgList != null && !msgList.isEmpty()) {
            ArrayList<ChatMessage> validMsgList = filterMsg(msgList);
            if (validMsgList.isEmpty()) {
                return;
            }
            MsgListViewModel.msgList.clear();
            MsgListViewModel.msgList.addAll(validMsgList);
            // Observers get the new size; a null or empty input instead clears the list and posts
            // 0.
            updateAllMsg.setValue(validMsgList.size());
        } else {
            MsgListViewModel.msgList.clear();
            updateAllMsg.setValue(0);
        }
    }

    // 向尾部添加一条消息
    public static void addMsg(ChatMessage msg) {
        // The id is not put into msgIdSet, so filterMsg will not treat this message as already
        // seen.
        msgList.add(msg);
        insertItemIndex.setValue(msgList.size() - 1);
    }

    //向尾部添加歷史消息 避免消息重复
    public static void addNewMsgList(ArrayList<ChatMessage> historyMsg) {

        // A null argument throws NullPointerException here; an empty one changes nothing.
        if (historyMsg.size() > 0) {
            ArrayList<ChatMessage> msgList = filterMsg(historyMsg);
            if (msgList.size()>0) {
                MsgListViewModel.msgList.addAll(msgList);
                // Posts the count added, then scrolls: with 10 messages and 4 new ones this posts
                // 4, then scrollPosition 13.
                MsgListViewModel.insertTailIndex.setValue(msgList.size());
                scrollToBottom();
            }
        }
    }

    // 过滤掉重复的消息
    private static ArrayList<ChatMessage> filterMsg(ArrayList<ChatMessage> historyMsg) {
        // Keeps input order; within one batch the first occurrence of an id wins, and every kept
        // id is recorded in msgIdSet.
        ArrayList<ChatMessage> validMsgList = new ArrayList<>();
        for (int i=0; i<historyMsg.size(); i++) {
            final ChatMessage chatMessage = historyMsg.get(i);
            long msgId = chatMessage.getMsgId();
            // msgId为-1或未出现过的消息直接添加
            if (msgId == -1 || !msgIdSet.contains(msgId)) {
                validMsgList.add(chatMessage);
                msgIdSet.add(msgId);
            }
        }
        return validMsgList;
    }

    /**
     * 从尾部查找msgId对应的下标，找不到返回-1
     * @param replyId
     * @return
     */
    private static int findIndexFromId(int replyId)  {
        // Scans from the newest end, so with repeated ids the last match is returned; the int
        // argument is widened to long for the comparison.
        for (int i = msgList.size() -1; i >=0; i--) {
            ChatMessage chatMessage = msgList.get(i);
            if (chatMessage.getMsgId() == replyId) {
                return i;
            }
        }
        return -1;
    }

    private static int getPositionByMsgId(long msgId) {
        // Scans from the head and returns the first match, or -1 when the id is absent.
        for (int i = 0; i < msgList.size(); i++) {
            if (msgList.get(i).getMsgId() == msgId) {
                return i;
            }
        }
        return -1;
    }

    public static void insertHeadMsgList(ArrayList<ChatMessage> historyMsg) {
        if (historyMsg.size() > 0) {
            ArrayList<ChatMessage> msgList = filterMsg(historyMsg);
            if (msgList.size()>0) {
                // Prepending shifts every existing item: with 10 messages and 3 new ones, the old
                // first message moves to index 3 and insertHeadIndex posts 3. No scroll is
                // requested here.
                MsgListViewModel.msgList.addAll(0, msgList);
                MsgListViewModel.insertHeadIndex.setValue(msgList.size());
            }
        }
    }

    public static void updateMsg(ChatMessage chatMessage) {
        // Posts the message object itself, so observers must locate it in the list.
        chatMessageLiveData.setValue(chatMessage);
    }

    public static void updateMsg(int index) {
        changedItemIndex.setValue(index);
    }

    public static void updateMsgByIndex(int index) {
    }

    public static void scrollToMsgId(long msgId) {
        int position = getPositionByMsgId(msgId);
        // An unknown id posts -1 unchanged.
        scrollPosition.setValue(position);
    }

    public static void scrollToBottom() {
        // An empty list posts nothing.
        if (msgList.size() > 0 ) {
            scrollPosition.setValue(msgList.size() - 1);
        }
    }

    /**
     * 重新排序消息列表，并通知该消息的位置变化或内容刷新
     */
    public static void updateSendMsg(ChatMessage message) {
        int oldIndex = 0;
        // Compares by reference, and scanning down to 0 leaves the lowest matching index; if the
        // message is absent, oldIndex stays 0.
        for(int i = msgList.size() - 1; i >= 0; i --) {
            if(msgList.get(i) == message) {
                oldIndex = i;
            }
        }
        // Sorts in place with the project comparator, so from here on msgList order is the one it
        // defines.
        Collections.sort(msgList, new ChatMessageUtils.MsgComparator());
        int newIndex = 0;
        for(int i = msgList.size() - 1; i >= 0; i --) {
            if(msgList.get(i) == message) {
                newIndex = i;
            }
        }
        // Example: a message at 5 that sorts to 2 posts {5, 2}, while one that stays at 5 only
        // refreshes index 5.
        if(oldIndex != newIndex) {
            XinydUtils.logD("moveMsg, oldIndex: " + oldIndex + ", newIndex:" + newIndex);
            MsgListViewModel.moveMsg.setValue(new int[] {oldIndex, newIndex});
        } else {
            XinydUtils.logD("oldIndex = newIndex = " + newIndex);
            MsgListViewModel.changedItemIndex.setValue(newIndex);
        }
    }

}
