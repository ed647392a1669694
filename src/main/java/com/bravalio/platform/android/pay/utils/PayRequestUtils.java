/*
 * Creates a platform order over the network on a new thread, then starts the Google purchase with
 * the product id and order sn from the reply. The request reads the current user and player from
 * Constant and the server and currency that XinydUtils.pay stored in PayConstant, so that call has
 * to come first. A platform error code or any exception goes to fail, which tracks the failure,
 * reports it with a toast and tells Unity. A loading dialog covers the time from the call until
 * the reply arrives or the request throws.
 */
package com.bravalio.platform.android.pay.utils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.UnityCallBack;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.database.ThirdPartyOrderDBManager;
import com.bravalio.platform.android.google.utils.XinydGooglePay;
import com.bravalio.platform.android.log.ReportConfig;
import com.bravalio.platform.android.log.SdkErrorType;
import com.bravalio.platform.android.log.SdkReport;
import com.bravalio.platform.android.log.XinydErrorCode;
import com.bravalio.platform.android.pay.PayConstant;
import com.bravalio.platform.android.pay.model.PayOrder;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.track.OrderTrackingStage;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Creates platform orders for purchases.
 */
public class PayRequestUtils {

    /**
     * Creates the platform order for the giftbag on a new thread, with the purchase context that
     * XinydUtils.pay stored, then buys the Google product the platform names under the order sn
     * it returns. With isSaveToDisk the order sn is also kept for the order check after login.
     */
    public static void googleStorePayMode(final PayOrder order, final boolean isSaveToDisk) {
        // Shown on the calling thread before the request starts. Both the reply path and the catch
        // below hide it.
        XinydUtils.showPayLoadingDialog();
        // Keeps the blocking request off the calling thread. Everything after it, including
        // XinydGooglePay.pay and fail, runs on this new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BigDataTrack.logOrderTracking("CREATE_ORDER", false);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("uid", Constant.currentUser.getUserID());
                    params.put("player_id", Constant.currentPlayerID);
                    // These PayConstant values come from the last XinydUtils.pay call. Without
                    // that call the defaults "" and 0 are sent.
                    params.put("server_id", PayConstant.serverId);
                    params.put("giftbag_id", order.getGiftbagId());
                    params.put("channel_id", Constant.channelID);
                    params.put("extra", Constant.purchaseExtra);
                    // The int amount is sent as text, so 600 becomes "600".
                    params.put("currency_amount", String.valueOf(PayConstant.currencyAmount));
                    params.put("currency_unit", PayConstant.currencyUnit);
                    params.put("package_name", Constant.packageName);
                    params.put("platform_type", "google");
                    String result = XinydNetwork.makeRequest(Constant.payPlatformURL, params, "create_order");
                    XinydUtils.logD("create_order: " + result);
                    // Hidden before parsing, so the dialog closes even when the reply fails to
                    // parse. In that case the catch hides it a second time.
                    XinydUtils.hidePayLoadingDialog();
                    JSONObject json = new JSONObject(result);
                    // A reply without error_code counts as -1, so it goes to fail with
                    // CREATE_ORDER_PLATFORM and an error_msg that may be empty.
                    int errorCode = json.optInt("error_code", -1);
                    String errorMsg = json.optString("error_msg", "");
                    if (errorCode == 0) {
                        // If data is missing, getJSONObject throws. The catch then reports
                        // CREATE_ORDER_EXCEPTION even though error_code was 0.
                        JSONObject data = json.getJSONObject("data");
                        String productId = data.optString("third_product_id", "");
                        String orderSn = data.optString("order_sn", "");
                        // product_type uses the words of get_package_google_product.
                        boolean isSubs = "subscription".equals(data.optString("product_type", "giftbag"));
                        // isSubs is true only for the exact string "subscription". A missing
                        // product_type reads as "giftbag", which gives false. The same flag goes
                        // to both tracking and the purchase.
                        BigDataTrack.logOrderTracking("CREATE_ORDER_SUCCESS", isSubs, orderSn);
                        if (isSaveToDisk) {
                            // The sn is written before the purchase starts, so it is on disk even
                            // if the purchase never returns.
                            ThirdPartyOrderDBManager.insertOrder(orderSn);
                        }
                        // optString returns "" for a missing product id or order sn, and those
                        // empty values are passed on as they are.
                        XinydGooglePay.pay(Constant.activity, productId, orderSn, isSubs, true);
                    } else {
                        fail(errorMsg, XinydErrorCode.CREATE_ORDER_PLATFORM);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    XinydUtils.hidePayLoadingDialog();
                    fail(e.getLocalizedMessage(), XinydErrorCode.CREATE_ORDER_EXCEPTION);
                }
            }
        }).start();
    }

    /**
     * Records one failure in three steps. It tracks CREATE_ORDER_FAIL with an empty order sn, then
     * reports the error with a toast showing the raw message, which the Builder's default also
     * writes to the log file, and then calls Unity's payFailed with that stage's id.
     */
    private static void fail(String errorMsg, XinydErrorCode errorCode) {
        BigDataTrack.logOrderTracking("CREATE_ORDER_FAIL", false, "", errorMsg);
        SdkReport.reportSdkError(new ReportConfig.Builder(errorMsg, errorCode, SdkErrorType.purchase).showToast(true).showErrorInfo(true).build());
        UnityCallBack.payFailed(true, "CREATE_ORDER_FAIL", OrderTrackingStage.getStageId("CREATE_ORDER_FAIL", false));
    }
}
