/*
 * Turns a push payload of string entries into a posted Android notification and reports what
 * happened to a server. pushNotification reads a JSON object from the "html" entry, or from
 * "default" if that fails. It resolves the sound, icons and picture, creates a channel on Android
 * O and later, and posts the notification. Before posting, it sends a tracking event through
 * sendNotificationToPubSub, which POSTs JSON on a background thread via pushNotificationTrack. The
 * static pushNotification flag gates every post, and notificationCount numbers the launch intents.
 * registerNotification asks for the notification permission and reports the outcome through
 * recordNotificationPermissionResult.
 */
package com.bravalio.platform.android.notification;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.config.XinydPermission;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class XinydNotification {

    private static final String TAG = "xydSDK";
    /**
     * 1 MiB, or 1,048,576 bytes. downloadPic refuses any image whose reported length is at least
     * this, so 2,000,000 bytes is rejected and 1,048,575 is accepted.
     */
    private static final int MAX_SIZE = 1024 * 1024;
    /**
     * The image_size value that selects the big-picture style. Any other value, including the
     * default 0, keeps the picture only as the large icon.
     */
    private static final int BIG = 2;
    /**
     * Lives only as long as the process. It is read into each launch intent and then incremented,
     * so the first notification carries 0.
     */
    private static int notificationCount = 0;
    /**
     * When false, pushNotification returns at once and no notification or tracking event is
     * produced. shouldPushNotification sets it.
     */
    public static boolean pushNotification = true;

    /**
     * Needs Constant.activity to be set, because the system service is fetched outside the try.
     * This cancels every notification this app has posted, whatever its tag or id.
     */
    public static void clearAllNotify() {
        NotificationManager nm = (NotificationManager) Constant.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            nm.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null in three cases: the URL cannot be opened, the reported length is too large, or
     * decoding fails. A server that reports no length gives -1, which passes the size check.
     */
    private static Bitmap downloadPic(String bigPicUrl) {
        Bitmap bitmap = null;
        URLConnection con;
        try {
            con = new URL(bigPicUrl).openConnection();
            if (con.getContentLength() >= MAX_SIZE) {
                Log.e(TAG, "The image is too large");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        InputStream is = null;
        // The connection is made here, after the length header was read through the same
        // URLConnection.
        try {
            is = con.getInputStream();
            // decodeStream yields null when the bytes are not a decodable image. That null then
            // flows to the caller as "no picture".
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception ignored) {

        } finally {
            // The stream is closed even when decoding throws, and a failure to close is only
            // printed.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Runs synchronously on the calling thread, including the image download. Every exception is
     * caught at the end, so a bad payload never reaches the caller.
     */
    public static void pushNotification(Context context, Map<String, String> option) {
        if (!pushNotification)
            return;
        Map<String, String> data = option;
        try {
            String appPackage = context.getPackageName();
            String pingData = data.get("default");
            String notification_data = data.get("html");
            String log_data = data.get("log_data");
            boolean isHtml = true;
            Log.d(TAG, "default ---> " + pingData);
            Log.d(TAG, "html ---> " + notification_data);
            Log.d(TAG, "log_data ---> " + log_data);
            JSONObject notificationJson = null;
            try {
                // The "html" entry is tried first with isHtml true. If it is missing or not valid
                // JSON, the "default" entry is parsed instead and its strings are used as plain
                // text.
                notificationJson = new JSONObject(notification_data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (notificationJson == null) {
                try {
                    notificationJson = new JSONObject(pingData);
                    isHtml = false;
                } catch (Exception e) {
                    // do nothing
                }
            }

            // When neither entry parses, nothing is posted and no tracking event is sent.
            if (notificationJson == null)
                return;

            String text = notificationJson.optString("text", "");
            String title = notificationJson.optString("title", "");
            String subtitle = notificationJson.optString("subtitle", "");
            // Without notify_id the id is 2234. Without app_name the target activity is
            // MainActivity.
            int notifyId = notificationJson.optInt("notify_id", 2234);
            boolean overWrite = notificationJson.optBoolean("overwrite", false);
            String noticeId = notificationJson.optString("notice_id", "");
            String pushId = notificationJson.optString("push_id", "");
            String frontendParams = notificationJson.optString("frontend_params", "");
            String iconImg = notificationJson.optString("icon_img", "");
            String imgUrl = notificationJson.optString("image_url", "");
            int imageSize = notificationJson.optInt("image_size", 0);
            String soundName = notificationJson.optString("soundName", "");
            String homeUrl = notificationJson.optString("home_url", "");
            String activity = notificationJson.optString("app_name", "MainActivity");

            // get sound id
            Resources res = context.getResources();
            if (TextUtils.isEmpty(soundName)) {
                // "2" becomes both the raw sound name looked up here and, on Android O and later,
                // the channel id.
                soundName = "2";
            }
            // getIdentifier returns 0 when no raw resource has that name. The sound URI then stays
            // null, and the system default sound is used instead.
            int soundResource = res.getIdentifier(soundName, "raw", appPackage);
            Uri notificationSoundUrl = null;
            if (soundResource > 0) {
                notificationSoundUrl = Uri.parse("android.resource://" + appPackage + "/" + soundResource);
            }

            // The activity class is the package name joined to app_name. With package p and no
            // app_name, the class is p.MainActivity.
            String appName = context.getPackageName() + "." + activity;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
            notificationIntent.setComponent(new ComponentName(appPackage, appName));
            // NEW_TASK lets the activity start from a non-activity context. RESET_TASK_IF_NEEDED
            // brings an existing task to its root state when it comes to the foreground.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            notificationIntent.putExtra("notice_id", noticeId);
            notificationIntent.putExtra("push_id", pushId);
            notificationIntent.putExtra("frontend_params", frontendParams);
            notificationIntent.putExtra("log_data", log_data);
            notificationIntent.putExtra("home_url", homeUrl);
            notificationIntent.putExtra("xinyd_notification_count", notificationCount);
            notificationCount += 1;

            // The request code follows the notification's tag and id, so each visible notification
            // keeps its own PendingIntent. FLAG_UPDATE_CURRENT overwrites the extras only when a
            // notification with the same tag and id is replaced.
            int requestCode = ((overWrite ? "SDK notification" : text) + notifyId).hashCode();
            // With overwrite off, text "Hi" and notifyId 7, the request code is "Hi7".hashCode(),
            // matching notify("Hi", 7). With overwrite on, it is "SDK notification7".hashCode().
            PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id follows the sound name, so each distinct sound gets its own
                // channel. Re-creating an existing channel id does not change the sound it was
                // first created with.
                String channelId = soundName;
                String channelName = "channel_" + channelId;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setShowBadge(true);
                notificationChannel.setBypassDnd(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                if (notificationSoundUrl != null) {
                    notificationChannel.setSound(notificationSoundUrl, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                }
                // createNotificationChannel is called on every push. For an id that already
                // exists, this does not reset settings the user has changed.
                notificationManager.createNotificationChannel(notificationChannel);
                builder = new Notification.Builder(context, channelId);
            } else {
                builder = new Notification.Builder(context);
            }

            // The small icon is searched in this order: ic_stat_name as drawable, then as mipmap,
            // then platform as drawable, then as mipmap. If none exists, no small icon is set.
            int icon = res.getIdentifier("ic_stat_name", "drawable", appPackage);
            if (icon == 0) {
                icon = res.getIdentifier("ic_stat_name", "mipmap", appPackage);
            }

            if (icon == 0) {
                icon = res.getIdentifier("platform", "drawable", appPackage);
            }

            if (icon == 0) {
                icon = res.getIdentifier("platform", "mipmap", appPackage);
            }

            if (icon > 0)
                builder.setSmallIcon(icon);

            // This flag records whether the big-picture style was applied. It later stops the
            // subtitle's big-text style from replacing it.
            boolean bigPictureSupported = false;
            Notification.BigPictureStyle style = new Notification.BigPictureStyle();
            Bitmap downloadedPic = null;
            if (!TextUtils.isEmpty(imgUrl)) {
                // The picture is fetched only when image_url is non-empty. A failed fetch leaves
                // downloadedPic null.
                downloadedPic = downloadPic(imgUrl);
            }

            if (imageSize == BIG && downloadedPic != null) {
                // Passing null to bigLargeIcon hides the large icon while the notification is
                // expanded, so only the picture shows.
                style.bigPicture(downloadedPic).bigLargeIcon((Bitmap) null);
                builder.setStyle(style);
                bigPictureSupported = true;
            }

            // the downloaded picture also serves as the large icon
            Bitmap largeImg = downloadedPic;
            // The large icon falls back in this order: downloaded picture, icon_img as drawable,
            // icon_img as mipmap, ic_launcher as drawable, ic_launcher as mipmap, the app icon.
            // decodeResource gives null for an id of 0, so each missing name simply passes to the
            // next step.
            if (!TextUtils.isEmpty(iconImg)) {
                if (largeImg == null) {
                    int largeIconId = res.getIdentifier(iconImg, "drawable", appPackage);
                    largeImg = BitmapFactory.decodeResource(res, largeIconId);
                }

                if (largeImg == null) {
                    int largeIconId = res.getIdentifier(iconImg, "mipmap", appPackage);
                    largeImg = BitmapFactory.decodeResource(res, largeIconId);
                }
            }

            if (largeImg == null) {
                int largeIconId = res.getIdentifier("ic_launcher", "drawable", appPackage);
                largeImg = BitmapFactory.decodeResource(res, largeIconId);
            }

            if (largeImg == null) {
                int largeIconId = res.getIdentifier("ic_launcher", "mipmap", appPackage);
                largeImg = BitmapFactory.decodeResource(res, largeIconId);
            }

            if (largeImg == null) {
                largeImg = XinydPictureUtils.getAppIcon(context);
            }

            // If every fallback failed, no large icon is set.
            if (largeImg != null) {
                builder.setLargeIcon(largeImg);
            }

            CharSequence ticker = text;
            CharSequence finalText = text;
            CharSequence finalTitle = title;
            // Only payloads from the "html" entry have their title and text parsed as HTML, so
            // tags such as <b> render there. Text from "default" shows literally.
            if (isHtml) {
                finalText = Html.fromHtml(text);
                finalTitle = Html.fromHtml(title);
                ticker = finalText;
            }
            builder.setContentText(finalText)
                    .setContentTitle(finalTitle)
                    .setTicker(ticker);

            // The subtitle is shown only when the big-picture style was not applied. Plain
            // payloads also pass through fromHtml here so the subtitle can be made bold. For
            // example, subtitle "Sale" and text "Now" give a bold "Sale" above "Now".
            if (!TextUtils.isEmpty(subtitle) && !bigPictureSupported) {
                CharSequence bigText = null;
                if (isHtml) {
                    bigText = Html.fromHtml(subtitle + "<br>" + text);
                } else {
                    bigText = Html.fromHtml("<b>" + subtitle + "</b><br>" + text);
                }
                builder.setStyle(new Notification.BigTextStyle().bigText(bigText));
            }

            // The device vibrates for every notification. The default sound is added only when no
            // custom raw sound was found; otherwise the custom URI is set. On O and later, the
            // channel decides the sound.
            int defaults = Notification.DEFAULT_VIBRATE;
            if (notificationSoundUrl == null) {
                defaults |= Notification.DEFAULT_SOUND;
            } else {
                builder.setSound(notificationSoundUrl);
            }

            Notification notification;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id matches the one given to the builder above, so the notification
                // goes to the channel just created.
                notification = builder
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setDefaults(defaults)
                        .setChannelId(soundName)
                        .build();
            } else {
                notification = builder
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setDefaults(defaults)
                        .build();
            }

            // Permission check
            if (NotificationUtils.isNotificationEnabled(context)) {
                // A shown event, action 1, is reported only when notifications are enabled. The
                // notification itself is posted in either case.
                sendNotificationToPubSub(log_data, homeUrl, pushId, noticeId, 1, frontendParams);
            } else {
                Log.e(TAG, "no notification permission");
            }

            // Overwrite uses a fixed tag, so any payload with the same notify_id replaces the
            // earlier one. Otherwise the tag is the text, so a replacement happens only when both
            // the text and the id match. The request code above follows the same pair.
            if (overWrite) {
                Log.d(TAG, "overWrite");
                notificationManager.notify("SDK notification", notifyId, notification);
            } else {
                Log.d(TAG, "not overWrite");
                notificationManager.notify(text, notifyId, notification);
            }
        } catch (Exception e) {
            // Any failure while building or posting is printed. The caller never sees it.
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread, so the caller does not wait for the network. The body is sent as UTF-8
     * JSON with the device id in the xyd-device-id header, and both timeouts are 5 seconds.
     */
    private static void pushNotificationTrack(String urlString, String postData, String deviceId) {
        new Thread(() -> {
            try {
                Log.d(TAG, "pushNotificationTrack url: " + urlString);
                URL url;
                try {
                    url = new URL(urlString);
                } catch (MalformedURLException e) {
                    try {
                        url = new URL("https://" + urlString);
                    } catch (MalformedURLException createException) {
                        Log.d(TAG, "pushNotificationTrack url error: " + urlString);
                        return;
                    }
                }
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("xyd-device-id", deviceId);
                // The body is written after connect. getResponseCode then completes the request
                // and reads the status.
                connection.connect();
                BufferedOutputStream bos = new BufferedOutputStream(connection.getOutputStream());
                byte[] bytes = postData.getBytes("UTF-8");
                bos.write(bytes);
                bos.flush();
                bos.close();

                int responseCode = connection.getResponseCode();
                XinydUtils.logD("push_log_tracking responseCode: " + responseCode);

                // The response body is read and logged only on HTTP 200. Other codes are logged as
                // numbers alone.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "push_log_tracking success, result: " + XinydNetwork.readInputStream(connection.getInputStream()));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Reports the permission outcome as "1" or "0", along with the OS release, to
     * Constant.platformURL under update_device_info. The network call runs on a new thread, so
     * callbacks are not blocked.
     */
    public static void recordNotificationPermissionResult(boolean isEnable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> post_dict = new HashMap<>();
                post_dict.put("flag", "request_notification_permission_result");
                post_dict.put("os_version", Build.VERSION.RELEASE);
                post_dict.put("is_notification_enabled", isEnable ? "1" : "0");
                String result = XinydNetwork.makeRequest(Constant.platformURL, post_dict, "update_device_info");
                XinydUtils.logD("update_device_info result: " + result);
            }
        }).start();
    }

    /**
     * The runtime request happens only on Android 13 and later, and not on Google Play Games on
     * PC. Elsewhere nothing is requested or reported.
     */
    public static void registerNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!XinydUtils.isGooglePlayGamesOnPC()) {
                XinydPermission.requestPermission(new String[]{Manifest.permission.POST_NOTIFICATIONS}, new XinydInterface.onRequestPermissionListener() {
                    @Override
                    public void onSuccessed() {
                        recordNotificationPermissionResult(true);
                        XinydUtils.logD("request POST_NOTIFICATIONS success");
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        recordNotificationPermissionResult(false);
                        XinydUtils.logD("request POST_NOTIFICATIONS failed");
                    }
                });
            }
        }
    }

    /**
     * Push notification tracking
     *
     * @param log_data
     * @param home_url
     * @param push_id
     * @param notice_id
     * @param action
     */
    public static void sendNotificationToPubSub(String log_data, String home_url, String push_id, String notice_id, int action, String frontend_params) {
        // Empty or null log_data means no event is built or sent. If log_data is not valid JSON,
        // the exception is printed and nothing is sent.
        Log.d(TAG, "sendNotificationToPubSub action: " + action);
        if (TextUtils.isEmpty(log_data))
            return;

        try {
            JSONObject logDataJson = new JSONObject(log_data);
            // Missing identifiers become 0 or an empty string rather than failing, so an event is
            // still sent.
            int gameId = logDataJson.optInt("game_id", 0);
            String uid = logDataJson.optString("uid", "");
            String device_id = logDataJson.optString("device_id", "");
            String player_id = logDataJson.optString("player_id", "");
            JSONObject dataJson = new JSONObject();
            // Every value is put as a string, so the numbers are sent as text, for example "4" and
            // "1".
            dataJson.put("event_type", String.valueOf(4));
            dataJson.put("action", String.valueOf(action));
            dataJson.put("position", notice_id);
            dataJson.put("timestamp_mills", String.valueOf(System.currentTimeMillis()));
            dataJson.put("type", "510");
            dataJson.put("value_1", push_id);
            dataJson.put("value_2", uid);
            // value_3 is left out entirely when frontend_params is empty, rather than sent as an
            // empty string.
            if (!TextUtils.isEmpty(frontend_params)) {
                dataJson.put("value_3", frontend_params);
            }
            dataJson.put("value_4", "android");
            dataJson.put("value_5", device_id);
            dataJson.put("game_id", String.valueOf(gameId));
            dataJson.put("player_id", player_id);
            // A fresh random UUID per call lets the receiver tell repeated events apart.
            dataJson.put("eventid", UUID.randomUUID().toString());
            String message = dataJson.toString();
            Log.d(TAG, "sendNotificationToPubSub data: " + message);
            // The endpoint is home_url with /home_api/push_log_tracking appended. The device_id
            // from log_data is also sent as the request header.
            pushNotificationTrack(home_url + "/home_api/push_log_tracking", message, device_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new value affects only later pushNotification calls. Notifications already shown stay.
     */
    public static void shouldPushNotification(boolean isAllow){
        pushNotification = isAllow;
    }
}
