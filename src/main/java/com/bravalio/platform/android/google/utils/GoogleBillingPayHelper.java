/*
 * Runs Play Billing work for one job, chosen in doInBackground from the fields the constructor
 * filled: a purchase for one order, a currency lookup for one product, or a price list for several
 * products. For a purchase, the order's row kept through GoogleOrderDBManager moves through status
 * codes as each step succeeds: connect, query the product, launch the purchase screen, consume,
 * then report to the platform server in completeGoogleOrder on a new thread. A row already at
 * status 2 (consumed) goes straight to that report. Failure paths end in UnityCallBack.payFailed
 * or payCancel with a tracking stage, and a server-confirmed order ends in
 * UnityCallBack.paySuccess. The two queries only answer their listeners and cache
 * Constant.priceCurrencyCode.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.UnityCallBack;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.database.GoogleOrderDBManager;
import com.bravalio.platform.android.firebase.Analytic;
import com.bravalio.platform.android.log.ReportConfig;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.log.SdkErrorType;
import com.bravalio.platform.android.log.SdkReport;
import com.bravalio.platform.android.log.XinydErrorCode;
import com.bravalio.platform.android.model.GoogleOrder;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.track.OrderTrackingStage;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * One instance handles one job. The billing listeners below read and write the same fields
 * (mGoogleOrder, mPriceAmountMicros, mPriceCurrencyCode, mHelper), so the order of the callbacks
 * decides which values each step sees.
 */
public class GoogleBillingPayHelper extends AsyncTask<Void, Void, Void> {
    /**
     * Passed to BillingHelper and to the error reports to decide whether the user sees toasts; the
     * purchase constructor ties it to isBuying.
     */
    private boolean isShowTips = true;
    private Activity mActivity;
    /**
     * Set from BillingHelper.getInstance in doInBackground or queryGooglePrice and null before
     * that, so the launch and consume helpers run only from callbacks of a connection that branch
     * started.
     */
    private BillingHelper mHelper;
    private String mSKU;
    private String mOrderSn;
    /**
     * Chooses the server endpoint, the product type asked from billing and the tracking stage ids.
     */
    private boolean isSubs = false;
    /**
     * True when the user started this purchase; when false, a status-0 order with no existing
     * purchase is marked 5 instead of opening the purchase screen.
     */
    private boolean isBuying = false;
    /**
     * When true, a server-confirmed order also queries refill gift bags for
     * Constant.refillOrderPlayerId.
     */
    private boolean isRefillOrder = false;
    /**
     * Row for mOrderSn, set only by the purchase constructor; a non-null value is what sends
     * doInBackground into the purchase branches.
     */
    private GoogleOrder mGoogleOrder;
    private XinydInterface.onQueryGooglePriceCurrencyCodeListener onQueryGooglePriceCurrencyCodeListener;
    private XinydInterface.onQueryGooglePriceListener onQueryGooglePriceListener;

    /**
     * Maps store product ids to the caller's own sku names for the list query; returned products
     * that have no entry are skipped.
     */
    private HashMap<String, String> mSkuMap;

    private boolean isPoints = false;
    /**
     * Price of mSKU from the product query as a micros string. It stays empty when the query gives
     * no price, and that empty value is then saved to the row and sent to the server.
     */
    private String mPriceAmountMicros = "";
    private String mPriceCurrencyCode = "";

    /**
     * Purchase constructor: loads or creates the order row right away, on the calling thread,
     * before the task runs.
     */
    public GoogleBillingPayHelper(Activity activity, String sku, String orderSn, boolean isSubs, boolean isBuying, boolean isRefillOrder) {
        this.mActivity = activity;
        this.mSKU = sku;
        this.mOrderSn = orderSn;
        this.isSubs = isSubs;
        this.isBuying = isBuying;
        this.isRefillOrder = isRefillOrder;

        // Background recovery runs (isBuying false) stay silent; only a user-started purchase
        // shows tips.
        if (isBuying) {
            this.isShowTips = true;
        } else {
            this.isShowTips = false;
        }
        // An existing row keeps its saved status, which lets doInBackground continue from the last
        // step that finished instead of buying again.
        mGoogleOrder = GoogleOrderDBManager.getGoogleOrderByOrderSn(activity, orderSn);

        String extra = "";
        // The extra column must start as a JSON object because the signature is added to it later.
        // If building it throws, extra stays empty and no signature can be saved for this order.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", isSubs ? "subs" : "inapp");
            extra = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new row starts at status 0 with empty price, purchase data and trade sequence; later
        // steps fill these in and save the same row.
        if (mGoogleOrder == null) {
            mGoogleOrder = new GoogleOrder(Constant.currentUser.getUserID(), Constant.currentPlayerID, orderSn, sku, "", "",
                    0, "", "", extra);
            GoogleOrderDBManager.insertGoogleOrder(mActivity, mGoogleOrder);
        }
        logPurchase("google billing pay start, isBuying: " + isBuying);
    }

    /**
     * Currency constructor: leaves mGoogleOrder null and sets mSKU, which selects the currency
     * branch of doInBackground.
     */
    public GoogleBillingPayHelper(Activity activity, String sku, boolean isShowTips,
                                  XinydInterface.onQueryGooglePriceCurrencyCodeListener listener) {
        this.mActivity = activity;
        this.mSKU = sku;
        this.isShowTips = isShowTips;
        this.onQueryGooglePriceCurrencyCodeListener = listener;
        XinydUtils.logD("查询币种信息, SKU: " + sku);
    }

