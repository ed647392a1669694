/*
 * Entry points for Google Play purchases and price lookups. Each checks that Google Play services
 * are usable, connects a BillingHelper, and then runs a GoogleBillingPayHelper task on a fresh
 * cached thread pool. Outcomes reach the game through UnityCallBack or the supplied listeners.
 * queryGooglePrice first fetches the product list from the platform server on a background thread.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.UnityCallBack;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.track.OrderTrackingStage;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class XinydGooglePay {
	/**
	 * Same as the full overload with isRefillOrder false.
	 */
	public static void pay(final Activity activity, final String SKU, final String orderId, final boolean isSubscribe, final boolean isBuying){
        pay(activity, SKU, orderId, isSubscribe, isBuying, false);
    }

    public static void pay(final Activity activity, final String SKU, final String orderId, final boolean isSubscribe, final boolean isBuying, final boolean isRefillOrder){
        // SERVICE_VERSION_UPDATE_REQUIRED is accepted alongside SUCCESS, so an outdated Play
        // services install still proceeds to billing.
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if(errorCode == ConnectionResult.SUCCESS || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED){

            BigDataTrack.logOrderTracking("CONNECT_GOOGLE", isSubscribe, orderId);

            // The helper is obtained with Constant.activity, while the pay task below receives the
            // activity argument.
            final BillingHelper billingHelper = BillingHelper.getInstance(Constant.activity, isBuying);

            billingHelper.startServiceConnection(new BillingHelper.onStartServiceConnectionListener() {
                @Override
                public void onStartConnectionFinished() {
                    // Both branches run the new billing helper; the old one is not built. Each
                    // run gets its own cached thread pool.
                    if(billingHelper.supportFiveVersion()){

                        XinydUtils.logD("support new version billing");
                        GoogleBillingPayHelper helper = new GoogleBillingPayHelper(activity, SKU, orderId, isSubscribe, isBuying, isRefillOrder);
                        helper.executeOnExecutor(Executors.newCachedThreadPool());
                    }else{
                        XinydUtils.logD("don't support new version billing, use old");
                        GoogleBillingPayHelper helper = new GoogleBillingPayHelper(activity, SKU, orderId, isSubscribe, isBuying, isRefillOrder);
                        helper.executeOnExecutor(Executors.newCachedThreadPool());
                    }
                }

                @Override
                public void onStartConnectionFailed() {
                    // A billing connection failure is reported to Unity whatever isBuying is. The
                    // unavailable-services branch below reports only when isBuying is true.
                    UnityCallBack.payFailed(isBuying, "CONNECT_GOOGLE_FAIL",  OrderTrackingStage.getStageId("CONNECT_GOOGLE_FAIL", isSubscribe));
                    XinydUtils.logD("billing onStartConnectionFailed");
                }
            });
        }else{
            // When isBuying is false and Play services are unavailable, nothing is reported.
            if(isBuying){
                UnityCallBack.payFailed(isBuying, "CONNECT_GOOGLE_FAIL",  OrderTrackingStage.getStageId("CONNECT_GOOGLE_FAIL", isSubscribe));
                if(!XinydUtils.isHCAndHM()){
                    XinydToastUtil.showMessage(Constant.activity, XinydUtils.getMessage("google_play_connect_failed"));
                }
            }
        }
	}


    /**
     * Fetches the package's product ids and price levels from the platform server, then has
     * GoogleBillingPayHelper query Google with them. Every failure path calls listener.onFailed,
     * in some cases from a background thread.
     */
    public static void queryGooglePrice(final boolean isSubs,final XinydInterface.onQueryGooglePriceListener listener){
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Constant.activity);
        if(errorCode == ConnectionResult.SUCCESS || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED){

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String , String> map = new HashMap<String, String>();
                    map.put("package_name" , Constant.packageName);
                    // The server filters by product type: subscription or giftbag.
                    map.put("product_type" , isSubs?"subscription":"giftbag");
                    String response = XinydNetwork.makeRequest(Constant.platformURL, map, "get_package_google_product");
                    XinydUtils.logE("get_package_google_product: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing error_code reads as -1 and falls through to onFailed.
                        int error_code = jsonObject.optInt("error_code", -1);
                        final HashMap<String,String> skuMap = new HashMap<String, String>();
                        if(error_code == 0) {
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            if(jsonArray != null && jsonArray.length() > 0) {
                                JSONObject json;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // An array element that is not a JSON object throws
                                    // ClassCastException, which the outer catch turns into
                                    // onFailed.
                                    json = (JSONObject) jsonArray.opt(i);
                                    SkuPriceDetails sku = new SkuPriceDetails();
                                    String productId = json.optString("third_product_id");
                                    String price_level = json.optString("price_level");
                                    sku.setProductId(productId);
                                    sku.setPriceLevel(price_level);
                                    // Keyed by third_product_id. A repeated id keeps the last
                                    // price_level seen.
                                    skuMap.put(productId,price_level);
                                }

                                final BillingHelper billingHelper = BillingHelper.getInstance(Constant.activity, false);
                                billingHelper.startServiceConnection(new BillingHelper.onStartServiceConnectionListener() {
                                    // BillingHelper is fetched with isBuying false because this is
                                    // a price query, not a purchase.
                                    @Override
                                    public void onStartConnectionFailed() {
                                        //连接google失败
                                        listener.onFailed();
                                    }

                                    @Override
                                    public void onStartConnectionFinished() {
                                        if(billingHelper.supportFiveVersion()){

                                            GoogleBillingPayHelper helper = new GoogleBillingPayHelper(Constant.activity ,skuMap,isSubs,listener);
                                            helper.executeOnExecutor(Executors.newCachedThreadPool());
                                        }else{

                                            GoogleBillingPayHelper helper = new GoogleBillingPayHelper(Constant.activity ,skuMap ,isSubs ,listener);
                                            helper.executeOnExecutor(Executors.newCachedThreadPool());
                                        }
                                    }
                                });
                            }else{
                                // An empty or missing data array counts as failure.
                                listener.onFailed();
                            }
                        }else{
                            listener.onFailed();
                        }
                    } catch (Exception e) {
                        // Parse and connection-setup errors are written to the purchase log before
                        // failing.
                        SDKLog.writeTOFileLog(e, "SDK_PURCHASE_LOG");
                        listener.onFailed();
                    }
                }
            }).start();

        }else{
            // Unlike the other paths, this failure is reported on the calling thread.
            listener.onFailed();
        }
    }

    /**
     * Looks up currency details for one purchase key. Both early exits return without calling the
     * listener.
     */
    public static void queryGooglePriceCurrencyCode(final String googlePurchaseKey , final XinydInterface.onQueryGooglePriceCurrencyCodeListener listener){
        if(TextUtils.isEmpty(googlePurchaseKey)){
            return;
        }
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Constant.activity);
        if (errorCode == ConnectionResult.SUCCESS || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            // The purchase key and the listener are passed straight to the helper. The false
            // argument matches the isSubs position used in queryGooglePrice.
            GoogleBillingPayHelper helper = new GoogleBillingPayHelper(Constant.activity, googlePurchaseKey, false, listener);
            helper.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }
}
