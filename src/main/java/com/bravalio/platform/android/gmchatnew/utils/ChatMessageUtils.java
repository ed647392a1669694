/*
 * Drives the chat message flow held in MsgListViewModel.msgList. Each send method builds a
 * ChatMessage and hands it to sendAndUpdateUi, which stamps it, shows it on the UI thread, pulls
 * newer server messages and posts it to the platform through NetWorkRequestUtils. Pull methods
 * fetch the first page, older history, or newer messages, working from the first or last server ID
 * already in the list. Static fields hold the last send time for a send cooldown and a counter for
 * local temporary message IDs. Image sends upload the file first and build the message only once
 * the upload returns a URL.
 */
package com.bravalio.platform.android.gmchatnew.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.database.model.QARepository;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.model.message.FormAnswerMessage;
import com.bravalio.platform.android.gmchatnew.model.message.ImageMessage;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;
import com.bravalio.platform.android.headicon.LocalPictureHelper;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class ChatMessageUtils {
    /**
     * Counter behind generateTempMsgId. It is pre-incremented, so the first temporary ID is 1 and
     * each send raises it by one for the life of the process.
     */
    private static long tempSdkMsgId = 0;
    /**
     * Wall-clock milliseconds of the latest send. It is set in sendAndUpdateUi and read by
     * isMsgCd.
     */
    private static long lastSendTime;

    /**
     * Cooldown window in milliseconds used by isMsgCd. A value of zero or less turns the cooldown
     * off.
     */
    private static int msgCd = 3000;

    /**
     * Walks the list from the end and returns the newest entry that has a server ID, skipping
     * trailing messages still at -1. It returns -1 for an empty list or when no entry has an ID.
     * Example: IDs [10, 11, -1] give 11.
     */
    public static long getLastMsgId() {
        ArrayList<ChatMessage> msgList = MsgListViewModel.msgList;
        for (int i = msgList.size() - 1; i >= 0; --i) {
            long msgId = msgList.get(i).getMsgId();
            if (msgId != -1) {
                return msgId;
            }
        }
        return -1;
    }

    /**
     * Re-sends an existing message and ignores null messages and those without a key. The network
     * call starts before startSend runs on the UI thread. On success, any messages returned with
     * the reply are appended before the sent message is updated.
     */
    public static void resendMessage(ChatMessage chatMessage) {
        if (chatMessage == null) {
            return;
        }
        if (chatMessage.getKey() == null) {
            return;
        }

        NetWorkRequestUtils.sendMessageToPlatform(chatMessage, new NetWorkRequestUtils.onSendMessageListener() {
            @Override
            public void onSuccess(ChatMessage msg, ArrayList<ChatMessage> msgList) {
                if (msgList != null && !msgList.isEmpty()) {
                    MsgListViewModel.addNewMsgList(msgList);
                    MsgListViewModel.scrollToBottom();
                }
                MsgListViewModel.updateSendMsg(msg);
            }
        });

        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatMessage.startSend();
            }
        });
    }

    /**
     * Takes the message currently marked for quoting, attaches it as the reference and clears the
     * mark, so a quote applies to exactly one outgoing text.
     */
    public static void sendTextMessage(String msg) {
        ChatMessage chatMessage = new ChatMessage();
        ChatMessage refMsg = MsgListViewModel.refMessageLiveData.getValue();
        if (refMsg != null) {
            chatMessage.setRefMessage(refMsg.toRefMessage());
            MsgListViewModel.refMessageLiveData.setValue(null);
        }
        chatMessage.setMsgType(MsgType.TEXT);
        chatMessage.setMessage(msg);

        sendAndUpdateUi(chatMessage);
    }

    /**
     * Opens the album picker. Failure only scrolls the list to the bottom, while a successful pick
     * goes on to upload.
     */
    public static void chooseImageAndSend() {
        LocalPictureHelper.getImageFromAlbum(new XinydInterface.onSelectChatImageListener() {
            @Override
            public void onFailed() {
                MsgListViewModel.scrollToBottom();
            }

            @Override
            public void onSuccess(int width, int height, String filePath) {
                uploadAndSendImageMessage(width, height, filePath);
            }
        });
    }

    /**
     * Silently does nothing when the source file is missing.
     */
    public static void uploadAndSendImageMessage(int width, int height, String imgPath) {
        File file = new File(imgPath);
        if (!file.exists()) {
            return;
        }

        // The target name is built from the game ID, the player ID and the original file name. For
        // example, photo.jpg becomes img_<gameID>_<playerID>_photo.jpg in the app's external
        // Pictures directory.
        String path = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                + "/img_" + Constant.gameID + "_" + Constant.currentPlayerID + "_" + file.getName();
        File dest = new File(path);
        // Any file already at the target path is removed before the move, so the upload reads the
        // newly picked image.
        if (dest.exists()) {
            dest.delete();
        }
        file.renameTo(dest);
        NetWorkRequestUtils.uploadImage(dest, new onUploadImageListener() {
            @Override
            public void onFailed(String msg) {
                // On upload failure the given text is shown as an alert and no message is added to
                // the list.
                MsgListViewModel.alertString.setValue(msg);
            }

            @Override
            public void onSuccess(String imgUrl) {
                ImageMessage imageMessage = new ImageMessage();
                imageMessage.setHeight(height);
                imageMessage.setWidth(width);
                // Only the file name is stored as the local URL, not the full path.
                imageMessage.setLocalUrl(dest.getName());
                imageMessage.setImgUrl(imgUrl);

                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setMsgType(MsgType.IMG);
                // The text body is the localized picture label from ChatSystemUtils.getMessage.
                chatMessage.setMessage(ChatSystemUtils.getMessage("picture"));
                chatMessage.setFromUser(true);
                chatMessage.setImageMessage(imageMessage);
                
                sendAndUpdateUi(chatMessage);
            }
        });
    }

    /**
     * The question text becomes the message body and the repository entry travels with it.
     * sendStorylineMessage does the same with a different message type.
     */
    public static void sendQAMessage(QARepository qaRepository) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setMessage(qaRepository.getQuestion());
        chatMessage.setQaRepository(qaRepository);
        chatMessage.setMsgType(MsgType.QUESTION_ANSWER_REPLAY);

        sendAndUpdateUi(chatMessage);
    }

    public static void sendStorylineMessage(QARepository qaRepository) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setMessage(qaRepository.getQuestion());
        chatMessage.setQaRepository(qaRepository);
        chatMessage.setMsgType(MsgType.STORYLINE_NEW_REPLY);

        sendAndUpdateUi(chatMessage);
    }

    /**
     * Callback for NetWorkRequestUtils.uploadImage. Success carries the remote image URL and
     * failure carries a displayable text.
     */
    public interface onUploadImageListener {
        void onSuccess(String imgUrl);

        void onFailed(String msg);
    }

    public static void sendFormAnswerMessage(String message, FormAnswerMessage formAnswerMessage) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setMsgType(MsgType.FORM_ANSWER);
        chatMessage.setFormAnswerMessage(formAnswerMessage);
        chatMessage.setMessage(message);

        sendAndUpdateUi(chatMessage);
    }

    // ===============================================消息控制===========================================

    public static boolean isMsgCd() {
        // True while fewer than msgCd milliseconds have passed since the last send. Example: with
        // the last send at 10000 ms and now at 12500 ms, 2500 < 3000, so sending is still cooling
        // down; at 13000 ms it is not.
        if (msgCd > 0 && (System.currentTimeMillis() - lastSendTime < msgCd)) {
            return true;
        }
        return false;
    }

    public static void sendDefaultFormMsg(String loginFailedMsg, String loginFailedType) {
        XinydUtils.logD("gmChatSystem sendDefaultFormMsg: " + loginFailedMsg + ", failedType: " + loginFailedType);

        // loginFailedType is passed on unchecked; only loginFailedMsg must be non-empty.
        if (TextUtils.isEmpty(loginFailedMsg)) {
            return;
        }

        XinydUtils.logD("gmChatSystem sendDefaultFormMsg");
        sendFormAnswerMessage(loginFailedMsg, new FormAnswerMessage(50063L, loginFailedType));
    }

    /**
     * Loads the first page by pulling forward from ID 0. The default form message is queued only
     * after the list is filled, so it comes after the loaded history, and the listener is told of
     * success last.
     */
    public static void initMsgList(String loginFailedMsg, String loginFailedType, NetWorkRequestUtils.InitListener initListener) {
        NetWorkRequestUtils.pullMessage(0L, "next", true, new NetWorkRequestUtils.onPullMessageListener() {
            @Override
            public void onSuccess(ArrayList<ChatMessage> chatMessages) {
                XinydUtils.logD("======initMsgList======");
                MsgListViewModel.addAllMsgList(chatMessages);
                sendDefaultFormMsg(loginFailedMsg, loginFailedType);
                MsgListViewModel.scrollToBottom();

                initListener.onSuccess();
            }

            @Override
            public void onFailed() {
                initListener.onFailed();
            }
        });
    }

    /**
     * Fetches messages older than the first listed ID and puts them at the head.
     * headerRefreshStatus is reset to 0 only on success; a failure leaves it unchanged.
     */
    public static void pullHistoryMessage() {
        ArrayList<ChatMessage> msgList = MsgListViewModel.msgList;
        if (msgList.size() <= 0) {
            return;
        }
        long firstMsgID = msgList.get(0).getMsgId();
        NetWorkRequestUtils.pullMessage(firstMsgID, "prev", false, new NetWorkRequestUtils.onPullMessageListener() {
            @Override
            public void onSuccess(ArrayList<ChatMessage> msg) {
                MsgListViewModel.insertHeadMsgList(msg);
                MsgListViewModel.headerRefreshStatus.setValue(0);
            }

            @Override
            public void onFailed() {
            }
        });
    }

    public static void pullMockMessage() {
        ArrayList<ChatMessage> msgList = MsgListViewModel.msgList;
        if (msgList.size() <= 0) {
            return;
        }

        // Uses the very last entry, unlike tickPullMessage, so a trailing unsent message with ID
        // -1 stops the pull instead of being skipped.
        long lastMsgID = msgList.get(msgList.size() - 1).getMsgId();
        if (lastMsgID == -1) {
            return;
        }

        NetWorkRequestUtils.pullMockMessage(lastMsgID, new NetWorkRequestUtils.onPullMessageListener() {
            @Override
            public void onSuccess(ArrayList<ChatMessage> msg) {
                XinydUtils.logD("tickPullMessage msg.size : " + msg.size());
                if (msg.size() > 0) {
                    MsgListViewModel.addNewMsgList(msg);
                    MsgListViewModel.scrollToBottom();
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Polls for messages newer than the last server ID. Unlike the other pulls, it appends without
     * scrolling.
     */
    public static void tickPullMessage() {
        if (MsgListViewModel.msgList.size() <= 0) {
            return;
        }

        long lastMsgID = getLastMsgId();
        if (lastMsgID == -1) {
            return;
        }

        NetWorkRequestUtils.pullMessage(lastMsgID, "next", false, new NetWorkRequestUtils.onPullMessageListener() {
            @Override
            public void onSuccess(ArrayList<ChatMessage> msg) {
                XinydUtils.logD("tickPullMessage msg.size : " + msg.size());
                if (msg.size() > 0) {
                    MsgListViewModel.addNewMsgList(msg);
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Shared path for every new send above. It marks the message as the user's and gives it a
     * temporary ID. The send time is stored in seconds, so 12345678 ms becomes 12345.
     */
    private static void sendAndUpdateUi(ChatMessage chatMessage) {
        chatMessage.setFromUser(true);
        // Recording lastSendTime here starts the isMsgCd cooldown for every send path.
        lastSendTime = System.currentTimeMillis();
        chatMessage.setSendTime(lastSendTime / 1000);
        chatMessage.setTempMsgId(generateTempMsgId());

        // List and view changes are posted to the UI thread, so the caller may be on any thread.
        // The network calls below start without waiting for this runnable.
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MsgListViewModel.addMsg(chatMessage);
                chatMessage.startSend();
                MsgListViewModel.scrollToBottom();

            }
        });

        // Pulls anything newer than the latest server ID alongside the send, so messages that
        // arrived since the last poll are appended as well.
        NetWorkRequestUtils.pullMessage(getLastMsgId(), "next", false, new NetWorkRequestUtils.onPullMessageListener() {
            @Override
            public void onSuccess(ArrayList<ChatMessage> msg) {
                if (msg != null && !msg.isEmpty()) {
                    MsgListViewModel.addNewMsgList(msg);
                    MsgListViewModel.scrollToBottom();
                }

            }

            @Override
            public void onFailed() {
            }
        });

        NetWorkRequestUtils.sendMessageToPlatform(chatMessage, new NetWorkRequestUtils.onSendMessageListener() {
            @Override
            public void onSuccess(ChatMessage msg, ArrayList<ChatMessage> msgList) {
                if (msgList != null && !msgList.isEmpty()) {
                    MsgListViewModel.addNewMsgList(msgList);
                    MsgListViewModel.scrollToBottom();
                }
                // The update uses the local chatMessage, not the msg passed to the callback.
                MsgListViewModel.updateSendMsg(chatMessage);
            }
        });
    }

    private static long generateTempMsgId() {
        return ++tempSdkMsgId;
    }

    /**
     * Orders messages by send time and breaks ties by server ID; when both are pending, send-time
     * order alone applies. Example: (id 5, t 100) against (id -1, t 90) returns -1, so the server
     * message comes first despite its later time.
     */
    public static class MsgComparator implements Comparator<ChatMessage> {
        @Override
        public int compare(ChatMessage o1, ChatMessage o2) {
            // 消息ID为-1表示尚无服务端ID,排在后面
            if (o1.getMsgId() == -1 && -1 == o2.getMsgId()) {
                return (int) (o1.getSendTime() - o2.getSendTime());
            }
            if (o1.getMsgId() == -1) {
                return 1;
            }
            if (o2.getMsgId() == -1) {
                return -1;
            }
            if (o1.getSendTime() == o2.getSendTime()) {
                return (int) (o1.getMsgId() - o2.getMsgId());
            }
            return (int) (o1.getSendTime() - o2.getSendTime());
        }
    }
}
