/*
 * Firebase Cloud Messaging service that passes data messages to XinydNotification, except Adjust
 * uninstall-detection payloads, and keeps the platform server informed of the registration token.
 * A new token is handed to Adjust and reported at once if game package info has finished loading.
 * Every new token is also written to fcm_token.txt, so reportTokenInFile can report the stored
 * copy later.
 */
package com.bravalio.platform.android.notification;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.Util;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.config.XinydConfig;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.utils.IconChangeUtils;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static void reportToken(String token) {
        XinydUtils.logD("Start reportToken,token="+token);
        // A null or empty token is dropped without a request.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        //上传token
        new Thread(new Runnable() {//使用新线程来执行网络请求
            @Override
            public void run() {
                HashMap<String, String> paramsTmp = new HashMap<>();
                paramsTmp.put("reg_id", token);
                paramsTmp.put("os_type", "android");
                paramsTmp.put("package_name", Constant.packageName);
                paramsTmp.put("subtype", "fcm");
                paramsTmp.put("app_name", IconChangeUtils.getActivityName());
                try {
                    String reportResult = XinydNetwork.makeRequest(Constant.platformURL, paramsTmp, "record_reg_id");
                    XinydUtils.logD("reg_id: " + reportResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void reportTokenInFile() {
        XinydUtils.logD("Start reportTokenInFile");
        //获取本地文件中token
        File file = XinydFileUtils.getLocalFile(null, "", "fcm_token.txt");
        // A missing file or empty content reports nothing.
        if (file.exists() && file.isFile()) {

            String fileContent = XinydFileUtils.readContentFromFile(file);
            XinydUtils.logD("report token in file: " + fileContent);
            if (!TextUtils.isEmpty(fileContent)) {
                reportToken(fileContent);
            }
        } else {
            XinydUtils.logD("fcm_token is not a file");
        }
    }

    /**
     * 接收到推送通知
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        final Map<String, String> data = remoteMessage.getData();
        // Adjust uninstall-detection messages are consumed here so that they produce no
        // notification.
        if (Util.isAdjustUninstallDetectionPayload(data)) {

            return;
        }
        XinydNotification.pushNotification(this,data);
    }


    /**
     * Called if the FCM registration token is updated. This may occur if the security of the previous token had been
     * compromised.  */
    @Override
    public void onNewToken(String token) {
        Adjust.setPushToken(token, this);
        XinydUtils.logD("FCM new token: " + token);

        // token 上报
        if (XinydConfig.isGetGamePackageInfoFinished) {
            XinydUtils.logD("report Token");
            reportToken(token);
        }

        //存储到本地文件
        File file = XinydFileUtils.getLocalFile(this, null, "", "fcm_token.txt");
        XinydFileUtils.writeContentToFile(file, token, false);

    }
}
