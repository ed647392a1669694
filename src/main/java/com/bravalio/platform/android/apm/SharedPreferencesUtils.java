/*
 * Passes APM's int values to the SDK's own shared store, so APM keys share one namespace with the
 * SDK's keys and a clash overwrites the other.
 */
package com.bravalio.platform.android.apm;

import android.content.Context;

import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;

/**
 * APM's values live in the SDK's store.
 */
public class SharedPreferencesUtils {

    public static void init(Context context) {
        XinydSharedPreferencesUtils.init(context);
    }

    public static int getIntValue(String key) {
        return XinydSharedPreferencesUtils.getIntValue(key);
    }

    public static void saveIntValue(String key, int value) {
        XinydSharedPreferencesUtils.saveIntValue(key, value);
    }
}
