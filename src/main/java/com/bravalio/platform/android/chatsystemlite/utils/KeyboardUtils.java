/*
 * Static helpers that show and hide the soft keyboard through the InputMethodManager of
 * Constant.activity. bindView remembers one chat input field, which hideKeyboard also unfocuses.
 */
package com.bravalio.platform.android.chatsystemlite.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.inputView.CSChatInputEditText;

/**
 * 软键盘事件处理类
 * - 展开
 * - 收起
 */

public class KeyboardUtils {
    /**
     * Holds only the most recently bound field; hideKeyboard skips the unfocus step while it is
     * null.
     */
    private static CSChatInputEditText csChatInputEditText;
    public static void bindView(CSChatInputEditText csChatInputEditText) {
        KeyboardUtils.csChatInputEditText = csChatInputEditText;
    }

    public static void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) Constant.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's token, so this works whichever view of the activity has focus.
        // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
        inputMethodManager.hideSoftInputFromWindow(Constant.activity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (csChatInputEditText != null) {
            csChatInputEditText.clearFocus();
        }
    }

    public static void showKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) Constant.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as an implicit request for the given view.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }


}
