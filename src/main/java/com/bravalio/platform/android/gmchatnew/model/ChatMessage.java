/*
 * Models one chat message between the player and a GM, either parsed from server JSON or built
 * locally for sending. The JSON constructor reads the common fields and then switches on
 * msg_format to fill the payload object that matches that kind. Share messages are resolved
 * against a local ShareMsgConfig entry. For messages the player sends, startSend arms a one-second
 * timer; if sendStatus is still pending when it fires, the message is marked failed and pushed to
 * MsgListViewModel. toRefMessage turns a message into the RefMessage used for quoting it.
 */
package com.bravalio.platform.android.gmchatnew.model;

import android.os.Handler;
import android.text.TextUtils;

import com.bravalio.platform.android.database.model.QARepository;
import com.bravalio.platform.android.gmchatnew.model.message.FormAnswerMessage;
import com.bravalio.platform.android.gmchatnew.model.message.ImageMessage;
import com.bravalio.platform.android.gmchatnew.model.message.JudgementMessage;
import com.bravalio.platform.android.gmchatnew.model.message.RefMessage;
import com.bravalio.platform.android.gmchatnew.model.message.ShareMessage;
import com.bravalio.platform.android.gmchatnew.model.message.StorylineMessage;
import com.bravalio.platform.android.gmchatnew.utils.ChatConst;
import com.bravalio.platform.android.gmchatnew.utils.ShareMsgConfig;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;
import com.bravalio.platform.android.log.SDKLog;

import org.json.JSONObject;

public class ChatMessage {

    private int playerId;

    private int gmUserId;

    private String gmNickname;

    private boolean fromUser;

    private String message;

    private String lang;

    private long sendTime;

    private String status;

    /**
     * -1 is kept only for messages built locally; the JSON constructor overwrites it with optInt,
     * which gives 0 when show_solved is absent.
     */
    private int showSolved = -1;

    // 是否已读
    private int isRead;

    /**
     * The JSON constructor replaces this with optLong, so a response without msg_id yields 0
     * rather than -1.
     */
    private long msgId = -1;

    private int replyMsgId;

    private int isEnd;

    private String key;
    private String translation;
    private  String channel;

    private QARepository qaRepository;

    private ShareMessage shareMessage;

    // 是否过期
    private boolean isExpired;

    private ImageMessage imageMessage;

    private FormAnswerMessage formAnswerMessage;

    private StorylineMessage storyLineMessage;

    private JudgementMessage judgementMessage;

    private RefMessage refMessage;

    /**
     * If MsgType.getByStrValue returns null, the switch in the JSON constructor throws
     * NullPointerException; the catch block logs it, and the fields already read are kept.
     */
    private MsgType msgType;


    public static final String STATUS_PRE_PROCESS = "pre-process";
    public static final String STATUS_PROCESS = "process";
    public static final String STATUS_CLOSED = "closed";

    // 发送消息独有
    // 消息临时ID
    private long tempMsgId = 0;
    // 发送中-1，发送失败2
    private int sendStatus = -1;
    // 定时器
    private Handler timeHandler;
    /**
     * startSend overwrites this reference, but a runnable posted earlier stays queued on
     * timeHandler and still runs its own status check.
     */
    private Runnable sendRunnable;

    /**
     * getTranslateStatus returns this stored value only for GM messages without link, goto or
     * image markers.
     */
    private int translateStatus = 1;

    public ChatMessage() {
    }

