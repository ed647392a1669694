/*
 * Keeps a zero-width, full-height popup window attached to the given root view so the height of
 * the soft keyboard can be measured. On each global layout of the popup's content, it subtracts
 * the visible frame height from the screen height to get the keyboard height. When that value
 * changes, it passes it to fireKeyboardEvent and to the optional listener. fireKeyboardEvent then
 * stores the height and visible height in the chat status classes and posts a CHANGE_KEYBOARD
 * event. The popup is shown only after the constructor's posted runnable runs on the root view.
 */
package com.bravalio.platform.android.chatsystemlite.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.ChatSystemStatus;
import com.bravalio.platform.android.chatsystemlite.ChatViewManager;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软键盘高度监听器
 */

public class KeyboardHeightProvider extends PopupWindow {
    /**
     * Callback for keyboard changes: onKeyboardOpen gets the height in pixels when it exceeds 40,
     * and onKeyboardClosed is called for any smaller value.
     */
    public interface OnKeyboardChangedListener {
        void onKeyboardOpen(int keyboardHeight);
        void onKeyboardClosed();
    }

    private Context mContext;

    /**
     * Static, so it is shared by every instance; it is only read by the log line and reset by
     * clear().
     */
    private static int maxHeight;

    /**
     * Starts at -1 so the first measured height, normally zero or more, differs from it and gets
     * reported.
     */
    private int oldKeyboardHeight = -1;

    /**
     *
     * @param context 上下文
     * @param layout  RootView
     * @param listener 对外回调
     */
    public KeyboardHeightProvider(final Context context, WindowManager windowManager, final View layout, final OnKeyboardChangedListener listener) {
        super(context);
        mContext = context;

        final LinearLayout popupView = new LinearLayout(context);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupView.setLayoutParams(layoutParams);
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        windowManager.getDefaultDisplay().getMetrics(outMetrics);
                        int screenHeight = outMetrics.heightPixels;
                        Rect rect = new Rect();
                        //获取当前界面可视部分(view和键盘)
                        popupView.getWindowVisibleDisplayFrame(rect);
                        int rectHeight = rect.bottom - rect.top;
                        // Example: with a screen height of 2000 and a visible frame from top 0 to
                        // bottom 1200, the keyboard height is 800. A small leftover such as a bar
                        // height stays under the 40 px threshold and counts as closed.
                        int keyboardHeight = screenHeight - rectHeight;
                        ChatSystemUtils.log("keyboard, maxHeight:" + maxHeight + ",keyboardHeight: " + keyboardHeight + ",viewHeight:" + rectHeight);
                        // Repeated layout passes with the same height are dropped, so listeners
                        // and the event bus see only changes.
                        if (keyboardHeight == oldKeyboardHeight) {
                            ChatSystemUtils.log("keyboardHeight = oldKeyboardHeight,return ");
                            return;
                        } else {
                            oldKeyboardHeight = keyboardHeight;
                        }
                        fireKeyboardEvent(keyboardHeight, rectHeight);
                        // Called on every change; heights above 40 px count as an open keyboard,
                        // as in fireKeyboardEvent.
                        if (listener != null) {
                            if (keyboardHeight > 40) {
                                listener.onKeyboardOpen(keyboardHeight);
                            } else {
                                listener.onKeyboardClosed();
                            }
                        }
                    }
                });

        this.setContentView(popupView);
        // ADJUST_RESIZE with INPUT_METHOD_NEEDED lays the popup out together with the soft
        // keyboard, so its visible frame shrinks when the keyboard opens.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // Zero width keeps the popup from covering the screen, while full height lets its visible
        // frame span the whole display.
        this.setWidth(0);
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

        this.setBackgroundDrawable(new ColorDrawable(0));

        // Posting defers showAtLocation until the root view is attached and has a window token.
        // Any exception is only printed, which leaves the provider without a window and with no
        // events.
        layout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    KeyboardHeightProvider.this.showAtLocation(layout, 0, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resets the shared maxHeight, which is only logged.
     */
    public static void clear() {
        maxHeight = 0;
    }

    /**
     * Does nothing unless the chat is shown, so calls made while it is hidden are ignored.
     */
    public static void fireKeyboardEvent(int keyboardHeight, int viewHeight) {
        if (ChatSystem.isShown()) {
            JSONObject extras = new JSONObject();
            try {
                extras.put("height", keyboardHeight);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            XinydUtils.logD("fireKeyboardEvent keyboardHeight: " + keyboardHeight + ", viewHeight: " + viewHeight);
            // Uses the same 40 px threshold as the listener: a keyboard opening closes the emoji
            // panel.
            if (keyboardHeight > 40) {
                ChatSystemStatus.hideEmojiView();
            }
            // The status values are set before the event is posted, so a subscriber reading them
            // gets the new height.
            ChatSystemStatus.setKeyboardHeight(keyboardHeight);
            ChatViewManager.setVisibleHeight(viewHeight);
            EventBus.getDefault().postMessage(EventCode.CHANGE_KEYBOARD, extras);
        }
    }
}
