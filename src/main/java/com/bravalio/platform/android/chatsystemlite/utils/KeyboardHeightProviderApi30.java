/*
 * Reports soft-keyboard show and hide on API 30 and above by putting one window-insets listener on
 * the activity's root decor view and fanning each insets pass out to a static list of listeners.
 * Every added listener stays in that list, so all of them hear every event. The insets listener is
 * put on again only when the current root view differs from the weakly held one. isKeyboardShow
 * reads the current insets directly instead. Below API 30 both methods do nothing and report
 * false.
 */
package com.bravalio.platform.android.chatsystemlite.utils;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bravalio.platform.android.Constant;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class KeyboardHeightProviderApi30 {

    public static ArrayList<KeyboardHeightProvider.OnKeyboardChangedListener> listeners = new ArrayList<>();
    public static boolean initComplete = false;
    /**
     * Held weakly so a finished activity's decor view can be collected; once it is, get() returns
     * null, which no longer matches any root and forces a reinstall.
     */
    private static WeakReference<View> installedRoot = new WeakReference<>(null);

    public static void addKeyboardListener(KeyboardHeightProvider.OnKeyboardChangedListener listener) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            listeners.add(listener);
            // Only the first listener for the current decor view installs the insets callback.
            // Later listeners are added to the same static list and get the same events.
            View root = Constant.activity.getWindow().getDecorView().getRootView();
            if(!initComplete || installedRoot.get() != root) {
                initComplete = true;
                installedRoot = new WeakReference<>(root);
                ViewCompat.setOnApplyWindowInsetsListener(root, new OnApplyWindowInsetsListener() {
                    @NonNull
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                        if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
                            // Keyboard height without the navigation bar: an IME bottom inset of
                            // 900 px over a 120 px bar gives 780.
                            int height = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom - insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                            for(int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onKeyboardOpen(height);
                            }
                        } else {
                            // Runs on every insets pass while the keyboard is hidden, so listeners
                            // can get onKeyboardClosed several times in a row.
                            for(int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onKeyboardClosed();
                            }
                        }

                        // Hands the insets on to the default handling so child views still receive
                        // them.
                        return ViewCompat.onApplyWindowInsets(v, insets);
                    }
                });
            }
        }
    }

    public static boolean isKeyboardShow() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Constant.activity.getWindow().getDecorView().getRootWindowInsets().isVisible(WindowInsets.Type.ime());
        }
        return false;
    }

    public KeyboardHeightProviderApi30() {

    }
}
