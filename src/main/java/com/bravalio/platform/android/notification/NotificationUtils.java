package com.bravalio.platform.android.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.bravalio.platform.android.Constant;

/**
 * Whether the app may post notifications, and the way to the system screen that changes it.
 */
public class NotificationUtils {

    public static boolean isNotificationEnabled() {
        return isNotificationEnabled(Constant.activity);
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the app's notification settings, or its app details screen below Android 8.
     */
    public static void jumpToAppSettings() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, Constant.activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", Constant.activity.getPackageName(), null));
        }
        Constant.activity.startActivity(intent);
    }
}
