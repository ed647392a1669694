/*
 * Assembles the chat input bar, with a reference preview on top and, below it, a bottom-aligned
 * row holding the text field, emoji, tool and send buttons. initView must run before initChildView
 * because it creates the row that the children are added to. The constructor ends by registering
 * the layout with ChatInputManager. Channel-change events show or hide the tool button and resize
 * the text field to match. updateInputStatus applies the current channel's input status to all
 * four controls, and setRefChatMessage sets the quoted message and then focuses the input or
 * starts an @-mention.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.inputView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystemlite.ChatInputManager;
import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.ChatSystemStatus;
import com.bravalio.platform.android.chatsystemlite.ChatSystemViewID;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.model.ChatInputStatus;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.utils.KeyboardUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CSChatInputLayout extends LinearLayout {
    private Context mContext;
    private LinearLayout mInputAreaLayout;
    private CSChatInputRefView inputRefView;
    private CSChatInputEditText mEditText;
    private CSChatInputEmojiButton mEmojiBtn;
    private CSChatInputToolButton mToolBtn;
    private CSChatInputSendButton mSendBtn;
    private EventBus.EventListener mOnKeyboardListener;

    public CSChatInputLayout(Context context) {
        super(context);
        mContext = context;
        this.setId(ChatSystemViewID.CS_CHAT_INTPUT_LAYOUT_ID);
        initView();
        initChildView();
        initEvents();
        ChatInputManager.bindView(this);
    }

    /**
     * The addView order sets the left-to-right order in the row: text field, emoji, tool, send.
     */
    private void initChildView() {
        inputRefView = new CSChatInputRefView(mContext);
        mEditText = new CSChatInputEditText(mContext);
        mEmojiBtn = new CSChatInputEmojiButton(mContext);
        mToolBtn = new CSChatInputToolButton(mContext);
        mSendBtn = new CSChatInputSendButton(mContext);
        mInputAreaLayout.addView(mEditText);
        mInputAreaLayout.addView(mEmojiBtn);
        mInputAreaLayout.addView(mToolBtn);
        mInputAreaLayout.addView(mSendBtn);
        this.addView(inputRefView);
        this.addView(mInputAreaLayout);
    }

    /**
     * INPUT_FOCUS shows the keyboard, while CHANGE_KEYBOARD only moves focus to the text field.
     */
    private void initEvents() {
        mOnKeyboardListener = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                mEditText.requestFocus();
            }
        };

        EventBus.getDefault().registerListener(EventCode.INPUT_FOCUS, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                KeyboardUtils.showKeyboard(mEditText);
            }
        });
        EventBus.getDefault().registerListener(EventCode.CHANGE_KEYBOARD, mOnKeyboardListener);
        EventBus.getDefault().registerListener(EventCode.CHANGE_CURRENT_CHANNEL, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                // The tool button is shown when the channel allows tools or recruiting; with no
                // current channel it is hidden.
                if (ChatChannelUtils.getCurChannel() != null && (ChatChannelUtils.getCurChannel().isEnableTool() || ChatChannelUtils.getCurChannel().isCanSendRecruit())) {
                    showToolBtn();
                } else {
                    hideToolBtn();
                }
            }
        });
    }

    private void initView() {
        // ALIGN_PARENT_BOTTOM in these params takes effect only when the parent is a
        // RelativeLayout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        this.setOrientation(VERTICAL);
        this.setLayoutParams(lp);
        this.setBackgroundColor(-12888211);
        int paddingT = ChatSystemUtils.ui2px(35);
        this.setPadding(0, paddingT, 0, 0);

        LinearLayout.LayoutParams ls = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mInputAreaLayout = new LinearLayout(mContext);
        mInputAreaLayout.setLayoutParams(ls);
        mInputAreaLayout.setGravity(Gravity.BOTTOM);
        // Turning off baseline alignment lets the row's bottom gravity line up children of
        // different heights.
        mInputAreaLayout.setBaselineAligned(false);
    }

    /**
     * A null message is still passed to the preview and does nothing else here.
     */
    public void setRefChatMessage(ChatMessage message) {
        if (inputRefView != null) {
            inputRefView.setRefChatMessage(message);
        }
        if (message != null) {
            String fromName = message.getAvatarName();
            ChatChannel curChannel = ChatChannelUtils.getCurChannel();
            // With no current channel the type stays 0, so a message from another user then leads
            // to a mention.
            int channelType = 0;
            if (curChannel != null) {
                channelType = curChannel.getChannelType();
            }
            // For these channel types, or for the user's own message, the input is only focused;
            // otherwise the sender's name is sent to ChatSystem.atPlayer as {"name": ...}.
            if (channelType == 2 || channelType == 4 || message.isFromUser()) {
                ChatInputManager.focus();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", fromName);
                    ChatSystem.atPlayer(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the DISABLE type disables the text field and the emoji and tool buttons; the send
     * button gets the whole status. Because the text field reapplies its state while disabled, the
     * tip text is refreshed on each call.
     */
    public void updateInputStatus() {
        int channelId = ChatSystemStatus.getCurChannelId();
        ChatInputStatus inputStatus = ChatInputManager.getChatInputStatus(channelId);
        boolean disabled = false;
        if (inputStatus.getType() == ChatInputStatus.DISABLE) {
            disabled = true;
        }
        mEditText.setDisabled(disabled, inputStatus.getInputTip());
        mEmojiBtn.setDisabled(disabled);
        mToolBtn.setDisabled(disabled);
        mSendBtn.setStatus(inputStatus);
    }

    /**
     * Closes the tool panel if it is open, so the panel is not left open once its button is gone.
     */
    public void hideToolBtn() {
        mEditText.resize(false);
        mToolBtn.setVisibility(View.GONE);
        if (ChatSystemStatus.isToolView()) {
            ChatSystemStatus.hideToolView();
        }
    }

    public void showToolBtn() {
        mEditText.resize(true);
        mToolBtn.setVisibility(View.VISIBLE);
    }

    public void clearInput() {
        mEditText.clearInput();
    }

    public void focus() {
        // Focus is requested before the keyboard is shown for the field.
        mEditText.requestFocus();
        KeyboardUtils.showKeyboard(mEditText);
    }

}
