/*
 * Sizes the bound ChatContentView from a set of layout numbers. height is the full content height,
 * top and bottom are offsets, and visibleHeight is the area left visible. When a bottom panel is
 * open, the view is shrunk by that panel's default height. Otherwise it is shrunk by however much
 * visibleHeight falls short of height plus top. curHeight remembers the last height applied so
 * hideInput can skip redundant resizes.
 */
package com.bravalio.platform.android.chatsystemlite;

import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.utils.KeyboardUtils;
import com.bravalio.platform.android.chatsystemlite.widget.ChatContentView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.CSChatPanelLayout;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.emojiView.CSEmojiLayout;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.toolView.CSChatToolView;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Coordinates keyboard, panel, and content view heights for the chat view.
 */
public class ChatViewManager {
    private static ChatContentView mView;
    private static CSChatPanelLayout mPanel;

    /**
     * Equals height + top when nothing covers the view.
     */
    private static int visibleHeight = 0;

    private static int curHeight = 0;

    private static int height = 0;
    private static int top = 0;
    private static int bottom = 0;

    /**
     * Set once to three fifths of height + top, e.g. height 1000 and top 100 give 1100 / 5 * 3 =
     * 660; setVisibleHeight overwrites it whenever a shorter visible height arrives.
     */
    private static int kHeight = 0;

    public static void bindPanel(CSChatPanelLayout panel) {
        mPanel = panel;
    }

    public static void bindView(ChatContentView cv) {
        mView = cv;
        // Applies the current layout at once, so binding after heights were reported still sizes
        // the view.
        setViewHeight(visibleHeight - top);
    }

    public static int getHeight() {
        return height;
    }

    public static int getVisibleHeight() {
        return visibleHeight;
    }

    public static void hideInput() {
        ChatSystemStatus.hideEmojiView();
        KeyboardUtils.hideKeyboard();

        // Skips the resize when the view is already at full height.
        if (curHeight == height) {
            ChatSystemUtils.log("vvv " + curHeight + " === " + height);
            return;
        }
        if (mView != null) {
            mView.setHeight(height);
            curHeight = height;
        }
    }

    public static void hidePanel() {
        if (mView != null) {
            setViewHeight(visibleHeight - top);
        }
    }

    public static void onKeyboardHide() {
        setVisibleHeight(height + top);
    }

    public static void setBottom(int b) {
        bottom = b;
    }

    public static void setHeight(int h) {
        // Once a height is known, a drop of more than 250 is ignored: 1000 then 700 is rejected,
        // 1000 then 800 is accepted, and any increase is accepted.
        if (height > 0 && (height - h) > 250)
            return;

        height = h;
        if (kHeight == 0) {
            kHeight = (height + top) / 5 * 3;
        }

        // While the chat is not shown, the whole height is treated as visible.
        if (!ChatSystem.isShown()) {
            setVisibleHeight(height + top);
            return;
        }

        // A visible height within 10 of height + top is treated as nothing covering the view.
        if (visibleHeight == 0 || Math.abs(visibleHeight - height - top) < 10) {
            setVisibleHeight(height + top);
        } else {
            if (ChatSystemStatus.isPanelView())
                showPanel();
        }
    }

    public static void setKHeight() {
        ChatSystemUtils.log("Set KHeight " + kHeight);
        setVisibleHeight(kHeight);
    }

    public static void setTop(int t) {
        top = t;
    }

    public static void setViewHeight(int h) {
        if (mView != null) {
            mView.setHeight(h);
            curHeight = h;
        }
    }

    public static void setVisibleHeight(int h) {
        ChatSystemUtils.log("vvv " + h);
        visibleHeight = h;
        if (mView != null) {
            if (ChatSystemStatus.isPanelView())
                showPanel();
            else {
                ChatSystemUtils.log("vvv " + h);

                // Negative len is the part of the layout that is covered, e.g. h 700, top 100 and
                // height 1000 give -400, so the view becomes 600 and kHeight 700; otherwise the
                // view gets the full height.
                int len = h - top - height;
                if (len < 0) {
                    kHeight = visibleHeight;
                } else {
                    len = 0;
                }
                setViewHeight(height + len);
            }

        }
    }

    public static void setVisibleHeightApi30(int h) {
        XinydUtils.logD("keyboardHeight: " + h);
        XinydUtils.logD("height: " + height);
        // h is a keyboard height here, e.g. 1000 + 100 + 50 - 400 = 750 visible.
        int a = height + top + bottom - h;
        XinydUtils.logD("height+top+bottom-keyboardHeight: " + a);
        setVisibleHeight(a);
    }

    public static void showPanel() {
        if (mView != null) {
            int pna;
            // Any state other than the emoji panel, NONE included, uses the tool panel's height.
            if (ChatSystemStatus.isEmojiView())
                pna = CSEmojiLayout.DEFAULT_HEIGHT;
            else
                pna = CSChatToolView.DEFAULT_HEIGHT;
            mView.setHeight(height - pna);
            curHeight = height - pna;

            if (mPanel != null)
                mPanel.show();
        }
    }
}
