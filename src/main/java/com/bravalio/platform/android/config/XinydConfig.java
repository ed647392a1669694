/*
 * Bootstraps the SDK in two stages. initSDK fills the shared static Constant fields with platform
 * URLs, client settings, the channel name and a device ID and attribute language restored from
 * saved files. getGamePackageInfomation must run after it: it runs an emulator check, then on a
 * worker thread sends device data with the "init" action and copies the returned package info into
 * Constant before starting third-party services. afterLogin later reconciles pending orders,
 * resends unfinished Google Play purchases, uploads notification feedback and runs post-login
 * tracking. Progress of the init request is shared through two volatile flags.
 */
package com.bravalio.platform.android.config;

import android.app.Activity;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydAFTracking;
import com.bravalio.platform.android.XinydAdjust;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.antispam.XinydAntiSpam;
import com.bravalio.platform.android.database.GoogleOrderDBManager;
import com.bravalio.platform.android.database.NotificationFeedbackDBManager;
import com.bravalio.platform.android.database.ThirdPartyOrderDBManager;
import com.bravalio.platform.android.emulator.checker.EmulatorChecker;
import com.bravalio.platform.android.facebook.FacebookHelper;
import com.bravalio.platform.android.firebase.Analytic;
import com.bravalio.platform.android.google.utils.XinydGooglePay;
import com.bravalio.platform.android.libSupporter.XinydLibSupporter;
import com.bravalio.platform.android.log.CrashHandler;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.model.GoogleOrder;
import com.bravalio.platform.android.model.NotificationFeedback;
import com.bravalio.platform.android.notification.MyFirebaseMessagingService;
import com.bravalio.platform.android.notification.XinydNotification;
import com.bravalio.platform.android.pay.XinydPay;
import com.bravalio.platform.android.ping.PingUtils;
import com.bravalio.platform.android.privacy.PrivacyPolicyDialog;
import com.bravalio.platform.android.provider.PreferenceProviderHelper;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.utils.RecaptchaUtils;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XinydConfig {

    /**
     * Keyed by the platform number passed to initSDK. Index 0 is the main host and an optional
     * index 1 is the "orig" host. Filled by initPlatformURLs; a number not in its switch gets an
     * empty list.
     */
    public static final HashMap<Integer, ArrayList<String>> platformMap = new HashMap<>();
    /**
     * Pay host per platform number; initPlatformURLs writes all nine known numbers with the same
     * value on every call, whatever platformID it was given.
     */
    public static final SparseArray<String> payPlatformURLs = new SparseArray<>();
    /**
     * Maps the platform number to the ID string stored in Constant.platformID. Several numbers
     * share one ID (1 and 2 both give "1"; 10, 11 and 12 give "61"), and a number not listed here
     * gives null from get.
     */
    public static final SparseArray<String> platformIDs = new SparseArray<>();

    /**
     * Set true on the worker thread after a successful init response and false after a failure;
     * volatile because it is written off the main thread and read elsewhere.
     */
    public static volatile boolean isGetGamePackageInfoFinished = false;
    /**
     * Set true before the emulator check starts; getGamePackageInfomation's worker thread sets it
     * false on success, and on failure only when a listener was given.
     */
    public static volatile boolean isGetGamePackageInfoing = false;

    static {
        platformIDs.put(1, "1");
        platformIDs.put(2, "1");
        platformIDs.put(3, "29");
        platformIDs.put(4, "29");
        platformIDs.put(18, "66");
        platformIDs.put(19, "6");
        platformIDs.put(12, "61");
        platformIDs.put(11, "61");
        platformIDs.put(10, "61");
    }

    /**
     * Must run before getGamePackageInfomation, which needs Constant.activity and
     * Constant.platformURL. initPlatformURLs runs first so platformMap and payPlatformURLs already
     * hold an entry for platformID when they are read below.
     */
    public static void initSDK(Activity activity, int gameID, String language, int platformID, String platform,
                               String clientID, String clientSecret, boolean isDebugMode, String mode, String packageName, String resPackageName) {
        initPlatformURLs(platformID, platform);
        Constant.activity = activity;
        Constant.gameID = gameID;
        Constant.language = language;
        Constant.platformName = platformID;
        // Null when platformID is not one of the numbers in the static block.
        Constant.platformID = platformIDs.get(platformID);
        Constant.platformURL = platformMap.get(platformID).get(0);
        Constant.balancePlatformURL = platformMap.get(platformID).get(0);
        Constant.shareURL = Constant.platformURL;
        // test platforms only have one URL, fall back to platformURL for them
        Constant.origPlatformURL = platformMap.get(platformID).size() > 1 ? platformMap.get(platformID).get(1) : null;
        // With test platform 2 the list holds one host, so origPlatformURL equals platformURL;
        // with platform 1 the second, "mhomeorig", host is used.
        Constant.origPlatformURL = Constant.origPlatformURL != null ? Constant.origPlatformURL : Constant.platformURL;
        Constant.payPlatformURL = payPlatformURLs.get(platformID);
        Constant.clientID = clientID;
        Constant.clientSecret = clientSecret;
        Constant.isDebugMode = isDebugMode;
        Log.d("xydSDK", "isDebuggable: " + Constant.isDebugMode);
        Constant.mode = mode;
        Constant.packageName = packageName;
        Constant.resPackageName = resPackageName;
        Constant.appVersion = XinydUtils.getVersionName(activity);
        XinydUtils.logD("gameID: " + gameID + ", language: " + language + ", platformID: " + platformID);
        XinydUtils.logD("clientID: " + clientID + ", debugMode: " + isDebugMode);
        XinydUtils.logD("displayMode: " + mode + ", packageName: " + packageName + ", resPackageName: " + resPackageName);
        // init SDK log tool
        SDKLog.init(activity);
        BigDataTrack.initReqId(activity);
        // markLoginFailed asks for a restart; this start is it, which checkRestart reports.
        Constant.hasRestart = XinydSharedPreferencesUtils.getBooleanValue("need_restart");
        // Cleared right after it is read, so a later start reports hasRestart as false unless the
        // flag is saved again.
        XinydSharedPreferencesUtils.saveBooleanValue("need_restart", false);

        // Get channel from the channel.txt in assets
        AssetManager assetManager = activity.getAssets();
        BufferedReader bf = null;
        String channelName = null;
        try {
            // Only the first line of the asset is used as the channel. When the asset is missing
            // the exception is logged and Constant.channel keeps its previous value.
            bf = new BufferedReader(new InputStreamReader(assetManager.open("channel.txt")));
            channelName = bf.readLine();
            Constant.channel = channelName;
            bf.close();
        } catch (Exception e) {
            XinydUtils.logD("channel.txt is not found");
        }

        // start tracking appsflyer
        try {
            // Class.forName probes for the optional AppsFlyer library; when it is not bundled the
            // lookup throws, the error is logged and tracking is skipped.
            Class.forName("com.appsflyer.AppsFlyerLib");
            XinydAFTracking.startTracking(activity);
        } catch (Exception e) {
            XinydUtils.logE("no appsflyer sdk");
        }

        // Resolve deviceID and attribute language from the saved files
        String sdkPath = activity.getFilesDir().getAbsolutePath();
        // May be null when no external storage path is available; then only the app's files
        // directory is searched below.
        String sdkInternalPath = XinydFileUtils.getExternalStoragePath(false);
        if (sdkInternalPath != null) {
            sdkInternalPath = sdkInternalPath + "/downloads/" + Constant.packageName + "/device";
        }

        // Lookup order: the app files directory, then the external downloads/<package>/device
        // folder, then the system ANDROID_ID. Only the last case sets isFirstInstall, which later
        // selects sdk_flag and the 11000 login event.
        String deviceID = XinydDeviceID.getDeviceIDFromFile(sdkPath);
        if (!TextUtils.isEmpty(deviceID)) {
            Constant.deviceID = deviceID;
        } else {
            if (sdkInternalPath != null) {
                deviceID = XinydDeviceID.getDeviceIDFromFile(sdkInternalPath);
            }

            if (!TextUtils.isEmpty(deviceID)) {
                Constant.deviceID = deviceID;
            } else {
                Constant.isFirstInstall = true;
                Constant.deviceID = Settings.Secure.getString(Constant.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        try {
            // Firebase is optional; when its class is missing the user ID is simply not set and
            // the exception is ignored.
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            Analytic.setUserId(Constant.deviceID);
        } catch (Exception e) {
        }

        // Same two-location lookup as the device ID. When neither file gives a value, the
        // attribute language is saved as an empty string rather than left unset.
        String attributeLanguage = XinydAttributeLanguage.getAttributeLanguageFromFile(sdkPath);
        if (!TextUtils.isEmpty(attributeLanguage)) {
            Constant.attributeLang = attributeLanguage;
        } else {
            if (sdkInternalPath != null) {
                attributeLanguage = XinydAttributeLanguage.getAttributeLanguageFromFile(sdkInternalPath);
            }

            if (!TextUtils.isEmpty(attributeLanguage)) {
                Constant.attributeLang = attributeLanguage;
            } else {
                XinydAttributeLanguage.setAttributeLanguage("");
            }
        }

        XinydFileUtils.initPlayerInfo();
        // ping test
        PingUtils.checkOnCreate();
        // check if the php server can retry CDN
        XinydNetwork.phpServerCanRetry();
    }

    /**
     * Returns at once; the result arrives through the listener. The two early failures call
     * onFailed on the caller's thread without touching the status flags, while every later result
     * is delivered on the worker thread started inside the emulator callback.
     */
    public static void getGamePackageInfomation(final XinydInterface.onGetGamePackageInfoListener listener) {
        if (Constant.activity == null) {
            XinydUtils.logE("SDK init failed, constant.activity is null");
            listener.onFailed();
            return;
        }

        if (!XinydNetwork.isNetConnection(Constant.activity)) {
            XinydUtils.logE("no network connection");
            listener.onFailed();
            return;
        }

        isGetGamePackageInfoing = true;

        // Login event codes used in this method: 10003 on start, 10001 on failure, 10002 on
        // success, and 11000 for the network status of a first install.
        BigDataTrack.logGameLoginEvent("start get game package info", 10003, Constant.appVersion);
        EmulatorChecker emulatorChecker = new EmulatorChecker();
        emulatorChecker.checkEmulator(new EmulatorChecker.CheckResult() {
            @Override
            public void onReceive(String resultType) {
                // CPUType is only refreshed when the emulator check returns an empty result;
                // otherwise it keeps its previous value. The request below is sent in both cases.
                if (resultType.isEmpty()) {
                    getAbiInfo();
                }

                // The request, the advertising ID lookup and JSON parsing are blocking, so they
                // run on a new thread instead of the callback thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> dataMap = new HashMap<>();
                        dataMap.put("package_name", Constant.packageName);
                        dataMap.put("channel", Constant.channel);
                        dataMap.put("sdk_flag", Constant.isFirstInstall ? "IFTFT" : "AIMT");
                        dataMap.put("os_type", "android");
                        dataMap.put("os_version", Build.VERSION.RELEASE);
                        // Always the raw system ANDROID_ID, even when Constant.deviceID was
                        // restored from a file.
                        dataMap.put("sub_device_id", Settings.Secure.getString(Constant.activity.getContentResolver(), Settings.Secure.ANDROID_ID));
                        dataMap.put("system_time", String.valueOf(System.currentTimeMillis()));
                        dataMap.put("app_version", XinydUtils.getVersionName(Constant.activity));
                        dataMap.put("version_code", String.valueOf(XinydUtils.getVersionCode(Constant.activity)));
                        int localPrivacyVersion = PrivacyPolicyDialog.getPrivacyVersion();
                        dataMap.put("new_privacy_version", String.valueOf(localPrivacyVersion));
                        dataMap.put("adjust_id", XinydAdjust.getAdjustId());

                        // get googlePlay advertising id
                        AdvertisingIdClient.Info idInfo = null;
                        try {
                            // getAdvertisingIdInfo blocks and is not allowed on the main thread,
                            // which is one reason this runs on the worker thread. A null result or
                            // any exception sends the same fallback text.
                            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(Constant.activity.getApplicationContext());
                            String adid = (idInfo != null ? idInfo.getId() : "googleplay_services_not_available or IllegalStateException");
                            dataMap.put("advertising_id", adid);
                        } catch (Exception e) {
                            dataMap.put("advertising_id", "googleplay_services_not_available or IllegalStateException");
                        }

                        dataMap.put("device_type", Build.BRAND + ":" + Build.MODEL);
                        dataMap.put("system_lang", Locale.getDefault().toString());
                        DisplayMetrics dm = new DisplayMetrics();
                        // Reads the default display size in pixels; the width comes first, for
                        // example "1080*2400".
                        Constant.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        dataMap.put("device_resolution", dm.widthPixels + "*" + dm.heightPixels);
                        dataMap.put("cpu_type", Constant.CPUType);

                        try {
                            String response = XinydNetwork.makeRequest(Constant.platformURL, dataMap, "init", true, null, "");
                            XinydUtils.logD("get game package info: " + response);

                            JSONObject responseObject = new JSONObject(response);
                            // A missing error_code defaults to -1, so only an explicit 0 counts as
                            // success. On failure the server message is shown as a toast.
                            int error_code = responseObject.optInt("error_code", -1);
                            String error_msg = responseObject.optString("error_msg");
                            if (0 != error_code) {
                                XinydToastUtil.showMessage(Constant.activity, error_msg);
                                BigDataTrack.logGameLoginEvent(error_msg, 10001, Constant.appVersion);
                                if (null != listener) {
                                    isGetGamePackageInfoFinished = false;
                                    isGetGamePackageInfoing = false;
                                    listener.onFailed();
                                }
                            } else {
                                BigDataTrack.logGameLoginEvent("get game package success", 10002, Constant.appVersion);
                                // A non-empty device_id from the server is persisted to file and
                                // to the content provider. When it is empty, the local value stays
                                // and the empty string is still passed to saveDeviceIdToOtherApp
                                // below.
                                String deviceId = responseObject.optString("device_id", "");
                                if (!TextUtils.isEmpty(deviceId)) {
                                    XinydDeviceID.setDeviceID(deviceId);
                                    PreferenceProviderHelper.saveDeviceIdToContentProvider(deviceId);
                                }

                                String attributeLang = responseObject.optString("attribute_lang", "");
                                if (!TextUtils.isEmpty(attributeLang)) {
                                    XinydAttributeLanguage.setAttributeLanguage(attributeLang);
                                }

                                Constant.isNewInstall = responseObject.optBoolean("is_new_install", false);
                                Constant.isReturnInstall = responseObject.optBoolean("is_return_install", false);
                                Constant.localIp = responseObject.optString("ip");
                                responseObject.optJSONObject("experiment_info");
                                Constant.deviceCreateTime = responseObject.optString("device_create_time");
                                Constant.deviceCreateCountryCode = responseObject.optString("device_create_country_code", "");
                                // Appends to the no-track lists used by the tracking code, for
                                // example checkOrders reads fbEventsNoTrackList. The lists are not
                                // cleared here, so a second successful call adds the same names
                                // again.
                                handleEventsNoTrackData(responseObject.optJSONObject("events_not_track"));

                                // set the origin key
                                String originKey = responseObject.optString("origkey", "");
                                XinydEncrypt.setOriginKey(originKey);

                                // getJSONObject throws when package_info is absent, so the request
                                // ends in the failure path even though the device ID, attribute
                                // language, origin key and other values above were already stored.
                                JSONObject gamePackagInfoObject = responseObject.getJSONObject("package_info");
                                Constant.fbAppID = gamePackagInfoObject.optString("fbAppId");
                                Constant.gameDomain = "https://" + gamePackagInfoObject.optString("game_domain") + "/";
                                Constant.base64EncodedPublicKey = gamePackagInfoObject.optString("base64EncodedPublicKey");
                                Constant.googlePaymentID = gamePackagInfoObject.optString("payment_id");
                                Constant.googlePaymentCurrency = gamePackagInfoObject.optString("currency_name");
                                Constant.googleClientID = gamePackagInfoObject.optString("ggClientId", "");
                                Constant.googleSKU = gamePackagInfoObject.optString("third_product_id");
                                // Enabled only when the value is exactly the string "1"; a missing
                                // key gives "" and stays false.
                                Constant.isNeedFbPurchaseAmountTracking = gamePackagInfoObject.optString("isNeedFbPurchaseAmountTracking", "").equals("1");
                                Constant.miroendURL = gamePackagInfoObject.optString("micro_end_url", "");
                                Constant.microendSubVersion = gamePackagInfoObject.optString("sub_version_id", "");
                                Constant.lineChannelID = gamePackagInfoObject.optString("line_channel_id", "");
                                Constant.twitterAppKey = gamePackagInfoObject.optString("twitter_app_key", "");
                                Constant.twitterAppSecret = gamePackagInfoObject.optString("twitter_app_secret", "");
                                Constant.useFBWeb = gamePackagInfoObject.optInt("use_fb_web",0);
                                Constant.useGGWeb = gamePackagInfoObject.optInt("use_gg_web",0);
                                Constant.openFacebookInstallMeasurement = gamePackagInfoObject.optInt("open_fb_install_measurement", 0);
                                // Defaults to true when the key is absent.
                                Constant.useEpicPay = gamePackagInfoObject.optBoolean("use_epic_pay", true); //if this parameter is false, means not use epic to pay.
                                XinydLibSupporter.handlePackageInfoEvents(gamePackagInfoObject);

                                BigDataTrack.init(gamePackagInfoObject.optJSONObject("pubsub_info"));
                                XinydNetwork.autoCheck(gamePackagInfoObject.optJSONObject("auto_check"));
                                RecaptchaUtils.init(gamePackagInfoObject.optString("site_key", ""),
                                        gamePackagInfoObject.optBoolean("enable_init_recaptcha", false),
                                        gamePackagInfoObject.optString("expected_action", ""));

                                JSONObject privacyInfo = responseObject.optJSONObject("new_privacy_tips");
                                boolean isUsaStrictLocation = responseObject.optBoolean("is_usa_strict_location", false);
                                // The fixed privacy status is applied to both Analytic and Adjust
                                // when the user has no local privacy version (0) and the server
                                // sends no new_privacy_tips, or when the server flags a strict US
                                // location. For example, local version 0 with tips present and no
                                // strict flag skips it.
                                if ((localPrivacyVersion == 0 && privacyInfo == null) || isUsaStrictLocation) {
                                    Analytic.setPrivacyStatus(false, true, true);
                                    XinydAdjust.setPrivacyStatus(false, true, true);
                                }

                                PrivacyPolicyDialog.configPrivacyInfo(isUsaStrictLocation, privacyInfo);
                                PrivacyPolicyDialog.configSingleLayerPrivacyInfo(responseObject.optJSONObject("single_layer_privacy_info"));
                                PreferenceProviderHelper.getOtherAppDeviceId(responseObject.optJSONArray("device_link_read"));
                                PreferenceProviderHelper.saveDeviceIdToOtherApp(responseObject.optJSONArray("device_link_write"), deviceId);

                                // Third-party setup runs before the finished flag flips, and the
                                // listener is notified last, so a listener sees fbAppID, googleSKU
                                // and the other package values already set.
                                initThirdParty();
                                isGetGamePackageInfoFinished = true;
                                isGetGamePackageInfoing = false;

                                if (Constant.isFirstInstall) {
                                    BigDataTrack.logGameLoginEvent(XinydNetwork.getNetworkStatus(), 11000, Constant.appVersion);
                                }

                                if (null != listener) {
                                    listener.onSuccessed();
                                }
                            }
                        } catch (Exception e) {
                            // Any failure lands here: request errors, a non-JSON response or a
                            // missing package_info. The flags are reset and onFailed is called
                            // only when a listener was given.
                            e.printStackTrace();
                            SDKLog.writeTOFileLog("get game package info Exception: " + e.getMessage(), "SDK_LOGIN_LOG");
                            BigDataTrack.logGameLoginEvent(e.getMessage(), 10001, Constant.appVersion);
                            if (null != listener) {
                                isGetGamePackageInfoFinished = false;
                                isGetGamePackageInfoing = false;
                                listener.onFailed();
                            }
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Joins Build.SUPPORTED_ABIS with "|" and drops the trailing separator, for example
     * ["arm64-v8a","armeabi-v7a"] gives "arm64-v8a|armeabi-v7a". Any ABI containing "86" anywhere,
     * such as "x86_64", makes the whole device X86; otherwise it is ARM.
     */
    private static void getAbiInfo() {
        String abiString = "";
        String[] abis = Build.SUPPORTED_ABIS;
        for (String abi : abis) {
            abiString += abi + "|";
        }
        if (abiString.endsWith("|")) {
            abiString = abiString.substring(0, abiString.length() - 1);
        }

        if (abiString.contains("86")) {
            Constant.CPUType = "X86";
        } else {
            Constant.CPUType = "ARM";
        }
    }

    /**
     * platform is the domain suffix: each URL is a fixed prefix, the suffix and a trailing "/".
     * Test numbers 2, 4, 10 and 19 get one test host; 1, 3, 18, 12 and 11 get a main and an "orig"
     * host. Any other number is stored with an empty list, and each call overwrites the earlier
     * entry.
     */
    public static void initPlatformURLs(int platformID, String platform) {
        Constant.platform = platform;
        ArrayList<String> platformURLList = new ArrayList<>();
        switch (platformID) {
            case 2:
                platformURLList.add("https://testgamcenter." + platform + "/");
                break;
            case 4:
                platformURLList.add("https://testcarmhome." + platform + "/");
                break;
            case 10:
                platformURLList.add("https://testyotmhome." + platform + "/");
                break;
            case 19:
                platformURLList.add("https://testmatmhome." + platform + "/");
                break;
            case 1:
            case 3:
            case 18:
            case 12:
            case 11:
                platformURLList.add("https://mhome." + platform + "/");
                platformURLList.add("https://mhomeorig." + platform + "/");
                break;
        }
        platformMap.put(platformID, platformURLList);

        payPlatformURLs.put(1, "https://pay." + platform + "/");
        payPlatformURLs.put(2, "https://pay." + platform + "/");
        payPlatformURLs.put(3, "https://pay." + platform + "/");
        payPlatformURLs.put(4, "https://pay." + platform + "/");
        payPlatformURLs.put(18, "https://pay." + platform + "/");
        payPlatformURLs.put(19, "https://pay." + platform + "/");
        payPlatformURLs.put(12, "https://pay." + platform + "/");
        payPlatformURLs.put(11, "https://pay." + platform + "/");
        payPlatformURLs.put(10, "https://pay." + platform + "/");
    }

    /**
     * Called on the init worker thread once package info is stored. Its anti-spam upload covers
     * new installs, and afterLogin covers the case where isNewInstall is false.
     */
    private static void initThirdParty() {
        // upload SDK log after getting deviceID
        SDKLog.checkUploadLog();
        CrashHandler.getInstance().reportCrash();

        try {
            // Probes for the Facebook SDK and initializes it only now, after fbAppID has been read
            // from package_info. The deferred app link callback only logs what it receives.
            Class.forName("com.facebook.applinks.AppLinkData");
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.fullyInitialize();
            AppLinkData.fetchDeferredAppLinkData(
                    Constant.activity,
                    Constant.fbAppID,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                            if (appLinkData != null) {
                                Uri targetUri = appLinkData.getTargetUri();
                                if (targetUri == null) {
                                    XinydUtils.logD("appLinkData ----> target uri is null");
                                } else {
                                    XinydUtils.logD("appLinkData ----> deferred link data uri ----> " + targetUri.toString());
                                }
                            } else {
                                XinydUtils.logD("appLinkData ----> link data is null");
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        Analytic.updateAppInstanceId();
        XinydAdjust.initSessionParameter();

        // read install referrer
        XinydUtils.checkInstallReferrer();
        FacebookHelper.sendFacebookInstallMeasurementData();
        MyFirebaseMessagingService.reportTokenInFile();
        if (Constant.isNewInstall) {
            XinydAntiSpam.getInstance().uploadAntiSpamParams();
        }
        queryGooglePlayCurrency(); // for google play
    }

    /**
     * Nothing is queried when googleSKU is empty, which is the case when package_info had no
     * third_product_id, because optString returns "" for a missing key.
     */
    private static void queryGooglePlayCurrency() {
        if (Constant.googleSKU.isEmpty()) {
            return;
        }

        XinydGooglePay.queryGooglePriceCurrencyCode(Constant.googleSKU, new XinydInterface.onQueryGooglePriceCurrencyCodeListener() {
            @Override
            public void onSuccessed(String currency) {
                // A non-empty currency is sent as {"sk_currency": currency} inside account_info
                // with the update_device_info action on a new thread. Failures are ignored and no
                // retry is made.
                if (currency.isEmpty()) {
                    return;
                }

                try {
                    JSONObject skObject = new JSONObject();
                    skObject.put("sk_currency", currency);
                    final Map<String, String> params = new HashMap<>();
                    params.put("account_info", skObject.toString());

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String response = XinydNetwork.makeRequest(Constant.platformURL, params, "update_device_info");
                            XinydUtils.logE("update_device_info -> " + response);
                        }
                    }).start();
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailed() {

            }
        });

    }

    /**
     * The request runs synchronously on the caller's thread and needs Constant.currentUser to be
     * set. player_id is left out when it is null or empty.
     */
    public static void selectServer(int serverInternalID, String playerID) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("server_internal_id", String.valueOf(serverInternalID));
        dataMap.put("uid", Constant.currentUser.getUserID());
        if (!TextUtils.isEmpty(playerID)) {
            dataMap.put("player_id", playerID);
        }

        try {
            XinydNetwork.makeRequest(Constant.platformURL, dataMap, "update_played_server");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. checkOrders first deletes orders the server reports as paid or that are
     * a day old, so compensateForOrders re-pays only the Google orders still stored. checkOrders
     * performs a blocking request on the caller's thread.
     */
    public static void afterLogin(String deviceId) {
        if (!Constant.isNewInstall) {
            XinydAntiSpam.getInstance().uploadAntiSpamParams();
        }
        XinydPay.initXinydPay(deviceId);
        XinydAdjust.updateAttribution();
        checkOrders();
        compensateForOrders();
        sendNotificationStatistics();
        Analytic.logPlatformEvent();
        MyFirebaseMessagingService.reportTokenInFile();
        FacebookHelper.postFbS2SEvent();
        XinydLibSupporter.handleAfterLoginEvents();
        BigDataTrack.trackOnAfterLogin();

        // register notification for game 115
        if (Constant.gameID == 115) {
            // Only game 115 registers notifications here.
            XinydNotification.registerNotification();
        }

        // auto check CDN after login;
        XinydNetwork.autoCheckCDN();
        PingUtils.checkAfterLogin();
    }

    /**
     * Collects order numbers from both the third-party and Google order tables into one array, so
     * a number stored in both appears twice. When both tables are empty, no request is sent.
     */
    private static void checkOrders() {
        XinydUtils.logD("check order start");
        try {
            JSONArray orderArray = new JSONArray();
            ArrayList<String> thirdPartyOrderList = ThirdPartyOrderDBManager.getAllOrders();
            for (String orderSn : thirdPartyOrderList) {
                orderArray.put(orderSn);
            }

            ArrayList<GoogleOrder> googleOrderList = GoogleOrderDBManager.getAllGoogleOrders(Constant.activity);
            for (GoogleOrder googleOrder : googleOrderList) {
                orderArray.put(googleOrder.getOrderSn());
            }

            if (orderArray.length() == 0) {
                return;
            }

            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("order_list", orderArray.toString());
            String response = XinydNetwork.makeRequest(Constant.platformURL, dataMap, "check_order_status");
            XinydUtils.logE("check_order_status: " + response);
            JSONObject responseObject = new JSONObject(response);
            JSONArray orderResArray = responseObject.getJSONArray("order_check_res");
            for (int i = 0; i < orderResArray.length(); i++) {
                JSONObject orderObject = orderResArray.getJSONObject(i);
                String orderSn = orderObject.optString("order_sn");
                int get_payment = orderObject.optInt("get_payment", -1);
                // A value of 1 marks the order as paid: analytics events are logged and the order
                // is removed from both tables. Any other value, including a missing one (-1), goes
                // to the age check.
                if (get_payment == 1) {
                    String payAmount = orderObject.optString("pay_amount");
                    // firebase analytics
                    try {
                        Class.forName("com.google.firebase.analytics.FirebaseAnalytics");

                        Bundle data = new Bundle();
                        data.putString("currency", "USD");
                        // A non-numeric pay_amount throws here and the inner catch skips all
                        // Firebase events, but the Facebook event and the deletions still run.
                        // Thresholds: 5.00 logs purchase_small only, while 9.99 logs both
                        // purchase_small and purchase_plus.
                        data.putDouble("value", Double.valueOf(payAmount));
                        data.putString("order_sn", orderSn);
                        Analytic.logEvent("purchase", data);
                        Analytic.logEvent("purchase_90days", data);

                        if (Double.parseDouble(payAmount) >= 4.99) {
                            Analytic.logEvent("purchase_small", new Bundle());
                        }

                        if (Double.parseDouble(payAmount) >= 9.99) {
                            Analytic.logEvent("purchase_plus", new Bundle());
                        }

                    } catch (Exception e) {

                    }

                    // facebook analytics
                    try {
                        Class.forName("com.facebook.appevents.AppEventsLogger");
                        // Purchase names listed under "facebook" in events_not_track suppress this
                        // event. The real amount is sent only when isNeedFbPurchaseAmountTracking
                        // is set; otherwise the amount is 0. The currency is always USD through
                        // Locale.US.
                        if (!Constant.fbEventsNoTrackList.contains("fb_purchase")) {
                            double d = 0;
                            if (Constant.isNeedFbPurchaseAmountTracking) {
                                d = Double.valueOf(payAmount);
                            } else if (XinydUtils.isHollywood()) {
                                d = 0;
                            }
                            final BigDecimal purchaseAmount = BigDecimal.valueOf(d);

                            // The logger is created on the UI thread and logPurchase runs on a
                            // separate thread, so checkOrders does not wait for either.
                            Constant.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final AppEventsLogger fbAppEventsLogger = AppEventsLogger.newLogger(Constant.activity);
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            fbAppEventsLogger.logPurchase(purchaseAmount, Currency.getInstance(Locale.US));
                                        }
                                    }.start();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ThirdPartyOrderDBManager.deleteOrder(orderSn);
                    GoogleOrderDBManager.deleteGoogleOrder(Constant.activity, orderSn);
                } else {
                    // create_time is in seconds. With create_time 1000 and now 87400 the age is
                    // 86400, which is at least one day, so the order is deleted. A missing value
                    // defaults to "0" and is always old enough. A non-numeric value throws, and
                    // the outer catch stops the remaining orders.
                    String createTime = orderObject.optString("create_time", "0");
                    long orderCreateTime = Long.parseLong(createTime);
                    long now = System.currentTimeMillis() / 1000; //current time for second.
                    // more than a day
                    if (now - orderCreateTime >= 24 * 60 * 60) {
                        ThirdPartyOrderDBManager.deleteOrder(orderSn);
                        GoogleOrderDBManager.deleteGoogleOrder(Constant.activity, orderSn);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Probes for Google Play services classes; without them no order is retried. Orders with
     * status 0 to 2 are paid again, and status below 0 or 3 and above are skipped.
     */
    private static void compensateForOrders() {
        try {
            Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
            Class.forName("com.google.android.gms.common.ConnectionResult");
            // query orders from database, and pay for uncompleted orders
            ArrayList<GoogleOrder> googleOrderList = GoogleOrderDBManager.getAllGoogleOrders(Constant.activity);
            for (GoogleOrder googleOrder : googleOrderList) {
                XinydUtils.logE("googleOrder: " + googleOrder.toString());
                if (googleOrder.getOrderStatus() < 0 || googleOrder.getOrderStatus() >= 3) {
                    continue;
                }

                boolean isSub = false;
                try {
                    // The order is a subscription when extra is exactly "subs" or is JSON with
                    // item_type "subs". Other plain text fails to parse; the exception is caught
                    // and the order is treated as a one-time purchase.
                    String extra = googleOrder.getExtra();
                    if (!TextUtils.isEmpty(extra)) {
                        isSub = extra.equals("subs") || (new JSONObject(googleOrder.getExtra()).optString("item_type", "").equals("subs"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                XinydGooglePay.pay(Constant.activity, googleOrder.getSku(), googleOrder.getOrderSn(), isSub, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends all stored notification feedback as one batch, each entry holding type and body. All
     * stored feedback is deleted only when the server answers with error_code 0; otherwise it
     * stays for the next login.
     */
    private static void sendNotificationStatistics() {
        try {
            final JSONArray jsonArray = new JSONArray();
            ArrayList<NotificationFeedback> notifcationFeedbackList = NotificationFeedbackDBManager.selectAllFeedback(Constant.activity);
            if (notifcationFeedbackList.size() == 0) {
                return;
            }

            for (int i = 0; i < notifcationFeedbackList.size(); i++) {
                NotificationFeedback notificationFeedback = notifcationFeedbackList.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", notificationFeedback.getType());
                String body = notificationFeedback.getBody();
                try {
                    JSONObject bodyObject = new JSONObject(body);
                    JSONObject payloadObject = bodyObject.optJSONObject("payload");
                    // The default texts apply only when a key is absent. A device_id that is
                    // present but empty, or a game_id of "-1", is replaced with the current value.
                    // A body that is not JSON or has no payload throws, is caught, and is sent
                    // unchanged.
                    String deviceID = payloadObject.optString("device_id", "no device id");
                    String gameID = payloadObject.optString("game_id", "no game id");
                    boolean isNeedFeedBodyUpdate = false;
                    if ("".equals(deviceID)) {
                        isNeedFeedBodyUpdate = true;
                        payloadObject.put("device_id", Constant.deviceID);
                    }

                    if ("-1".equals(gameID)) {
                        isNeedFeedBodyUpdate = true;
                        payloadObject.put("game_id", String.valueOf(Constant.gameID));
                    }

                    if (isNeedFeedBodyUpdate) {
                        bodyObject.put("payload", payloadObject);
                        body = bodyObject.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                jsonObject.put("body", body);
                jsonArray.put(jsonObject);
            }

            final Map<String, String> dataMap = new HashMap<>();
            dataMap.put("batch", jsonArray.toString());
            dataMap.put("device_id", Constant.deviceID);
            dataMap.put("game_id", String.valueOf(Constant.gameID));

            // The upload runs on its own thread, so afterLogin continues without waiting for the
            // response.
            new Thread() {
                @Override
                public void run() {
                    try {
                        String response = XinydNetwork.makeRequest(Constant.platformURL, dataMap, "batch_request");
                        XinydUtils.logE("sendFeedbackToWebsite res:" + response);
                        JSONObject resObject = new JSONObject(response);
                        int errorCode = resObject.optInt("error_code", -1);
                        if (0 == errorCode) {
                            NotificationFeedbackDBManager.deleteFeedback(Constant.activity);
                            XinydUtils.logE("send feedback to website success");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends each array entry to the list chosen by eventName; an unknown name adds nothing.
     * Exceptions propagate to the caller's single try, so an error here also skips the keys after
     * this one.
     */
    private static void handleEventsNoTrackData(String eventName, JSONArray jsonArray) throws Exception {
        if (jsonArray == null) {
            return;
        }

        if (jsonArray.length() == 0) {
            return;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            if (eventName.equals("appsflyer")) {
                Constant.afEventsNoTrackList.add(jsonArray.getString(i));
            }

            if (eventName.equals("facebook")) {
                Constant.fbEventsNoTrackList.add(jsonArray.getString(i));
            }

            if (eventName.equals("firebase")) {
                Constant.firebaseEventsNoTrackList.add(jsonArray.getString(i));
            }

            if (eventName.equals("adjust")) {
                Constant.adjustEventsNoTrackList.add(jsonArray.getString(i));
            }
        }
    }

    /**
     * Keys are handled in the order appsflyer, facebook, firebase, adjust. An absent or non-array
     * value is skipped, and the remaining keys are still handled.
     */
    private static void handleEventsNoTrackData(JSONObject eventsNoTrackData) {
        // A null or empty object leaves all no-track lists unchanged.
        if (eventsNoTrackData == null) {
            return;
        }

        if (eventsNoTrackData.length() == 0) {
            return;
        }

        try {
            JSONArray jsonArray;
            jsonArray = eventsNoTrackData.optJSONArray("appsflyer");
            if (jsonArray != null) {
                handleEventsNoTrackData("appsflyer", jsonArray);
            }

            jsonArray = eventsNoTrackData.optJSONArray("facebook");
            if (jsonArray != null) {
                handleEventsNoTrackData("facebook", jsonArray);
            }

            jsonArray = eventsNoTrackData.optJSONArray("firebase");
            if (jsonArray != null) {
                handleEventsNoTrackData("firebase", jsonArray);
            }

            jsonArray = eventsNoTrackData.optJSONArray("adjust");
            if (jsonArray != null) {
                handleEventsNoTrackData("adjust", jsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