    public ChatMessage(JSONObject jsonObject) {
        // The whole parse is inside one try block, so any exception is logged and leaves a partly
        // filled message rather than reaching the caller.
        try {
            msgId = jsonObject.optLong("msg_id");
            replyMsgId = jsonObject.optInt("reply_msg_id");
            playerId = jsonObject.optInt("player_id");
            gmUserId = jsonObject.optInt("gm_user_id");
            gmNickname = jsonObject.optString("gm_nickname");
            // Only the exact value "player" marks the message as from the user; a missing sender
            // (optString gives "") or any other value counts as a GM message.
            fromUser = jsonObject.optString("sender").equals("player") ? true : false;
            message = jsonObject.optString("message");
            lang = jsonObject.optString("lang");
            sendTime = jsonObject.optLong("send_time");
            isRead = jsonObject.optInt("is_read");
            status = jsonObject.optString("status");
            showSolved = jsonObject.optInt("show_solved");
            channel = jsonObject.optString("channel");


            msgType = MsgType.getByStrValue(jsonObject.optString("msg_format"));
            // ref_message is read for every msg_format, before the switch, so a quoted reference
            // can accompany any payload type.
            setRefMessage(RefMessage.parseFromJSON(jsonObject.optJSONObject("ref_message")));
            // message和imageMessage二选一
            switch (msgType) {
                case IMG:
                    // 获取img_message字段
                    JSONObject imageJsonObject = jsonObject.optJSONObject("img_message");
                    ImageMessage imageMessage = new ImageMessage(imageJsonObject);
                    setImageMessage(imageMessage);
                    break;
                case TEXT:
                case STORYLINE_NEW_REPLY:
                case QUESTION_ANSWER_REPLAY:
                    setMessage(message);
                    break;
                case STORYLINE_NEW:
                    JSONObject storyLineMessage = jsonObject.optJSONObject("storyline_message");
                    StorylineMessage storyline = new StorylineMessage(storyLineMessage);
                    setStoryLineMessage(storyline);
                    break;
                case QUESTION_ANSWER:
                    // Question-answer messages reuse StorylineMessage and are stored in the same
                    // storyLineMessage field as STORYLINE_NEW.
                    JSONObject questionAnswerMessage = jsonObject.optJSONObject("question_answer_message");
                    StorylineMessage questionAnswer = new StorylineMessage(questionAnswerMessage);
                    setStoryLineMessage(questionAnswer);
                    break;
                case FORM_ANSWER:
                    JSONObject formAnswerJsonObject = jsonObject.optJSONObject("form_answer_message");
                    FormAnswerMessage formAnswerMessage = new FormAnswerMessage(formAnswerJsonObject);
                    setFormAnswerMessage(formAnswerMessage);
                    break;
                // 处理分享消息
                case SHARE_HELP_CENTER:
                case SHARE_INFO_CENTER:
                case SHARE_GIFTBAG:
                case SHARE_ACTIVITY:
                    ShareMessage shareInfo = ShareMessage.parseShareMsg(jsonObject.optJSONObject("share_message"));
                    // A missing or unparsable share_message marks the message expired and leaves
                    // shareMessage null.
                    if (shareInfo == null) {
                        setExpired(true);
                        break;
                    }
                    // The server id is looked up in the local share resources for this message
                    // type; when no entry matches, the message is expired and setShareMessage
                    // stores null.
                    ShareMessage shareMsg = ShareMsgConfig.getShareResByMessage(msgType, shareInfo.getId());
                    if (shareMsg == null) {
                        setExpired(true);
                    } else {
                        setExpired(false);
                        // 后端传过来的share_message可能只有id字段，需要获取本地对应的title、desc
                        if (!TextUtils.isEmpty(shareInfo.getTitle())) {
                            shareMsg.setTitle(shareInfo.getTitle());
                        }
                        shareMsg.setId(shareInfo.getId());
                        // The text becomes the local share content, so getMessage and toRefMessage
                        // show that content rather than the server's message field.
                        message = shareMsg.getContent();
                    }
                    setShareMessage(shareMsg);
                    break;
                case JUDGEMENT:
                    JSONObject judgementMsgJson = jsonObject.optJSONObject("judgement_message");
                    setJudgementMessage(new JudgementMessage(judgementMsgJson));
                    break;
            }
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public boolean isFromUser() {
        return fromUser;
    }

    public void setFromUser(boolean fromUser) {
        this.fromUser = fromUser;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public boolean isUnread() {
        return isRead == 0;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getNameTitle() {
        // Player messages show ChatConst's avatar name, and every other message shows the literal
        // "GM".
        return isFromUser() ? ChatConst.getAvatarName() : "GM";
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        // GM messages ignore status changes and keep -1, so the pending and failed states apply
        // only to player messages.
        if (!isFromUser()) return;
        this.sendStatus = sendStatus;
    }

    public Handler getTimeHandler() {
        return timeHandler;
    }

    public void setTimeHandler(Handler timeHandler) {
        this.timeHandler = timeHandler;
    }

    public void setSendRunnable(Runnable sendRunnable) {
        this.sendRunnable = sendRunnable;
    }

    public Runnable getSendRunnable() {
        return sendRunnable;
    }

    public long getTempMsgId() {
        return tempMsgId;
    }

    public void setTempMsgId(long tempMsgId) {
        this.tempMsgId = tempMsgId;
    }

    public void setKey(String key) {this.key = key;}
    public String getKey() {return key;}

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public int getGmUserId() {
        return gmUserId;
    }

    public void setGmUserId(int gmUserId) {
        this.gmUserId = gmUserId;
    }

    public String getGmNickname() {
        return gmNickname;
    }

    public void setGmNickname(String gmNickname) {
        this.gmNickname = gmNickname;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getReplyMsgId() {
        return replyMsgId;
    }

    public void setReplyMsgId(int replyMsgId) {
        this.replyMsgId = replyMsgId;
    }

    public void setIsEnd(int isEnd) {
        this.isEnd = isEnd;
    }

    public int getIsEnd() {
        return isEnd;
    }

    /**
     * Only the value 1 counts as ended, and every other value returns false.
     */
    public boolean isEnd() {
        return isEnd == 1;
    }

    public int getShowSolved() {
        return showSolved;
    }

    public void setShowSolved(int showSolved) {
        this.showSolved = showSolved;
    }

    public ShareMessage getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(ShareMessage shareMessage) {
        this.shareMessage = shareMessage;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the first call must come from a
     * thread that has one, normally the main thread. If sendStatus is still -1 one second (1000
     * ms) after posting, the runnable sets it to 2 and refreshes the list. Any code that confirms
     * the send must change sendStatus from -1 before then, or remove sendRunnable from
     * timeHandler.
     */
    public void startSend() {
        sendStatus = -1;
        if (timeHandler == null) {
            timeHandler = new Handler();
        }
        ChatMessage chatMessage = this;
        sendRunnable = new Runnable() {
            @Override
            public void run() {
                if (chatMessage.getSendStatus() == -1) {
                    // For a GM message this setter is ignored, but updateMsg is still called.
                    chatMessage.setSendStatus(2);
                    MsgListViewModel.updateMsg(chatMessage);
                }
            }
        };
        timeHandler.postDelayed(sendRunnable, 1000);
    }

    public ImageMessage getImageMessage() {
        return imageMessage;
    }

    public void setImageMessage(ImageMessage imageMessage) {
        this.imageMessage = imageMessage;
    }

    public RefMessage getRefMessage() {
        return refMessage;
    }

    public void setRefMessage(RefMessage refMessage) {
        this.refMessage = refMessage;
    }

    public RefMessage toRefMessage(){
        RefMessage refMessage = new RefMessage();
        refMessage.setRefChatId(msgId);
        refMessage.setRefMsgType(msgType);
        refMessage.setContent(message);
        // Sender is written back as "player" or "gm", matching the sender values read in the JSON
        // constructor.
        refMessage.setSender(isFromUser()? "player" : "gm");
        // The share id is copied only when a share payload exists; expired share messages have
        // none.
        if(shareMessage != null){
            refMessage.setRefShareId(shareMessage.getId());
        }

        return refMessage;
    }

    public MsgType getMsgType() {
        return msgType;
    }

    public void setMsgType(MsgType msgType) {
        this.msgType = msgType;
    }

    public boolean isImgMsg() {
        return msgType == MsgType.IMG;
    }

    public boolean isTextMsg() {
        return msgType == MsgType.TEXT;
    }

    public FormAnswerMessage getFormAnswerMessage() {
        return formAnswerMessage;
    }

    public void setFormAnswerMessage(FormAnswerMessage formAnswerMessage) {
        this.formAnswerMessage = formAnswerMessage;
    }


    public void setStoryLineMessage(StorylineMessage storyLineMessage) {
        this.storyLineMessage = storyLineMessage;
    }

    public StorylineMessage getStoryLineMessage() {
        return storyLineMessage;
    }

    public JudgementMessage getJudgementMessage() {
        return judgementMessage;
    }

    public void setJudgementMessage(JudgementMessage judgementMessage) {
        this.judgementMessage = judgementMessage;
    }

    public int getTranslateStatus() {
        if (isFromUser()) return 0;
        // Markers such as "#url", "#goto" or "#image" in the text force 0; for example, a GM
        // message "see #url..." is never offered for translation, whatever translateStatus holds.
        if (message.contains("#url") || message.contains("#goto") || message.contains("#image")) return 0;
        return translateStatus;
    }

    public void setTranslateStatus(int translateStatus) {
        if (this.translateStatus != translateStatus) {
            this.translateStatus = translateStatus;
        }
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public void setQaRepository(QARepository qaRepository) {
        this.qaRepository = qaRepository;
    }

    public QARepository getQaRepository() {
        return qaRepository;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
