/*
 * Stand-in for the Adjust attribution SDK (v5 names), which no registry serves. An attribution
 * service is not rebuilt: this keeps what the app hands over and lets the code run, but reaches
 * no server, so it never reports an attribution; a deferred deep link comes only from the host's
 * console ("deferred <uri>"), which plays the service's part.
 */
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig config;
    private static String adid;
    private static boolean resumed;
    private static String pushToken;
    private static final Map<String, String> globalCallbackParameters = new HashMap<>();

    /**
     * Keeps the config and gives the device a locally generated id, as the service would assign
     * one on the first session.
     */
    public static synchronized void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
        }
        Log.d(TAG, "initSdk, app token " + adjustConfig.appToken + ", environment " + adjustConfig.environment);
    }

    /**
     * The id, or null before initSdk.
     */
    public static void getAdid(OnAdidReadListener listener) {
        listener.onAdidRead(adid);
    }

    /**
     * No attribution is known without the service: answers null.
     */
    public static void getAttribution(OnAttributionReadListener listener) {
        listener.onAttributionRead(null);
    }

    public static void processDeeplink(AdjustDeeplink deeplink, Context context) {
        Log.d(TAG, "deeplink " + deeplink.deeplink + (config == null ? " before initSdk" : ""));
    }

    /**
     * The service's part (the host's "deferred <uri>"): hands the deep link the app was installed
     * from to the listener on the app's config, as the service does after the first session.
     */
    public static void receiveDeferredDeeplink(Uri deeplink) {
        if (config != null && config.onDeferredDeeplinkResponseListener != null) {
            config.onDeferredDeeplinkResponseListener.launchReceivedDeeplink(deeplink);
        }
    }

    public static synchronized void addGlobalCallbackParameter(String key, String value) {
        globalCallbackParameters.put(key, value);
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        Map<String, String> parameters = new HashMap<>(globalCallbackParameters);
        parameters.putAll(event.callbackParameters);
        Log.d(TAG, "event " + event.eventToken + " " + parameters);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        Log.d(TAG, "third party sharing " + sharing.isEnabled + " " + sharing.granularOptions);
    }

    public static synchronized void setPushToken(String token, Context context) {
        pushToken = token;
        Log.d(TAG, "push token " + token);
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }
}
