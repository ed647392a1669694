/*
 * Wires the Adjust SDK into the app: init picks an app token from the package name, installs
 * attribution and deferred deep-link listeners, starts the SDK and registers lifecycle callbacks
 * that forward resume and pause. Attribution changes and deferred deep-link values are posted to
 * the platform's update_device_info request on background threads. The Adjust device id is cached
 * in a static field and saved to shared preferences once an attribution upload finishes without an
 * exception, and updateAttribution checks that saved value to decide whether to push attribution
 * again. init has to run before loginTracking, because getAppToken also sets the login event
 * token.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustDeeplink;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnAttributionReadListener;
import com.adjust.sdk.OnDeferredDeeplinkResponseListener;
import com.bravalio.platform.android.config.XinydConfig;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.login.XinydShareUtils;
import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.utils.XinydDeeplinkValueUtils;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * All members are static, so the cached id and login token are shared process-wide.
 */
public class XinydAdjust {

    /**
     * Filled asynchronously by the getAdid callbacks in init and updateAdjustDataToPlatform; it
     * stays empty until the SDK reports an id.
     */
    private static String adjustId = "";

    /**
     * Set only as a side effect of getAppToken, so it is null before init. Cases that assign just
     * an app token leave it untouched, so for those packages it stays null unless set earlier.
     */
    public static String loginEventToken;

    /**
     * Prefers the in-memory id; before any getAdid callback it falls back to the value saved after
     * a successful attribution upload.
     */
    public static String getAdjustId() {
        if (!TextUtils.isEmpty(adjustId)) {
            return adjustId;
        } else {
            return XinydSharedPreferencesUtils.getStringValue("adjust_id");
        }
    }

    /**
     * Maps the package name to an app token and, for some packages, a login event token. A package
     * with no case keeps the default app token and gets the default login token. One case sets
     * only the login token, so that package also keeps the default app token.
     */
    private static String getAppToken(String packageName) {
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        switch (packageName) {
            case "com.yottagames.mafiawar":
            case "com.yottagames.hdfy":
                appToken = "YOUR_ADJUST_APP_TOKEN_1";
                break;
            case "com.yottagames.gameofmafia":
            case "com.yottagames.tgmafia":
                appToken = "YOUR_ADJUST_APP_TOKEN_2";
                break;
            case "com.yottagames.gameofmafiajp":
                appToken = "YOUR_ADJUST_APP_TOKEN_3";
                break;
            case "com.yottagames.gameofmafiakr":
                appToken = "YOUR_ADJUST_APP_TOKEN_4";
                break;
            case "com.yottagames.stoneage":
            case "com.yottagames.stoneagethird":
                appToken = "YOUR_ADJUST_APP_TOKEN_5";
                break;
            case "com.nirvanagames.nexuswar":
            case "com.nirvanagames.nexuswarthird":
                appToken = "YOUR_ADJUST_APP_TOKEN_6";
                break;
            case "com.game168.gameofmafia":
            case "com.game168.hdfy":
                appToken = "YOUR_ADJUST_APP_TOKEN_7";
                break;
            case "com.rpg.acealliance":
                appToken = "YOUR_ADJUST_APP_TOKEN_8";
                break;
            case "com.rpg.warspell":
                appToken = "YOUR_ADJUST_APP_TOKEN_9";
                loginEventToken = "gd5yyy";
                break;
            case "com.eldero.everlegion":
                loginEventToken = "pdefbd";
                break;
            case "com.hollywood.merge":
                appToken = "YOUR_ADJUST_APP_TOKEN_10";
                break;
            case "com.match.hollywood":
                appToken = "YOUR_ADJUST_APP_TOKEN_11";
                loginEventToken = "ne8llv";
                break;
            case "com.yottagames.stoneageru":
                appToken = "YOUR_ADJUST_APP_TOKEN_12";
                break;
            case "com.merge.foodtruck":
                appToken = "YOUR_ADJUST_APP_TOKEN_13";
                break;
            case "com.slg.sniper":
                appToken = "YOUR_ADJUST_APP_TOKEN_14";
                break;
            case "com.slg.savagesurvival":
                appToken = "YOUR_ADJUST_APP_TOKEN_15";
                break;
            case "com.mafia.mafiasniper":
                appToken = "YOUR_ADJUST_APP_TOKEN_25";
                break;
            case "com.slg.novasurvival":
                appToken = "YOUR_ADJUST_APP_TOKEN_16";
                break;
            case "com.slg.topmafia":
                appToken = "YOUR_ADJUST_APP_TOKEN_17";
                break;
            case "com.slg.police":
                appToken = "YOUR_ADJUST_APP_TOKEN_18";
                break;
            case "com.slg.dino":
                appToken = "YOUR_ADJUST_APP_TOKEN_19";
                break;
            case "com.slg.dinoisle":
                appToken = "YOUR_ADJUST_APP_TOKEN_20";
                break;
            case "com.slg.dinocataclysm":
                appToken = "YOUR_ADJUST_APP_TOKEN_21";
                break;
            case "com.slg.jurassicwar":
                appToken = "YOUR_ADJUST_APP_TOKEN_22";
                break;
            case "com.matchrella.pirate":
                appToken = "YOUR_ADJUST_APP_TOKEN_23";
                loginEventToken = "9gxuq8";
                break;
            case "com.slg.policewar":
                appToken = "YOUR_ADJUST_APP_TOKEN_24";
                break;
            // Unmatched packages still need a login token, since loginTracking builds an event
            // from it.
            default:
                loginEventToken = "pdefbd";
                break;
        }

        return appToken;
    }

