/*
 * Models one chat message: its sender avatar, channel, type-specific payloads such as fight, red
 * packet, banner, image or reference data, and its like, read, send and translation state. Most
 * getters return raw fields, but some derive results from shared state: isFromUser and isAtMe
 * compare against ChatConst, isPrivate looks the channel up through ChatChannelUtils, and the
 * banner and background URLs are prefixed with ChatResources.getResURL. Calls that change state
 * push updates out: setRead notifies the channel and Unity, and setTranslateStatus and the send
 * timer redraw the row through ChatMessageUtils.updateSingleMessage.
 */
package com.bravalio.platform.android.chatsystemlite.model;

import android.os.Handler;
import android.text.TextUtils;

import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.message.FightMessage;
import com.bravalio.platform.android.chatsystemlite.model.message.ImageMessage;
import com.bravalio.platform.android.chatsystemlite.model.message.RecruitInfo;
import com.bravalio.platform.android.chatsystemlite.model.message.RedPacket;
import com.bravalio.platform.android.chatsystemlite.model.message.RefMessage;
import com.bravalio.platform.android.chatsystemlite.model.message.SingleTitleBanner;
import com.bravalio.platform.android.chatsystemlite.model.message.SpecialBanner;
import com.bravalio.platform.android.chatsystemlite.model.resource.ChatBubble;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatMessageUtils;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageTranslateButton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class ChatMessage {

    public static final int NORMAL = 0;//普通聊天
    public static final int BANNER = 1;
    public static final int SPECIAL_BANNER = 2;
    public static final int RED_PACKET = 3;
    public static final int FIGHT = 4;
    public static final int SYSTEM = 5;
    public static final int SINGLE_TITLE_BANNER = 6;
    public static final int VOTE_BANNER = 7;
    public static final int IMAGE = 8;

    /**
     * Counts the type constants 0 through IMAGE, which gives 9; setChatType uses this as its upper
     * bound.
     */
    public static final int getTypeCount() {
        return ChatMessage.IMAGE + 1;
    }

    private int channelId;
    private boolean isPost;
    private int chatId;
    private int chatType;//上面的常量
    private int isAtAll;
    private ChatAvatar chatAvatar;
    private long timeStamp;
    private JSONArray medals = null;
    private String gloryIcon;     //GloryIcon string of avatar
    private int vipLevel;
    private int chatBubbleId;
    private String teamName;
    private String cityName;
    private boolean isTop;

    private String commonContent;

    private FightMessage fightMessage;
    private RedPacket redPacket;
    private SpecialBanner specialBanner;
    private SingleTitleBanner singleTitleBanner;
    private RefMessage refMessage;
    private ImageMessage imageMessage;
    private RecruitInfo recruitInfo;
    private String postfixMessage;

    private String key;

    private String shareBannerPrefix;
    private String shareBannerName;
    private String systemMsgBg;
    private boolean canReport;

    private ArrayList<String> atNameArray = new ArrayList<String>();
    private ArrayList<String> heroNameArray = new ArrayList<String>();
    private HashMap<String, String> heroHashMap = new HashMap<String, String>();

    private int isLike;
    private int likeNum;

    private int readStatus;
    /**
     * Starts at -1, the same value startSend sets. The send timer then moves it to 2 and 3, and
     * onReach and onSendSuccess set 1 or 0 in private channels.
     */
    private int sendStatus = -1;
    public int translateStatus = CSMessageTranslateButton.RAW;

    private String translation;
    private String translationSource;

    private String systemIconName;

    public ArrayList<String> getAtNameArray() {
        return atNameArray;
    }

    /**
     * Returns -2 when there is no avatar, which differs from ChatConst's no-avatar value of -1, so
     * when neither side has an avatar the message is not counted as the user's own.
     */
    public int getAvatarId(){
        return chatAvatar == null ? -2 : chatAvatar.getAvatarId();
    }

    public String getAvatarName(){
        return chatAvatar == null ? "" : chatAvatar.getAvatarName();
    }

    public int getChannelId() {
        return channelId;
    }

    public ChatAvatar getChatAvatar() {
        return chatAvatar;
    }

    public ChatBubble getChatBubble(){
        return ChatResources.getChatBubble(chatBubbleId);
    }

    public int getChatBubbleId() {
        return chatBubbleId;
    }

    public int getChatId() {
        return chatId;
    }

    public int getChatType() {
        return chatType;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCommonContent() {
        return commonContent;
    }

    public FightMessage getFightMessage() {
        return fightMessage;
    }

    public String getGloryIcon() {
        return gloryIcon;
    }

    public HashMap<String, String> getHeroHashMap() {
        return heroHashMap;
    }

    public ArrayList<String> getHeroNameArray() {
        return heroNameArray;
    }

    public ImageMessage getImageMessage() {
        return imageMessage;
    }

    public int getIsLike(){
        return isLike;
    }

    public String getKey() {
        return key;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public JSONArray getMedals(){
        return medals;
    }

    public String getPostfixMessage() {
        return postfixMessage;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public RecruitInfo getRecruitInfo(){return recruitInfo;}

    public RedPacket getRedPacket(){return redPacket;}

    public RefMessage getRefMessage(){return refMessage;}

    public int getSendStatus() {
        return sendStatus;
    }

    public String getShareBannerName() {
        return shareBannerName;
    }

    public String getShareBannerPrefix() {
        return shareBannerPrefix;
    }

    /**
     * An empty or null prefix falls back to the shared resource URL; for example, prefix "" and
     * name "b.png" give getResURL() + "b.png".
     */
    public String getShareBannerUrl(){
        if(!TextUtils.isEmpty(shareBannerPrefix)){
            return shareBannerPrefix+shareBannerName;
        }else{
            return ChatResources.getResURL()+shareBannerName;
        }
    }

    public SingleTitleBanner getSingleTitleBanner() {
        return singleTitleBanner;
    }

    public SpecialBanner getSpecialBanner() {
        return specialBanner;
    }

    public String getSystemIconName() {
        return systemIconName;
    }

    /**
     * Any value that contains "http" anywhere is returned as it is; otherwise it is treated as a
     * name relative to getResURL().
     */
    public String getSystemMsgBg() {
        if(systemMsgBg.contains("http")){
            return systemMsgBg;
        }else{
            return ChatResources.getResURL()+systemMsgBg;
        }
    }

    public String getTeamName() {
        return teamName;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Only NORMAL messages report a translation state, and other types give 0. Posts always return
     * the stored state, while non-post messages sent by the user give 0.
     */
    public int getTranslateStatus(){
        if(chatType!=ChatMessage.NORMAL){
            return 0;
        }
        if(isPost){
            return translateStatus;
        }else{
            if(isFromUser()){
                return 0;
            }else{
                return translateStatus;
            }
        }
    }

    public String getTranslation() {
        return translation;
    }

    public String getTranslationSource() {
        return translationSource;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public int isAtAll() {
        return isAtAll;
    }

    /**
     * Compares the current user's ChatConst avatar name exactly, case included, with the names
     * collected by setAtNameArray; the at-all flag is tracked separately.
     */
    public boolean isAtMe(){
        if(atNameArray == null){
            return false;
        }

        return atNameArray.contains(ChatConst.getAvatarName());
    }

    public boolean isCanReport() {
        return canReport;
    }

    public boolean isFromUser(){
        return getAvatarId() == ChatConst.getAvatarId();
    }

    /**
     * Returns true only for a vip level of -1.
     */
    public boolean isGM() {
        return vipLevel == -1;
    }

    public boolean isPost(){return isPost;}

    /**
     * A channel counts as private when its type is 2. An unknown channel id gives false, which
     * also makes setSendStatus reject 0 and 1.
     */
    public boolean isPrivate(){
        ChatChannel ch = ChatChannelUtils.getChatChannel(channelId);
        return (ch!=null && ch.getChannelType() == 2);
    }

    public boolean isTop() {
        return isTop;
    }

    /**
     * On failure the original commonContent becomes the translation and the status becomes SAME;
     * otherwise it becomes SHOW. The source is stored either way, and setTranslateStatus redraws
     * only if the status actually changed.
     */
    public void onGetTranslation(String translation,boolean isFailed,String translationSource){
        if(!isFailed){
            this.translation = translation;
        }else{
            this.translation = this.commonContent;
        }
        this.translationSource = translationSource;
        setTranslateStatus(isFailed?CSMessageTranslateButton.SAME:CSMessageTranslateButton.SHOW);
    }

    public void onReach() {
        if(isPrivate()){
            setSendStatus(1);
        }
    }

    /**
     * Private channels end at 0 and public ones return to -1. Cancelling sendRunnable stops the
     * timer from later moving the status to 2 or 3; startSend must have run first so that
     * timeHandler exists.
     */
    public void onSendSuccess() {
        setSendStatus(isPrivate()?0:-1);

        timeHandler.removeCallbacks(sendRunnable);
        ChatMessageUtils.updateSingleMessage(this);
    }

    public void setAtAll(int atAll) {
        isAtAll = atAll;
    }

    /**
     * Appends to the existing list instead of replacing it, so repeated calls build up names,
     * duplicates included; null is ignored.
     */
    public void setAtNameArray(ArrayList<String> atNameArray){
        if(atNameArray == null ){
            return;
        }
        this.atNameArray.addAll(atNameArray);
    }

    /**
     * Follows the same append rule as the list overload, but skips any entry that reads as empty.
     */
    public void setAtNameArray(JSONArray atNameArray){
        if(atNameArray == null ){
            return;
        }

        for(int i=0;i<atNameArray.length();i++){
            String avatarName = atNameArray.optString(i,"");
            if(avatarName == null || TextUtils.isEmpty(avatarName)){
                continue;
            }

            this.atNameArray.add(avatarName);
        }
    }

    public void setCanReport(boolean canReport) {
        this.canReport = canReport;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setChatAvatar(ChatAvatar chatAvatar) {
        this.chatAvatar = chatAvatar;
    }

    public void setChatBubbleId(int chatBubbleId) {
        this.chatBubbleId = chatBubbleId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    /**
     * Values at or above getTypeCount, for example 9 or 12, are stored as NORMAL, so later type
     * checks take the plain message path.
     */
    public void setChatType(int chatType) {
        if(chatType >= getTypeCount()){
            this.chatType = ChatMessage.NORMAL;
            return;
        }
        this.chatType = chatType;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCommonContent(String commonContent) {
        this.commonContent = commonContent;
    }

    public void setFightMessage(FightMessage fightMessage) {
        this.fightMessage = fightMessage;
    }

    public void setGloryIcon(String gloryIcon) {
        this.gloryIcon = gloryIcon;
    }

    /**
     * Each entry must look like "name|id"; the pipe is escaped because split takes a regex.
     * "Knight|12" adds Knight to the list and maps Knight to 12. "Knight" and "a|b|c" split into 1
     * and 3 parts and are skipped, as is any entry that throws. A repeated name appears twice in
     * the list, but the map keeps the last id.
     */
    public void setHeroNames(JSONArray heroArray){
        if(heroArray == null) return;
        if(heroArray.length() == 0) return;
        for(int i=0; i<heroArray.length(); i++){
            try {
                String[] chars = heroArray.getString(i).split("\\|");
                if(chars.length == 2){
                    String name = chars[0];
                    String id = chars[1];
                    heroNameArray.add(name);
                    heroHashMap.put(name, id);
                }
            } catch (Exception e) {
            }

        }

    }

    public void setImageMessage(ImageMessage imageMessage) {
        this.imageMessage = imageMessage;
    }

    public void setIsLike(int isLike){
        this.isLike = isLike;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public void setMedals(JSONArray medals) {
        this.medals = medals;
    }

    public void setPost(boolean post) {
        isPost = post;
    }

    public void setPostfixMessage(String postfixMessage) {
        this.postfixMessage = postfixMessage;
    }

    /**
     * Does nothing while the chat view is hidden. The channel and Unity are notified only on the
     * first read, when readStatus is still 0 and the channel exists, and posts use their own Unity
     * call. readStatus ends at 1 even when the channel lookup fails.
     */
    public void setRead() {
        if(!ChatSystem.isShown()){
            return;
        }

        ChatChannel chatChannel = ChatChannelUtils.getChatChannel(channelId);
        if(chatChannel!=null && readStatus == 0) {
            readStatus = 1;

            chatChannel.setRead(this.chatId);

            if(this.isPost){
                ChatSystem.updatePostReadStatusCallUnity(channelId,chatId);
            }else{
                ChatSystem.updateReadStatusCallUnity(channelId,chatId);
            }
        }
        readStatus = 1;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public void setRecruitInfo(RecruitInfo recruitInfo){
        this.recruitInfo = recruitInfo;
    }

    public void setRedPacket(RedPacket redPacket){
        this.redPacket = redPacket;
    }

    public void setRefMessage(RefMessage refMessage){
        this.refMessage = refMessage;
    }

    public void setSendStatus(int sendStatus) {
        setSendStatus(sendStatus,false);
    }

    /**
     * Ignored for messages the user did not send and for non-NORMAL types. In non-private channels
     * 0 and 1 are rejected, so only values such as -1, 2 and 3 are stored there.
     */
    public void setSendStatus(int sendStatus,boolean callUnity) {
        if( (!isFromUser()) || chatType != NORMAL){
            return;
        }

        if(!isPrivate()){
            if(sendStatus == 1 || sendStatus == 0){
                return;
            }
        }

        this.sendStatus = sendStatus;
    }

    public void setShareBannerName(String shareBannerName) {
        this.shareBannerName = shareBannerName;
    }

    public void setShareBannerPrefix(String shareBannerPrefix) {
        this.shareBannerPrefix = shareBannerPrefix;
    }

    public void setSingleTitleBanner(SingleTitleBanner singleTitleBanner) {
        this.singleTitleBanner = singleTitleBanner;
    }

    public void setSpecialBanner(SpecialBanner specialBanner) {
        this.specialBanner = specialBanner;
    }

    public void setSystemIconName(String systemIconName) {
        this.systemIconName = systemIconName;
    }

    public void setSystemMsgBg(String systemMsgBg) {
        this.systemMsgBg = systemMsgBg;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    /**
     * Acts only on a real change. It stores the status and redraws the message row, and for a post
     * marked top it also posts REFRESH_TOP_POST_VIEW.
     */
    public void setTranslateStatus(int translateStatus) {
        if(this.translateStatus != translateStatus){
            this.translateStatus = translateStatus;
            ChatMessageUtils.updateSingleMessage(this);
            if(this.isPost && this.isTop){
                EventBus.getDefault().postMessage(EventCode.REFRESH_TOP_POST_VIEW, null);
            }
        }
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public void setTranslationSource(String translationSource) {
        this.translationSource = translationSource;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    /********************** Send Handle Utils Start ***************************/
    private Runnable sendRunnable;
    /**
     * Created lazily by startSend and reused by later sends, so it binds to the looper of the
     * thread that first calls startSend.
     */
    private Handler timeHandler;

    /**
     * Runs a timeout ladder: the status is -1 now, 2 after one second and 3 five seconds after
     * that, unless onSendSuccess cancels it. For a send at t=0 that gets no answer, t=1s shows 2
     * and t=6s shows 3. If a reply sets the status to 0 or 1 in between, the runnable changes
     * nothing and only redraws the row.
     */
    public void startSend(){
        setSendStatus(-1);
        if(timeHandler == null){
            timeHandler = new Handler();
        }
        final ChatMessage chatMessage = this;
        sendRunnable = new Runnable() {
            @Override
            public void run() {
                if(chatMessage == null){
                    return;
                }
                if(chatMessage.getSendStatus() == -1){
                    chatMessage.setSendStatus(2);
                    timeHandler.postDelayed(sendRunnable, 5000);
                }else if(chatMessage.getSendStatus()==2){
                    chatMessage.setSendStatus(3);
                }
                // the row shows the new status
                ChatMessageUtils.updateSingleMessage(chatMessage);
            }
        };
        timeHandler.postDelayed(sendRunnable, 1000);
    }
    /********************** Send Handle Utils End ***************************/

    public RefMessage toRefMessage(){
        // Builds a reply reference that carries only the id, type, content and sender name; none
        // of the other payloads are copied.
        RefMessage refMessage = new RefMessage();
        refMessage.setRefChatId(chatId);
        refMessage.setRefChatType(chatType);
        refMessage.setContent(getCommonContent());
        refMessage.setName(getAvatarName());
        return refMessage;
    }
}
