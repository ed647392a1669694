/*
 * Image button that opens and closes the emoji panel and shows an emoji or a keyboard icon to
 * match. The icon follows CHANGE_EMOJI_VIEW events through changeView. A click asks
 * ChatSystemStatus to toggle the panel and focuses the input when the panel ends up closed.
 * setDisabled greys the icon with a zero-saturation filter and makes clicks do nothing.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.inputView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;

import com.bravalio.platform.android.chatsystemlite.ChatInputManager;
import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.ChatSystemStatus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;

import org.json.JSONObject;

public class CSChatInputEmojiButton extends AppCompatImageButton implements View.OnClickListener {
    /**
     * True while the emoji panel is shown, which is when the keyboard icon is displayed.
     */
    private boolean mIfEmoji = false;
    private boolean mDisabled = false;
    private Activity mActivity;
    private Context mContext;
    private String EMOJI_IMG;
    private String KEYBOARD_IMG;
    private EventBus.EventListener mOnEmojiViewListener;

    public CSChatInputEmojiButton(Context context) {
        super(context);
        mContext = context;
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        mActivity = (Activity) context;
        initView();
        initEvents();
    }

    private void initEvents() {
        this.setOnClickListener(this);
        mOnEmojiViewListener = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                boolean ifShow = data.optBoolean("ifShow");
                changeView(ifShow);
            }
        };
        EventBus.getDefault().registerListener(EventCode.CHANGE_EMOJI_VIEW, mOnEmojiViewListener);
    }

    private void initView() {
        int width = ChatSystemUtils.ui2px(84);
        int height = ChatSystemUtils.ui2px(84);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        int paddingB = ChatSystemUtils.ui2px(27);
        int paddingM = ChatSystemUtils.ui2px(25);
        lp.setMargins(0, 0, paddingM, paddingB);

        EMOJI_IMG = "projectg_chat_input_emoji_btn";
        KEYBOARD_IMG = "projectg_chat_input_keyboard_btn";

        this.setLayoutParams(lp);
        this.setPadding(0, 0, 0, 0);
        this.setBackgroundColor(Color.TRANSPARENT);
        // Starts on the emoji icon, which matches mIfEmoji being false.
        this.setImageDrawable(ChatSystemUtils.getLocalDrawable(EMOJI_IMG));
        this.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public boolean getIfEmoji() {
        return mIfEmoji;
    }

    public void changeView(boolean ifEmoji) {
        this.mIfEmoji = ifEmoji;
        // Panel shown gives the keyboard icon (to go back to typing); panel hidden gives the emoji
        // icon.
        String imgName = mIfEmoji ? KEYBOARD_IMG : EMOJI_IMG;
        this.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, imgName));
    }

    public void setDisabled(boolean disabled) {
        mDisabled = disabled;
        if (mDisabled) {
            ColorMatrix mMatrix = new ColorMatrix();
            mMatrix.setSaturation(0);
            // Saturation 0 turns the icon grey while it is disabled.
            ColorMatrixColorFilter mMatrColorFilter = new ColorMatrixColorFilter(mMatrix);
            setColorFilter(mMatrColorFilter);
        } else {
            setColorFilter(new ColorFilter());
        }
    }

    @Override
    public void onClick(View v) {
        if (mDisabled) {
            return;
        }
        ChatSystem.onButtonClickCallUnity("emoji");
        // The state is read again after the toggle, so focus goes to the input only when this
        // click closed the panel.
        ChatSystemStatus.triggerEmojiView();
        if (!ChatSystemStatus.isEmojiView()) {
            ChatInputManager.focus();
        }
    }

}
