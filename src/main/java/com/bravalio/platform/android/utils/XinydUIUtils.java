/*
 * Keeps a view in sticky full-screen mode, with the status and navigation bars hidden.
 */
package com.bravalio.platform.android.utils;

import android.view.View;

public class XinydUIUtils {
    /**
     * IMMERSIVE_STICKY lets a swipe show the bars for a moment without clearing the hidden state,
     * and LAYOUT_HIDE_NAVIGATION lays the content out as if the navigation bar were absent.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    /**
     * Hides the system bars over the view, and hides them again whenever they come back.
     */
    public static void immersiveMode(final View view) {
        view.setSystemUiVisibility(IMMERSIVE_FLAGS);
        view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                view.setSystemUiVisibility(IMMERSIVE_FLAGS);
            }
        });
    }
}
