/*
 * Static helpers shared across the SDK: debug logging split into chunks, screen scaling and unit
 * conversion, MD5 hashing, version and device checks, and background calls to the platform server
 * for orders, refills, translation, event logging and install attribution. Most server helpers
 * start a new thread, put string parameters in a map, send it through XinydNetwork and parse the
 * JSON reply, then call a listener or report an error, posting any UI work back through
 * Constant.activity.runOnUiThread. Purchase state moves through static fields: pay stores server,
 * channel, extra and currency values that onActivityResult reads again when the web pay screen
 * returns to request 1019. One static loading dialog is replaced by showLoadingDialog and
 * dismissed by hideLoadingDialog or hidePayLoadingDialog. Many methods read Constant.activity, and
 * the server calls also read Constant.currentUser, so both must be set before these helpers run.
 */
package com.bravalio.platform.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.CommonResult;
import com.bravalio.platform.android.config.XinydMessages;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.google.utils.XinydGooglePay;
import com.bravalio.platform.android.libSupporter.XinydLibSupporter;
import com.bravalio.platform.android.log.ReportConfig;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.log.SdkErrorType;
import com.bravalio.platform.android.log.SdkReport;
import com.bravalio.platform.android.log.XinydErrorCode;
import com.bravalio.platform.android.pay.PayConstant;
import com.bravalio.platform.android.pay.model.PayOrder;
import com.bravalio.platform.android.pay.utils.PayRequestUtils;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.webPay.WebPayActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import xyd.platform.android.epic.XinydEpic;

public class XinydUtils {

    /**
     * The dialog that hideLoadingDialog and hidePayLoadingDialog dismiss; showLoadingDialog
     * overwrites it with a newly built dialog on every call, and it is only read and written on
     * the UI thread through runOnUiThread.
     */
    public static Dialog loadingDialog;
    /**
     * Holds the dialog most recently built by createLoadingDialog, whichever caller asked for it.
     */
    private static Dialog dialog;
    /**
     * Screen scale cached by ui2pxMin; zero means not yet computed, and once set it is reused for
     * the rest of the process, even after the screen rotates.
     */
    private static float scale;

    /**
     * Writes only in debug mode and skips null or empty text; logcat truncates long entries, so
     * text over 4000 characters goes out in slices.
     */
    public static void logD(String msg) {
        if (Constant.isDebugMode && !TextUtils.isEmpty(msg)) {
            if (msg.length() > 4000) {
                // Slices of 4000 characters: a 9000-character message logs 0–4000, 4000–8000, then
                // 8000–9000, and the last slice takes whatever remains.
                for (int i = 0; i < msg.length(); i += 4000) {
                    if (i + 4000 < msg.length())
                        Log.d("xydSDK", msg.substring(i, i + 4000));
                    else
                        Log.d("xydSDK", msg.substring(i, msg.length()));
                }
            } else {
                Log.d("xydSDK", msg);
            }
        }
    }

    /**
     * Scales a design value by the screen's short side against a 1080-pixel reference, using the
     * current Constant.activity.
     */
    public static int ui2px(int dipValue) {
        return getPXHeight(Constant.activity, dipValue);
    }

    public static int ui2pxMin(final int dipValue) {
        return ui2pxMin(Constant.activity, dipValue);
    }

    /**
     * Scales a design value by the smaller of two ratios, so content laid out for a 1980 by 1080
     * reference still fits on both axes.
     */
    public static int ui2pxMin(final Activity activity, final int dipValue) {
        // Only the first call measures the display; later calls reuse the cached scale.
        if (scale == 0) {
            WindowManager windowManager = activity.getWindowManager();
            int deviceScreenRotation = activity.getResources().getConfiguration().orientation;
            DisplayMetrics display = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(display);
            // Defaults used when the orientation is neither landscape nor portrait (undefined),
            // giving a scale near 1.
            int heightPixels = 1980;
            int widthPixels = 1080;
            if (deviceScreenRotation == Configuration.ORIENTATION_LANDSCAPE) {
                heightPixels = display.heightPixels;
                widthPixels = display.widthPixels;
            } else if (deviceScreenRotation == Configuration.ORIENTATION_PORTRAIT) {
                heightPixels = display.widthPixels;
                widthPixels = display.heightPixels;
            }
            // Worked example: a 2400 by 1080 landscape screen gives min(2400/1980 ≈ 1.21,
            // 1080/1080 = 1.0) = 1.0, so 100 becomes 100; a 1600 by 720 screen gives min(0.81,
            // 0.67) ≈ 0.67, so 100 becomes 66 after the int cast.
            scale = Math.min((float) widthPixels / 1980, (float) heightPixels / 1080);
            logD("scale: " + scale);
        }
        return (int) (dipValue * scale);
    }

    /**
     * Current display width in pixels, which follows orientation, so it swaps with the height when
     * the device rotates.
     */
    public static int getScreenWidth(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        return display.getWidth();
    }

