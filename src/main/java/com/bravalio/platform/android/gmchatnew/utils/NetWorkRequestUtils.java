/*
 * Builds the parameter maps for the GM chat's platform calls and runs every call except
 * translation on one shared single-thread executor, so calls reach the platform one at a time in
 * the order they were submitted. execute and request are package-visible, so other utilities, such
 * as the FAQ loader, join the same queue. Replies are handed to mainHandler, which is also where
 * ChatMessage fields and MsgListViewModel are updated. Message lists go through parseMessages,
 * which also sets GMChatSystem.status. Feedback and judgement ignore their results, and
 * translation uses XinydUtils' own request and posts only its outcome.
 */
package com.bravalio.platform.android.gmchatnew.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.CommonResult;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.gmchatnew.GMChatSystem;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.NoticeModel;
import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageSendStatusView;
import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageTranslateButton;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The customer-service chat's calls to the platform. Requests run one after another on a worker
 * thread, in the order they were made, and every listener is called on the main thread.
 */
public class NetWorkRequestUtils {

    /**
     * One worker thread for all calls: a slow request delays every call queued after it, and a
     * send always reaches the platform after calls submitted before it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so posted runnables may touch views and MsgListViewModel.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface InitListener {
        void onSuccess();

        void onFailed();
    }

    public interface onGetNoticeListener {
        void onSuccess(ArrayList<NoticeModel> models);

        void onFailed();
    }

    public interface onPullMessageListener {
        void onSuccess(ArrayList<ChatMessage> chatMessages);

        void onFailed();
    }

    /**
     * There is no failure method: a failed send is reported only through the message's FAILED
     * status and MsgListViewModel.updateMsg.
     */
    public interface onSendMessageListener {
        void onSuccess(ChatMessage chatMessage, ArrayList<ChatMessage> newMessages);
    }