    /**
     * 调用adjust，处理deeplink
     */
    public static void handleDeeplink(Uri uri) {
        try {
            if (Constant.activity == null) {
                return;
            }
            AdjustDeeplink adjustDeeplink = new AdjustDeeplink(uri);
            Adjust.processDeeplink(adjustDeeplink, Constant.activity.getApplicationContext());
        } catch (Exception ignored) {

        }
    }

    /**
     * 初始化adjust sdk
     */
    public static void init(Application application) {

        String packageName = application.getPackageName();
        String appToken = getAppToken(packageName);

        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

        AdjustConfig config = new AdjustConfig(application, appToken, environment);
        // Lets the SDK keep sending tracked data while the app is in the background.
        config.enableSendingInBackground();

        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                XinydUtils.logD("onAttributionChanged attribution");
                updateAdjustDataToPlatform(attribution);
            }
        });

        config.setOnDeferredDeeplinkResponseListener(new OnDeferredDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                XinydUtils.logD("launchReceivedDeeplink: " + deeplink.toString());
                // The open is recorded for every deferred link, even one without a deep_link_value
                // parameter.
                XinydShareUtils.recordShareOpenData(deeplink, 3);
                final String deeplinkValue = deeplink.getQueryParameter("deep_link_value");
                if (!TextUtils.isEmpty(deeplinkValue)) {
                    // The stored value and the network request run on a new thread, so this
                    // callback returns at once.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            XinydDeeplinkValueUtils.setDeeplinkValue(deeplinkValue);
                            try {
                                Map<String, String> data = new HashMap<>();
                                JSONObject ajData = new JSONObject();
                                ajData.put("deep_link_value", deeplinkValue);
                                data.put("aj_data", ajData.toString());
                                // The deep-link value is sent as a JSON string under aj_data, the
                                // same field the attribution upload uses.
                                String result = XinydNetwork.makeRequest(Constant.platformURL, data, "update_device_info");
                                XinydUtils.logD("update_device_info result: " + result);
                            } catch (Exception e) {
                                SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
                            }
                        }
                    }).start();
                }
                // Returning false tells Adjust not to open the deferred link itself; the app acts
                // only on the query parameter read above.
                return false;
            }
        });

        // 从资源中获取fbAppId
        int fbResId = application.getResources().getIdentifier("facebook_app_id", "string", application.getPackageName());
        String fbAppId = application.getString(fbResId);
        Log.d("XYDSDK", "fbAppId: " + fbAppId);
        config.setFbAppId(fbAppId);
        Adjust.initSdk(config);
        // The id arrives asynchronously, so adjustId may still be empty right after init returns.
        Adjust.getAdid(new OnAdidReadListener() {
            @Override
            public void onAdidRead(String adid) {
                XinydUtils.logE("=====adjust init sdk get adid======= " + adid);
                adjustId = adid;
            }
        });
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

    }

    /**
     * networkToggle is sent as ad_user_data and locationToggle as ad_personalization. For example,
     * isEea false with both toggles false sends eea "0", ad_user_data "1" and ad_personalization
     * "1"; isEea true with both toggles false sends "1", "0" and "0".
     */
    public static void setPrivacyStatus(boolean isEea, boolean networkToggle, boolean locationToggle) {
        //非EEA地区默认全部授权
        if (!isEea) {
            networkToggle = true;
            locationToggle = true;
        }
        // A null enabled flag means only the granular google_dma options below are sent, without
        // switching third-party sharing on or off.
        AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null);
        adjustThirdPartySharing.addGranularOption("google_dma", "eea", isEea ? "1" : "0");
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", networkToggle ? "1" : "0");
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", locationToggle ? "1" : "0");
        Adjust.trackThirdPartySharing(adjustThirdPartySharing);
    }

    /**
     * 初始化adjust全局回调参数
     * 1.device_id 唯一标识
     * 2.player_id 玩家uid
     * 3.os_type 系统类型
     * 4.game_id 游戏id
     * 5.sdk_version sdk版本号
     * 6.package_name 包名
     */
    public static void initSessionParameter() {
        try {
            //检测是否集成adjust sdk
            Class.forName("com.adjust.sdk.Adjust");
            Adjust.addGlobalCallbackParameter("device_id", Constant.deviceID);
            Adjust.addGlobalCallbackParameter("player_id", Constant.currentPlayerID);
            Adjust.addGlobalCallbackParameter("os_type", "android");
            Adjust.addGlobalCallbackParameter("game_id", String.valueOf(Constant.gameID));
            Adjust.addGlobalCallbackParameter("sdk_version", "2.251210.1");
            Adjust.addGlobalCallbackParameter("package_name", Constant.packageName);
        } catch (Exception e) {
            XinydUtils.logE("no adjust sdk");
        }
    }

    /**
     * adjust登录打点
     */
    public static void loginTracking(XinydUser user) {
        try {
            //针对特定游戏的需要登录监控event
            if (Constant.gameID == 133 || Constant.gameID == 143 || Constant.gameID == 137 || Constant.gameID == 138) {
                AdjustEvent adjustEvent = new AdjustEvent(loginEventToken);
                adjustEvent.addCallbackParameter("uid", user.getUserID());
                Adjust.trackEvent(adjustEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards resume and pause to Adjust so it can track sessions; every other lifecycle event is
     * ignored.
     */
    private final static class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();

        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * Acts on the package-info state. If the info has been fetched, it reads the adid and uploads
     * on a new thread. If the fetch is still running, it waits and then calls itself again. In any
     * other state the attribution is dropped.
     */
    private static void updateAdjustDataToPlatform(final AdjustAttribution attribution) {
        XinydUtils.logD("updateAdjustDataToPlatform -> " + attribution.toString());
        if (XinydConfig.isGetGamePackageInfoFinished) {
            Adjust.getAdid(new OnAdidReadListener() {
                @Override
                public void onAdidRead(String adid) {
                    adjustId = adid;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Map<String, String> data = new HashMap<>();
                                JSONObject ajData = new JSONObject();
                                ajData.put("tracker_token", attribution.trackerToken);
                                ajData.put("tracker_name", attribution.trackerName);
                                ajData.put("network", attribution.network);
                                ajData.put("campaign", attribution.campaign);
                                ajData.put("adgroup", attribution.adgroup);
                                ajData.put("creative", attribution.creative);
                                ajData.put("click_label", attribution.clickLabel);
                                ajData.put("adjust_id", adjustId);
                                ajData.put("cost_type", attribution.costType);
                                // costAmount is turned into a string only when present. Putting
                                // null into a JSONObject leaves the key out, so any missing
                                // attribution field is simply left out of aj_data.
                                ajData.put("cost_amount", attribution.costAmount == null ? null : String.valueOf(attribution.costAmount));
                                ajData.put("cost_currency", attribution.costCurrency);
                                data.put("aj_data", ajData.toString());
                                String result = XinydNetwork.makeRequest(Constant.platformURL, data, "update_device_info");
                                XinydUtils.logD("update_device_info result: " + result);

                                // Saved only when the request returned without an exception, so a
                                // failed upload leaves the key empty and updateAttribution will
                                // try again.
                                XinydSharedPreferencesUtils.saveStringValue("adjust_id", adjustId);
                            } catch (Exception e) {
                                SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
                            }
                        }
                    }).start();
                }
            });
        } else if (XinydConfig.isGetGamePackageInfoing) {
            new Thread() {
                @Override
                public void run() {
                    // Polls every 500 ms until the fetch flag clears or i reaches 21, for example
                    // 21 sleeps of about 10.5 seconds in total. The re-entry below then starts
                    // another wait if the flag is still set.
                    int i = 0;
                    do {
                        try {
                            // i is incremented only after a sleep that was not interrupted, so
                            // interrupted sleeps do not count toward the limit.
                            sleep(500);
                            i++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (XinydConfig.isGetGamePackageInfoing && i <= 20);

                    updateAdjustDataToPlatform(attribution);
                }
            }.start();
        }
    }

    /**
     * Runs only while no adjust id has been saved, which means no attribution upload has finished
     * yet. It reads the current attribution and pushes it if the SDK has one.
     */
    public static void updateAttribution() {
        if (TextUtils.isEmpty(XinydSharedPreferencesUtils.getStringValue("adjust_id"))) {
            Adjust.getAttribution(new OnAttributionReadListener() {
                @Override
                public void onAttributionRead(AdjustAttribution attribution) {
                    if (attribution != null) {
                        updateAdjustDataToPlatform(attribution);
                    }
                }
            });
        }
    }
}
