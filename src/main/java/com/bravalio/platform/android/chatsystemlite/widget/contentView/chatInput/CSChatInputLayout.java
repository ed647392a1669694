/*
 * Builds the chat input bar: a vertical container pinned to the bottom of a RelativeLayout parent
 * that holds one horizontal row with the text field, emoji button, tool button and send button.
 * The constructor builds the layout, then the children, then subscribes to event-bus codes, and
 * finally hands itself to ChatInputManager, so the manager only ever sees a fully built view.
 * Focus and keyboard requests, and channel changes that show or hide the tool button, arrive
 * through the event bus. updateInputStatus pulls the current channel's input status from
 * ChatInputManager and pushes it to the four controls.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystemlite.ChatInputManager;
import com.bravalio.platform.android.chatsystemlite.ChatSystemStatus;
import com.bravalio.platform.android.chatsystemlite.ChatSystemViewID;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatInputStatus;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.utils.KeyboardUtils;
import com.bravalio.platform.android.chatsystemlite.widget.common.ChatTextView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.inputView.CSChatInputEditText;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.inputView.CSChatInputEmojiButton;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.inputView.CSChatInputSendButton;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.inputView.CSChatInputToolButton;

import org.json.JSONObject;

public class CSChatInputLayout extends LinearLayout {

    private Context mContext;
    private LinearLayout mInputAreaLayout;            // 输入区
    private CSChatInputEditText mEditText;          // 输入框
    private CSChatInputEmojiButton mEmojiBtn;         // 表情按钮
    private CSChatInputToolButton mToolBtn;           // 输入工具按钮
    private CSChatInputSendButton mSendBtn;           // 发送按钮
    private TextView mSendText;

    /**
     * Held in a field, unlike the other listeners; on CHANGE_KEYBOARD it only requests focus for
     * the text field and does not open the soft keyboard.
     */
    private EventBus.EventListener mOnKeyboardListener;

    private int cachedHeight = 0;

    public CSChatInputLayout(Context context) {
        super(context);

        mContext = context;
        this.setId(ChatSystemViewID.CS_CHAT_INTPUT_LAYOUT_ID);

        // Order matters: initChildView adds to the row that initView creates, and the listeners in
        // initEvents use mEditText, which initChildView sets.
        initView();
        initChildView();
        initEvents();

        ChatInputManager.bindView(this);
    }

    private void initView() {
        // Height is 201 design units, aligned to the parent's bottom; these are RelativeLayout
        // params, so the bar expects a RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(201));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        this.setOrientation(VERTICAL);
        this.setLayoutParams(layoutParams);
        // Changed after setLayoutParams, but on the same params object the view already holds, so
        // the margin still applies at first layout.
        layoutParams.setMargins(0, -ChatSystemUtils.ui2px(48), 0, 0);
        // 78 of the 201 units are top padding, which leaves 123 units for the input row.
        this.setPadding(0, ChatSystemUtils.ui2px(78), 0, 0);
        this.setBackground(ChatSystemUtils.getLocalDrawable("projectg_chat_input_bg"));

        LinearLayout.LayoutParams inputAreaParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mInputAreaLayout = new LinearLayout(mContext);
        mInputAreaLayout.setLayoutParams(inputAreaParams);
        // Bottom gravity with baseline alignment off keeps the buttons on the row's bottom edge
        // when the text field is taller than them.
        mInputAreaLayout.setGravity(Gravity.BOTTOM);
        mInputAreaLayout.setBaselineAligned(false);
    }

    private void initChildView() {
        mEditText = new CSChatInputEditText(mContext);
        mEmojiBtn = new CSChatInputEmojiButton(mContext);
        mToolBtn = new CSChatInputToolButton(mContext);
        mSendBtn = new CSChatInputSendButton(mContext);
        mSendText = new ChatTextView(mContext);

        // Add order sets the left-to-right order in the horizontal row: text field, emoji, tool,
        // send.
        mInputAreaLayout.addView(mEditText);
        mInputAreaLayout.addView(mEmojiBtn);
        mInputAreaLayout.addView(mToolBtn);
        mInputAreaLayout.addView(mSendBtn);

        this.addView(mInputAreaLayout);
    }

    private void initEvents() {
        mOnKeyboardListener = new EventBus.EventListener() {

            @Override
            public void registerMessage(JSONObject data) {
                mEditText.requestFocus();
            }
        };

        // Opens the soft keyboard for the text field without requesting focus, the reverse of what
        // the CHANGE_KEYBOARD listener does.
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
                // A null current channel counts as tools disabled and hides the button.
                if (ChatChannelUtils.getCurChannel() != null && ChatChannelUtils.getCurChannel().isEnableTool()) {
                    showToolBtn();
                } else {
                    hideToolBtn();
                }
            }
        });
    }

    /**
     * getChatInputStatus must return a non-null status, since getType is called on it directly.
     * Type -1 disables the text field, emoji and tool buttons; any other type enables them, while
     * the send button gets the whole status and sets its own state.
     */
    public void updateInputStatus() {
        ChatInputStatus chatInputStatus = ChatInputManager.getChatInputStatus(ChatSystemStatus.getCurChannelId());

        boolean isDisabled = chatInputStatus.getType() == -1;
        mEditText.setDisabled(isDisabled, chatInputStatus.getInputTip());
        mEmojiBtn.setDisabled(isDisabled);
        mToolBtn.setDisabled(isDisabled);
        mSendBtn.setStatus(chatInputStatus);
    }

    public void clearInput() {
        mEditText.clearInput();
    }

    /**
     * Does both steps that the two event listeners do separately: focus first, then show the
     * keyboard.
     */
    public void focus() {
        mEditText.requestFocus();
        KeyboardUtils.showKeyboard(mEditText);
    }

    public void showToolBtn() {
        // The text field is resized before the tool button's visibility changes; the flag is true
        // when the button is shown and false when it is hidden.
        mEditText.resize(true);
        mToolBtn.setVisibility(VISIBLE);
    }

    public void hideToolBtn() {
        mEditText.resize(false);
        mToolBtn.setVisibility(GONE);
        // An open tool view is closed along with its button; the check skips hideToolView when no
        // tool view is showing.
        if (ChatSystemStatus.isToolView()) {
            ChatSystemStatus.hideToolView();
        }
    }
}
