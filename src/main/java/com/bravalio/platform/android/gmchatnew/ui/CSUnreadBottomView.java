/*
 * Builds the round button that jumps to the newest message: a 90-unit dark oval with a white
 * downward arrow, placed with its parent's bottom-right gravity, 30 units in from the edges. It
 * starts hidden, and setScrollToBottom switches it between VISIBLE and GONE.
 */
package com.bravalio.platform.android.gmchatnew.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

/**
 * Round "to the newest message" button at the bottom right of the message list, shown while the
 * list is scrolled away from its end.
 */
public class CSUnreadBottomView extends TextView {

    public CSUnreadBottomView(Context context) {
        super(context);
        // The layout params are FrameLayout's, so the gravity and margins only take effect when
        // the parent is a FrameLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(90), ChatSystemUtils.ui2px(90));
        lp.gravity = Gravity.BOTTOM | Gravity.END;
        lp.setMargins(0, 0, ChatSystemUtils.ui2px(30), ChatSystemUtils.ui2px(30));
        setLayoutParams(lp);
        setGravity(Gravity.CENTER);
        setText("\u2193");
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(50));
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        // ARGB value: about 80% opaque dark grey, so the list shows faintly through it.
        background.setColor(0xCC333333);
        setBackground(background);
        setVisibility(GONE);
    }

    public void setScrollToBottom(boolean show) {
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        setVisibility(show ? VISIBLE : GONE);
    }
}
