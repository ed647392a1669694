/*
 * Wraps Firebase Analytics in static helpers that share one stored instance, set by initialize.
 * Most methods silently skip when that instance is null; setUserId instead fetches it lazily from
 * the current activity. logEvent fills in user and device identifiers, then drops events on a
 * configured no-track list. logPlatformEvent fetches server-defined events on a background thread
 * and replays each one through logEvent. setPrivacyStatus turns two flags into Firebase consent
 * settings, and updateAppInstanceId reports the app instance id and notification state to the
 * platform backend.
 */
package com.bravalio.platform.android.firebase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.notification.NotificationUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Analytic {
    private static FirebaseAnalytics analytics;

    public static void initialize(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * The bundle must be non-null, because it is read before anything else. Identifiers the caller
     * already set are kept, and only empty ones are filled.
     */
    public static void logEvent(final String eventName, Bundle bundle) {
        if (TextUtils.isEmpty(bundle.getString("uid"))) {
            bundle.putString("uid", Constant.currentUser.getUserID());
        }

        if (TextUtils.isEmpty(bundle.getString("device_id"))) {
            bundle.putString("device_id", Constant.deviceID);
        }

        XinydUtils.logE("logEvent ---> " + eventName);

        // The uid and device_id defaults have already been written into the caller's bundle, so
        // the bundle is changed even when the event is dropped here.
        if (Constant.firebaseEventsNoTrackList.contains(eventName)) {
            return;
        }

        XinydUtils.logE("logEvent11111 ---> " + eventName);

        if (analytics != null) {
            analytics.logEvent(eventName, bundle);
        }

    }

    /**
     * Builds its own bundle and calls Firebase directly, so unlike logEvent it adds no uid or
     * device_id. It only checks the no-track list for the fixed name level_up.
     */
    public static void logLeveLEvent(int level) {

        if (Constant.firebaseEventsNoTrackList.contains("level_up")) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("level", Long.valueOf(level));
        if (analytics != null) {
            analytics.logEvent("level_up", bundle);
        }
    }

    public static void logPlatformEvent() {

        // Without a user id there is nothing to ask the backend for, so no thread is started.
        if (TextUtils.isEmpty(Constant.currentUser.getUserID())) return;

        // The request returns its response string directly, so it runs on a new thread to keep the
        // caller from waiting on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("uid", Constant.currentUser.getUserID());
                try {
                    String result = XinydNetwork.makeRequest(Constant.platformURL, params, "get_backend_event");
                    XinydUtils.logD("get_backend_event: " + result);
                    JSONObject eventResponse = new JSONObject(result);
                    // A missing error_code defaults to -1, so only an explicit 0 counts as
                    // success.
                    if (eventResponse.optInt("error_code", -1) == 0) {
                        JSONArray eventList = eventResponse.getJSONArray("event_list");
                        if (eventList != null) {
                            for (int i = 0; i < eventList.length(); i++) {
                                JSONObject event = eventList.getJSONObject(i);

                                String eventName = event.optString("event_name", "");
                                String eventValueStr = event.optString("event_value", "");
                                if (!TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(eventValueStr)) {
                                    // event_value holds a JSON object encoded as a string, so it
                                    // is parsed a second time.
                                    JSONObject eventValueJson = new JSONObject(eventValueStr);

                                    Bundle bundle = new Bundle();
                                    for (Iterator<String> it = eventValueJson.keys(); it.hasNext(); ) {
                                        String key = it.next();
                                        // Only the key value is sent as a number, and non-numeric
                                        // text becomes 0.0. For example,
                                        // {"value":"4.99","item":"gem"} gives value=4.99 as a
                                        // double and item="gem" as a string.
                                        if (key.equals("value")) {
                                            bundle.putDouble(key, eventValueJson.optDouble(key, 0));
                                        } else {
                                            bundle.putString(key, eventValueJson.optString(key, ""));
                                        }
                                    }
                                    logEvent(eventName, bundle);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void setPrivacyStatus(boolean agree, boolean allowStore, boolean allowAdPersonalization) {

        XinydUtils.logD("Firebase setPrivacyStatus");
        // Callers pass whether the user is in the EEA; outside it every consent type is granted,
        // as XinydAdjust.setPrivacyStatus does.
        if (!agree) {
            allowStore = true;
            allowAdPersonalization = true;
        }

        // The storage flag sets three consent types and the personalization flag sets the fourth.
        // For example, agree=true, allowStore=false and allowAdPersonalization=true gives
        // ANALYTICS_STORAGE, AD_STORAGE and AD_USER_DATA as DENIED and AD_PERSONALIZATION as
        // GRANTED.
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap = new EnumMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus>(FirebaseAnalytics.ConsentType.class);

        FirebaseAnalytics.ConsentStatus status;
        if (allowStore) {
            status = FirebaseAnalytics.ConsentStatus.GRANTED;
        } else {
            status = FirebaseAnalytics.ConsentStatus.DENIED;
        }

        consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, status);
        consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, status);
        consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, status);

        if (allowAdPersonalization) {
            status = FirebaseAnalytics.ConsentStatus.GRANTED;
        } else {
            status = FirebaseAnalytics.ConsentStatus.DENIED;
        }

        consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, status);

        if (analytics != null) {
            analytics.setConsent(consentMap);
        }
    }

    public static void setUserId(String userId) {
        // Allows a user id to be set even if initialize was never called, provided
        // Constant.activity can supply a context.
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(Constant.activity);
        }

        if (analytics != null) {
            analytics.setUserId(userId);
        }
    }

    public static void setUserProperty(String name, String value) {
        if (analytics != null) {
            analytics.setUserProperty(name, value);
        }
    }

    /**
     * Gets its own Firebase instance from the current activity instead of using the stored field,
     * so it does not depend on initialize.
     */
    public static void updateAppInstanceId() {
        try {
            // Throws ClassNotFoundException when the Firebase Analytics class is absent, and the
            // catch below then skips the whole report.
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            FirebaseAnalytics.getInstance(Constant.activity).getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(final Task<String> task) {
                    if (task.isSuccessful()) {
                        // The completion callback hands the backend request to a new thread so the
                        // callback does not wait for the network response.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                XinydUtils.logD("appInstanceId ----> " + task.getResult());
                                HashMap<String, String> postBody = new HashMap<>();
                                postBody.put("app_instance_id", task.getResult());
                                // Sends the notification permission state as the string 1 or 0
                                // together with the instance id.
                                postBody.put("is_notification_enabled", NotificationUtils.isNotificationEnabled() ? "1" : "0");
                                XinydUtils.logD("update_device_info result: " + XinydNetwork.makeRequest(Constant.platformURL, postBody, "update_device_info"));
                            }
                        }).start();
                    } else {
                        XinydUtils.logE("get firebase app instance id failed: " + task.getException());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
