/*
 * Reports soft-keyboard height changes to a shared static list of listeners. In one path, the
 * constructor shows a zero-width, full-height popup that resizes with the keyboard. Its
 * global-layout callback works out the keyboard height as display height minus the popup's visible
 * frame. On API 30 and above, addKeyboardListener instead reads IME insets from the activity's
 * decor view. Whichever runs first sets initComplete, so only one detector is installed while
 * later listeners join the list. showKeyboard and hideKeyboard set shared flags and start delayed
 * threads that, in immersive mode, send a synthetic callback if no layout pass reported in the
 * meantime.
 */
package com.bravalio.platform.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.view.WindowInsetsCompat;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.log.SDKLog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class KeyboardHeightUtils extends PopupWindow {

    private static int maxHeight;
    /**
     * Stays -1 until the first layout pass measures it once.
     */
    private static int navigationBarHeight = -1;
    /**
     * The last height that was dispatched. Starting at -1 lets the first layout pass dispatch.
     */
    private static int oldKeyboardHeight = -1;
    public static ArrayList<OnKeyboardChangedListener> listeners = new ArrayList<OnKeyboardChangedListener>();
    private Context mContext;
    public static boolean initComplete = false;
    /**
     * Set by a layout pass while a show or hide request is pending, and read by the delayed
     * threads to skip their synthetic callback.
     */
    private static volatile boolean isCallback = false;
    public static boolean isImmersiveModeEnabled = false;
    /**
     * True from a show or hide request until the thread of the latest request finishes.
     */
    private static volatile boolean showOrHideKeyboard = false;
    /**
     * While true, the layout pass keeps small heights instead of zeroing them.
     */
    private static volatile boolean showKeyboard = false;
    /**
     * The last visible frame height, reused by the synthetic callbacks.
     */
    private static volatile int viewHeight = -1;
    /**
     * Numbers each show or hide request so that only the newest request's thread clears
     * showOrHideKeyboard.
     */
    private static final AtomicInteger pendingRequest = new AtomicInteger();

    /**
     * The listener is always added. After the first setup, later instances return early, so their
     * popup is never configured or shown and their mContext stays unset.
     */
    public KeyboardHeightUtils(Context context, WindowManager manager, View viewResizedInKeyboard, OnKeyboardChangedListener listener) {
        super(context);
        listeners.add(listener);
        if (initComplete) {
            return;
        }
        mContext = context;
        LinearLayout viewPopUp = new LinearLayout(context);
        viewPopUp.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewTreeObserver viewTreeObserver = viewPopUp.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                DisplayMetrics metrics = new DisplayMetrics();
                manager.getDefaultDisplay().getMetrics(metrics);

                Rect appRect = new Rect();
                // The popup window's visible frame shrinks to the area above the keyboard when it
                // opens.
                viewPopUp.getWindowVisibleDisplayFrame(appRect);
                int viewResizedInKeyboardBottom = viewResizedInKeyboard.getHeight() + appRect.top;

                // Measured only on the first pass as view bottom minus visible bottom. For
                // example, a view of 2200 with top 80 and visible bottom 2160 gives 120.
                if (navigationBarHeight < 0) {
                    navigationBarHeight = viewResizedInKeyboardBottom - appRect.bottom;
                }
                XinydUtils.logD("rect.top -> " + appRect.top);
                XinydUtils.logD("rect.bottom -> " + appRect.bottom);
                XinydUtils.logD("rect.left -> " + appRect.left);
                XinydUtils.logD("rect.right -> " + appRect.right);
                XinydUtils.logD("metrics.heightPixels -> " + metrics.heightPixels);
                XinydUtils.logD("metrics.widthPixels -> " + metrics.widthPixels);
                XinydUtils.logD("view height -> " + viewResizedInKeyboard.getHeight());
                XinydUtils.logD("navigationBarHeight -> " + navigationBarHeight);
                XinydUtils.logD("getNavigationBarHeight -> " + getNavigationBarHeight(context));
                viewHeight = appRect.bottom - appRect.top;
                int diff = (appRect.left);
                // For example, heightPixels 2280 with a visible frame from 80 to 1400 gives a
                // viewHeight of 1320 and a keyboard height of 960. In immersive mode the
                // navigation bar height is added.
                int keyboardHeight = metrics.heightPixels - viewHeight;
                if (isImmersiveModeEnabled) {
                    keyboardHeight += navigationBarHeight;
                }

                SDKLog.writeTOFileLog("keyboardHeight: " + keyboardHeight + ",viewHeight:" + viewHeight, "SDK_OTHER_LOG");
                if (showOrHideKeyboard) {
                    isCallback = true;
                } else {
                    isCallback = false;
                }
                // Compares the raw height with the stored value, which may already have been
                // zeroed by the threshold below.
                if (keyboardHeight == oldKeyboardHeight) {
                    XinydUtils.logD("keyboardHeight = oldKeyboardHeight,return " + oldKeyboardHeight);
                    return;
                }

                // Heights under 10% of the view are treated as closed unless a show request is
                // active. With a 2200 view the threshold is 220, so a leftover 120 from the bars
                // becomes 0.
                if ((keyboardHeight >= (viewResizedInKeyboard.getHeight() * 0.1)) || showKeyboard) {
                    keyboardHeight = keyboardHeight;
                } else {
                    keyboardHeight = 0;
                }

                oldKeyboardHeight = keyboardHeight;
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onKeyboardHeightChanged(keyboardHeight, viewHeight, keyboardHeight > 0);
                }
            }
        });

        this.setContentView(viewPopUp);
        // ADJUST_RESIZE together with INPUT_METHOD_NEEDED makes the popup's window resize around
        // the keyboard, which is what the layout listener measures.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // Zero width keeps the popup from covering anything, while full height lets it span the
        // screen for measuring.
        this.setWidth(0);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.RED));
        // Posting delays showAtLocation until the anchor view is attached. Any failure is only
        // printed.
        viewResizedInKeyboard.post(new Runnable() {
            public void run() {
                try {
                    showAtLocation(viewResizedInKeyboard, Gravity.NO_GRAVITY, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        initComplete = true;
    }

    /**
     * Below API 30 this does nothing, and the listener is not added. The first call installs the
     * insets listener; later calls only add to the list.
     */
    public static void addKeyboardListener(KeyboardHeightUtils.OnKeyboardChangedListener listener) {
        if (Build.VERSION.SDK_INT >= 30) {
            listeners.add(listener);
            if (!initComplete) {
                initComplete = true;
                Constant.activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        boolean isKeyboardVisible = insets.isVisible(WindowInsetsCompat.Type.ime());
                        boolean isNavigationBarsVisible = insets.isVisible(WindowInsetsCompat.Type.navigationBars());
                        // 软键盘是否显示
                        if (isKeyboardVisible) {
                            // Outside immersive mode the IME inset includes the navigation bar, so
                            // it is subtracted. For example, an inset of 1000 and a bar of 126
                            // give 874.
                            int keyboardHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                            XinydUtils.logE("keyboardHeight -> " + keyboardHeight);
                            if (!isImmersiveModeEnabled) {
                                keyboardHeight = keyboardHeight - insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                            }
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onKeyboardHeightChanged(keyboardHeight, v.getHeight() - keyboardHeight, true);
                            }
                        } else {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onKeyboardHeightChanged(0, v.getHeight(), false);
                            }
                        }
                        // The insets are returned unchanged, so they are not consumed.
                        return insets;
                    }
                });
            }
        }
    }

    /**
     * The navigation bar counts as visible unless the HIDE_NAVIGATION flag is set. The OR-equals
     * test checks whether that bit is already present.
     */
    private boolean isNavigationBarVisible() {
        View decorView = Constant.activity.getWindow().getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        // 判断导航栏是否显示
        return !((systemUiVisibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == systemUiVisibility);
    }

    /**
     * Looks up the system navigation_bar_height dimension and returns 0 when it is missing or the
     * bar is hidden. Within this class it only feeds a debug log.
     */
    public int getNavigationBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0 && isNavigationBarVisible()) {
            return context.getResources().getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }

    /**
     * Does not close the keyboard; it only marks a hide request. After 100 ms in immersive mode,
     * if no layout pass reported, it sends height 0 with the last viewHeight on the UI thread.
     */
    public void hideKeyboard() {
        XinydUtils.logD("======hideKeyboard1=======");
        isCallback = false;
        showOrHideKeyboard = true;
        showKeyboard = false;
        final int request = pendingRequest.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                    if (!isCallback && KeyboardHeightUtils.isImmersiveModeEnabled) {
                        Constant.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < listeners.size(); i++) {
                                    listeners.get(i).onKeyboardHeightChanged(0, viewHeight, false);
                                }
                            }
                        });
                    }
                    // If show and then hide are called within the delay, the counter moves from 1
                    // to 2. The show thread sees a mismatch and leaves the flag for the hide
                    // thread to clear.
                    if (request == pendingRequest.get()) {
                        showOrHideKeyboard = false;
                    }
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Marks a show request and waits 500 ms. If no layout pass reported in immersive mode, it
     * sends navigationBarHeight as the keyboard height, with viewHeight reduced by the same
     * amount.
     */
    public void showKeyboard() {
        isCallback = false;
        showOrHideKeyboard = true;
        showKeyboard = true;
        final int request = pendingRequest.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    if (!isCallback && isImmersiveModeEnabled) {
                        Constant.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < listeners.size(); i++) {
                                    listeners.get(i).onKeyboardHeightChanged(navigationBarHeight, viewHeight - navigationBarHeight, true);
                                }
                            }
                        });
                    }
                    if (request == pendingRequest.get()) {
                        showOrHideKeyboard = false;
                    }
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * isVisible is true exactly when a keyboard height above 0 is reported, except for the
     * synthetic show callback, which always sends true.
     */
    public interface OnKeyboardChangedListener {
        void onKeyboardHeightChanged(int keyboardHeight, int viewHeight, boolean isVisible);
    }
}
