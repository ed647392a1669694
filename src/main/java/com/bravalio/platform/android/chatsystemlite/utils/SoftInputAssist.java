/*
 * Reports changes in the visible window height. A global-layout listener on the activity's content
 * container measures the visible display frame on each layout pass. When that height changes, it
 * passes screen height minus that height, together with the height, to
 * KeyboardHeightProvider.fireKeyboardEvent. The constructor registers the listener, onPause
 * removes it, onResume puts it back, and onDestroy removes it and drops the view references.
 */
package com.bravalio.platform.android.chatsystemlite.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class SoftInputAssist {

    private Activity mActivity;
    private View rootView;
    private ViewGroup contentContainer;
    private ViewTreeObserver viewTreeObserver;
    private ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            possiblyResizeChildOfContent();
        }
    };
    private Rect contentAreaOfWindowBounds = new Rect();

    /**
     * Starts at 0, so the first layout pass with a nonzero visible height always fires an event.
     */
    private int usableHeightPrevious = 0;

    public SoftInputAssist(Activity activity) {
        this.mActivity = activity;
        this.contentContainer = (ViewGroup) activity.findViewById(android.R.id.content);
        this.viewTreeObserver = contentContainer.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(listener);
    }

    public void onPause() {
        // A dead observer throws on removal, so it is only touched while alive.
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnGlobalLayoutListener(listener);
        }
    }

    public void onResume() {
        // Once the cached observer is no longer alive, a fresh one is fetched from the container.
        if (this.viewTreeObserver == null || !this.viewTreeObserver.isAlive()) {
            this.viewTreeObserver = this.contentContainer.getViewTreeObserver();
        }
        // Removing first keeps a resume without a prior pause from registering the listener twice.
        this.viewTreeObserver.removeOnGlobalLayoutListener(listener);
        this.viewTreeObserver.addOnGlobalLayoutListener(listener);
    }

    public void onDestroy() {
        if (this.contentContainer != null) {
            // Asks the container for its current observer rather than the cached one, which may no
            // longer be alive.
            this.contentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
        this.rootView = null;
        this.contentContainer = null;
        this.viewTreeObserver = null;
    }

    private void possiblyResizeChildOfContent() {
        contentContainer.getWindowVisibleDisplayFrame(contentAreaOfWindowBounds);
        int usableHeightNow = contentAreaOfWindowBounds.height();
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        // For example, a 2400 px screen with a 1500 px visible frame gives a difference of 900.
        int heightDifference = screenHeight - usableHeightNow;

        ChatSystemUtils.log("resize ::::" + usableHeightNow + " " + usableHeightPrevious + " " + heightDifference);
        // Layout passes that leave the height unchanged fire nothing.
        if (usableHeightNow != usableHeightPrevious) {
            KeyboardHeightProvider.fireKeyboardEvent(heightDifference, usableHeightNow);
            usableHeightPrevious = usableHeightNow;
        }

    }

}