    /**
     * Price list constructor: leaves both mGoogleOrder and mSKU null, which selects
     * queryGooglePrice in doInBackground.
     */
    public GoogleBillingPayHelper(Activity activity, HashMap<String, String> skuMap,
                                  boolean isSubs, XinydInterface.onQueryGooglePriceListener listener) {
        this.mActivity = activity;
        this.isShowTips = false;
        this.isSubs = isSubs;
        this.onQueryGooglePriceListener = listener;
        mSkuMap = skuMap;
    }

    /**
     * Reports a consumed purchase to the platform server and records the outcome. The request runs
     * on a new thread, so this returns at once and the caller learns the result only through
     * UnityCallBack. isContinue is 1 for a purchase of another product found during this order's
     * flow, and 0 otherwise.
     */
    private void completeGoogleOrder(String sku, final String orderSn, final String playerID, final String purchaseData, final String tradeseq,
                                     final String purchaseSignature, final int isContinue, final String priceAmountMicros, final String priceCurrencyCode) {
        logPurchase("google billing consume purchase success, complete order start， isSubs: " + isSubs);
        XinydUtils.logE("orderSn: " + orderSn);
        XinydUtils.logE("purchaseData: " + purchaseData);
        XinydUtils.logE("tradeseq: " + tradeseq);

        // The server call needs the order number, the purchase JSON and the trade sequence. If any
        // of them is empty the order fails at once: no request is sent and no row is changed. The
        // signature is not checked here.
        if (TextUtils.isEmpty(orderSn) || TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(tradeseq)) {
            UnityCallBack.payFailed(isBuying, "COMPLETE_ORDER_FAIL",
                    OrderTrackingStage.getStageId("COMPLETE_ORDER_FAIL", isSubs));
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Tracking always uses mOrderSn, even when orderSn belongs to another order, so
                // stage events stay grouped under the current order.
                BigDataTrack.logOrderTracking("COMPLETE_ORDER", isSubs, mOrderSn);
                try {
                    String url;
                    // Subscriptions and one-time products go to different endpoints; the parameter
                    // map is the same for both.
                    if (isSubs)
                        url = "complete_google_subscription";
                    else
                        url = "complete_google_order_new";

                    Map<String, String> map = new HashMap<>();
                    map.put("os_type", "android");
                    map.put("purchase", purchaseData);
                    map.put("order_sn", orderSn);
                    map.put("tradeseq", tradeseq);
                    map.put("signature", purchaseSignature);
                    map.put("is_continue", String.valueOf(isContinue));
                    map.put("price_amount_micros", priceAmountMicros);
                    map.put("price_currency_code", priceCurrencyCode);
                    map.put("player_id", playerID);

                    // makeRequest returns the response body directly, so the wait happens on this
                    // worker thread and not on the caller's.
                    String resultStr = XinydNetwork.makeRequest(Constant.platformURL, map, url);
                    XinydUtils.logE(url + ": " + resultStr);

                    JSONObject jsonResponse = new JSONObject(resultStr);
                    // A response without error_code reads as -1 and takes the failure path; a body
                    // that is not JSON throws and lands in the catch below.
                    int errorCode = jsonResponse.optInt("error_code", -1);
                    String errorMsg = jsonResponse.optString("error_msg", "");

                    if (errorCode == 0) {
                        logPurchase("complete order success, and change order status");
                        BigDataTrack.logOrderTracking("COMPLETE_ORDER_SUCCESS", isSubs, mOrderSn);

                        // The row is read again by orderSn, which may differ from mOrderSn. That
                        // row is set to status 3 with the purchase saved, or is created at status
                        // 3 if this device has none.
                        mGoogleOrder = GoogleOrderDBManager.getGoogleOrderByOrderSn(mActivity, orderSn);
                        if (mGoogleOrder == null) {
                            mGoogleOrder = new GoogleOrder(Constant.currentUser.getUserID(), Constant.currentPlayerID, orderSn, sku, priceAmountMicros,
                                    priceCurrencyCode, 3, purchaseData, tradeseq, isSubs ? "subs" : "inapp");
                        } else {
                            mGoogleOrder.setOrderStatus(3);
                            mGoogleOrder.setPurchaseData(purchaseData);
                            mGoogleOrder.setTradeseq(tradeseq);
                        }
                        GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);

                        Analytic.logPlatformEvent();

                        // The gift bag query runs only when a player id and a monitor listener are
                        // both set. Its result goes to that listener, and paySuccess below does
                        // not wait for it.
                        if (isRefillOrder) {
                            if (!TextUtils.isEmpty(Constant.refillOrderPlayerId) && Constant.mOnMonitorRefillOrderListener != null) {
                                XinydUtils.queryRefillGiftbags(Constant.refillOrderPlayerId, new XinydInterface.onQueryRefillGiftbagsListener() {
                                    @Override
                                    public void onFailed(String msg) {
                                        Constant.mOnMonitorRefillOrderListener.onFailed(msg);
                                    }

                                    @Override
                                    public void onSuccess(String content) {
                                        Constant.mOnMonitorRefillOrderListener.onSuccess(content);
                                    }
                                });
                            }
                        }
                        // Called only after the row is saved, and from this worker thread.
                        UnityCallBack.paySuccess(isBuying);

                    } else {
                        // Only error code -100 changes the stored row, to status 6 with the
                        // purchase data kept. Other codes leave the row as it was, so a row still
                        // at status 2 is reported again by the next run of doInBackground.
                        if (errorCode == -100) {
                            mGoogleOrder = GoogleOrderDBManager.getGoogleOrderByOrderSn(mActivity, orderSn);
                            if (mGoogleOrder == null) {
                                mGoogleOrder = new GoogleOrder(Constant.currentUser.getUserID(), Constant.currentPlayerID, orderSn, sku, priceAmountMicros,
                                        priceCurrencyCode, 6, purchaseData, tradeseq, isSubs ? "subs" : "inapp");
                            } else {
                                mGoogleOrder.setOrderStatus(6);
                                mGoogleOrder.setPurchaseData(purchaseData);
                                mGoogleOrder.setTradeseq(tradeseq);
                            }
                            GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                        }
                        BigDataTrack.logOrderTracking("COMPLETE_ORDER_FAIL", isSubs, mOrderSn, errorMsg);
                        SdkReport.reportSdkError(new ReportConfig.Builder(errorMsg, XinydErrorCode.PURCHASE_COMPLETE_ORDER_PLATFORM_ERROR, SdkErrorType.purchase).showToast(isShowTips).showErrorInfo(true).build());

                        UnityCallBack.payFailed(isBuying, "COMPLETE_ORDER_FAIL",
                                OrderTrackingStage.getStageId("COMPLETE_ORDER_FAIL", isSubs));
                    }
                } catch (Exception ex) {
                    BigDataTrack.logOrderTracking("COMPLETE_ORDER_FAIL", isSubs, mOrderSn, ex.getLocalizedMessage());
                    SdkReport.reportSdkError(new ReportConfig.Builder(ex.getLocalizedMessage(), XinydErrorCode.PURCHASE_COMPLETE_ORDER_PLATFORM_ERROR, SdkErrorType.purchase).showToast(isShowTips).showErrorInfo(true).build());
                    ex.printStackTrace();

                    UnityCallBack.payFailed(isBuying, "COMPLETE_ORDER_FAIL",
                            OrderTrackingStage.getStageId("COMPLETE_ORDER_FAIL", isSubs));
                }
            }
        }).start();
    }

    /**
     * Consumes one purchase, then passes its data to completeGoogleOrder. mHelper and mGoogleOrder
     * must already be set; both call sites run inside the purchase branch of doInBackground, where
     * they are.
     */
    private void doConsumePurchaseAsync(Purchase purchase, final int isContinue) {
        BigDataTrack.logOrderTracking("CONSUME_PURCHASE", isSubs, mOrderSn);

        // The order number for the consume call comes from the developer payload first, then the
        // stored row, then mOrderSn. If all three are empty, an empty string is passed.
        String orderSn = "";
        if (!TextUtils.isEmpty(purchase.getDeveloperPayload())) {
            orderSn = purchase.getDeveloperPayload();
        } else if (!TextUtils.isEmpty(mGoogleOrder.getOrderSn())) {
            orderSn = mGoogleOrder.getOrderSn();
        } else if (!TextUtils.isEmpty(mOrderSn)) {
            orderSn = mOrderSn;
        }

        mHelper.consumePurchaseAsync(isSubs, purchase, orderSn, new BillingHelper.onConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase consumePurchase) {
                BigDataTrack.logOrderTracking("CONSUME_PURCHASE_SUCCESS", isSubs, mOrderSn);
                logPurchase("consume purchase success, start completing order");
                // Only this order's own purchase moves its row to status 2. A purchase of another
                // product (isContinue 1) leaves this row unchanged.
                if (isContinue == 0) {
                    mGoogleOrder.setOrderStatus(2);
                    GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                }

                // The defaults come from this order: the price found by the product query in
                // doInBackground and the row's player id.
                String orderSn = mOrderSn;
                String priceAmountMicros = mPriceAmountMicros;
                String priceCurrencyCode = mPriceCurrencyCode;
                String sku = mSKU;
                String playerID = mGoogleOrder.getPlayerID();
                AccountIdentifiers accountIdentifiers = consumePurchase.getAccountIdentifiers();
                // The profile id on the purchase is compared with mOrderSn below. When the
                // purchase has no account identifiers it is null and this order's values are kept.
                String obfuscatedProfileId = accountIdentifiers != null ? accountIdentifiers.getObfuscatedProfileId() : null;

                // the purchase belongs to another order: take its price, sku and player from its
                // local row, when this device has one
                if (obfuscatedProfileId != null && !obfuscatedProfileId.equals(mOrderSn)) {
                    SDKLog.writeTOFileLog("obfuscatedProfileId :" + obfuscatedProfileId + "don't equals current orderSn", "SDK_PURCHASE_LOG");
                    // Example: with mOrderSn "A" and a purchase whose profile id is "B", the
                    // report is sent for order B. If no row for B exists here, A's price, sku and
                    // player id are sent with it.
                    orderSn = obfuscatedProfileId;

                    GoogleOrder googleOrder = GoogleOrderDBManager.getGoogleOrderByOrderSn(Constant.activity, orderSn);
                    if (googleOrder != null) {
                        priceAmountMicros = googleOrder.getPriceAmountMicros();
                        priceCurrencyCode = googleOrder.getPriceCurrencyCode();

                        XinydUtils.logE("priceAmountMicros: " + priceAmountMicros + ", mPriceAmountMicros: " + mPriceAmountMicros);
                        sku = googleOrder.getSku();
                        playerID = googleOrder.getPlayerID();
                    }
                }
                // The trade sequence, purchase JSON and signature come from the consumed purchase,
                // not from the stored row.
                String tradeSeq = consumePurchase.getOrderId();
                String purchaseData = consumePurchase.getOriginalJson();
                String purchaseSignature = consumePurchase.getSignature();

                completeGoogleOrder(sku, orderSn, playerID, purchaseData,
                        tradeSeq, purchaseSignature, isContinue, priceAmountMicros, priceCurrencyCode);
            }

            @Override
            public void onConsumeFailed(String errorMsg) {
                // A failed consume changes no row; the caller only gets CONSUME_PURCHASE_FAIL.
                BigDataTrack.logOrderTracking("CONSUME_PURCHASE_FAIL", isSubs, mOrderSn, errorMsg);
                UnityCallBack.payFailed(isBuying, "CONSUME_PURCHASE_FAIL",
                        OrderTrackingStage.getStageId("CONSUME_PURCHASE_FAIL", isSubs));
            }
        });
    }

    /**
     * Opens the purchase screen for skuDetails with mOrderSn attached, then handles every purchase
     * the listener returns, not only the one for mSKU.
     */
    private void doLaunchPurchaseFlow(ProductDetails skuDetails) {
        BigDataTrack.logOrderTracking("LAUNCH_PURCHASE", isSubs, mOrderSn);

        mHelper.launchPurchaseFlow(skuDetails, mOrderSn, new BillingHelper.onPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(List<Purchase> purchases) {
                BigDataTrack.logOrderTracking("LAUNCH_PURCHASE_SUCCESS", isSubs, mOrderSn);
                XinydUtils.logD("onPurchaseFinished purchases size: " + purchases.size() + "GoogleBillingPayHelper.this:" + GoogleBillingPayHelper.this);

                // Each PURCHASED item is consumed on its own. Items in other states are only
                // logged and get no callback to the caller here.
                for (Purchase purchase : purchases) {
                    List<String> strings = purchase.getProducts();
                    String tradeseq = purchase.getOrderId();
                    String purchaseData = purchase.getOriginalJson();
                    String purchaseSignature = purchase.getSignature();

                    for (String string : strings) {
                        XinydUtils.logD("sku --> " + string);
                    }
                    XinydUtils.logD("tradeSeq --> " + tradeseq);
                    XinydUtils.logD("purchaseData --> " + purchaseData);
                    XinydUtils.logD("purchaseSignature --> " + purchaseSignature);

                    // A purchase that lists mSKU belongs to this order. Its trade sequence, data
                    // and signature are saved to the row at status 1 before consuming, so if
                    // consume or completion does not finish, the status-1 branch of doInBackground
                    // can later complete the order from these saved values.
                    if (strings.contains(mSKU)) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            mGoogleOrder.setOrderStatus(1);
                            mGoogleOrder.setTradeseq(tradeseq);
                            mGoogleOrder.setPurchaseData(purchaseData);

                            try {
                                // The signature is saved only when extra already holds JSON. With
                                // an empty extra it is not saved, and a later status-1 or status-2
                                // recovery sends an empty signature.
                                if (!TextUtils.isEmpty(mGoogleOrder.getExtra())) {
                                    JSONObject json = new JSONObject(mGoogleOrder.getExtra());
                                    json.put("signature", purchaseSignature);

                                    mGoogleOrder.setExtra(json.toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);

                            logPurchase("launch purchase flow success, trade seq: {" + tradeseq + "}, start consuming");
                            doConsumePurchaseAsync(purchase, 0);
                        } else {
                            logPurchase("launch purchase flow failed, trade seq: {" + tradeseq + "}, purchase status is " + purchase.getPurchaseState());
                        }
                    } else {
                        // A purchase of another product is consumed with isContinue 1, so the
                        // profile id on it can route its completion to its own order.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            logPurchase("launch continuity purchase flow success, trade seq: {" + tradeseq + "}, start consuming");
                            doConsumePurchaseAsync(purchase, 1);
                        } else {
                            logPurchase("launch continuity purchase flow failed, trade seq: {" + tradeseq + "}, purchase status is " + purchase.getPurchaseState());
                        }
                    }
                }
            }

            @Override
            public void onCancelled() {
                logPurchase("launch purchase flow failed, user cancel purchase");
                BigDataTrack.logOrderTracking("LAUNCH_PURCHASE_CANCEL", isSubs, mOrderSn);

                // Cancel and launch failure both save status 5. After that, the status-0 and
                // status-1 branches of doInBackground no longer act on this row.
                mGoogleOrder.setOrderStatus(5);
                GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);

                UnityCallBack.payCancel(isBuying);
            }

            @Override
            public void onFailed(BillingResult billingResult) {
                BigDataTrack.logOrderTracking("LAUNCH_PURCHASE_FAIL", isSubs, mOrderSn, billingResult.getDebugMessage());

                mGoogleOrder.setOrderStatus(5);
                GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);

                UnityCallBack.payFailed(isBuying, "LAUNCH_PURCHASE_FAIL",
                        OrderTrackingStage.getStageId("LAUNCH_PURCHASE_FAIL", isSubs));
            }
        });

    }

    /**
     * Reads price micros, currency code and formatted price: for a one-time product from its
     * one-time offer, and for a subscription from its first offer. Returns null for any other
     * product type, for a missing offer, or when anything throws, which is written to the
     * exception log.
     */
    private PriceDetails getPrice(ProductDetails productDetails) {
        try {
            if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)
                    && productDetails.getOneTimePurchaseOfferDetails() != null) {
                ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                return new PriceDetails(offerDetails.getPriceAmountMicros(), offerDetails.getPriceCurrencyCode(), offerDetails.getFormattedPrice());
            } else if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)
                    && productDetails.getSubscriptionOfferDetails() != null) {
                // the last pricing phase holds the regular recurring price
                List<ProductDetails.PricingPhase> pricingPhases = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
                // With two pricing phases, index 1 is taken; with one phase, index 0.
                ProductDetails.PricingPhase pricingPhase = pricingPhases.get(pricingPhases.size() - 1);
                return new PriceDetails(pricingPhase.getPriceAmountMicros(), pricingPhase.getPriceCurrencyCode(), pricingPhase.getFormattedPrice());
            }
        } catch (Exception e) {
            SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
        }
        return null;
    }

    /**
     * Writes msg with the current mOrderSn appended, both to the debug log and to the
     * SDK_PURCHASE_LOG file at INFO level.
     */
    private void logPurchase(String msg) {
        XinydUtils.logE(msg + ", {orderSn : " + mOrderSn + "}");
        SDKLog.writeTOFile(msg + ", {orderSn : " + mOrderSn + "}",
                "SDK_PURCHASE_LOG", SDKLog.Level.INFO);
    }

    /**
     * Chooses one of four jobs from the constructor's fields. Both mGoogleOrder and mSKU null runs
     * the price list query. Only mGoogleOrder null runs the currency query for mSKU. An order
     * whose status is not 2 runs connect, query and buy. An order at status 2 only reports to the
     * server. Each branch starts asynchronous work and returns null at once.
     */
    @Override
    protected Void doInBackground(Void... voids) {

        // Used only by the status-2 branch at the end. The callbacks declare their own, because a
        // local captured by an anonymous class cannot be reassigned inside it.
        String signature = "";

        if (mGoogleOrder == null && mSKU == null) {
            queryGooglePrice();
            return null;
        } else if (mGoogleOrder == null) {
            XinydUtils.logD("开始查询币种信息");

            // The currency query passes false as the first argument of queryGoogleSKU whatever
            // isSubs holds.
            mHelper = BillingHelper.getInstance(mActivity, isShowTips);
            mHelper.startServiceConnection(new BillingHelper.onStartServiceConnectionListener() {
                @Override
                public void onStartConnectionFinished() {
                    // If the helper is null when the connection finishes, the listener gets
                    // onFailed and no query is made.
                    if (mHelper == null) {
                        if (onQueryGooglePriceCurrencyCodeListener != null) {
                            onQueryGooglePriceCurrencyCodeListener.onFailed();
                        }
                        XinydUtils.logD("查询币种失败");
                        return;
                    }

                    mHelper.queryGoogleSKU(false, mSKU, new BillingHelper.onQueryGoogleSKUListener() {
                        @Override
                        public void onQueryGoogleSKUFinished(GoogleSKU googleSKU) {
                            ProductDetails skuDetails = googleSKU.getSkuDetails();
                            // A null product details result returns without calling either
                            // listener method.
                            if (skuDetails == null) {
                                XinydUtils.logE("SKU details is null");
                                return;
                            }

                            PriceDetails details = getPrice(skuDetails);
                            if (details != null) {
                                // The currency code is cached in Constant.priceCurrencyCode as
                                // well as given to the listener.
                                Constant.priceCurrencyCode = details.getPriceCurrencyCode();
                                XinydUtils.logD("查询币种： " + Constant.priceCurrencyCode);
                                if (onQueryGooglePriceCurrencyCodeListener != null) {
                                    onQueryGooglePriceCurrencyCodeListener.onSuccessed(Constant.priceCurrencyCode);
                                }
                            } else {
                                if (onQueryGooglePriceCurrencyCodeListener != null) {
                                    onQueryGooglePriceCurrencyCodeListener.onFailed();
                                }
                            }
                        }

                        @Override
                        public void onQueryGoogleSKUFailed() {
                            if (onQueryGooglePriceCurrencyCodeListener != null) {
                                onQueryGooglePriceCurrencyCodeListener.onFailed();
                            }
                        }
                    });
                }

                @Override
                public void onStartConnectionFailed() {
                    if (onQueryGooglePriceCurrencyCodeListener != null) {
                        onQueryGooglePriceCurrencyCodeListener.onFailed();
                    }
                }
            });

        } else if (mGoogleOrder.getOrderStatus() != 2) {
            // The stored order number is given to the shared helper before connecting.
            mHelper = BillingHelper.getInstance(mActivity, isShowTips);
            if (mGoogleOrder.getOrderSn() != null) {
                mHelper.setOrderSn(mGoogleOrder.getOrderSn());
            }
            mHelper.startServiceConnection(new BillingHelper.onStartServiceConnectionListener() {
                @Override
                public void onStartConnectionFinished() {
                    BigDataTrack.logOrderTracking("CONNECT_GOOGLE_SUCCESS", isSubs, mOrderSn);
                    logPurchase("startServiceConnection, start query google SKU");
                    BigDataTrack.logOrderTracking("QUERY_SKU", isSubs, mOrderSn);

                    // Unlike the currency query, this one passes isSubs.
                    mHelper.queryGoogleSKU(isSubs, mSKU, new BillingHelper.onQueryGoogleSKUListener() {
                        @Override
                        public void onQueryGoogleSKUFinished(GoogleSKU googleSKU) {
                            // A fresh local, since the outer signature cannot be assigned from
                            // inside this anonymous class.
                            String signature = "";
                            BigDataTrack.logOrderTracking("QUERY_SKU_SUCCESS", isSubs, mOrderSn);
                            ProductDetails skuDetails = googleSKU.getSkuDetails();
                            // If getPrice returns null, mPriceAmountMicros and mPriceCurrencyCode
                            // keep their empty defaults, and those empty values are written to the
                            // row below.
                            PriceDetails details = getPrice(skuDetails);
                            if (details != null) {
                                mPriceAmountMicros = String.valueOf(details.getPriceAmountMicros());
                                mPriceCurrencyCode = details.getPriceCurrencyCode();
                                Constant.priceCurrencyCode = mPriceCurrencyCode;
                            } else {
                                logPurchase("priceDetails is null");
                            }
                            XinydUtils.logD("mPriceAmountMicros -----> " + mPriceAmountMicros);
                            XinydUtils.logD("mPriceCurrencyCode -----> " + mPriceCurrencyCode);
                            XinydUtils.logD("skuDetails -----> " + skuDetails.toString());

                            // The price is saved whatever the row's status, so a later consume
                            // that matches this order through the profile id can read it from the
                            // row.
                            mGoogleOrder.setPriceAmountMicros(mPriceAmountMicros);
                            mGoogleOrder.setPriceCurrencyCode(mPriceCurrencyCode);
                            GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);

                            // Status 0 is an order created but not yet bought; the log calls it
                            // CREATED. With no purchase, a user-started run opens the purchase
                            // screen, and a background run marks the row 5 without telling the
                            // caller.
                            if (mGoogleOrder.getOrderStatus() == 0) {
                                Purchase purchase = googleSKU.getParchase();
                                if (purchase == null) {
                                    logPurchase("query google SKU success, and purchase is null, start purchasing");

                                    if (isBuying) {
                                        doLaunchPurchaseFlow(skuDetails);
                                    } else {
                                        mGoogleOrder.setOrderStatus(5);
                                        GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                                    }
                                } else {
                                    List<String> strings = purchase.getProducts();
                                    String tradeseq = purchase.getOrderId();
                                    String purchaseData = purchase.getOriginalJson();
                                    String purchaseSignature = purchase.getSignature();

                                    XinydUtils.logD("getDeveloperPayload: " + purchase.getDeveloperPayload());
                                    XinydUtils.logD("getOrderId: " + purchase.getOrderId());
                                    XinydUtils.logD("getOriginalJson: " + purchase.getOriginalJson());
                                    XinydUtils.logD("getSignature: " + purchase.getSignature());
                                    XinydUtils.logD("getPackageName: " + purchase.getPackageName());
                                    XinydUtils.logD("getPurchaseState: " + purchase.getPurchaseState());
                                    XinydUtils.logD("getPurchaseToken: " + purchase.getPurchaseToken());

                                    int purchaseStatus = purchase.getPurchaseState();
                                    // Both checks must pass: the purchase must be PURCHASED and
                                    // must list mSKU. A purchased item for another product also
                                    // falls to the else branch and fails the order.
                                    if (purchaseStatus == Purchase.PurchaseState.PURCHASED && strings.contains(mSKU)) {
                                        logPurchase("current order status is CTEATED, but has purchase, and purchaseStatus is purchased, and tradeSeq: {"
                                                + tradeseq + "}, start consuming");

                                        mGoogleOrder.setOrderStatus(1);
                                        mGoogleOrder.setTradeseq(tradeseq);
                                        mGoogleOrder.setPurchaseData(purchaseData);

                                        try {
                                            if (!TextUtils.isEmpty(mGoogleOrder.getExtra())) {
                                                JSONObject json = new JSONObject(mGoogleOrder.getExtra());
                                                json.put("signature", purchaseSignature);

                                                mGoogleOrder.setExtra(json.toString());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);

                                        doConsumePurchaseAsync(purchase, 0);
                                    } else {
                                        // Purchase state 2 shows the pending tip and state 0 the
                                        // unspecified tip, each only when isShowTips is true.
                                        // Either way the order then fails as LAUNCH_PURCHASE_FAIL
                                        // without a row change.
                                        if (purchaseStatus == 2) {
                                            showMessageTip("PurchaseStatus is PENDING!");
                                        } else if (purchaseStatus == 0) {
                                            showMessageTip("PurchaseStatus is UNSPECIFIED!");
                                        }
                                        logPurchase("current order status is CREATED, but purchaseStatus is " + purchaseStatus + ", tradeSeq: " + tradeseq);
                                        UnityCallBack.payFailed(isBuying, "LAUNCH_PURCHASE_FAIL",
                                                OrderTrackingStage.getStageId("LAUNCH_PURCHASE_FAIL", isSubs));
                                    }
                                }
                            } else if (mGoogleOrder.getOrderStatus() == 1) {
                                Purchase purchase = googleSKU.getParchase();
                                if (purchase == null) {
                                    String orderSn = mGoogleOrder.getOrderSn();
                                    String tradeseq = mGoogleOrder.getTradeseq();
                                    String purchaseData = mGoogleOrder.getPurchaseData();

                                    try {
                                        if (!TextUtils.isEmpty(mGoogleOrder.getExtra())) {
                                            JSONObject json = new JSONObject(mGoogleOrder.getExtra());
                                            signature = json.optString("signature", "");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    logPurchase("current order status is PURCHASED, but no purchase, and tradeSeq: {"
                                            + tradeseq + "}, start completing order");
                                    completeGoogleOrder(mSKU, orderSn, mGoogleOrder.getPlayerID(), purchaseData, tradeseq,
                                            signature, 0, mPriceAmountMicros, mPriceCurrencyCode);
                                } else {
                                    List<String> strings = purchase.getProducts();
                                    String tradeseq = purchase.getOrderId();
                                    String purchaseData = purchase.getOriginalJson();
                                    String purchaseSignature = purchase.getSignature();

                                    int purchaseStatus = purchase.getPurchaseState();
                                    // A status-1 row with a matching purchase is refreshed from
                                    // that purchase and consumed again. Any other purchase here
                                    // leads to no action and no callback, as do statuses other
                                    // than 0 and 1.
                                    if (purchaseStatus == Purchase.PurchaseState.PURCHASED && strings.contains(mSKU)) {
                                        logPurchase("current order status is PURCHASED, but has purchase, and purchaseStatus is purchased, and tradeSeq: {"
                                                + tradeseq + "}, start consuming");

                                        mGoogleOrder.setOrderStatus(1);
                                        mGoogleOrder.setTradeseq(tradeseq);
                                        mGoogleOrder.setPurchaseData(purchaseData);

                                        try {
                                            if (!TextUtils.isEmpty(mGoogleOrder.getExtra())) {
                                                JSONObject json = new JSONObject(mGoogleOrder.getExtra());
                                                json.put("signature", purchaseSignature);

                                                mGoogleOrder.setExtra(json.toString());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);

                                        doConsumePurchaseAsync(purchase, 0);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onQueryGoogleSKUFailed() {
                            // Only an order not yet bought is moved to 6 here. The change is made
                            // on the in-memory row, and this callback writes nothing to the
                            // database.
                            if (mGoogleOrder.getOrderStatus() == 0) {
                                mGoogleOrder.setOrderStatus(6);
                            }
                            BigDataTrack.logOrderTracking("QUERY_SKU_FAIL", isSubs, mOrderSn);
                            UnityCallBack.payFailed(isBuying, "QUERY_SKU_FAIL",
                                    OrderTrackingStage.getStageId("QUERY_SKU_FAIL", isSubs));
                        }
                    });
                }

                @Override
                public void onStartConnectionFailed() {
                    // Same rule as a failed query: status 0 becomes 6 in memory only, and the
                    // caller gets CONNECT_GOOGLE_FAIL.
                    if (mGoogleOrder.getOrderStatus() == 0) {
                        mGoogleOrder.setOrderStatus(6);
                    }
                    BigDataTrack.logOrderTracking("CONNECT_GOOGLE_FAIL", isSubs, mOrderSn);
                    UnityCallBack.payFailed(isBuying, "CONNECT_GOOGLE_FAIL",
                            OrderTrackingStage.getStageId("CONNECT_GOOGLE_FAIL", isSubs));
                }
            });

        } else {
            // Status 2: the purchase was consumed but not reported, so only the server report
            // runs, with the signature read from extra. mPriceAmountMicros and mPriceCurrencyCode
            // are still empty on this path, since no query fills them.
            try {
                if (!TextUtils.isEmpty(mGoogleOrder.getExtra())) {
                    JSONObject json = new JSONObject(mGoogleOrder.getExtra());
                    signature = json.optString("signature", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            completeGoogleOrder(mSKU, mGoogleOrder.getOrderSn(), mGoogleOrder.getPlayerID(),
                    mGoogleOrder.getPurchaseData(), mGoogleOrder.getTradeseq(), signature, 0, mPriceAmountMicros, mPriceCurrencyCode);

        }
        return null;
    }

    /**
     * Shows msg as a toast on Constant.activity, only when isShowTips is true.
     */
    private void showMessageTip(final String msg) {
        if (!isShowTips)
            return;

        XinydToastUtil.showMessage(Constant.activity, msg);
    }

    /**
     * Connects, queries every product in mSkuMap and turns each result into a SkuPriceDetails. Its
     * display price comes from the store's formatted text when that agrees with the micros price.
     * The list and one currency symbol go to onQueryGooglePriceListener.
     */
    private void queryGooglePrice() {
        XinydUtils.logD("start queryGooglePrice");
        mHelper = BillingHelper.getInstance(mActivity, isShowTips);
        mHelper.startServiceConnection(new BillingHelper.onStartServiceConnectionListener() {
                    @Override
                    public void onStartConnectionFinished() {
                        if (mHelper == null) {
                            if (onQueryGooglePriceListener != null) {
                                onQueryGooglePriceListener.onFailed();
                            }
                            XinydUtils.logD("queryGooglePrice: startServiceConnection onStartConnectionFinished");
                            return;
                        }
                        mHelper.queryGoogleSKUList(isSubs, mSkuMap, new BillingHelper.onQueryGoogleSKUListListener() {
                            @Override
                            public void onQueryGoogleSKUListFinished(ArrayList<ProductDetails> googleSKUList) {
                                XinydUtils.logD("googleSKUList: " + googleSKUList);
                                ArrayList<SkuPriceDetails> skuPriceDetailsList = new ArrayList<>();

                                String patternString = "";
                                String currencySymbol = null;
                                StringBuilder priceDetailsString = new StringBuilder();
                                try {
                                    // Matches the first run that starts and ends with a digit,
                                    // with digits, commas, dots or spaces between. Example:
                                    // "$1,234.56" gives "1,234.56". A one-digit price such as "$5"
                                    // has no match, since two digits are needed.
                                    patternString = "[0-9][0-9,.\\s]*[0-9]";
                                    XinydUtils.logD("patternString: " + patternString);
                                    Pattern pattern = Pattern.compile(patternString);

                                    for (int i = 0; i < googleSKUList.size(); i++) {
                                        ProductDetails productDetails = googleSKUList.get(i);
                                        PriceDetails priceDetails = getPrice(productDetails);
                                        // A null from getPrice makes this call throw, and the
                                        // catch below then fails the whole list query.
                                        Constant.priceCurrencyCode = priceDetails.getPriceCurrencyCode();

                                        String productId = productDetails.getProductId();
                                        // Returned products the caller did not map are skipped,
                                        // though the currency code above is already cached for
                                        // them.
                                        String sku = mSkuMap.get(productId);
                                        if (sku == null) {
                                            continue;
                                        }

                                        String priceCurrencyCode = priceDetails.getPriceCurrencyCode();

                                        long priceAmountMicros = priceDetails.getPriceAmountMicros();

                                        String formattedPrice = priceDetails.getFormattedPrice();

                                        Matcher matcher = pattern.matcher(formattedPrice);
                                        BigDecimal bigDecimal = null;
                                        BigDecimal price1 = null;
                                        if (matcher.find()) {
                                            String priceString = matcher.group();

                                            try {
                                                // All separators are dropped to get an integer:
                                                // "1,234.56" becomes 123456. A number too large for
                                                // int throws here and leaves price1 null.
                                                int intPrice = Integer.parseInt(priceString.replaceAll("[,.\\s]", ""));

                                                // a separator before the last two digits marks cents
                                                if (priceString.length() > 3) {
                                                    // Example: in "1,234.56" the character three from
                                                    // the end is '.', so 123456 / 100 = 1234.56. In
                                                    // "12,50" it is ',', giving 12.50. In "1.234" it is
                                                    // '2', so the price stays 1234. Strings of three
                                                    // characters or fewer, such as "120", are read as
                                                    // whole units.
                                                    char pricePotSeparator = priceString.charAt(priceString.length() - 3);
                                                    if (pricePotSeparator == ',' || pricePotSeparator == '.') {
                                                        BigDecimal costData = new BigDecimal(intPrice);
                                                        BigDecimal oneHundred = new BigDecimal(100);
                                                        price1 = costData.divide(oneHundred, 2, BigDecimal.ROUND_HALF_UP);
                                                    }
                                                }
                                                if (price1 == null) {
                                                    price1 = new BigDecimal(intPrice);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // a second number in the formatted price
                                            if (matcher.find()) {
                                                // When the text holds a second number, the parsed
                                                // value is replaced by the micros price and the
                                                // currency code becomes the symbol. Example: 4990000
                                                // micros gives 4.99.
                                                price1 = new BigDecimal(priceAmountMicros);
                                                price1 = price1.divide(new BigDecimal(1000000),
                                                        2, BigDecimal.ROUND_HALF_UP);
                                                currencySymbol = priceCurrencyCode;
                                            }

                                            if (TextUtils.isEmpty(currencySymbol)) {
                                                // replaceAll resets the matcher and strips every
                                                // number, leaving the symbol: "$1,234.56" gives "$".
                                                // currencySymbol lives outside the loop, so once one
                                                // product sets it, later products keep it unless a
                                                // branch here or below assigns a new value.
                                                currencySymbol = matcher.replaceAll("").trim();
                                            }
                                        } else {
                                            // With no number in the text, the currency code is
                                            // used as the symbol and price1 stays null, so the
                                            // micros price is used below.
                                            currencySymbol = priceCurrencyCode;
                                        }

                                        // The micros price in whole units with two decimals,
                                        // rounded half-up: 1234560000 gives 1234.56.
                                        BigDecimal price3 = new BigDecimal(priceAmountMicros);
                                        price3 = price3.divide(new BigDecimal(1000000),
                                                2, BigDecimal.ROUND_HALF_UP);
                                        // fall back to the micros price if parsing failed or differs by more than 1
                                        if (price1 == null) {
                                            bigDecimal = price3;
                                            currencySymbol = priceCurrencyCode;
                                        } else {
                                            BigDecimal difference = price1.subtract(price3);
                                            // Example: text "1.234" read as 1234 against micros
                                            // 1234000 (1.23) differs by more than 1, so 1.23 is
                                            // kept. A difference of exactly 1 keeps the parsed
                                            // value.
                                            if (difference.abs().doubleValue() > 1){
                                                BigDecimal other = price3;
                                                bigDecimal = other;
                                            } else {
                                                bigDecimal = price1;
                                            }
                                        }
                                        // Each entry holds the caller's sku, the store product id,
                                        // the currency code, the chosen price as text and the raw
                                        // micros. Its JSON is also added to the log text.
                                        SkuPriceDetails details = new SkuPriceDetails(formattedPrice,
                                                sku, productDetails.getProductId(), priceCurrencyCode, bigDecimal.toString(), priceAmountMicros);
                                        skuPriceDetailsList.add(details);
                                        priceDetailsString.append(details.toJsonObject().toString()).append("\n");
                                    }
                                    // One log entry covers the whole list and ends with the final
                                    // currency symbol; the listener then gets the list and that
                                    // symbol. An empty result gives an empty list and a null
                                    // symbol.
                                    SDKLog.writeTOFile(priceDetailsString.append("currencySymbol: ").append(currencySymbol).toString(), "SDK_PURCHASE_LOG",
                                            SDKLog.Level.INFO);
                                    onQueryGooglePriceListener.onSuccessed(skuPriceDetailsList, currencySymbol);
                                } catch (Exception e) {
                                    // Any exception inside the loop fails the whole query, and
                                    // entries built so far are not passed on.
                                    SDKLog.writeTOFile("Query Google SKU Failed " + e.getMessage(), "SDK_PURCHASE_LOG",
                                            SDKLog.Level.ERROR);
                                    onQueryGooglePriceListener.onFailed();
                                }
                            }

                            @Override
                            public void onQueryGoogleSKUFailed() {
                                SDKLog.writeTOFile("Query Google SKU Failed: queryGoogleSKU failed", "SDK_PURCHASE_LOG",
                                        SDKLog.Level.ERROR);
                                if (onQueryGooglePriceListener != null) {
                                    onQueryGooglePriceListener.onFailed();
                                }
                            }
                        });
                    }

                    @Override
                    public void onStartConnectionFailed() {
                        SDKLog.writeTOFile("Query Google SKU Failed: onStartConnectionFailed", "SDK_PURCHASE_LOG",
                                SDKLog.Level.ERROR);
                        if (onQueryGooglePriceListener != null) {
                            onQueryGooglePriceListener.onFailed();
                        }
                    }
                }
        );

    }
}