    public static int getScreenHeight(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * Maps a height laid out for a 1080-pixel short side to this screen: the short side is the
     * display height in landscape and the display width in portrait.
     */
    public static int getPXHeight(Activity activity, int dipHeight) {
        WindowManager windowManager = activity.getWindowManager();
        int deviceScreenRotation = activity.getResources().getConfiguration().orientation;
        int baseHeight = 1080;
        if (deviceScreenRotation == Configuration.ORIENTATION_LANDSCAPE) {
            baseHeight = windowManager.getDefaultDisplay().getHeight();
        } else if (deviceScreenRotation == Configuration.ORIENTATION_PORTRAIT) {
            baseHeight = windowManager.getDefaultDisplay().getWidth();
        }
        // Example: a short side of 720 gives 720/1080 ≈ 0.667, so a design height of 90 becomes
        // 60; the cast truncates rather than rounds.
        float procScale = (float) baseHeight / 1080;
        dipHeight = (int) (dipHeight * procScale);
        return dipHeight;
    }

    /**
     * Maps a width laid out for a 1920-pixel long side to this screen, reading the long and short
     * sides according to orientation.
     */
    public static int getPXWidth(Activity activity, int dipWidth) {
        WindowManager windowManager = activity.getWindowManager();
        int deviceScreenRotation = activity.getResources().getConfiguration().orientation;
        int baseWidth = 1920;
        if (deviceScreenRotation == Configuration.ORIENTATION_LANDSCAPE) {
            baseWidth = windowManager.getDefaultDisplay().getWidth();
        } else if (deviceScreenRotation == Configuration.ORIENTATION_PORTRAIT) {
            baseWidth = windowManager.getDefaultDisplay().getHeight();
        }
        int procScreenHeight = 1080;
        if (deviceScreenRotation == Configuration.ORIENTATION_LANDSCAPE) {
            procScreenHeight = windowManager.getDefaultDisplay().getHeight();
        } else if (deviceScreenRotation == Configuration.ORIENTATION_PORTRAIT) {
            procScreenHeight = windowManager.getDefaultDisplay().getWidth();
        }
        // When the short side is exactly 1080, the long side is capped at 1920, so a 2400 by 1080
        // screen scales by 1.0 and not 1.25; a 2400 by 1200 screen is not capped and scales by
        // 1.25.
        if (procScreenHeight == 1080 && baseWidth > 1920) {
            baseWidth = 1920;
        }
        float procScale = (float) baseWidth / 1920;
        dipWidth = (int) (dipWidth * procScale);
        return dipWidth;
    }

    /**
     * Converts pixels to density-independent units with rounding: at density 2.75, 100 px gives
     * 36.36 + 0.5 = 36.86, cast to 36.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Inverse of px2dip: at density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Like dip2px but uses scaledDensity, which also follows the user's font size setting.
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Builds a string of the names of all interfaces that are up, each followed by "_", such as
     * "lo_wlan0_"; the order follows the system enumeration, and the result is empty if none are
     * up or the enumeration throws.
     */
    private static String getNetworkInterfaceName() {
        String name = "";
        try {
            List<NetworkInterface> networkInterfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : networkInterfaceList) {
                if (networkInterface.isUp()) {
                    name = name + networkInterface.getName() + "_";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Fetches a refill order from the platform server and starts a Google purchase for it; the
     * listener and player id go into Constant before the thread starts so that code handling the
     * purchase result can read them.
     */
    public static void createRefillOrder(String serverId, String playerId, String giftbagId, XinydInterface.onMonitorRefillOrderListener mOnMonitorRefillOrderListener) {
        Constant.mOnMonitorRefillOrderListener = mOnMonitorRefillOrderListener;
        Constant.refillOrderPlayerId = playerId;
        // The dialog is posted to the UI thread here and hidden as soon as the server replies,
        // before the reply is parsed.
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("server_id", serverId);
                    params.put("giftbag_id", giftbagId);
                    params.put("pay_user_id", Constant.currentUser.getUserID());
                    params.put("player_id", playerId);
                    params.put("platform_type", "google");
                    XinydUtils.logD("create_refill_order: " + params);
                    String result = XinydNetwork.makeRequest(Constant.platformURL, params, "create_refill_order");
                    XinydUtils.logD("create_refill_order: " + result);
                    hideLoadingDialog();
                    JSONObject json = new JSONObject(result);
                    // A missing error_code reads as -1, so a reply without it is treated as a
                    // failure.
                    int errorCode = json.optInt("error_code", -1);
                    String errorMsg = json.optString("error_msg", "");
                    if (errorCode == 0) {
                        JSONObject data = json.getJSONObject("data");
                        String goodId = data.optString("third_product_id", "");
                        String orderId = data.optString("order_sn", "");
                        // The server supplies both the store product id and its own order number;
                        // the purchase is tied to that order number.
                        XinydGooglePay.pay(Constant.activity, goodId, orderId, false, true, true);
                    } else {
                        // A server-side failure is reported with the server's message and shown to
                        // the user as a toast.
                        SdkReport.reportSdkError(new ReportConfig.Builder(errorMsg, XinydErrorCode.CREATE_REFILL_ORDER_PLATFORM, SdkErrorType.purchase).showToast(true).showErrorInfo(true).build());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SdkReport.reportSdkError(new ReportConfig.Builder(e.getLocalizedMessage(), XinydErrorCode.CREATE_REFILL_ORDER_EXCEPTION, SdkErrorType.purchase).showToast(true).showErrorInfo(true).build());
                }
            }
        }).start();
    }

    // 检查特殊订单
    public static void checkSpecialOrder(final String platformType, final String giftbagId, final String serverId, final String channelId, final String extra, final XinydInterface.onCheckSpecialOrderListener listener) {
        // Runs the server check on a new thread, so the listener is called off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Order tracking steps are logged at fixed points: on entry, when a special
                    // order exists and when falling back to a normal purchase.
                    BigDataTrack.logOrderTracking(1001);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("package_name", Constant.packageName);
                    params.put("uid", Constant.currentUser.getUserID());
                    params.put("server_id", serverId);
                    params.put("giftbag_id", giftbagId);
                    params.put("platform_type", platformType);
                    String result = XinydNetwork.makeRequest(Constant.platformURL, params, "check_special_order");
                    XinydUtils.logD("check_special_order: " + result);
                    JSONObject json = new JSONObject(result);
                    int errorCode = json.optInt("error_code", -1);
                    String orderSid = json.optString("order_sn", "");
                    String errorMsg = json.optString("error_msg", "");
                    int buyTimesNum = json.optInt("order_nums", 0);
                    // Non-zero error code: the listener gets the server's message and no purchase
                    // starts.
                    if (errorCode != 0) {
                        // onFailed
                        if (listener != null) {
                            listener.onFailed(errorMsg);
                        }
                    } else {
                        // A non-empty order_sn means the server already has a special order for
                        // this giftbag, and the caller handles it through onSuccessed with the
                        // order number and order_nums count.
                        if (!TextUtils.isEmpty(orderSid)) {
                            // onSuccessed
                            if (listener != null) {
                                listener.onSuccessed(giftbagId, orderSid, buyTimesNum);
                            }
                            BigDataTrack.logOrderTracking(1002, orderSid);
                        } else {
                            // 创建普通订单 走现有流程
                            BigDataTrack.logOrderTracking(1006);
                            // No special order exists, so a normal purchase starts without saving
                            // to disk and with empty display and currency values; direct pay is
                            // off, so platformType alone picks the store.
                            pay(false, platformType, serverId, giftbagId, "", "", "", "", false, 0, "", channelId, extra);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a malformed reply, only prints the stack trace; the
                    // listener is not called.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 检查特殊订单
    public static void checkSpecialOrder(final String serverId, final String giftbagId, final String name, final String priceText, final String currencyCode, final String price, final boolean isOn, final int currencyAmount, final String currencyUnit, final String channelId, final String extra, final XinydInterface.onCheckSpecialOrderListener listener) {
        // Same check as the other overload but always for the Google platform, and the giftbag's
        // display and currency values go on into pay when no special order exists.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("package_name", Constant.packageName);
                    params.put("uid", Constant.currentUser.getUserID());
                    params.put("server_id", serverId);
                    params.put("giftbag_id", giftbagId);
                    params.put("platform_type", "google");
                    String result = XinydNetwork.makeRequest(Constant.platformURL, params, "check_special_order");
                    XinydUtils.logD("check_special_order: " + result);
                    JSONObject json = new JSONObject(result);
                    int errorCode = json.optInt("error_code", -1);
                    String orderSid = json.optString("order_sn", "");
                    String errorMsg = json.optString("error_msg", "");
                    int buyTimesNum = json.optInt("order_nums", 0);
                    if (errorCode != 0) {
                        // onFailed
                        if (listener != null) {
                            listener.onFailed(errorMsg);
                        }
                    } else {
                        if (!TextUtils.isEmpty(orderSid)) {
                            // onSuccessed
                            if (listener != null) {
                                listener.onSuccessed(giftbagId, orderSid, buyTimesNum);
                            }
                            BigDataTrack.logOrderTracking(1002, orderSid);
                        } else {
                            // 创建普通订单 走现有流程
                            BigDataTrack.logOrderTracking(1006);
                            // isOn is passed through, so when it is true pay opens the direct web
                            // pay flow instead of the Google store.
                            pay(false, "google", serverId, giftbagId, name, priceText, currencyCode, price, isOn, currencyAmount, currencyUnit, channelId, extra);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 获取直充支付地址并打开网页支付
    public static void getDirectPayUrl(String giftbagId, String playerId, String extra) {
        // Asks the load-balanced API for a web pay URL and opens it inside WebPayActivity; the
        // screen's result comes back to onActivityResult under request code 1019.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("giftbag_id", giftbagId);
                    params.put("extra", extra);
                    params.put("player_id", playerId);
                    params.put("uid", Constant.currentUser.getUserID());
                    CommonResult result = XinydNetwork.makeApiRequestLoadBalance(params, "pay/get_direct_pay_url", true);
                    // The whole result is logged through logE, which also writes only in debug
                    // mode.
                    logE(result.toString());
                    if (result.isSuccess()) {
                        JSONObject data = result.getData();
                        if (data != null) {
                            final String url = data.optString("url", "");
                            // An empty or missing URL is ignored without telling the user.
                            if (!TextUtils.isEmpty(url)) {
                                Constant.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(Constant.activity, WebPayActivity.class);
                                        intent.putExtra("url", url);
                                        // The activity must be started on the UI thread and from
                                        // Constant.activity, so its result reaches that activity's
                                        // onActivityResult, which should forward it here.
                                        Constant.activity.startActivityForResult(intent, 1019);
                                    }
                                });
                            }
                        }
                    } else {
                        // Only a failed result shows a toast; a successful result without a URL
                        // shows nothing.
                        XinydToastUtil.showMessage(Constant.activity, result.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Like getDirectPayUrl, but also sends the server id, shows a loading dialog while waiting and
     * opens the URL in an external browser instead of WebPayActivity.
     */
    public static void getExternalPayUrl(final String giftbagId, final String playerId, final String serverId, final String extra) {
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("giftbag_id", giftbagId);
                    params.put("extra", extra);
                    params.put("player_id", playerId);
                    params.put("uid", Constant.currentUser.getUserID());
                    params.put("server_id", serverId);
                    CommonResult result = XinydNetwork.makeApiRequestLoadBalance(params, "pay/get_external_pay_url", true);
                    logE(result.toString());
                    // Hidden once the request returns; the catch block hides it too, so the dialog
                    // does not stay up after an exception.
                    hideLoadingDialog();
                    if (result.isSuccess()) {
                        JSONObject data = result.getData();
                        if (data != null) {
                            final String url = data.optString("url", "");
                            if (!TextUtils.isEmpty(url)) {
                                Constant.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        openBrowser(url);
                                    }
                                });
                            }
                        }
                    } else {
                        XinydToastUtil.showMessage(Constant.activity, result.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                }
            }
        }).start();
    }

    /**
     * The web pay screen's answer (request 1019): 1020 buys the giftbag the page chose in the
     * Google store, for this purchase's server, channel and extra; 1018 closes it and opens the
     * link the page gave.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other requests, or results without data, are ignored so that unrelated
        // activity results pass through safely.
        if (requestCode != 1019 || data == null) {
            return;
        }
        if (resultCode == 1020) {
            // The server, channel and extra were stored in static fields by the pay call that
            // opened the web screen, so a pay call in between would change which values are used
            // here.
            pay(false, "google", PayConstant.serverId, data.getStringExtra("giftbagId"), "", "", "", "", false, 0, "", Constant.channelID, Constant.purchaseExtra);
        } else if (resultCode == 1018) {
            openBrowser(data.getStringExtra("params"));
        }
    }

    /**
     * Opens the URL with ACTION_VIEW; any failure, such as no app that can handle it, only prints
     * a stack trace.
     */
    public static void openBrowser(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            Constant.activity.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the server on a new thread to deliver the giftbag for an existing special order;
     * nothing is returned to the caller, and failures are reported with a toast.
     */
    public static void offerSpecialOrder(final String giftbagId, final String orderSid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("uid", Constant.currentUser.getUserID());
                    params.put("giftbag_id", giftbagId);
                    params.put("order_sn", orderSid);
                    String result = XinydNetwork.makeRequest(Constant.platformURL, params, "offer_special_order");
                    logD("offer_special_order: " + result);
                    JSONObject json = new JSONObject(result);
                    int errorCode = json.optInt("error_code", -1);
                    String errorMsg = json.optString("error_msg", "");
                    // Success is silent; only a non-zero or missing error code is reported.
                    if (errorCode != 0) {
                        // fail
                        SdkReport.reportSdkError(new ReportConfig.Builder(errorMsg, XinydErrorCode.OFFER_SPECIAL_ORDER_PLATFORM, SdkErrorType.purchase).showToast(true).showErrorInfo(true).build());
                    }
                } catch (Exception e) {
                    SdkReport.reportSdkError(new ReportConfig.Builder(e.getLocalizedMessage(), XinydErrorCode.OFFER_SPECIAL_ORDER_EXCEPTION, SdkErrorType.purchase).showToast(true).showErrorInfo(true).build());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Chooses the payment path for a giftbag; the server, channel, extra and currency values are
     * stored in static fields first so later steps such as onActivityResult and the store flows
     * can read them.
     */
    public static void pay(boolean isSaveToDisk, String platformType, String serverId, String giftbagId, String name, String priceText, String currencyCode, String price, boolean isOn, int currencyAmount, String currencyUnit, String channelId, String extra) {
        Constant.channelID = channelId;
        Constant.purchaseExtra = extra;
        PayConstant.serverId = serverId;
        PayConstant.currencyAmount = currencyAmount;
        PayConstant.currencyUnit = currencyUnit;
        XinydUtils.logD("is_on: " + isOn);
        XinydUtils.logD("serverId: " + serverId + ", giftbagId: " + giftbagId + ", giftbagName: " + name + ", defaultPrice: " + priceText);
        XinydUtils.logD("googleCurrency: " + currencyCode + ", googlePrice: " + price + ", currencyAmount: " + currencyAmount + ", currencyUnit: " + currencyUnit + ", channelId: " + channelId + ", extra: " + extra);
        // Direct pay wins over every platform type, and the request uses the player id held in
        // Constant.currentPlayerID, not one passed in.
        if (isOn) {
            XinydUtils.getDirectPayUrl(giftbagId, Constant.currentPlayerID, extra);
        } else if (platformType.equalsIgnoreCase("google")) {
            PayOrder order = new PayOrder();
            order.setGiftbagId(giftbagId);
            PayRequestUtils.googleStorePayMode(order, isSaveToDisk);
        } else if (platformType.equalsIgnoreCase("epic")) {
            XinydEpic.getInstance().epicPay(giftbagId);
        } else if (XinydLibSupporter.checkPaymentHandler(platformType)) {
            XinydLibSupporter.handlePaymentEvent(platformType, serverId, giftbagId, channelId, extra);
        } else if (platformType.equalsIgnoreCase("onestore")) {
            // onestore 不做处理
        } else if (platformType.equalsIgnoreCase("wechat")) {
            // The wechat type goes through the same Google store flow as the google type.
            PayOrder order = new PayOrder();
            order.setGiftbagId(giftbagId);
            PayRequestUtils.googleStorePayMode(order, isSaveToDisk);
        }
    }


    // 查询补单商品列表
    public static void queryRefillGiftbags(String playerId, XinydInterface.onQueryRefillGiftbagsListener listener) {
        // Fetches the refill giftbags for a player on a new thread and hands the server's data
        // object to the listener as a JSON string.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("uid", Constant.currentUser.getUserID());
                    params.put("player_id", playerId);
                    params.put("platform_type", "google");
                    XinydUtils.logD("query_refill_giftbags: " + params);
                    String result = XinydNetwork.makeRequest(Constant.platformURL, params, "query_refill_giftbags");
                    XinydUtils.logD("query_refill_giftbags: " + result);
                    JSONObject json = new JSONObject(result);
                    int errorCode = json.optInt("error_code", -1);
                    String errorMsg = json.optString("error_msg", "");
                    if (errorCode != 0) {
                        if (listener != null) {
                            listener.onFailed(errorMsg);
                        }
                    } else {
                        // getJSONObject throws if data is missing; the catch block then swallows
                        // it, and the listener hears nothing.
                        JSONObject data = json.getJSONObject("data");
                        if (listener != null) {
                            listener.onSuccess(data.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Posts the game id to the fan-page endpoint and reshapes the reply into {errorCode, errorMsg,
     * data}, with data as a string; a missing error field reads as 0.
     */
    public static void getFacebookFanCount(final XinydInterface.onGetResultFromWeb listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("game_id", String.valueOf(Constant.gameID));
                    String result = XinydNetwork.makePostRequest(Constant.platformURL + "apis/sdk/get_fb_fanpage_like_status", params);
                    XinydUtils.logD("get_fb_fanpage_like_status: " + result);
                    JSONObject resultJson = new JSONObject(result);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("errorCode", resultJson.optInt("error"));
                    jsonObject.put("errorMsg", resultJson.optString("error_description", ""));
                    jsonObject.put("data", resultJson.optString("result"));
                    // The listener is called without a null check and on the worker thread.
                    listener.onResult(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Older translate call: posts to home_api with an empty sid and no source language, and
     * returns the reply's data object under the same errorCode, errorMsg and data keys.
     */
    public static void getTranslateFrontend(final String msgIDs, final String times, final String text, final String target, final String html, final XinydInterface.onGetResultFromWeb listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("msgID", msgIDs);
                    params.put("time", times);
                    params.put("sid", "");
                    params.put("text", text);
                    params.put("target", target);
                    params.put("game_id", String.valueOf(Constant.gameID));
                    String result = XinydNetwork.makePostRequest(Constant.platformURL + "home_api/translate_frontend", params);
                    JSONObject resultJson = new JSONObject(result);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("errorCode", resultJson.optInt("error"));
                    jsonObject.put("errorMsg", resultJson.optString("error_description", ""));
                    jsonObject.put("data", resultJson.optJSONObject("data"));
                    listener.onResult(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Translate call for the apis/sdk endpoint that also sends the session id and source language;
     * a missing data object is stored as null.
     */
    public static void getTranslateFrontend(final String msgIDs, final String times, final String sid, final String text, final String target, final String source, final String html, final XinydInterface.onGetResultFromWeb listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("msgID", msgIDs);
                    params.put("time", times);
                    params.put("sid", sid);
                    params.put("text", text);
                    params.put("target", target);
                    params.put("source", source);
                    params.put("game_id", String.valueOf(Constant.gameID));
                    String result = XinydNetwork.makePostRequest(Constant.platformURL + "apis/sdk/translate_frontend", params);
                    XinydUtils.logD("get_translate_frontend: " + result);
                    JSONObject resultJson = new JSONObject(result);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("errorCode", resultJson.optInt("error"));
                    jsonObject.put("errorMsg", resultJson.optString("error_description", ""));
                    jsonObject.put("data", resultJson.optJSONObject("data"));
                    listener.onResult(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void getLatestVersion(final XinydInterface.onGetAppVersionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // The request runs on the current thread, which is already the worker thread
                    // started here.
                    CommonResult result = XinydNetwork.makeApiRequestCurrThread(params, "get_game_app_version");
                    XinydUtils.logD(result.toString());
                    if (result.isSuccess()) {
                        JSONObject data = result.getData();
                        // optString returns an empty string when app_version is missing, so
                        // success can deliver an empty version name.
                        String lasterVersionName = data.optString("app_version");
                        listener.onSuccessed(lasterVersionName);
                    } else {
                        listener.onFailed(result.getErrorCode(), result.getErrorMsg());
                    }
                } catch (Exception e) {
                    // Exceptions reach the listener as error code -1 with the exception's message
                    // and are written to the SDK log.
                    listener.onFailed(-1, e.getLocalizedMessage());
                    SDKLog.writeExceptionLog(e);
                }
            }
        }).start();
    }

    /**
     * Hex MD5 of the string's bytes in the platform default charset: always 32 lowercase
     * characters, or an empty string if MD5 is unavailable; a null text throws.
     */
    public static String md5(String text) {
        String str = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            byte[] bytes = md.digest();
            str = bytesToHexString(bytes);
        } catch (NoSuchAlgorithmException e) {

        }
        return str.toLowerCase();
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0–255: byte -1 gives "ff" and byte 10
            // gives "a", which is then padded to "0a".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Shows the loading dialog with the localized "loading" text.
     */
    public static void showLoadingDialog() {
        showLoadingDialog(getMessage("loading"));
    }

    /**
     * Safe to call from any thread because the work is posted to the UI thread; each call builds a
     * new dialog and stores it in loadingDialog.
     */
    public static void showLoadingDialog(final String content) {
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog = createLoadingDialog(Constant.activity, content, "pay_loading");
                // createLoadingDialog returns null when it fails, and then nothing is shown.
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    public static Dialog createLoadingDialog(Context context, String content) {
        return createLoadingDialog(context, content, "pay_loading");
    }

    /**
     * Builds a vertical layout with an animated image above a black text line, taking every
     * resource by name from Constant.resPackageName: the "loading_background" and imgName
     * drawables, the "loading_animation" animation and the "AlertDialogCustom" style.
     */
    public static Dialog createLoadingDialog(Context context, String content, String imgName) {
        try {
            if (dialog != null) {
                dialog = null;
            }
            LinearLayout layout = new LinearLayout(context);
            ImageView imageView = new ImageView(context);
            TextView textView = new TextView(context); // 提示文字
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(10, 10, 10, 10);
            // A missing resource makes getIdentifier return 0 and getDrawable throw, which lands
            // in the catch block and yields null.
            layout.setBackgroundDrawable(context.getResources()
                    .getDrawable(
                            context.getResources().getIdentifier("loading_background", "drawable", Constant.resPackageName)));
            layout.setMinimumHeight(40);
            layout.setMinimumWidth(80);
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,// 控制图片的大小
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            imageViewParams.gravity = Gravity.CENTER_HORIZONTAL;
            imageView.setLayoutParams(imageViewParams);
            imageView.setBackgroundDrawable(context.getResources()
                    .getDrawable(context.getResources().getIdentifier(imgName, "drawable", Constant.resPackageName)));
            layout.addView(imageView);
            // 用户自定文字
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.setMargins(15, 15, 15, 0);
            textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
            textView.setLayoutParams(textViewParams);
            layout.addView(textView);
            // The animation starts on the image before the dialog is shown, so it is already
            // running when the dialog appears.
            imageView
                    .startAnimation(AnimationUtils.loadAnimation(
                            context,
                            context.getResources().getIdentifier("loading_animation", "anim",
                                    Constant.resPackageName)));
            textView.setTextColor(Color.BLACK);
            textView.setText(content);
            Dialog tempDialog = new Dialog(
                    context,
                    context.getResources().getIdentifier("AlertDialogCustom", "style", Constant.resPackageName));
            tempDialog.setContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            dialog = tempDialog;
            return tempDialog;
        } catch (Exception e) {
            logE("create dialog exception:" + e.getMessage() + ",class:" + e.getClass().getName());
            StackTraceElement[] elems = e.getStackTrace();
            for (StackTraceElement elem : elems) {
                logD(elem.toString());
            }
            return null;
        }
    }

    /**
     * Dismisses only the dialog currently in loadingDialog, and only if it is showing; posted to
     * the UI thread so callers can be on any thread.
     */
    public static void hideLoadingDialog() {
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * For game ids 138 and 170 no pay loading dialog is shown.
     */
    public static void showPayLoadingDialog() {
        if (Constant.gameID != 138 && Constant.gameID != 170) {
            showLoadingDialog(getMessage("loading"));
        }
    }

    /**
     * Dismisses the same shared loadingDialog as hideLoadingDialog.
     */
    public static void hidePayLoadingDialog() {
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns -1 if the package info cannot be read.
     */
    public static int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * A non-empty Constant.appVersion takes priority; otherwise the package's versionName is read,
     * with an empty string on failure.
     */
    public static String getVersionName(Context context) {
        if (TextUtils.isEmpty(Constant.appVersion)) {
            String versionName = "";
            try {
                versionName = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return versionName;
        }
        return Constant.appVersion;
    }

    /**
     * Looks up a UI string for Constant.language and falls back to the "en_EN" table when the key
     * is missing or empty there; the current language must have a table, since its map is used
     * without a null check.
     */
    public static String getMessage(String key) {
        Map map = (Map) XinydMessages.messages.get(Constant.language);
        String buffer = (String) map.get(key);
        return TextUtils.isEmpty(buffer) ? (String) ((Map) XinydMessages.messages.get("en_EN")).get(key) : buffer;
    }

    /**
     * Returns "1_" or "0_" followed by the active interface names; "1_" is chosen when any name
     * contains tun, ppp or pptp, or when the active network has a VPN transport, for example
     * "lo_wlan0_tun0_" becomes "1_lo_wlan0_tun0_".
     */
    public static String getVPNInfo() {
        String result = getNetworkInterfaceName();
        if (result.contains("tun") || result.contains("ppp") || result.contains("pptp") || isVpnActive())
            result = "1_" + result;
        else
            result = "0_" + result;
        return result;
    }

    /**
     * Checks whether the active network has a VPN transport; before Android 6.0 (API 23) there is
     * no getActiveNetwork, so it returns false.
     */
    public static boolean isVpnActive() {
        ConnectivityManager cm = (ConnectivityManager) Constant.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;

        Network activeNetwork = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activeNetwork = cm.getActiveNetwork();

            if (activeNetwork == null) return false;
        } else {
            return false;
        }
        final NetworkCapabilities nc = cm.getNetworkCapabilities(activeNetwork);
        return nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    /**
     * The listed game ids are always treated as landscape; for other games, and only when an
     * activity exists, the activity's requested orientation decides.
     */
    public static boolean isLandscapeGame() {
        int gameID = Constant.gameID;
        if (gameID == 137 || gameID == 139 ||
                gameID == 138 || gameID == 143 ||
                gameID == 144 || gameID == 168) {
            return true;
        } else {
            if (Constant.activity == null) {
                return false;
            } else {
                int requestedOrientation = Constant.activity.getRequestedOrientation();
                // Only these three constants count, so an activity set to USER_LANDSCAPE or SENSOR
                // returns false.
                return requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
                        requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
                        requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
    }

    /**
     * Finds or creates a MediaStore content URI for an image file by matching its absolute path in
     * the DATA column.
     */
    public static Uri getFileContentUri(boolean isExternal, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // The lookup always searches the external images table; isExternal only picks the base URI
        // for a match and the table used for an insert.
        Cursor cursor = Constant.activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{filePath}, null);
        if (cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = isExternal ? Uri.parse("content://media/external/images/media")
                    : Uri.parse("content://media/internal/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            // A file not yet indexed is inserted with only its path; a missing file gives null.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return isExternal
                        ? Constant.activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                        : Constant.activity.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Reads the stream to its end in chunks of up to 1024 bytes, so a 2500-byte stream arrives as
     * 1024, 1024 and 452 bytes; both streams are closed only when reading finishes without an
     * exception.
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        byte[] data = outputStream.toByteArray();
        outputStream.close();
        inputStream.close();
        return data;
    }

    public static boolean isHollywood() {
        return Constant.gameID == 138;
    }

    public static boolean isHCAndHM() {
        return Constant.gameID == 138 || Constant.gameID == 170 || Constant.gameID == 175;
    }

    /**
     * True when the device reports the Google Play Games on PC system feature.
     */
    public static boolean isGooglePlayGamesOnPC() {
        PackageManager pm = Constant.activity.getPackageManager();
        return pm.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }

    /**
     * Reads the debuggable flag from the app's ApplicationInfo; any exception gives false.
     */
    public static boolean isDebuggable(Context context) {
        try {
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends one named event to the platform server on a new thread; the result is only logged, and
     * failures are swallowed.
     */
    public static void recordSDKEvent(final String eventName, final String eventValue) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("event_name", eventName);
                    params.put("event_value", eventValue);
                    String result = XinydNetwork.makeRequest(Constant.platformURL, params, "record_sdk_event");
                    XinydUtils.logD("record_sdk_event result: " + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends one log string on a new thread; the caller gets no result.
     */
    public static void recordFrontLog(final String log) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("log", log);
                    String result = XinydNetwork.makeRequest(Constant.platformURL, params, "record_front_log");
                    XinydUtils.logD("record_front_log result: " + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends a ready-made parameter map as a front log; the map is used on the worker thread, so
     * the caller should not change it afterwards.
     */
    public static void recordFrontLog(final HashMap<String, String> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = XinydNetwork.makeRequest(Constant.platformURL, params, "record_front_log");
                    XinydUtils.logD("record_front_log result: " + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same debug-only, 4000-character chunking as logD, written at error level.
     */
    public static void logE(String msg) {
        if (Constant.isDebugMode && !TextUtils.isEmpty(msg)) {
            if (msg.length() > 4000) {
                for (int i = 0; i < msg.length(); i += 4000) {
                    if (i + 4000 < msg.length())
                        Log.e("xydSDK", msg.substring(i, i + 4000));
                    else
                        Log.e("xydSDK", msg.substring(i, msg.length()));
                }
            }else {
                Log.e("xydSDK",msg);
            }
        }
    }

    /**
     * Logs the exception as text built by XinydNetwork.getExceptionAllInfo.
     */
    public static void logE(Exception e) {
        logE(XinydNetwork.getExceptionAllInfo(e));
    }

    /**
     * Packs the order number, unpaid code and message into JSON and sends it as a "payment_fail"
     * event through recordSDKEvent.
     */
    public static void logPayFailEvent(String orderSn, int unpaidCode, String unpaidMsg) {
        JSONObject json = new JSONObject();
        try {
            json.put("order_sn", orderSn);
            json.put("unpaid_code", unpaidCode);
            json.put("unpaid_msg", unpaidMsg);
            XinydUtils.recordSDKEvent("payment_fail", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Large and extra-large screen layouts both count as tablets, because the size bits are
     * compared with >= LARGE.
     */
    public static boolean isTablet(Activity context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Reads the Play install referrer only on the first install and forwards it, or an
     * "ERROR_<code>:<reason>" string, to updateGoogleInstallInfo.
     */
    public static void checkInstallReferrer() {
        if (!Constant.isFirstInstall) return;
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(Constant.activity).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();
                            // Server-side timestamps and device-clock timestamps are both sent, in
                            // seconds, so the server can compare them.
                            long referrerClickTime = response.getReferrerClickTimestampServerSeconds();
                            long clickDownloadTime = response.getInstallBeginTimestampServerSeconds();
                            long localReferrerClickTime = response.getReferrerClickTimestampSeconds();
                            long localClickDownloadTime = response.getInstallBeginTimestampSeconds();
                            updateGoogleInstallInfo(referrerUrl, referrerClickTime, clickDownloadTime, localReferrerClickTime, localClickDownloadTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Failure while reading the details is sent with the fixed code 5 and
                            // the exception message, with every time set to zero.
                            updateGoogleInstallInfo("ERROR_" + 5 + ":" + e.getLocalizedMessage(), 0, 0, 0, 0);
                        }
                        break;
                    default:
                        // Other responses become "ERROR_<code>:" plus a name for the known codes,
                        // for example "ERROR_2:FEATURE_NOT_SUPPORTED"; an unknown code keeps only
                        // "ERROR_<code>:".
                        String responseMessage = "ERROR_" + responseCode + ":";
                        switch (responseCode) {
                            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                responseMessage += "FEATURE_NOT_SUPPORTED";
                                break;
                            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                responseMessage += "SERVICE_UNAVAILABLE";
                                break;
                            case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                                responseMessage += "DEVELOPER_ERROR";
                                break;
                            case InstallReferrerClient.InstallReferrerResponse.PERMISSION_ERROR:
                                responseMessage += "PERMISSION_ERROR";
                                break;
                            case -1:
                                responseMessage += "SERVICE_DISCONNECTED";
                                break;
                        }
                        updateGoogleInstallInfo(responseMessage, 0, 0, 0, 0);
                        break;
                }
                // The connection is closed after each setup result, so the client is used once.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A dropped service connection is sent with the fixed code 6, and the client is
                // closed without retrying.
                updateGoogleInstallInfo("ERROR_" + 6 + ":" + "onInstallReferrerServiceDisconnected", 0, 0, 0, 0);
                referrerClient.endConnection();
            }
        });
    }

    /**
     * Sends the referrer data on a new thread as one JSON string under google_install_info to
     * update_device_info.
     */
    private static void updateGoogleInstallInfo(final String referrerUrl, final long referrerClickTime, final long clickDownloadTime, final long localReferrerClickTime, final long localClickDownloadTime) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The package's firstInstallTime is in milliseconds since the epoch and is
                    // offset by Constant.calibrateTime before sending.
                    long installTime = Constant.activity.getApplicationContext().getPackageManager().getPackageInfo(Constant.activity.getPackageName(), 0).firstInstallTime - Constant.calibrateTime;
                    JSONObject object = new JSONObject();
                    object.put("referrer_url", referrerUrl);
                    object.put("referrer_click_time", referrerClickTime);
                    object.put("click_download_time", clickDownloadTime);
                    object.put("local_referrer_click_time", localReferrerClickTime);
                    object.put("local_click_download_time", localClickDownloadTime);
                    object.put("app_install_time", installTime);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("google_install_info", object.toString());
                    String result = XinydNetwork.makeRequest(Constant.platformURL, params, "update_device_info");
                    XinydUtils.logD("update_device_info result: " + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * True when the configuration locale writes right to left, as in an Arabic or Hebrew locale;
     * reads Constant.activity, which must be set.
     */
    public static boolean isRtl() {
        Locale locale = Constant.activity.getResources().getConfiguration().locale;
        return TextUtilsCompat.getLayoutDirectionFromLocale(locale) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }
}