    static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Sends a platform API call with the chat's player, server, channel, source, language and
     * condition added to params. Runs on the calling thread.
     */
    static CommonResult request(String mid, HashMap<String, String> params) {
        // These puts overwrite any caller entry with the same key, and nonNull sends an empty
        // value instead of dropping a missing field. The caller's map itself is changed.
        params.put("player_id", nonNull(Constant.currentPlayerID));
        params.put("server_id", nonNull(ChatConst.getServerId()));
        params.put("channel", nonNull(ChatConst.getChannel()));
        params.put("msg_source", nonNull(ChatConst.getMsgSourcd()));
        params.put("lang", nonNull(Constant.language));
        params.put("condition", nonNull(ChatConst.getCondition()));
        // The reply is awaited here, which is why callers wrap request in execute to keep it off
        // the main thread.
        CommonResult result = XinydNetwork.makeApiRequestCurrThread(params, mid);
        XinydUtils.logD("gm chat " + mid + ": " + result);
        return result;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private static void runOnUi(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Player messages already read by the GM are marked as reached. The newest message's status
     * becomes the conversation's status.
     */
    private static ArrayList<ChatMessage> parseMessages(JSONArray array) {
        ArrayList<ChatMessage> list = new ArrayList<>();
        // A null array gives an empty list, which callers pass on as a success with no messages.
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            ChatMessage chatMessage = new ChatMessage(array.optJSONObject(i));
            // Unread messages keep whatever send status ChatMessage gave them.
            if (!chatMessage.isUnread()) {
                chatMessage.setSendStatus(CSMessageSendStatusView.REACH);
            }
            list.add(chatMessage);
        }
        // Only the last message counts. Example: with three messages whose last has status "s",
        // GMChatSystem.status becomes "s"; if the last one's status is empty, the field keeps its
        // old value even when earlier messages carry a status.
        if (!list.isEmpty() && !TextUtils.isEmpty(list.get(list.size() - 1).getStatus())) {
            GMChatSystem.status = list.get(list.size() - 1).getStatus();
        }
        return list;
    }

    public static void getNotice(final onGetNoticeListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                // An empty map: only the shared fields added by request are sent.
                final CommonResult result = request("gm_chat/get_notice", new HashMap<String, String>());
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess() && result.getData() != null) {
                            JSONArray notices = result.getData().optJSONArray("notices");
                            // A success without a notices array still counts as success, with an
                            // empty list.
                            listener.onSuccess(notices == null ? new ArrayList<NoticeModel>() : NoticeModel.parseJson(notices));
                        } else {
                            listener.onFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * direction "next" asks for the messages after msgId, "prev" for those before it; msgId 0
     * with "next" loads the conversation from its start.
     */
    public static void pullMessage(long msgId, String direction, boolean isInit, onPullMessageListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("msg_id", String.valueOf(msgId));
        params.put("direction", direction);
        // is_init goes as the text "1" or "0"; msg_id goes as decimal text.
        params.put("is_init", isInit ? "1" : "0");
        pull("gm_chat/pull_message", params, listener);
    }

    /**
     * Asks the platform for the test replies it keeps for this player after msgId.
     */
    public static void pullMockMessage(long msgId, onPullMessageListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("msg_id", String.valueOf(msgId));
        pull("gm_chat/pull_mock_message", params, listener);
    }

    /**
     * Shared by both pulls. A success without data or without messages still reaches onSuccess
     * with an empty list; only a failed result calls onFailed.
     */
    private static void pull(final String mid, final HashMap<String, String> params, final onPullMessageListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                final CommonResult result = request(mid, params);
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess()) {
                            JSONObject data = result.getData();
                            listener.onSuccess(parseMessages(data == null ? null : data.optJSONArray("messages")));
                        } else {
                            listener.onFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * The message keeps one key for all its tries, so the platform stores a resent message once.
     * On success it takes the platform's id and time and is marked sent; on failure it is marked
     * failed, which lets the player resend it.
     */
    public static void sendMessageToPlatform(final ChatMessage chatMessage, final onSendMessageListener listener) {
        // The key is made once and stored on the message, so a resend reuses it. Example: game 7,
        // player "p1", time 1000 ms and temp id 3 give "7_p1_1000_3".
        if (chatMessage.getKey() == null) {
            chatMessage.setKey(Constant.gameID + "_" + Constant.currentPlayerID + "_" + System.currentTimeMillis() + "_" + chatMessage.getTempMsgId());
        }
        // The map is filled on the calling thread before the request is queued, so it carries the
        // message as it is at the call, not as it is when the request runs.
        final HashMap<String, String> params = new HashMap<>();
        params.put("key", chatMessage.getKey());
        params.put("msg_format", chatMessage.getMsgType().getStrValue());
        params.put("message", nonNull(chatMessage.getMessage()));
        // Each optional part is added only when present; a plain text message sends just key,
        // msg_format and message.
        if (chatMessage.getRefMessage() != null) {
            params.put("ref_message", chatMessage.getRefMessage().toJson().toString());
        }
        if (chatMessage.getImageMessage() != null) {
            params.put("img_message", chatMessage.getImageMessage().toJson().toString());
        }
        if (chatMessage.getFormAnswerMessage() != null) {
            params.put("form_answer_message", chatMessage.getFormAnswerMessage().toJson().toString());
            params.put("login_failed_type", nonNull(chatMessage.getFormAnswerMessage().getLoginFailedType()));
        }
        if (chatMessage.getQaRepository() != null) {
            params.put("qa_id", String.valueOf(chatMessage.getQaRepository().getQaId()));
        }
        execute(new Runnable() {
            @Override
            public void run() {
                final CommonResult result = request("gm_chat/send_message", params);
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject data = result.getData();
                        if (result.isSuccess() && data != null) {
                            JSONObject sent = data.optJSONObject("message");
                            if (sent != null) {
                                // Falls back to the local id and time when the reply's message
                                // object omits them.
                                chatMessage.setMsgId(sent.optLong("msg_id", chatMessage.getMsgId()));
                                chatMessage.setSendTime(sent.optLong("send_time", chatMessage.getSendTime()));
                            }
                            // The id goes into msgIdSet before onSuccess runs, so the set already
                            // holds it while the listener handles newMessages.
                            MsgListViewModel.msgIdSet.add(chatMessage.getMsgId());
                            chatMessage.setSendStatus(CSMessageSendStatusView.SEND);
                            listener.onSuccess(chatMessage, parseMessages(data.optJSONArray("messages")));
                        } else {
                            // The listener is not called on failure; updateMsg publishes the
                            // message with its FAILED status instead.
                            chatMessage.setSendStatus(CSMessageSendStatusView.FAILED);
                            MsgListViewModel.updateMsg(chatMessage);
                        }
                    }
                });
            }
        });
    }

