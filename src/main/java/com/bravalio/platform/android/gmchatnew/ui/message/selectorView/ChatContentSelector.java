/*
 * Shows a selector popup beside a chat message view. init must run first: it gets the per-game
 * SelectorView and builds the shared PopupWindow, whose height depends on Constant.gameID. show
 * reads the message view's position on screen and calls setSelectorData with whether the popup
 * will sit above it. It places the popup only when that call returns true. hide dismisses the
 * popup. All state is static, so one popup serves every caller in the process.
 */
package com.bravalio.platform.android.gmchatnew.ui.message.selectorView;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.GMChatSystem;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.SelectorView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class ChatContentSelector {

    /**
     * Starts as an empty PopupWindow so that hide can run before init; init replaces it.
     */
    private static PopupWindow popupWindow = new PopupWindow();
    /**
     * Set by init. It is null when SelectorView.getInstance has no case for the current gameID.
     */
    private static SelectorView selectorView;

    public static void hide() {
        if(popupWindow.isShowing())
            popupWindow.dismiss();
    }

    public static void init(Activity activity) {
        selectorView = SelectorView.getInstance(activity);
        // Only the popup height differs between branches: 140, 85, 120, or 109 units by default.
        // The width wraps the selector's content.
        if (Constant.gameID == 141) {
            popupWindow = new PopupWindow(selectorView, LinearLayout.LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(140));
        } else if (Constant.gameID == 144 || Constant.gameID == 168|| Constant.gameID == 173) {
            popupWindow = new PopupWindow(selectorView, LinearLayout.LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(85));
        } else if (Constant.gameID == 138 || Constant.gameID == 170) {
            popupWindow = new PopupWindow(selectorView, LinearLayout.LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(120));
        } else {
            popupWindow = new PopupWindow(selectorView, LinearLayout.LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(109));
        }
        // Making outside touches count and setting a non-null background together let a tap
        // outside the popup dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static void show(ChatMessage chatMessage, View view) {
        int[] location = new int[2];
        // location[0] and location[1] become the screen x and y of the view's top-left corner.
        view.getLocationOnScreen(location);
        int width = view.getMeasuredWidth();
        XinydUtils.logD("x: " + location[0] + ", y: " + location[1] + ", width: " + width);
        if (Constant.gameID == 138 || Constant.gameID == 170) {
            int safeHeight = GMChatSystem.getInstance().getOutSafeAreaHeight();
            // A view whose top is more than 450 units down the screen gets the popup above it, at
            // 150 units above the view's top. Otherwise the popup goes just below the view's
            // bottom. For example, with ui2px as the identity, y=600 goes above at y=450. In both
            // cases x is moved left by the out-of-safe-area height.
            if (location[1] > ChatSystemUtils.ui2px(450)) {
                if (selectorView.setSelectorData(true, chatMessage)) {
                    popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - safeHeight, location[1] - ChatSystemUtils.ui2px(150));
                }
            } else {
                if (selectorView.setSelectorData(false, chatMessage)) {
                    popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - safeHeight, location[1] + view.getMeasuredHeight());
                }
            }
        } else if (Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173) {
            if (location[1] > ChatSystemUtils.ui2px(450)) {
                if (selectorView.setSelectorData(true, chatMessage)) {
                    // showAsDropDown places the popup under the anchor's bottom edge, so an offset
                    // equal to minus (popup height plus view height) raises it until its bottom
                    // meets the view's top. For example, a popup of 85 and a view of 100 give
                    // -185. An x offset of width/2 minus 70 units puts the popup's left edge 70
                    // units left of the view's center.
                    int height = popupWindow.getHeight() + view.getHeight();
                    popupWindow.showAsDropDown(view, width / 2 - ChatSystemUtils.ui2px(70), - height);
                }
            } else {
                if (selectorView.setSelectorData(false, chatMessage)) {
                    popupWindow.showAsDropDown(view, width / 2 - ChatSystemUtils.ui2px(70), 0);
                }
            }
        } else {
            int safeWidth = GMChatSystem.getInstance().getOutSafeAreaWidth();
            // In the default branch the threshold for showing above is marginTop plus the
            // out-of-safe-area width plus 200 units, instead of a fixed 450.
            if (location[1] > GMChatSystem.marginTop + safeWidth + ChatSystemUtils.ui2px(200)) {
                if (selectorView.setSelectorData(true, chatMessage)) {
                    XinydUtils.logE("popupWindow height -> " + popupWindow.getHeight());
                    int height = popupWindow.getHeight() + view.getHeight();
                    XinydUtils.logE("yValue -> " + height);
                    popupWindow.showAsDropDown(view, width / 2 - ChatSystemUtils.ui2px(70), - height);
                }
            } else {
                if (selectorView.setSelectorData(false, chatMessage)) {
                    // When shown below, the popup hangs 30 units under the view's bottom.
                    popupWindow.showAsDropDown(view, width / 2 - ChatSystemUtils.ui2px(70), ChatSystemUtils.ui2px(30));
                }
            }
        }
    }
}
