package com.bravalio.platform.android;

import android.app.Activity;

import com.bravalio.platform.android.login.model.XinydUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's shared state. XinydConfig.initSDK fills the start values, the init response fills the
 * package info, and login replaces currentUser. Strings that callers dereference start as "".
 */
public class Constant {
    public static Activity activity;
    public static int gameID;
    public static String language = "en_EN";
    public static String attributeLang = "";
    // Login replaces it; before that it is an empty user whose session can be cleared.
    public static XinydUser currentUser = new XinydUser();
    public static String currentPlayerID = "";
    public static String displayPlayerID = "";
    public static String playerName = "";
    public static String deviceID = "";
    public static String packageName = "";
    public static String resPackageName = "";
    public static String appVersion = "";
    public static String channel = "";
    public static String CPUType = "";
    public static boolean isEmulator;
    public static boolean isDebugMode;
    public static String mode = "";

    // platform
    public static int platformName;
    public static String platform = "";
    public static String platformID = "";
    public static String platformURL = "";
    public static String origPlatformURL = "";
    public static String balancePlatformURL = "";
    public static String payPlatformURL = "";
    public static String shareURL = "";
    // the websocket that hands a browser login to Play Games on PC
    public static String wsURL = "wss://ws.platform.example/";
    public static String clientID = "";
    public static String clientSecret = "";
    // local time minus server time, in ms
    public static long calibrateTime;

    // init response
    public static boolean isFirstInstall;
    public static boolean isNewInstall;
    public static boolean isReturnInstall;
    public static String localIp = "";
    public static String deviceCreateTime = "";
    public static String deviceCreateCountryCode = "";
    public static boolean hasRestart;
    public static List<String> afEventsNoTrackList = new ArrayList<>();
    public static List<String> fbEventsNoTrackList = new ArrayList<>();
    public static List<String> firebaseEventsNoTrackList = new ArrayList<>();
    public static List<String> adjustEventsNoTrackList = new ArrayList<>();

    // package_info
    public static String fbAppID = "";
    public static String gameDomain = "";
    public static String base64EncodedPublicKey = "";
    public static String googlePaymentID = "";
    public static String googlePaymentCurrency = "";
    public static String googleClientID = "";
    public static String googleSKU = "";
    public static boolean isNeedFbPurchaseAmountTracking;
    public static String miroendURL = "";
    public static String microendSubVersion = "";
    public static String lineChannelID = "";
    public static String twitterAppKey = "";
    public static String twitterAppSecret = "";
    public static int useFBWeb;
    public static int useGGWeb;
    public static int openFacebookInstallMeasurement;
    public static boolean useEpicPay = true;

    // pay
    public static String priceCurrencyCode = "";
    public static String channelID = "";
    public static String purchaseExtra = "";
    public static String refillOrderPlayerId = "";
    public static XinydInterface.onMonitorRefillOrderListener mOnMonitorRefillOrderListener;

    // the next camera picture goes to the photo wall
    public static boolean isPhotoWall;
}
