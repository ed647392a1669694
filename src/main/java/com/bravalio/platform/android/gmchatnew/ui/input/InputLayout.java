/*
 * Builds the chat's bottom input bar and ties it to state in MsgListViewModel that other parts of
 * the chat share. The emoji button and the text field's focus change the changeEmojiView flag, and
 * setInputText and addInputText push text into the field. keyboardHeight decides whether the emoji
 * drawer reserves the keyboard's space or collapses. Events from the message list close both the
 * keyboard and the drawer. All wiring is done once, when the view is built.
 */
package com.bravalio.platform.android.gmchatnew.ui.input;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravalio.platform.android.gmchatnew.ui.input.emojiView.CSEmojiLayout;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.EventBus.EventBus;
import com.bravalio.platform.android.gmchatnew.utils.KeyboardUtils;
import com.bravalio.platform.android.gmchatnew.utils.livedata.Observer;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

import org.json.JSONObject;

/**
 * Input bar at the bottom of the chat, id 12: emoji button (once the game has sent emoji
 * groups), text field, image button and send button, with the emoji drawer under them. While the
 * soft keyboard is open the drawer keeps its height free, so the bar stays above the keyboard.
 * It is hidden until the conversation has loaded.
 */
public class InputLayout extends LinearLayout {

    /**
     * Heights from keyboardHeight above 100 count as an open keyboard; 100 or less counts as
     * closed.
     */
    public static final int KEYBOARD_MIN_HEIGHT = 100;

    public InputEditText mEditText;
    public SendImageButton mImageBtn;
    public SendButton mSendBtn;
    private final ImageView mEmojiBtn;
    private final CSEmojiLayout mEmojiLayout;

    public InputLayout(Context context) {
        super(context);
        setId(12);
        setOrientation(VERTICAL);
        // Spans the parent ConstraintLayout's full width and is pinned to its bottom edge, so the
        // bar grows upward as the text field grows.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        setLayoutParams(lp);
        setVisibility(GONE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.BOTTOM);
        // This 27-unit top padding matches the 27-unit bottom margins of the buttons, so the row
        // has equal space above and below.
        bar.setPadding(0, ChatSystemUtils.ui2px(27), 0, 0);
        addView(bar);

        mEmojiBtn = new ImageView(context);
        LayoutParams emojiLp = new LayoutParams(ChatSystemUtils.ui2px(84), ChatSystemUtils.ui2px(86));
        emojiLp.setMargins(ChatSystemUtils.ui2px(25), 0, 0, ChatSystemUtils.ui2px(27));
        mEmojiBtn.setLayoutParams(emojiLp);
        mEmojiBtn.setImageDrawable(ChatSystemUtils.getLocalDrawable("gm_chat_emoji_btn"));
        // Starts GONE; the showEmojiBtn observer and the check after it are the only places that
        // show it.
        mEmojiBtn.setVisibility(GONE);
        bar.addView(mEmojiBtn);

        mEditText = new InputEditText(context);
        bar.addView(mEditText);
        mImageBtn = new SendImageButton(context);
        bar.addView(mImageBtn);
        mSendBtn = new SendButton(context);
        bar.addView(mSendBtn);

        mEmojiLayout = new CSEmojiLayout(context);
        // The drawer starts collapsed; keyboardHeight and the emoji flag decide when it takes
        // space.
        mEmojiLayout.hide();
        addView(mEmojiLayout);

        initEvents();
    }

    private void initEvents() {
        mEmojiBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the shared flag. The keyboard is hidden only when opening, so the keyboard
                // and the drawer are never asked to open together. Closing leaves the keyboard as
                // it is.
                boolean open = !MsgListViewModel.changeEmojiView.getValue();
                if (open) {
                    KeyboardUtils.hideKeyboard(mEditText);
                }
                MsgListViewModel.changeEmojiView.setValue(open);
            }
        });
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the text field brings up the keyboard, so an open drawer is closed
                // first.
                if (hasFocus && MsgListViewModel.changeEmojiView.getValue()) {
                    MsgListViewModel.changeEmojiView.setValue(false);
                }
            }
        });
        MsgListViewModel.showEmojiBtn.observe(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean show) {
                mEmojiBtn.setVisibility(show ? VISIBLE : GONE);
            }
        });
        // Applies a value that was set before this observer was registered. Only true needs
        // handling, because the button already starts GONE.
        if (MsgListViewModel.showEmojiBtn.getValue()) {
            mEmojiBtn.setVisibility(VISIBLE);
        }
        MsgListViewModel.addInputText.observe(new Observer<String>() {
            @Override
            public void onChanged(String text) {
                // getSelectionStart is -1 when there is no cursor, so the text then goes at the
                // start. Example: with "hello" and the cursor at 3, ":)" gives "hel:)lo".
                int start = Math.max(mEditText.getSelectionStart(), 0);
                mEditText.getText().insert(start, text);
            }
        });
        MsgListViewModel.setInputText.observe(new Observer<String>() {
            @Override
            public void onChanged(String text) {
                // Replaces the whole text and puts the cursor at the end. Setting "hi" leaves the
                // selection at 2.
                mEditText.setText(text);
                mEditText.setSelection(mEditText.getText().length());
            }
        });
        MsgListViewModel.keyboardHeight.observe(new Observer<Integer>() {
            @Override
            public void onChanged(Integer height) {
                // Open keyboard, for example height 800: the emoji flag is cleared with no
                // observers notified, and the drawer reserves 800 so the bar stays above the
                // keyboard. Closed keyboard, for example 0: the drawer collapses only if the
                // player has not asked for emoji. An open drawer is kept.
                if (height > KEYBOARD_MIN_HEIGHT) {
                    MsgListViewModel.changeEmojiView.setValueWithoutNotify(false);
                    mEmojiLayout.setInVisible(height);
                } else if (!MsgListViewModel.changeEmojiView.getValue()) {
                    mEmojiLayout.hide();
                }
            }
        });
        // A touch on the message list closes the keyboard and the emoji drawer.
        EventBus.getDefault().registerListener(3, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                KeyboardUtils.hideKeyboard(mEditText);
                // Sets the flag only when it is true, so a touch with the drawer already closed
                // notifies no one.
                if (MsgListViewModel.changeEmojiView.getValue()) {
                    MsgListViewModel.changeEmojiView.setValue(false);
                }
            }
        });
    }
}
