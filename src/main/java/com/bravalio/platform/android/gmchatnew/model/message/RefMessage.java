/*
 * Holds the quoted message of a reply. parseFromJSON reads it from the server's keys, and toJson
 * writes the same keys back, with the format turned into its string value by MsgType. The sender
 * text is kept only to answer isFromUser.
 */
package com.bravalio.platform.android.gmchatnew.model.message;

import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.log.SDKLog;

import org.json.JSONObject;

/**
 * The message a reply quotes: its id, format, text, sender ("player" or "gm") and share id.
 */
public class RefMessage {
    private long refChatId;
    /**
     * Defaults to TEXT, the same type getByStrValue gives for a missing or unknown format.
     */
    private MsgType refMsgType = MsgType.TEXT;
    private String content;
    private String sender;
    private long refShareId;

    public static RefMessage parseFromJSON(JSONObject msg) {
        // A missing quote gives null rather than an empty object, so callers must check for null.
        if (msg == null) {
            return null;
        }
        RefMessage res = new RefMessage();
        // Absent numeric keys read as 0, and absent sender reads as "", which isFromUser treats as
        // not from the player.
        res.setRefChatId(msg.optLong("ref_chat_id"));
        res.setRefMsgType(MsgType.getByStrValue(msg.optString("ref_msg_format")));
        res.setContent(msg.optString("content", ""));
        res.setSender(msg.optString("sender"));
        res.setRefShareId(msg.optLong("ref_share_id"));
        return res;
    }

    public JSONObject toJson() {
        JSONObject message = new JSONObject();
        try {
            message.put("ref_chat_id", refChatId);
            message.put("ref_msg_format", refMsgType.getStrValue());
            // With org.json, putting a null value removes the key, so a null content or sender is
            // left out of the output rather than written as null.
            message.put("content", content);
            message.put("sender", sender);
            message.put("ref_share_id", refShareId);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
        return message;
    }

    public long getRefChatId() {
        return refChatId;
    }

    public void setRefChatId(long refChatId) {
        this.refChatId = refChatId;
    }

    public MsgType getRefMsgType() {
        return refMsgType;
    }

    public void setRefMsgType(MsgType refMsgType) {
        this.refMsgType = refMsgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public boolean isFromUser() {
        // Only the exact text "player" counts, so "gm", "" and null all give false.
        return "player".equals(sender);
    }

    public long getRefShareId() {
        return refShareId;
    }

    public void setRefShareId(long refShareId) {
        this.refShareId = refShareId;
    }
}
