/*
 * Shows the download as one system notification with a progress bar. initNotification must run
 * first. It finds a small icon and the app name through resource lookups, makes a tap open the
 * package's MainActivity, and on Android 8.0+ creates a silent, high-importance "update" channel.
 * It then builds the shared builder. updateProgress, complete and failed change that builder and
 * repost it under the same id, replacing the previous notification. If initNotification failed,
 * builder stays null and those methods do nothing.
 */
package com.bravalio.platform.android.autoupdate;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydUtils;

public class NotificationView {

    String appName = "";
    String channelId = "update";
    /**
     * A fixed id, so every post replaces the previous one, including one left by an earlier
     * instance.
     */
    int notifyId = 100000;
    NotificationCompat.Builder builder;
    NotificationManagerCompat notificationManager;

    /**
     * setProgress(0, 0, false) removes the bar, and dropping the ongoing flag lets the user
     * dismiss the notification.
     */
    public void complete() {
        if (builder != null) {
            builder.setContentText(XinydUtils.getMessage("download_complete"))
                    .setOngoing(false)
                    .setProgress(0, 0, false);
            notificationManager.notify(notifyId, builder.build());
        }
    }

    /**
     * The progress bar is left at its last value; only the text and the ongoing flag change.
     */
    public void failed() {
        if (builder != null) {
            builder.setContentText(XinydUtils.getMessage("unknown_error"))
                    .setOngoing(false);
            notificationManager.notify(notifyId, builder.build());
        }
    }

    public void initNotification() {
        try {

            Activity activity = Constant.activity;
            String packageName = activity.getPackageName();
            // getIdentifier returns 0 when a name is missing, so the lookup tries ic_stat_name in
            // drawable and then mipmap, then platform in drawable and then mipmap.
            int iconId = activity.getResources().getIdentifier("ic_stat_name", "drawable", packageName);
            if (iconId == 0)
                iconId = activity.getResources().getIdentifier("ic_stat_name", "mipmap", packageName);
            if (iconId == 0)
                iconId = activity.getResources().getIdentifier("platform", "drawable", packageName);
            if (iconId == 0)
                iconId = activity.getResources().getIdentifier("platform", "mipmap", packageName);

            // The tap target is a class named MainActivity directly under the package name.
            String activityName = activity.getPackageName() + ".MainActivity";

            // If app_name is missing, getString receives id 0 and throws; the catch below logs it
            // and builder stays null.
            appName = activity.getString(activity.getResources().getIdentifier("app_name", "string", packageName));

            //PendingIntent作用是点击Notification后的动作
            final Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
            notificationIntent.setComponent(new ComponentName(packageName, activityName)); //设置要启动的类
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            int pendingFlags = 0;
            // FLAG_IMMUTABLE exists from API 23 and is required on Android 12+ targets, so it is
            // added only where available.
            if (Build.VERSION.SDK_INT >= 23)
                pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            else
                pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;

            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, notificationIntent, pendingFlags);
            notificationManager = NotificationManagerCompat.from(activity);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, "channel_" + channelId, NotificationManager.IMPORTANCE_HIGH);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                // Sound, lights and vibration are turned off so the frequent progress reposts stay
                // silent.
                channel.setSound(null, null);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[]{0});
                notificationManager.createNotificationChannel(channel);
            }

            // builder is assigned only after every lookup above has succeeded, which is what the
            // null checks in the other methods rely on.
            builder = new NotificationCompat.Builder(activity, channelId);
            builder.setContentTitle(appName)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setProgress(100, 0, false)
                    .setContentIntent(pendingIntent)
                    .setSound(null)
                    .setVibrate(new long[0])
                    .setSmallIcon(iconId)
                    .setOngoing(true);

        } catch (Exception e) {
            // Any failure during setup is written to the SDK exception log instead of being
            // rethrown.
            String info = XinydNetwork.getExceptionAllInfo(e);
            SDKLog.writeTOFile(info, "SDK_EXCEPTION_LOG");
        }

    }

    public void updateProgress(int progress) {

        if (builder != null) {
            // Example: progress 42 shows the bar at 42 of 100 with the text "42%", and the
            // notification stays non-dismissable.
            builder.setProgress(100, progress, false)
                    .setOngoing(true)
                    .setContentText(progress + "%");
            notificationManager.notify(notifyId, builder.build());
        }
    }
}
