/*
 * Keeps the input bar's state per channel and passes changes to the bound input view. setChatInput
 * parses a status from JSON into a map keyed by channel id and refreshes the view.
 * getChatInputStatus returns the stored status, a disabled status for channel id -255, or a shared
 * normal status when none is stored. It also holds the chat message the input refers to. Calls
 * that touch the view are skipped while none is bound.
 */
package com.bravalio.platform.android.chatsystemlite;

import com.bravalio.platform.android.chatsystemlite.model.ChatInputStatus;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.inputView.CSChatInputLayout;

import java.util.HashMap;

import org.json.JSONObject;

public class ChatInputManager {

    private static HashMap<Integer, ChatInputStatus> statusMap = new HashMap<>();
    private static ChatInputStatus nullStatus;
    private static ChatInputStatus normalStatus;
    private static CSChatInputLayout inputView;
    private static ChatMessage refChatMessage;

    public static void bindView(CSChatInputLayout view) {
        inputView = view;
    }

    /**
     * Builds the two shared fallback statuses on first use; clear resets only nullStatus, so its
     * tip is read again from getMessage while normalStatus is kept.
     */
    private static void checkInit() {
        if (nullStatus == null) {
            nullStatus = new ChatInputStatus();
            nullStatus.setType(ChatInputStatus.DISABLE);
            nullStatus.setInputTip(ChatSystemUtils.getMessage("null_channel"));
        }
        if (normalStatus == null){
            normalStatus = new ChatInputStatus();
            normalStatus.setType(ChatInputStatus.NORMAL);
        }
    }

    /**
     * refChatMessage and normalStatus survive this reset.
     */
    public static void clear() {
        statusMap.clear();
        inputView = null;
        nullStatus = null;
    }

    public static void clearInput(){
        if (inputView != null){
            inputView.clearInput();
        }
    }

    public static void focus(){
        if (inputView != null){
            inputView.focus();
        }
    }

    public static ChatInputStatus getChatInputStatus(int channelId) {
        checkInit();
        // -255 gets the disabled status with the null_channel tip instead of a map lookup.
        if (channelId == -255){
            return nullStatus;
        }
        ChatInputStatus status = statusMap.get(channelId);
        if (status == null){
            status = normalStatus;
        }
        return status;
    }

    public static ChatMessage getRefChatMessage(){
        return refChatMessage;
    }

    public static void setChatInput(JSONObject data) {
        if (data == null) {
            return;
        }
        // Data without channel_id is ignored.
        int channelId = data.optInt("channel_id", -1);
        if (channelId == -1) {
            return;
        }
        ChatInputStatus status = ChatInputStatus.parseFromJSON(data);
        // A null parse result removes the channel's entry, so it falls back to the normal status.
        if (status == null) {
            statusMap.remove(channelId);
        } else {
            statusMap.put(channelId, status);
        }
        updateView();
    }

    public static void setRefChatMessage(ChatMessage chatMsg){
        // Stored even with no view bound; a view bound later does not receive it from here.
        refChatMessage = chatMsg;
        if (inputView != null){
            inputView.setRefChatMessage(refChatMessage);
        }
    }

    public static void updateView() {
        if (inputView != null) {
            inputView.updateInputStatus();
        }
    }
}
