/*
 * Wraps the Play Billing client as one shared instance. startServiceConnection must succeed first,
 * because the query, launch and consume methods each check the connected flag it sets.
 * launchPurchaseFlow stores the caller's purchase listener, and the single
 * PurchasesUpdatedListener built in the constructor later routes results to it by response code.
 * Purchases whose product id ends in "rew", whether they come from a purchase update or from
 * queryPointPay, are consumed and then reported to the platform server on a background thread.
 * Failures go through logSDKMessag, which may show a toast, logs a pay-fail event for the current
 * order and calls UnityCallBack.payFailed.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.UnityCallBack;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.firebase.Analytic;
import com.bravalio.platform.android.log.ReportConfig;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.log.SdkErrorType;
import com.bravalio.platform.android.log.SdkReport;
import com.bravalio.platform.android.log.XinydErrorCode;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BillingHelper {
    /**
     * Set only by startServiceConnection's callbacks: true after a successful setup and false
     * after a disconnect. checkServiceState reads it.
     */
    private boolean isServiceConnected = false;
    private Activity mActivity;
    private BillingClient mBillingClient;
    /**
     * Controls whether error toasts and reports are shown. getInstance overwrites it on every
     * call, so the latest caller's choice applies to all later callbacks.
     */
    private boolean isShowTips = false;
    /**
     * Order number attached to pay-fail events in logSDKMessag. While it is null, no pay-fail
     * event is logged. It is set from outside through setOrderSn.
     */
    private String orderSn = null;
    /**
     * Replaced on each launchPurchaseFlow call, so purchase updates always go to the most recent
     * listener.
     */
    private onPurchaseFinishedListener mOnPurchaseFinishedListener;

    private static BillingHelper billingHelper = null;

    /**
     * Creates the single instance lazily. The activity is used only on the first call; later calls
     * keep the first activity and client and only update the tips flag.
     */
    public static BillingHelper getInstance(Activity activity, boolean isShowTips) {
        if (billingHelper == null) {
            billingHelper = new BillingHelper(activity, isShowTips);
        }
        billingHelper.setShowTips(isShowTips);
        return billingHelper;
    }

    private BillingHelper(Activity activity, boolean showTips) {

        this.isShowTips = showTips;
        this.mActivity = activity;

        // Receives purchase updates from the billing library. OK with a list consumes reward items
        // and forwards the list. ITEM_ALREADY_OWNED and USER_CANCELED forward a non-empty list as
        // finished and otherwise report cancelled. Any other code reports failure.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // An OK code with a null list matches neither the already-owned nor the cancelled
                // branch, so it reaches the final branch and calls onFailed.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                    // check google buy point pay
                    checkPuraseListAndConsume(purchases);

                    // Reward items are handed to consumption before the listener sees the list,
                    // but consumption is asynchronous, so the listener may run before it
                    // completes.
                    if (mOnPurchaseFinishedListener != null) {
                        mOnPurchaseFinishedListener.onPurchaseFinished(purchases);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    if (purchases != null) {
                        if (purchases.size() > 0) {
                            logSDKMessag("onPurchasesUpdated failed, item already owned, purchase list is not null", billingResult);
                            if (mOnPurchaseFinishedListener != null) {
                                mOnPurchaseFinishedListener.onPurchaseFinished(purchases);
                            }
                        } else {
                            logSDKMessag("onPurchasesUpdated failed, item already owned, but purchase list size is 0", billingResult);
                            if (mOnPurchaseFinishedListener != null) {
                                mOnPurchaseFinishedListener.onCancelled();
                            }
                        }

                    } else {
                        logSDKMessag("onPurchasesUpdated failed, item already owned, but purchase list is null", billingResult);
                        if (mOnPurchaseFinishedListener != null) {
                            mOnPurchaseFinishedListener.onCancelled();
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    if (purchases != null) {
                        // Even on a cancelled result, a non-empty list is treated as a finished
                        // purchase rather than a cancellation.
                        if (purchases.size() > 0) {
                            logSDKMessag("onPurchasesUpdated failed, user canceled, purchase list is not null", billingResult);
                            if (mOnPurchaseFinishedListener != null) {
                                mOnPurchaseFinishedListener.onPurchaseFinished(purchases);
                            }
                        } else {
                            logSDKMessag("onPurchasesUpdated failed, user canceled, but purchase list size is 0", billingResult);
                            if (mOnPurchaseFinishedListener != null) {
                                mOnPurchaseFinishedListener.onCancelled();
                            }
                        }

                    } else {
                        logSDKMessag("onPurchasesUpdated failed, user canceled, but purchase list is null", billingResult);
                        if (mOnPurchaseFinishedListener != null) {
                            mOnPurchaseFinishedListener.onCancelled();
                        }
                    }
                } else {
                    logSDKMessag("onPurchasesUpdated failed", billingResult);
                    if (mOnPurchaseFinishedListener != null) {
                        mOnPurchaseFinishedListener.onFailed(billingResult);
                    }
                }

            }
        };
        // enablePendingPurchases lets the client accept purchases that are not yet paid.
        // consumePurchaseAsync later skips those, because it only acts on the PURCHASED state.
        mBillingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
    }

    /**
     * Parses each purchase's original JSON for productId. An id ending in "rew", for example
     * "coins_rew", is consumed as a point payment; other ids are left untouched. A parse failure
     * skips only that purchase.
     */
    private void checkPuraseListAndConsume(List<Purchase> purchases) {
        for (Purchase p : purchases) {
            try {
                XinydUtils.logD("query points pay, purchase -> " + p.toString());
                String originalJson = p.getOriginalJson();
                JSONObject jsonObject = new JSONObject(originalJson);
                String productId = jsonObject.optString("productId", "");

                // query points pay
                if (productId.endsWith("rew")) {
                    consumePointPay(p);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Requires both a finished setup and a built client. consumePurchaseAsync, launchPurchaseFlow,
     * queryGoogleSKU and queryGoogleSKUList start with this check.
     */
    private boolean checkServiceState() {
        return isServiceConnected && mBillingClient != null;
    }

    /**
     * Consumes a point-payment purchase under the fixed order number "PLAY_POINTS". On success, it
     * reports the order to the platform server from a new thread; on failure, it only writes to
     * the purchase log.
     */
    private void consumePointPay(Purchase p) {
        consumePurchaseAsync(false, p, "PLAY_POINTS", new onConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase) {
                SDKLog.writeTOFile("query points pay, BillingHelper: consumePurchaseAsync Success, " + purchase.toString()
                        , "SDK_PURCHASE_LOG", SDKLog.Level.INFO);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Polls once a second until both the player id and the user id are set, so
                        // the server request carries them. There is no time limit on the wait.
                        while (TextUtils.isEmpty(Constant.currentPlayerID) || TextUtils.isEmpty(Constant.currentUser.getUserID())) {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception ignored) {
                            }
                        }

                        BigDataTrack.logOrderTracking("COMPLETE_ORDER", false, "PLAY_POINTS");

                        try {
                            Map<String, String> params = new HashMap<>();

                            String orderId = purchase.getOrderId();
                            // A purchase without an order id gets a generated one:
                            // TEST_PLAY_POINTS_ followed by the current time in milliseconds.
                            if (TextUtils.isEmpty(orderId)) {
                                orderId = "TEST_PLAY_POINTS_" + System.currentTimeMillis();
                            }

                            params.put("os_type", "android");
                            params.put("purchase", purchase.getOriginalJson());
                            params.put("order_sn", "PLAY_POINTS");
                            params.put("tradeseq", orderId);
                            params.put("signature", purchase.getSignature());
                            params.put("player_id", Constant.currentPlayerID);
                            params.put("uid", Constant.currentUser.getUserID());

                            // This network call is synchronous, which is why it runs off the main
                            // thread. A reply that is not a JSON object makes the parse below
                            // throw, and the exception lands in the catch block.
                            String result = XinydNetwork.makeRequest(Constant.platformURL, params, "complete_google_order_new");
                            XinydUtils.logE("query points pay, complete_google_order_new: " + result);
                            JSONObject jsonObject = new JSONObject(result);

                            // A missing error_code defaults to -1, so only an explicit 0 counts as
                            // success.
                            int errorCode = jsonObject.optInt("error_code", -1);
                            String errorMsg = jsonObject.optString("error_msg", "");

                            if (errorCode == 0) {
                                BigDataTrack.logOrderTracking("COMPLETE_ORDER_SUCCESS", false, "PLAY_POINTS");

                                Analytic.logPlatformEvent();
                            } else {
                                BigDataTrack.logOrderTracking("COMPLETE_ORDER_FAIL", false, "PLAY_POINTS", errorMsg);

                                SdkReport.reportSdkError(new ReportConfig.Builder(errorMsg,
                                        XinydErrorCode.PURCHASE_COMPLETE_ORDER_PLATFORM_ERROR, SdkErrorType.purchase).showToast(isShowTips).showErrorInfo(true).build());
                            }
                        } catch (Exception e) {
                            BigDataTrack.logOrderTracking("COMPLETE_ORDER_FAIL", false, "PLAY_POINTS", e.getLocalizedMessage());

                            SdkReport.reportSdkError(new ReportConfig.Builder(e.getLocalizedMessage(),
                                    XinydErrorCode.PURCHASE_COMPLETE_ORDER_PLATFORM_ERROR, SdkErrorType.purchase).showToast(isShowTips).showErrorInfo(true).build());
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onConsumeFailed(String msg) {
                SDKLog.writeTOFile("query points pay, BillingHelper: consumePurchaseAsync failed, " + msg
                        , "SDK_PURCHASE_LOG", SDKLog.Level.ERROR);
            }
        });
    }

    /**
     * Uses the instance's current tips flag.
     */
    private void logSDKMessag(String msg, BillingResult result) {
        logSDKMessag(msg, result, isShowTips);
    }

    /**
     * Central failure path. A toast appears only for codes other than OK and USER_CANCELED, and
     * only when tips are on and XinydUtils.isHCAndHM() is false. With an order number set, OK
     * returns early without notifying anyone, USER_CANCELED is reported as -9999, and the debug
     * message joined with msg goes into the pay-fail event. UnityCallBack.payFailed then receives
     * the possibly remapped code; without an order number it is called even for OK, with code 0.
     */
    private void logSDKMessag(String msg, BillingResult result, boolean showTips) {
        int errorCode = result.getResponseCode();
        if (errorCode != BillingClient.BillingResponseCode.USER_CANCELED &&
                errorCode != BillingClient.BillingResponseCode.OK &&
                showTips && !XinydUtils.isHCAndHM()) {
            XinydToastUtil.showMessage(Constant.activity, "BillingHelper: " + msg + ", errorCode: " + result.getResponseCode() + ", errorMsg: " + result.getDebugMessage());
        }

        if (orderSn != null) {
            if (errorCode == BillingClient.BillingResponseCode.OK) {
                return;
            }
            if (errorCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                errorCode = -9999;
            }

            String errorMsg = result.getDebugMessage() + " || " + "Content: " + msg;
            XinydUtils.logPayFailEvent(orderSn, errorCode, errorMsg);
        }
        UnityCallBack.payFailed(showTips, errorCode);
    }

    /**
     * For a purchased item, subscriptions are acknowledged and one-time items are consumed, and
     * each path reports to the listener. orderSn is only checked for emptiness here. A purchase in
     * any other state, such as pending, returns without calling the listener. The disconnected and
     * invalid-input paths call the listener without a null check.
     */
    public void consumePurchaseAsync(boolean isSubscription, final Purchase purchase, String orderSn, final onConsumeFinishedListener listener) {
        if (!checkServiceState()) {
            SdkReport.reportSdkError(new ReportConfig.Builder("consumePurchaseAsync service connection disconnected.",
                    XinydErrorCode.PURCHASE_SERVICE_DISCONNECT, SdkErrorType.purchase).showToast(isShowTips).showErrorInfo(false).build());
            listener.onConsumeFailed("consumePurchaseAsync service connection disconnected.");
            return;
        }

        if (purchase == null || TextUtils.isEmpty(orderSn)) {
            String errorMsg = "consume purchase async failed, purchase is null or orderSn is empty, {orderSn: " + orderSn + "}";
            XinydUtils.logE(errorMsg);
            SDKLog.writeTOFile(errorMsg, "SDK_PURCHASE_LOG", SDKLog.Level.ERROR);

            listener.onConsumeFailed(errorMsg);
            return;
        }

        // Consume the purchase asynchronously.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (isSubscription) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            listener.onConsumeFinished(purchase);
                        } else {
                            // logSDKMessag runs before the listener, so UnityCallBack.payFailed is
                            // reached even when the caller also handles the failure.
                            logSDKMessag("acknowledgePurchase failed", billingResult);

                            listener.onConsumeFailed("acknowledgePurchase failed: " + billingResult.getDebugMessage());
                        }
                    }
                });
            } else {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String s) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (listener != null)
                                listener.onConsumeFinished(purchase);
                        } else {
                            logSDKMessag("consumeAsync failed", billingResult);

                            if (listener != null)
                                listener.onConsumeFailed("consumeAsync failed: " + billingResult.getDebugMessage());
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds a billing flow for one product. For subscriptions, the first offer's token is used,
     * or an empty string when there are no offers. The listener is stored before launching so that
     * purchase updates reach it. An immediate non-OK launch result reports cancelled, while OK
     * means the outcome arrives later in the PurchasesUpdatedListener.
     */
    public void launchPurchaseFlow(ProductDetails skuDetails, String obfuscatedProfileId, onPurchaseFinishedListener onPurchaseFinishedListener) {
        if (!checkServiceState()) {
            SdkReport.reportSdkError(new ReportConfig.Builder("service connection disconnected.",
                    XinydErrorCode.PURCHASE_SERVICE_DISCONNECT, SdkErrorType.purchase).showToast(isShowTips).build());
            onPurchaseFinishedListener.onCancelled();
            return;
        }

        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = skuDetails.getSubscriptionOfferDetails();
        String offerToken = "";
        if (subscriptionOfferDetailsList != null && !subscriptionOfferDetailsList.isEmpty()) {
            ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = subscriptionOfferDetailsList.get(0);
            if (subscriptionOfferDetails != null) {
                offerToken = subscriptionOfferDetails.getOfferToken();
            }
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        productDetailsParamsBuilder.setProductDetails(skuDetails);
        if (skuDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            productDetailsParamsBuilder.setOfferToken(offerToken);
        }
        productDetailsParamsList.add(productDetailsParamsBuilder.build());

        mOnPurchaseFinishedListener = onPurchaseFinishedListener;
        // The account id is the current platform user id, and the profile id is passed through
        // unchanged.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedProfileId(obfuscatedProfileId)
                .setObfuscatedAccountId(Constant.currentUser.getUserID())
                .build();

        BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
        // Tips are forced off here, so a launch result never shows a toast. Non-OK results still
        // log a pay-fail event when an order number is set.
        logSDKMessag("The result is from launchBillingFlow", billingResult, false);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            onPurchaseFinishedListener.onCancelled();
        }
    }


    /**
     * Runs two chained asynchronous steps. First, owned purchases of the given type are scanned
     * for one containing SKU. Then the product details for SKU are fetched. Both results go into
     * one GoogleSKU passed to onQueryGoogleSKUFinished. The purchase query's result code is not
     * checked, so a failed purchase query still proceeds with no purchase set.
     */
    public void queryGoogleSKU(boolean isSubscription, final String SKU, final onQueryGoogleSKUListener listener) {
        if (!checkServiceState()) {
            SdkReport.reportSdkError(new ReportConfig.Builder("queryGoogleSKU service connection disconnected.",
                    XinydErrorCode.PURCHASE_SERVICE_DISCONNECT, SdkErrorType.purchase).showToast(isShowTips).build());
            listener.onQueryGoogleSKUFailed();
            return;
        }

        if (TextUtils.isEmpty(SKU))
            listener.onQueryGoogleSKUFailed();
        else {
            final GoogleSKU googleSku = new GoogleSKU();
            final String skuType = isSubscription ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
            QueryPurchasesParams inAppQueryPurchaseParams = QueryPurchasesParams.newBuilder().setProductType(skuType).build();
            mBillingClient.queryPurchasesAsync(inAppQueryPurchaseParams, new PurchasesResponseListener() {
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    if (purchases != null && purchases.size() > 0) {
                        for (Purchase p : purchases) {
                            // If several owned purchases contain the SKU, the last one in the list
                            // is kept.
                            if (p.getProducts().contains(SKU))
                                googleSku.setParchase(p);
                        }
                    }

                    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                    productList.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(SKU)
                                    .setProductType(skuType)
                                    .build());
                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(productList)
                                    .build();
                    mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                            XinydUtils.logE("queryProductDetailsAsync -> " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage() + ", size: " + list.size());
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                logSDKMessag("querySkuDetailsAsync failed", billingResult);
                                listener.onQueryGoogleSKUFailed();
                            } else {
                                // A non-empty list counts as success even if no entry matches SKU,
                                // in which case the details stay unset in the result.
                                if (list.size() > 0) {
                                    for (ProductDetails info : list) {
                                        if (info.getProductId().equals(SKU)) {
                                            googleSku.setSkuDetails(info);
                                        }
                                    }
                                    listener.onQueryGoogleSKUFinished(googleSku);
                                } else {
                                    logSDKMessag("query SKU is null", billingResult);
                                    listener.onQueryGoogleSKUFailed();
                                }
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * Only the map's keys are used as product ids; the values are ignored. All ids are queried
     * with one shared product type. Results are copied into a new list before being handed to the
     * listener.
     */
    public void queryGoogleSKUList(boolean isSubscription, HashMap<String, String> products, final onQueryGoogleSKUListListener listener) {
        if (!checkServiceState()) {
            listener.onQueryGoogleSKUFailed();
            return;
        }

        if (products == null || products.isEmpty()) {
            listener.onQueryGoogleSKUFailed();
            return;
        }

        final String skuType = isSubscription ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (Map.Entry item : products.entrySet()) {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId((String) item.getKey()).setProductType(skuType).build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    logSDKMessag("querySkuDetailsAsync failed", billingResult);
                    listener.onQueryGoogleSKUFailed();
                } else {
                    if (list.size() > 0) {
                        ArrayList<ProductDetails> skuDetailsList = new ArrayList<>(list);
                        listener.onQueryGoogleSKUListFinished(skuDetailsList);
                    } else {
                        logSDKMessag("query SKU is null", billingResult);
                        listener.onQueryGoogleSKUFailed();
                    }
                }
            }
        });
    }

    /**
     * Reports whether the client supports product-details queries. It does not consult the
     * connection flag.
     */
    public boolean supportFiveVersion() {
        return mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Connects, then queries owned one-time purchases and consumes any reward items among them,
     * writing each step to the purchase log file. Does nothing when there is no current activity.
     */
    public void queryPointPay() {
        if (Constant.activity == null)
            return;

        if (mBillingClient == null)
            billingHelper = new BillingHelper(Constant.activity, isShowTips);

        // Starts a fresh connection on every call instead of relying on checkServiceState.
        startServiceConnection(new onStartServiceConnectionListener() {
            @Override
            public void onStartConnectionFinished() {
                SDKLog.writeTOFile("query points pay start connection finished"
                        , "SDK_PURCHASE_LOG", SDKLog.Level.INFO);

                QueryPurchasesParams queryPurChaseParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                mBillingClient.queryPurchasesAsync(queryPurChaseParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult mBillingResult, List<Purchase> mPurchasesList) {
                        if (mBillingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {

                            SDKLog.writeTOFile("query points pay, BillingHelper: onQueryPurchasesResponse, errorCode: " + mBillingResult.getResponseCode() + ", errorMsg: " + mBillingResult.getDebugMessage()
                                    , "SDK_PURCHASE_LOG", SDKLog.Level.ERROR);
                        } else {
                            if (mPurchasesList == null || mPurchasesList.size() == 0) {
                                SDKLog.writeTOFile("query points pay, BillingHelper: onQueryPurchasesResponse list is null or empty", "SDK_PURCHASE_LOG", SDKLog.Level.ERROR);
                            } else {
                                checkPuraseListAndConsume(mPurchasesList);
                            }
                        }
                    }
                });
            }

            @Override
            public void onStartConnectionFailed() {
                SDKLog.writeTOFile("query points pay start connection failed"
                        , "SDK_PURCHASE_LOG", SDKLog.Level.ERROR);
            }
        });
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public void setShowTips(boolean showTips) {
        this.isShowTips = showTips;
    }

    /**
     * Setting isServiceConnected here is what lets the other methods proceed. A disconnect after a
     * successful setup clears the flag and calls onStartConnectionFailed on the same listener, so
     * one listener may see finished and then failed.
     */
    public void startServiceConnection(final onStartServiceConnectionListener listener) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    listener.onStartConnectionFinished();
                } else {
                    logSDKMessag("startConnection failed", billingResult);

                    listener.onStartConnectionFailed();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                isServiceConnected = false;

                listener.onStartConnectionFailed();
            }
        });
    }

    public interface onStartServiceConnectionListener {
        void onStartConnectionFinished();

        void onStartConnectionFailed();
    }

    public interface onConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase);

        void onConsumeFailed(String msg);
    }

    /**
     * onCancelled covers a cancel or already-owned result with no purchases, as well as a launch
     * that could not start. onFailed receives the remaining error codes from the update listener.
     */
    public interface onPurchaseFinishedListener {
        void onPurchaseFinished(List<Purchase> purchases);

        void onFailed(BillingResult result);

        void onCancelled();
    }

    public interface onQueryGoogleSKUListener {
        void onQueryGoogleSKUFinished(GoogleSKU result);

        void onQueryGoogleSKUFailed();
    }

    public interface onQueryGoogleSKUListListener {
        void onQueryGoogleSKUListFinished(ArrayList<ProductDetails> result);

        void onQueryGoogleSKUFailed();
    }
}
