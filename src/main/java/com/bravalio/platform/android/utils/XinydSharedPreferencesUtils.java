/*
 * Wraps one private SharedPreferences file with typed getters and setters, and every access goes
 * through getPreferences, which opens the file on its first use.
 */
package com.bravalio.platform.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravalio.platform.android.Constant;

/**
 * The SDK's key-value store. init is optional: the first call without it opens the store through
 * Constant.activity. A missing key reads as "", false or 0.
 */
public class XinydSharedPreferencesUtils {
    private static final String PREFERENCES_NAME = "xinyd_sdk_preferences";
    private static SharedPreferences sharedPreferences;

    public static void init(Context context) {
        // The application context keeps the static field from holding on to an activity, and
        // calling init again just reopens the same named file.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPreferences() {
        if (sharedPreferences == null) {
            // Opening the store here depends on Constant.activity having been set by this point.
            init(Constant.activity);
        }
        return sharedPreferences;
    }

    public static String getStringValue(String key) {
        return getPreferences().getString(key, "");
    }

    public static void saveStringValue(String key, String value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a get
        // that follows already sees the new value.
        getPreferences().edit().putString(key, value).apply();
    }

    public static boolean getBooleanValue(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public static void saveBooleanValue(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static int getIntValue(String key) {
        return getPreferences().getInt(key, 0);
    }

    public static void saveIntValue(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static long getLongValue(String key) {
        return getPreferences().getLong(key, 0);
    }

    public static void saveLongValue(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }
}
