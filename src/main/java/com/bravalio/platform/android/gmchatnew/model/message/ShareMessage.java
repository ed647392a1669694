/*
 * Carries a share card made of an id, title, text, description, icon and two background images.
 * The copy constructor carries over all seven fields from another instance. parseShareMsg and
 * toJson handle only id and title, so the other five are set only through setters or copying and
 * never appear in JSON.
 */
package com.bravalio.platform.android.gmchatnew.model.message;

import com.bravalio.platform.android.log.SDKLog;

import org.json.JSONObject;

public class ShareMessage {
    /**
     * 分享图片
     */
    private String icon;
    private String bannerBg;
    private String iconBg;
    /**
     * 分享id
     */
    private long id;
    /**
     * 分享标题
     */
    private String title;
    /**
     * 分享文案
     */
    private String content;
    /**
     * 分享描述
     */
    private String desc;

    public ShareMessage(){}

    /**
     * Reads each field through the source's getters, so passing null throws NullPointerException
     * at the first call.
     */
    public ShareMessage(ShareMessage shareMessage){
        super();
        setId(shareMessage.getId());
        setBannerBg(shareMessage.getBannerBg());
        setContent(shareMessage.getContent());
        setIcon(shareMessage.getIcon());
        setIconBg(shareMessage.getIconBg());
        setTitle(shareMessage.getTitle());
        setDesc(shareMessage.getDesc());
    }

    /**
     * 通过jsonObj生成分享消息结构
     */
    public static ShareMessage parseShareMsg(JSONObject jsonObject) {
        // Callers must check for null, which is returned only for a null object; otherwise title
        // defaults to "" and id to 0.
        if (jsonObject == null) {
            return null;
        }
        // For {"id":7} the result has id 7 and title "", with the other five fields left null.
        String title=jsonObject.optString("title","");
        long id=jsonObject.optLong("id",0);
        ShareMessage shareMessage=new ShareMessage();
        shareMessage.setTitle(title);
        shareMessage.setId(id);
        return shareMessage;
    }

    public String getBannerBg() {
        return bannerBg;
    }

    public String getContent() {
        return content;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconBg() {
        return iconBg;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setBannerBg(String bannerBg) {
        this.bannerBg = bannerBg;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconBg(String iconBg) {
        this.iconBg = iconBg;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public JSONObject toJson(){
        JSONObject message=new JSONObject();
        try {
            message.put("id", getId());
            // A null title makes put remove the key, so only "id" is written.
            message.put("title", getTitle());
        } catch (Exception e) {
            // Failures are only logged, and the object built so far is still returned.
            SDKLog.writeExceptionLog(e);
        }
        return message;
    }
}
