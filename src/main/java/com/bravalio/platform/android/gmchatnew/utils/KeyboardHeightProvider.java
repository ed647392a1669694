/*
 * Reuses the in-game chat's keyboard detection and turns its callbacks into
 * MsgListViewModel.keyboardHeight values: the measured height when the keyboard opens and 0 when
 * it closes, so observers read 0 as closed. The activity is kept so hideKeyboard and showKeyboard
 * act on whichever view holds focus at the time of the call.
 */
package com.bravalio.platform.android.gmchatnew.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

/**
 * The in-game chat's keyboard height probe, reporting to MsgListViewModel.keyboardHeight for the
 * GM chat.
 */
public class KeyboardHeightProvider extends com.bravalio.platform.android.chatsystemlite.utils.KeyboardHeightProvider {

    /**
     * Used only to find the focused view and the input method service.
     */
    private final Activity mActivity;

    public KeyboardHeightProvider(Activity activity, WindowManager windowManager, View decorView) {
        super(activity, windowManager, decorView, new OnKeyboardChangedListener() {
            @Override
            public void onKeyboardOpen(int keyboardHeight) {
                MsgListViewModel.keyboardHeight.setValue(keyboardHeight);
            }

            @Override
            public void onKeyboardClosed() {
                MsgListViewModel.keyboardHeight.setValue(0);
            }
        });
        mActivity = activity;
    }

    public void hideKeyboard() {
        // With no focused view, KeyboardUtils returns without doing anything.
        KeyboardUtils.hideKeyboard(mActivity.getCurrentFocus());
    }

    /**
     * Opens the keyboard for the focused view, if there is one.
     */
    public void showKeyboard() {
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
