/*
 * Builds the chat text field and ties it to the shared EventBus, whose events add text (plain or
 * as an @-mention), send the message, or load share text. Sending runs through sendMessage, which
 * checks the disabled flag, then a pending share, then checkIfCanSend, and only then hands the
 * text to the current ChatChannel. A TextWatcher records the text and cursor before each change.
 * After each change it adjusts margins by line count, rolls back edits past five lines, reports a
 * newly typed '@', throttles typing notices and turns a literal backslash-n into a line break. The
 * needWatchFlag field lets the share text be set without the watcher dropping the pending share.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.inputView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystemlite.ChatImageHelper;
import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.ChatSystemStatus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.utils.KeyboardUtils;

import org.json.JSONObject;

public class CSChatInputEditText extends AppCompatEditText {

    /**
     * Static, so every instance of this field sends its typing notices through one shared limiter.
     */
    private static ChatSystemUtils.Throttle throttle = new ChatSystemUtils.Throttle(300);
    /**
     * Kept as a field so afterTextChanged can change margins on the same params object that is
     * attached to the view.
     */
    LinearLayout.LayoutParams lp;
    private int marginBottom;
    private EventBus.EventListener mOnAddTextListener;
    private EventBus.EventListener mOnSendMessageListener;
    /**
     * Passed to setMaxLines as is, but the send check and the edit rollback both use MAX_LINES -
     * 3, so the text is capped at 5 lines.
     */
    private int MAX_LINES = 8;
    private int MAX_LENGTH = 400;
    private long lastTime = 0;
    private boolean mDisabled = false;
    /**
     * Set just before the share text is loaded, so beforeTextChanged keeps the share for that one
     * change; it is reset on every change.
     */
    private boolean needWatchFlag = false;

    /**
     * The textWatcher field is already set when the body runs, and it is attached last, so the
     * setup in initView does not reach it.
     */
    public CSChatInputEditText(Context context) {
        super(context);
        initView();
        initEvents();
        KeyboardUtils.bindView(this);
        this.addTextChangedListener(textWatcher);
    }

    private void initEvents() {
        mOnAddTextListener = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                String text = data.optString("text");
                boolean atFlag = data.optBoolean("is_at", false);
                addText(text, atFlag);
            }
        };
        mOnSendMessageListener = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                sendMessage();
            }
        };

        EventBus.getDefault().registerListener(EventCode.ADD_INPUT_TEXT, mOnAddTextListener);
        EventBus.getDefault().registerListener(EventCode.USER_SEND_MESSAGE, mOnSendMessageListener);
        EventBus.getDefault().registerListener(EventCode.WATCH_SHARE_SEND, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                // Ignored while disabled, so the disabled tip is not replaced; the flag must be
                // set before setText because setText runs beforeTextChanged at once.
                if (!mDisabled) {
                    needWatchFlag = true;
                    setText(ChatSystemStatus.getWatchSendText());
                }
            }
        });
    }

    private void initView() {
        // Width 800 matches resize(false); resize(true) narrows it to 691 to make room for the
        // tool button.
        lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(800), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;

        int paddingV = ChatSystemUtils.ui2px(20);
        int paddingB = ChatSystemUtils.ui2px(27);
        int paddingH = ChatSystemUtils.ui2px(20);
        int paddingM = ChatSystemUtils.ui2px(25);
        lp.setMargins(paddingM, 0, paddingM, paddingB);

        this.setLayoutParams(lp);
        this.setPadding(paddingH, paddingV, paddingH, paddingV);
        this.setMaxLines(MAX_LINES);
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        this.setTextColor(Color.WHITE);
        this.setBackground(ChatSystemUtils.getLocalDrawable("projectg_chat_edittext_bg"));
        this.setHint(ChatSystemUtils.getMessage("placeholder"));
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setMinimumHeight(ChatSystemUtils.ui2px(85));
        this.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/everlegion_font.ttf"));
        this.setIncludeFontPadding(false);
    }

    /**
     * Only changes the width on the current params; CSChatInputLayout calls it with true when the
     * tool button is shown and false when it is hidden.
     */
    public void resize(boolean isShrink) {
        this.getLayoutParams().width = ChatSystemUtils.ui2px(isShrink ? 691 : 800);
    }

    public void clearInput() {
        this.setText("");
    }

    /**
     * Runs when the state changes or while already disabled, so a disabled field gets its tip text
     * set again on each call, while an enabled-to-enabled call leaves the typed text as it is.
     */
    public void setDisabled(boolean disabled, String tip) {
        if (mDisabled != disabled || mDisabled) {
            mDisabled = disabled;
            if (mDisabled) {
                this.setFocusable(false);
                this.setFocusableInTouchMode(false);
                this.setText(tip);
                this.setTextColor(-2219229);
                this.setGravity(Gravity.CENTER);
            } else {
                this.setFocusable(true);
                this.setFocusableInTouchMode(true);
                this.setText("");
                this.setTextColor(Color.WHITE);
                this.setGravity(Gravity.LEFT);
            }
        }
    }

    private void sendMessage() {
        if (mDisabled) {
            return;
        }
        // A pending share is sent in place of the typed text and skips every checkIfCanSend check.
        if (ChatSystemStatus.needWatchShare()) {
            ChatSystemStatus.sendShare();
            this.setText("");
            return;
        }
        if (!checkIfCanSend()) {
            return;
        }
        String cleanText = this.getText().toString();
        ChatSystemUtils.log("SendMessage::: " + cleanText);
        ChatChannel curChannel = ChatChannelUtils.getCurChannel();
        if (curChannel != null) {
            if (curChannel.isNeedPay()) {
                // the input is kept while a paid message is pending
                curChannel.userSendPayMessage(cleanText);
                return;
            } else {
                curChannel.userSendMessage(cleanText);
            }
        }

        // Also reached when there is no current channel, so the text is cleared without being
        // sent.
        this.setText("");
    }

    /**
     * Checks run in order and stop at the first failure: more than 5 lines (for example, 6 lines
     * shows send_length_limit), then blank or whitespace-only text, then the channel cooldown.
     */
    private boolean checkIfCanSend() {
        String cleanText = this.getText().toString();
        boolean hasImage = ChatImageHelper.hasMessageImage();
        if (this.getLineCount() > MAX_LINES - 3) {
            ChatSystem.showTipView(ChatSystemUtils.getMessage("send_length_limit"));
            return false;
        }
        if (cleanText.matches("^\\s*$")) {
            // With an image attached, blank text returns false without a tip.
            if (!hasImage) {
                ChatSystem.showTipView(ChatSystemUtils.getMessage("send_empty_limit"));
            }
            return false;
        }
        ChatChannel curChannel = ChatChannelUtils.getCurChannel();
        if (curChannel != null && curChannel.isMsgCd()) {
            ChatSystem.showTipView(ChatSystemUtils.getMessage("send_time_limit"));
            return false;
        }
        return true;
    }

    private void addText(String text, boolean atFlag) {
        if (atFlag) {
            String output = text;
            int cursor = this.getSelectionStart();
            String content = this.getText().toString();
            if (cursor > content.length() || cursor <= 0) {
                output = "@" + output;
            } else {
                char p = content.charAt(cursor - 1);
                if (p != '@') {
                    output = "@" + output;
                }
            }
            output = output + " ";
            CSChatInputEditText.this.requestFocus();
            KeyboardUtils.showKeyboard(this);
            text = output;
        }
        addText(text);
        if (atFlag) {
            // The cursor jumps to the end even when the mention was inserted in the middle.
            setSelection(getText().length());
        }
    }

    /**
     * Appends when there is no selection or the cursor is at the end; otherwise inserts at the
     * cursor. Does nothing while disabled.
     */
    private void addText(String text) {
        if (mDisabled) {
            return;
        }
        int cursor = getSelectionStart();
        Editable editable = getEditableText();
        if (cursor < 0 || cursor >= editable.length()) {
            editable.append(text);
        } else {
            editable.insert(cursor, text);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        // preValue and preCursor are the state before the change, used to roll it back; mLength is
        // the length after the last accepted change.
        private int preCursor;
        private String preValue;
        private int mLength;

        // setText here runs the watcher again; if setSelection rejects a cursor beyond the
        // restored text, the exception is caught and printed.
        private void restorePreState(final int prevCursor) {
            try {
                CSChatInputEditText.this.setText(preValue);
                CSChatInputEditText.this.setSelection(prevCursor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // any manual edit drops a pending share, unless the share text itself is being set
            if (ChatSystemStatus.needWatchShare() && !needWatchFlag) {
                ChatSystemStatus.clearWatchShare();
                CSChatInputEditText.this.setText("");
            }
            needWatchFlag = false;
            // Recorded here, before the edit lands, so restorePreState can return to it.
            preValue = s.toString();
            preCursor = CSChatInputEditText.this.getSelectionStart();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            int cursor = CSChatInputEditText.this.getSelectionStart();
            // Top margin grows with height: 15 at 4 lines, 25 at 5, and 0 otherwise.
            if (CSChatInputEditText.this.getLineCount() == 4) {
                lp.setMargins(ChatSystemUtils.ui2px(25), ChatSystemUtils.ui2px(15), ChatSystemUtils.ui2px(27), ChatSystemUtils.ui2px(27));
            } else if (CSChatInputEditText.this.getLineCount() == 5) {
                lp.setMargins(ChatSystemUtils.ui2px(25), ChatSystemUtils.ui2px(25), ChatSystemUtils.ui2px(27), ChatSystemUtils.ui2px(27));
            } else {
                lp.setMargins(ChatSystemUtils.ui2px(25), 0, ChatSystemUtils.ui2px(27), ChatSystemUtils.ui2px(27));
            }
            // An edit past 5 lines is undone, not cut short, and the steps below are skipped, so
            // mLength keeps its old value.
            if (CSChatInputEditText.this.getLineCount() > MAX_LINES - 3) {
                restorePreState(preCursor);
                ChatSystem.showTipView(ChatSystemUtils.getMessage("send_length_limit"));
                return;
            }
            if (s.length() > 0 && cursor > 0) {
                char p = s.charAt(cursor - 1);
                if (p == '@') {
                    // Triggers only when the text grew, so deleting back to an '@' does not open
                    // the player picker or hide the keyboard.
                    if (mLength < s.length()) {
                        ChatSystem.atPlayerCallUnity();
                        KeyboardUtils.hideKeyboard();
                    }
                }
            }
            mLength = s.length();
            throttle.attempt(new Runnable() {
                @Override
                public void run() {
                    // The flag tells whether the field is now empty.
                    ChatSystem.onTypingCallUnity(s.length() == 0);
                }
            });
            // turn literal "\n" sequences into real line breaks
            String content = s.toString();
            if (content.contains("\\n")) {
                // This setText runs the watcher again; that pass finds no literal sequence, so it
                // stops there.
                CSChatInputEditText.this.setText(content.replaceAll("\\\\n", "\n"));
                CSChatInputEditText.this.setSelection(CSChatInputEditText.this.getText().length());
            }
        }
    };

}