    public static void uploadImage(final File file, final ChatMessageUtils.onUploadImageListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                String imgUrl = "";
                // Stays the reply's error text only when the platform answers with a failure; an
                // exception, or a success without data, keeps this default.
                String errorMsg = XinydUtils.getMessage("unknown_error");
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("server_id", nonNull(ChatConst.getServerId()));
                    // Posted as a file upload straight to balancePlatformURL, outside request, so
                    // only server_id is added; the file goes in the form field img_file as
                    // image/jpeg.
                    String response = XinydFileUtils.uploadFile(Constant.balancePlatformURL + "apis/sdk/gm_chat/upload_image",
                            file, params, "img_file", "image/jpeg");
                    CommonResult result = CommonResult.parseCommonResult("gm_chat/upload_image", response);
                    if (result.isSuccess() && result.getData() != null) {
                        imgUrl = result.getData().optString("img_url");
                    } else {
                        errorMsg = result.getErrorMsg();
                    }
                } catch (Exception e) {
                    XinydUtils.logE(e);
                }
                final String url = imgUrl;
                final String msg = errorMsg;
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // A successful reply with an empty img_url is also reported as a failure,
                        // with the default message.
                        if (TextUtils.isEmpty(url)) {
                            listener.onFailed(msg);
                        } else {
                            listener.onSuccess(url);
                        }
                    }
                });
            }
        });
    }

    /**
     * solved is 1 for solved and 2 for unsolved.
     */
    public static void sendFeedback(long msgId, int solved) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("msg_id", String.valueOf(msgId));
        params.put("solved", String.valueOf(solved));
        // The result is ignored: there is no listener and no retry.
        send("gm_chat/feedback", params);
    }

    public static void sendJudgement(long msgId, int star) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("msg_id", String.valueOf(msgId));
        params.put("star", String.valueOf(star));
        send("gm_chat/judgement", params);
    }

    private static void send(final String mid, final HashMap<String, String> params) {
        execute(new Runnable() {
            @Override
            public void run() {
                request(mid, params);
            }
        });
    }

    /**
     * Translates the message into the player's language through the platform's translate call.
     * The translation is shown when it differs from the text; on failure the button offers the
     * translation again.
     */
    public static void getTranslation(final ChatMessage message) {
        // Arguments: message id and send time as text, server id, the text, the player's language
        // as target, and the message's own language, or empty when it has none, as source.
        XinydUtils.getTranslateFrontend(String.valueOf(message.getMsgId()), String.valueOf(message.getSendTime()),
                nonNull(ChatConst.getServerId()), message.getMessage(), Constant.language, nonNull(message.getLang()), "",
                new XinydInterface.onGetResultFromWeb() {
                    @Override
                    public void onResult(String result) {
                        String translation = "";
                        try {
                            JSONObject json = new JSONObject(result);
                            JSONObject data = json.optJSONObject("data");
                            // Only errorCode 0 with a data object yields a translation; unparsable
                            // JSON is logged and handled like a failed call.
                            if (json.optInt("errorCode") == 0 && data != null) {
                                translation = data.optString("translation");
                            }
                        } catch (Exception e) {
                            XinydUtils.logE(e);
                        }
                        final String text = translation;
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.isEmpty(text)) {
                                    message.setTranslateStatus(CSMessageTranslateButton.RAW);
                                } else {
                                    message.setTranslation(text);
                                    // Example: "Hello" translated as "Hello" gives SAME, and any
                                    // different text gives SHOW; in both cases the translation is
                                    // stored on the message.
                                    message.setTranslateStatus(text.equals(message.getMessage())
                                            ? CSMessageTranslateButton.SAME : CSMessageTranslateButton.SHOW);
                                }
                                // Runs for every outcome, so the list always receives the new
                                // translate status.
                                MsgListViewModel.updateMsg(message);
                            }
                        });
                    }
                });
    }
}
