/*
 * Shows a selector view for one chat message in a popup, placing it above the tapped view when
 * that view sits in the lower half of the chat area and below it otherwise. init must run before
 * show, because show uses the selector view that init builds.
 */
package com.bravalio.platform.android.chatsystemlite;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.selectorView.CSSelectorView;

public class ChatContentSelector {

    private static CSSelectorView selectorView;
    /**
     * Starts as an empty popup so hide can run before init without a null check; init replaces it.
     */
    private static PopupWindow popupWindow = new PopupWindow();

    public static void hide() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public static void init(Activity activity) {
        selectorView = new CSSelectorView(activity);
        popupWindow = new PopupWindow(selectorView, ViewGroup.LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(109));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    public static void show(ChatMessage message, View view) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        // 上部 显示在上方
        if (loc[1] > ChatViewManager.getHeight() / 2) {
            // True is passed on this branch, where the popup goes above the view; nothing opens
            // when setSelectorData returns false.
            if (selectorView.setSelectorData(true, message)) {
                int[] contentLoc = new int[2];
                ChatSystem.mChatMainView.getLocationOnScreen(contentLoc);
                // The y offset subtracts the popup height and the main view's screen top; e.g.
                // view at y 900, popup 300 high, main view top 100 gives 500.
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, loc[0], loc[1] - popupWindow.getHeight() - contentLoc[1]);
            }
        } else {    // 下部 显示在下方
            if (selectorView.setSelectorData(false, message)) {
                popupWindow.showAsDropDown(view);
            }
        }
    }
}
