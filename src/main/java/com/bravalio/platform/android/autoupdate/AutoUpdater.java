/*
 * Runs an in-app update from download to install. updateApp stores the current activity and an
 * "apk" folder under the app's external downloads directory in static fields, then starts a
 * background download. The download's progress, completion and failure are shown in a
 * notification, and the finished package is handed to the system installer through a view intent.
 * updateApp must run before the other static methods, because they all read the context or folder
 * it sets. On Android 8.0 and later, checkPermission can send the user to the unknown-sources
 * settings screen.
 */
package com.bravalio.platform.android.autoupdate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.notification.NotificationUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;

public class AutoUpdater {


    /**
     * Shared static state set by updateApp; downloadTask is kept so that a repeat call can see
     * whether a download is already running.
     */
    private static Context mContext;
    private static String rootPath;
    private static DownloadTask downloadTask;

    /**
     * On Android 8.0+ returns whether this app may install packages, opening the settings screen
     * when it may not; on older versions it always returns true.
     */
    public static boolean checkPermission()
    {
        XinydUtils.logD("isNotificationEnabled: " + NotificationUtils.isNotificationEnabled());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = mContext.getPackageManager().canRequestPackageInstalls();
            XinydUtils.logD("canInstall: " + canInstall);
            if(!canInstall)
                requestPermission();
            return canInstall;
        }

        return true;
    }


    public static void downloadApk(){
        XinydUtils.logD("downloadApk");

        // A fresh notification is set up on every call, even when a download is already running
        // and no new task is started.
        final NotificationView notificationView = new NotificationView();
        notificationView.initNotification();

        // A new task starts only when there is none or the last one is not flagged as loading; the
        // task sets that flag only once the byte transfer begins.
        if (downloadTask == null || !downloadTask.isLoading) {
            XinydUtils.logD("execute downloadTask");
            downloadTask = new DownloadTask(rootPath, new DownloadTask.DownloadListener() {
                @Override
                public void onUpdate(int progress) {
                    notificationView.updateProgress(progress);
                }

                @Override
                public void onSucceeded(String filename) {
                    notificationView.complete();
                    // filename is the last path segment of the download URL, so this is the same
                    // rootPath + filename path that DownloadTask renamed its temp file to.
                    installPackage(new File(rootPath, filename));
                }

                @Override
                public void onFailed() {
                    notificationView.failed();
                }
            });
            downloadTask.execute();
        }

    }

    public static void installPackage(File file){
        XinydUtils.logD("start installPackage");
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // From Android 7.0, file URIs cannot be passed to other apps, so a content URI is built
        // with FileProvider; getUriForFile fails unless a provider with this exact authority is
        // declared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            String authority = mContext.getApplicationContext().getPackageName() + ".fileprovider";
            Uri apkUri = FileProvider.getUriForFile(mContext, authority, file);

            installIntent.setDataAndType(apkUri,
                    "application/vnd.android.package-archive");
        } else {
            installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        try {
            mContext.startActivity(installIntent);
        } catch(ActivityNotFoundException ignored) {
            // If no activity can handle the install intent, it falls back to the permission check,
            // which on Android 8.0+ may open the unknown-sources screen.
            checkPermission();
        }
    }


    public static void requestPermission(){
        Intent intent = new Intent();
        // The "package:" URI points the settings screen at this app's own entry.
        intent.setData(Uri.parse("package:" + mContext.getPackageName()));

        //8.0 系统需要使用这个action
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        } else {
            intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
        }
        ((Activity)mContext).startActivity(intent);
    }


    public static void updateApp() {
        // The context is Constant.activity and is later cast to Activity in requestPermission;
        // rootPath ends with "/" so DownloadTask can append a file name directly.
        mContext = Constant.activity;
        // 获取根目录
        rootPath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/apk/";
        // 创建根目录
        File desFile = new File(rootPath);
        // mkdir creates only the last level; getExternalFilesDir already creates the downloads
        // directory it returns.
        if (!desFile.exists()) {
            XinydUtils.logD("mkdir: " + rootPath);
            desFile.mkdir();
        }

        downloadApk();

    }
}
