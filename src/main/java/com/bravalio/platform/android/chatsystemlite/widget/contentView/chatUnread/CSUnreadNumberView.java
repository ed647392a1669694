package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatUnread;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.common.ChatTextView;

/**
 * Round unread badge: red normally, grey for a muted channel. It hides itself at 0.
 */
public class CSUnreadNumberView extends ChatTextView {
    private static final int HEIGHT = 46;
    private GradientDrawable bg = new GradientDrawable();

    public CSUnreadNumberView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(30));
        setMinWidth(ChatSystemUtils.ui2px(HEIGHT));
        setPadding(ChatSystemUtils.ui2px(12), 0, ChatSystemUtils.ui2px(12), 0);
        bg.setCornerRadius(ChatSystemUtils.ui2px(HEIGHT / 2));
        setBackground(bg);
        setBgColor(true);
    }

    /**
     * Pinned right and top inside a RelativeLayout.
     */
    public void setRightPosition(int right, int top) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(HEIGHT));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.setMargins(0, top, right, 0);
        setLayoutParams(lp);
    }

    /**
     * Placed at left and top inside a FrameLayout.
     */
    public void setPosition(int left, int top) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(HEIGHT));
        lp.setMargins(left, top, 0, 0);
        setLayoutParams(lp);
    }

    public void setBgColor(boolean normal) {
        bg.setColor(normal ? 0xFFE0463C : 0xFF7A8694);
    }

    /**
     * Above 99 it reads "99+".
     */
    public void setNumber(int number) {
        setVisibility(number > 0 ? VISIBLE : GONE);
        setText(number > 99 ? "99+" : String.valueOf(number));
    }
}
