/*
 * Closes the soft keyboard for a view's window and then clears that view's focus; a null view is
 * ignored.
 */
package com.bravalio.platform.android.gmchatnew.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard of a view and drops its focus.
 */
public class KeyboardUtils {

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // Focus is dropped after hiding, so the view no longer holds the activity's current focus.
        view.clearFocus();
    }
}
