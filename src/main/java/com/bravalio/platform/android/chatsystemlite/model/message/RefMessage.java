/*
 * Describes a quoted message inside a chat message: the quoted message's id and type, its speaker
 * and text, and an expire value. All of these are read from a JSON object.
 */
package com.bravalio.platform.android.chatsystemlite.model.message;

import org.json.JSONObject;

public class RefMessage {
    private int refChatId;
    private int refChatType; //引用的消息类型
    private String content; //引用的文本信息
    private String name; //引用的消息的发言人
    /**
     * Read from the "expire" key, with 0 when the key is absent. The class only stores it.
     */
    private int expire;

    /**
     * Returns null for null input. Otherwise each missing key takes a default: ref_chat_id becomes
     * -1, ref_chat_type and expire become 0, and name and content become empty strings.
     */
    public static RefMessage parseFromJSON(JSONObject msg) {
        if (msg == null) {
            return null;
        }

        int refChatId = msg.optInt("ref_chat_id", -1);
        int refChatType = msg.optInt("ref_chat_type", 0);
        String name = msg.optString("name", "");
        String content = msg.optString("content", "");
        int expire = msg.optInt("expire", 0);

        RefMessage res = new RefMessage();
        res.setRefChatId(refChatId);
        res.setRefChatType(refChatType);
        res.setName(name);
        res.setExpire(expire);
        res.setContent(content);
        return res;
    }

    public String getContent() {
        return content;
    }

    public int getExpire() {
        return expire;
    }

    public String getName() {
        return name;
    }

    public int getRefChatId() {
        return refChatId;
    }

    public int getRefChatType() {
        return refChatType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRefChatId(int refChatId) {
        this.refChatId = refChatId;
    }

    public void setRefChatType(int refChatType) {
        this.refChatType = refChatType;
    }
}
