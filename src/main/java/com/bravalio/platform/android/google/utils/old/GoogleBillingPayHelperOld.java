/*
 * Runs one Google Play billing job on an AsyncTask, in one of three modes picked by the
 * constructor used: buying or resuming a stored order, reading the currency code of one SKU, or
 * pricing a map of SKUs. In order mode the local GoogleOrder row is the shared state. Its status
 * moves from 0 on creation to 1 once a purchase is recorded, 2 after consumption and 3 after the
 * server confirms, with 5 and 6 written on cancel, skip or failure. Each step persists the row so
 * a later run can resume where the last one stopped. doInBackground connects through
 * BillingHelperOld, queries the SKU, and then launches the purchase flow or reuses an existing
 * purchase. Consumption leads to completeGoogleOrder, which posts the purchase to the platform
 * server, and results reach Unity through UnityCallBack or reach the query listeners.
 */
package com.bravalio.platform.android.google.utils.old;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.appevents.AppEventsLogger;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.UnityCallBack;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.database.GoogleOrderDBManager;
import com.bravalio.platform.android.database.ThirdPartyOrderDBManager;
import com.bravalio.platform.android.firebase.Analytic;
import com.bravalio.platform.android.google.utils.SkuPriceDetails;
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
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Results are delivered through listener and UnityCallBack calls made inside the helper's
 * callbacks, not through the AsyncTask result, which doInBackground always returns as null.
 */
public class GoogleBillingPayHelperOld extends AsyncTask<Void, Void, Void> {
    private Activity mActivity;
	private String mSKU;
    private String mOrderSn;
    /**
     * isBuying decides whether a missing purchase starts the purchase flow, and it is passed to
     * every Unity pay callback. isSubs selects subscription or in-app queries and which server
     * endpoint completes the order.
     */
    private boolean isBuying,isSubs;
    /**
     * Set only by the order-mode constructor, so its null check in doInBackground tells order mode
     * apart from the two query modes. completeGoogleOrder replaces it with a freshly loaded row.
     */
    private GoogleOrder mGoogleOrder;
    private BillingHelperOld mHelper;
    /**
     * Gates showMessageTip toasts and the toast flag of reported SDK errors.
     */
    private boolean isShowTips = true;
    /**
     * When true, a successful server completion also re-queries refill gift bags for
     * Constant.refillOrderPlayerId.
     */
    private boolean isRefillOrder=false;//是否是补单

    /**
     * Both price fields stay empty until a SKU query succeeds, so a completion sent before any
     * query carries empty price values.
     */
    private String mPriceAmountMicros = ""; // 价格
    private String mPriceCurrencyCode = "";// 币种

    private XinydInterface.onQueryGooglePriceListener onQueryGooglePriceListener;
    /**
     * Only SKUs present as keys are kept in the price results; returned SKUs missing from the map
     * are skipped.
     */
    private HashMap<String, String> mSkuMap; // key-sku, value-price
    private XinydInterface.onQueryGooglePriceCurrencyCodeListener onQueryGooglePriceCurrencyCodeListener;

    /**
     * Order-mode constructor. It loads the row for orderSn, or builds and inserts one, so every
     * later step has a row to update. A new row starts with status 0, empty price and purchase
     * fields, and an extra JSON such as {"item_type":"inapp"}.
     */
    public GoogleBillingPayHelperOld(Activity activity, String sku, String orderSn, boolean isContinuity, boolean isBuying, boolean isRefillOrder) {
        mActivity = activity;
        mSKU = sku;
        mOrderSn = orderSn;
        isSubs = isContinuity;
        this.isBuying = isBuying;
        this.isRefillOrder = isRefillOrder;

        // Equivalent to isShowTips = isBuying, so tips appear only for purchases the user started.
        if (isBuying)
            isShowTips = true;
        else
            isShowTips = false;

        mGoogleOrder = GoogleOrderDBManager.getGoogleOrderByOrderSn(activity, orderSn);

        // If building the JSON throws, extra falls back to empty. Signature writes later require a
        // non-empty extra, so no signature would then be stored on the row.
        String tempExtra = "";
        try {
            JSONObject extra = new JSONObject();
            String ifSubs = isSubs ? "subs" : "inapp";
            extra.put("item_type", ifSubs);
            tempExtra = extra.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            tempExtra = "";
        }
        // An existing row is reused as-is, keeping its status, so constructing again for the same
        // orderSn resumes that order instead of restarting it.
        if (mGoogleOrder == null) {
            mGoogleOrder = new GoogleOrder(Constant.currentUser.getUserID(),
                    Constant.currentPlayerID, orderSn,
                    sku, "", "", 0,
                    "", "" ,tempExtra);
            GoogleOrderDBManager.insertGoogleOrder(mActivity, mGoogleOrder);
        }

        logPurchase("google billing pay start, isBuying: " + isBuying);
    }

    /**
     * Currency-query constructor: mSKU is set and mGoogleOrder stays null, which routes
     * doInBackground to the currency branch. mOrderSn stays null, so logPurchase lines show a null
     * orderSn.
     */
    public GoogleBillingPayHelperOld(Activity activity, String sku, boolean needShowMsg, XinydInterface.onQueryGooglePriceCurrencyCodeListener listener) {
        mActivity = activity;
        mSKU = sku;
        isBuying = false;
        isShowTips = needShowMsg;

        this.onQueryGooglePriceCurrencyCodeListener = listener;

        XinydUtils.logD("查询币种信息, SKU: " + sku);
    }

    /**
     * Price-query constructor: mSKU and mGoogleOrder both stay null, which sends doInBackground to
     * queryGooglePrice.
     */
    public GoogleBillingPayHelperOld(Activity activity, HashMap<String, String> skuMap, boolean isSubs, XinydInterface.onQueryGooglePriceListener listener) {
        this.mActivity = activity;
        this.isBuying = false;
        this.isShowTips = false;
        this.isSubs = isSubs;

        this.onQueryGooglePriceListener = listener;
        this.mSkuMap = skuMap;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Order mode is taken when a row exists. Otherwise a set mSKU means currency mode, and
        // neither being set means price mode.
        if (mGoogleOrder != null || mSKU != null) {
            // 重试流程
            if (mGoogleOrder != null) {
                // 订单状态：已消耗，直接向平台完成订单
                if (mGoogleOrder.getOrderStatus() == 2) {
                	
                    // Status 2 means the purchase was consumed but the server has not yet
                    // confirmed it, so no billing connection is made and only the completion
                    // request is resent. The signature saved in extra is sent as the signature.
                    // The price fields are still empty because no SKU query ran in this path.
                    String priceJson = "";
                    try {
                        String extra = mGoogleOrder.getExtra();
                        if (!TextUtils.isEmpty(extra)) {
                            JSONObject jsonObject = new JSONObject(extra);
                            priceJson = jsonObject.optString("signature", "");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                	completeGoogleOrder(mSKU,   // skuid
                            mGoogleOrder.getOrderSn(),
                            mGoogleOrder.getPlayerID(),
                            mGoogleOrder.getPurchaseData(),
                            mGoogleOrder.getTradeseq(),
                            priceJson,
                            0,
                            mPriceAmountMicros,
                            mPriceCurrencyCode);
                }
                else {
                    // Statuses other than 2 need a live billing connection to look up the SKU and
                    // any purchase still held by Google Play.
                    mHelper = BillingHelperOld.getInstance(mActivity, isShowTips);
                    if (mGoogleOrder.getOrderSn() != null)
                        mHelper.setOrderSn(mGoogleOrder.getOrderSn());
                    mHelper.startServiceConnection(new BillingHelperOld.onStartServiceConnectionListener() {

                        public void onStartConnectionFailed() {
                            // Only an order still at 0 is marked 6. Later statuses keep their
                            // value so the recorded purchase can still be consumed or completed on
                            // another run.
                            if (mGoogleOrder.getOrderStatus() == 0)
                                mGoogleOrder.setOrderStatus(6);
                            BigDataTrack.logOrderTracking("CONNECT_GOOGLE_FAIL", isSubs, mOrderSn);
                            UnityCallBack.payFailed(isBuying, "CONNECT_GOOGLE_FAIL", OrderTrackingStage.getStageId("CONNECT_GOOGLE_FAIL", isSubs));
                        }

                        public void onStartConnectionFinished() {
                            BigDataTrack.logOrderTracking("CONNECT_GOOGLE_SUCCESS", isSubs, mOrderSn);
                            logPurchase("startServiceConnection, start query google SKU");
                            // The SKU is queried as subscription or in-app according to isSubs.
                            // The callback returns both the SkuDetails and any purchase held for
                            // it.
                            mHelper.queryGoogleSKU(isSubs, mSKU, new BillingHelperOld.onQueryGoogleSKUListener() {
                                public void onQueryGoogleSKUFinished(GoogleSKUOld googleSKU) {
                                    String priceJson = "";

                                    SkuDetails skuDetails = googleSKU.getSkuDetails();

                                    // The price is copied onto the row and persisted before
                                    // branching, so a completion sent later from this row has
                                    // price and currency values.
                                    mPriceAmountMicros = String.valueOf(skuDetails.getPriceAmountMicros());
                                    mPriceCurrencyCode = skuDetails.getPriceCurrencyCode();
                                    Constant.priceCurrencyCode = mPriceCurrencyCode;

                                    XinydUtils.logD("price -----> " + skuDetails.getPrice());
                                    XinydUtils.logD("skuDetails -----> " + skuDetails.toString());

                                    mGoogleOrder.setPriceAmountMicros(mPriceAmountMicros);
                                    mGoogleOrder.setPriceCurrencyCode(mPriceCurrencyCode);
                                    GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);

                                    // 订单是创建状态，没有接着往下走
                                    if (mGoogleOrder.getOrderStatus() == 0) {

                                        // Status 0 with a purchase held means an earlier attempt
                                        // was paid but never recorded. The purchase is picked up
                                        // here instead of starting a new one.
                                        Purchase purchase = googleSKU.getParchase();
                                        if (purchase != null) {
                                            ArrayList<String> skus = purchase.getSkus();
                                            String tradeseq = purchase.getOrderId();
                                            String purchaseData = purchase.getOriginalJson();
                                            String signature = purchase.getSignature();

                                            XinydUtils.logD("getDeveloperPayload: " + purchase.getDeveloperPayload());
                                            XinydUtils.logD("getOrderId: " + purchase.getOrderId());
                                            XinydUtils.logD("getOriginalJson: " + purchase.getOriginalJson());
                                            XinydUtils.logD("getSignature: " + purchase.getSignature());
                                            XinydUtils.logD("getPackageName: " + purchase.getPackageName());
                                            XinydUtils.logD("getPurchaseState: " + purchase.getPurchaseState());
                                            XinydUtils.logD("getPurchaseToken: " + purchase.getPurchaseToken());

                                            // The purchase must be PURCHASED and list mSKU. Any
                                            // other case, including a paid purchase for a
                                            // different SKU, ends in LAUNCH_PURCHASE_FAIL below.
                                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && skus.contains(mSKU)) {
                                                logPurchase("current order status is CTEATED, but has purchase, and purchaseStatus is purchased, and tradeSeq: {" + tradeseq + "}, start consuming");

                                                // Status 1 with tradeseq and purchase data is
                                                // persisted before consuming. If consumption fails,
                                                // the next run takes the status-1 branch and
                                                // retries.
                                                mGoogleOrder.setOrderStatus(1);
                                                mGoogleOrder.setTradeseq(tradeseq);
                                                mGoogleOrder.setPurchaseData(purchaseData);

                                                // The signature is merged into the existing extra
                                                // JSON only when extra is non-empty, keeping
                                                // item_type alongside it.
                                                try {
                                                    String extra = mGoogleOrder.getExtra();
                                                    if (!TextUtils.isEmpty(extra)) {
                                                        JSONObject jsonObject = new JSONObject(extra);
                                                        jsonObject.put("signature", signature);
                                                        mGoogleOrder.setExtra(jsonObject.toString());
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }

                                                GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);

                                                doConsumePurchaseAsync(purchase, 0);
                                            }
                                            else {
                                                // PENDING and UNSPECIFIED_STATE get a toast when
                                                // tips are on. Every non-matching case reports
                                                // LAUNCH_PURCHASE_FAIL to Unity.
                                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
                                                    showMessageTip("purchaseStatus is PENDING!");
                                                else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE)
                                                    showMessageTip("purchaseStatus is UNSPECIFIED!");

                                                logPurchase("current order status is CREATED, but purchaseStatus is " + purchase.getPurchaseState() + ", tradeSeq: " + tradeseq);
                                                UnityCallBack.payFailed(isBuying, "LAUNCH_PURCHASE_FAIL", OrderTrackingStage.getStageId("LAUNCH_PURCHASE_FAIL", isSubs));
                                            }
                                        }
                                        else {
                                            logPurchase("query google SKU success, and purchase is null, start purchasing");

                                            // Without a held purchase, only a buying task opens
                                            // the purchase flow. A resume-only task marks the
                                            // order 5 and makes no Unity callback.
                                            if (isBuying)
                                                doLaunchPurchaseFlow(skuDetails); 		// 触发发起购买的流程
                                            else {
                                                mGoogleOrder.setOrderStatus(5);
                                                GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                                            }
                                        }
                                    }

                                    // 订单状态：已经拿到交易流水号
                                    else if (mGoogleOrder.getOrderStatus() == 1) {
                                        // Status 1 means purchase data is already stored. Google
                                        // Play may still list the purchase if it was never
                                        // consumed.
                                        Purchase purchase = googleSKU.getParchase();

                                        // A still-listed matching purchase is re-recorded and
                                        // consumed again. If the listed purchase is not PURCHASED
                                        // or lists other SKUs, this branch ends with no callback.
                                        if (purchase != null) { // 已使用过的交易凭证尝试再次使用

                                            ArrayList<String> skus = purchase.getSkus();
                                            String tradeseq = purchase.getOrderId();
                                            String purchaseData = purchase.getOriginalJson();
                                            String signature = purchase.getSignature();

                                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && skus.contains(mSKU)) {
                                                logPurchase("current order status is PURCHASED, but has purchase, and purchaseStatus is purchased, and tradeSeq: {" + tradeseq + "}, start consuming");

                                                mGoogleOrder.setOrderStatus(1);
                                                mGoogleOrder.setTradeseq(tradeseq);
                                                mGoogleOrder.setPurchaseData(purchaseData);

                                                try {
                                                    String extra = mGoogleOrder.getExtra();
                                                    if (!TextUtils.isEmpty(extra)) {
                                                        JSONObject jsonObject = new JSONObject(extra);
                                                        jsonObject.put("signature", signature);
                                                        mGoogleOrder.setExtra(jsonObject.toString());
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }

                                                GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);

                                                doConsumePurchaseAsync(purchase, 0);
                                            }
                                        }   // 历史的交易凭证找不到了
                                        else {
                                            // The purchase is no longer listed, which is taken to
                                            // mean it was already consumed. The stored purchase
                                            // data, tradeseq and signature are sent straight to
                                            // the server with isContinue 0.
                                            String orderSn = mGoogleOrder.getOrderSn();
                                            String tradeseq = mGoogleOrder.getTradeseq();
                                            String purchaseData = mGoogleOrder.getPurchaseData();
                                            try {
                                                String extra = mGoogleOrder.getExtra();
                                                if (!TextUtils.isEmpty(extra)) {
                                                    JSONObject jsonObject = new JSONObject(extra);
                                                    priceJson = jsonObject.optString("signature", "");
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            logPurchase("current order status is PURCHASED, but no purchase, and tradeSeq: {" + tradeseq + "}, start completing order");
                                            completeGoogleOrder(mSKU, orderSn, mGoogleOrder.getPlayerID(), purchaseData, tradeseq, priceJson, 0, mPriceAmountMicros, mPriceCurrencyCode);
                                        }

                                    }
                                }

                                public void onQueryGoogleSKUFailed() {
                                    BigDataTrack.logOrderTracking("QUERY_SKU_FAIL", isSubs, mOrderSn);
                                    // As with a failed connection, only an order still at 0 is
                                    // moved to 6.
                                    if (mGoogleOrder.getOrderStatus() == 0)
                                        mGoogleOrder.setOrderStatus(6);
                                    UnityCallBack.payFailed(isBuying, "QUERY_SKU_FAIL", OrderTrackingStage.getStageId("QUERY_SKU_FAIL", isSubs));
                                }
                            });
                        }
                    });
                } // end 重试流程
            }
            else {
                // Currency mode: a single in-app SKU is queried only to learn its currency code.
                XinydUtils.logD("开始查询币种信息");

                mHelper = BillingHelperOld.getInstance(mActivity, isShowTips);

                mHelper.startServiceConnection(new BillingHelperOld.onStartServiceConnectionListener() {
                    public void onStartConnectionFinished() {

                        // If mHelper is null the listener is still told of failure, so the caller
                        // is not left waiting.
                        if (mHelper == null) {
                            if (onQueryGooglePriceCurrencyCodeListener != null)
                                onQueryGooglePriceCurrencyCodeListener.onFailed();

                            XinydUtils.logD("查询币种失败");
                            return;
                        }

                        // Always queried as in-app (false), whatever isSubs holds.
                        mHelper.queryGoogleSKU(false, mSKU, new BillingHelperOld.onQueryGoogleSKUListener() {
                            public void onQueryGoogleSKUFailed() {
                                if (onQueryGooglePriceCurrencyCodeListener != null)
                                    onQueryGooglePriceCurrencyCodeListener.onFailed();
                            }

                            public void onQueryGoogleSKUFinished(GoogleSKUOld googleSKU) {

                                SkuDetails skuDetails = googleSKU.getSkuDetails();
                                // A null SkuDetails returns without calling either listener
                                // method.
                                if (skuDetails == null) {
                                    XinydUtils.logE("SKU details is null");
                                    return;
                                }

                                XinydUtils.logD("skuDetails --> " + skuDetails.toString());

                                // The code is stored globally in Constant.priceCurrencyCode before
                                // the listener receives it.
                                Constant.priceCurrencyCode = skuDetails.getPriceCurrencyCode();

                                XinydUtils.logD("查询币种： " + Constant.priceCurrencyCode);

                                if (onQueryGooglePriceCurrencyCodeListener != null)
                                    onQueryGooglePriceCurrencyCodeListener.onSuccessed(Constant.priceCurrencyCode);
                            }
                        });
                    } // end onStartConnectionFinished

                    public void onStartConnectionFailed()
                    {
                        if (onQueryGooglePriceCurrencyCodeListener != null)
                            onQueryGooglePriceCurrencyCodeListener.onFailed();
                    }
                });
                //end 查询币种流程
            }
        }
        // 查询价格流程
        else {
        	// Price mode: mSkuMap is queried as a batch.
        	queryGooglePrice();
        }
        return null;
    }

    /**
     * Writes to logcat and to the SDK_PURCHASE_LOG file, each line tagged with mOrderSn.
     */
    private void logPurchase(String message) {
        XinydUtils.logE(message + ", {orderSn : " + mOrderSn + "}");
        SDKLog.writeTOFile(message + ", {orderSn : " + mOrderSn + "}", "SDK_PURCHASE_LOG");
    }

    /**
     * Shows the toast on Constant.activity, not mActivity, and only when isShowTips is set.
     */
    private void showMessageTip(String message) {
        if (!isShowTips)
            return;

        XinydToastUtil.showMessage(Constant.activity, message);
    }
    /**
     * Needs mHelper already connected and mGoogleOrder set; the order-mode flow guarantees both.
     * mOrderSn is handed to the helper with the SKU details.
     */
    private void doLaunchPurchaseFlow(SkuDetails skuDetails) {

        BigDataTrack.logOrderTracking("LAUNCH_PURCHASE", isSubs, mOrderSn);

        mHelper.launchPurchaseFlow(skuDetails, mOrderSn, new BillingHelperOld.onPurchaseFinishedListener() {
            public void onPurchaseFinished(List<Purchase> purchases) {

                BigDataTrack.logOrderTracking("LAUNCH_PURCHASE_SUCCESS", isSubs, mOrderSn);

                XinydUtils.logD("onPurchaseFinished purchases size: " + purchases.size() + "GoogleBillingPayHelper.this:" + GoogleBillingPayHelperOld.this);
                // Several purchases can arrive in one update. Each is handled on its own, so one
                // call can start several consumptions.
                for (Purchase purchase : purchases) {
                    ArrayList<String> skus = purchase.getSkus();
                    String tradeSeq = purchase.getOrderId();
                    String purchaseData = purchase.getOriginalJson();
                    String purchaseSignature = purchase.getSignature();

                    for (String sku: skus) {
                        XinydUtils.logD("sku --> " + sku);
                    }
                    XinydUtils.logD("tradeSeq --> " + tradeSeq);
                    XinydUtils.logD("purchaseData --> " + purchaseData);
                    XinydUtils.logD("purchaseSignature --> " + purchaseSignature);

                    if (skus.contains(mSKU)) {
                        // 状态是已支付
                        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // Same recording step as in the resume path: status 1, tradeseq,
                            // purchase data and signature are persisted before consuming, so a
                            // failure leaves a resumable row.
                            mGoogleOrder.setOrderStatus(1);
                            mGoogleOrder.setTradeseq(tradeSeq);
                            mGoogleOrder.setPurchaseData(purchaseData);

                            try {
                                String extra = mGoogleOrder.getExtra();
                                if (!TextUtils.isEmpty(extra)) {
                                    JSONObject jsonObject = new JSONObject(mGoogleOrder.getExtra());
                                    jsonObject.put("signature", purchaseSignature);
                                    mGoogleOrder.setExtra(jsonObject.toString());
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                            logPurchase("launch purchase flow success, trade seq: {" + tradeSeq + "}, start consuming");

                            // isContinue 0 makes a successful consume write status 2 to
                            // mGoogleOrder.
                            doConsumePurchaseAsync(purchase, 0);
                        }
                        else {
                            logPurchase("launch purchase flow failed, trade seq: {" + tradeSeq + "}, purchase status is " + purchase.getPurchaseState());
                            UnityCallBack.payFailed(isBuying, "LAUNCH_PURCHASE_FAIL", OrderTrackingStage.getStageId("LAUNCH_PURCHASE_FAIL", isSubs));
                        }
                    }
                    // 对hold的order继续
                    else {
                        // Purchases for other SKUs arrive in the same update, and the code treats
                        // them as held orders. They are consumed with isContinue 1, which leaves
                        // mGoogleOrder's status alone and sends is_continue 1. Non-purchased ones
                        // are only logged.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            logPurchase("launch continuity purchase flow success, trade seq: {" + tradeSeq + "}, start consuming");
                            doConsumePurchaseAsync(purchase, 1);
                        } else {
                            logPurchase("launch continuity purchase flow failed, trade seq: {" + tradeSeq + "}, purchase status is " + purchase.getPurchaseState());
                        }
                    }
                }
            }

            public void onCancelled() {
            	logPurchase("launch purchase flow failed, user cancel purchase");
                BigDataTrack.logOrderTracking("LAUNCH_PURCHASE_CANCEL", isSubs, mOrderSn);
            	// A cancelled purchase is marked 5 and persisted before Unity is told, so a later
            	// resume run sees the order as closed.
            	mGoogleOrder.setOrderStatus(5);
            	GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
            	UnityCallBack.payCancel(isBuying);
            }
        });

    }

    /**
     * Consumes one purchase and, on success, hands it to completeGoogleOrder. isContinue is 0 for
     * this task's own SKU and 1 for other purchases.
     */
    private void doConsumePurchaseAsync(final Purchase purchase, final int isContinue) {
        BigDataTrack.logOrderTracking("CONSUME_PURCHASE", isSubs, mOrderSn);

        // The serial passed to the helper comes from the developer payload first, then the row's
        // serial, then mOrderSn. If all three are empty it stays "". For example, an empty payload
        // and row serial "A1" give "A1".
        String orderSn = "";
        if(!TextUtils.isEmpty(purchase.getDeveloperPayload())){
            orderSn = purchase.getDeveloperPayload();
        }
        else if(!TextUtils.isEmpty(mGoogleOrder.getOrderSn())){
            orderSn = mGoogleOrder.getOrderSn();
        }
        else if(!TextUtils.isEmpty(mOrderSn)){
            orderSn = mOrderSn;
        }

        mHelper.consumePurchaseAsync(isSubs, purchase, orderSn, new BillingHelperOld.onConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase) {
                BigDataTrack.logOrderTracking("CONSUME_PURCHASE_SUCCESS", isSubs, mOrderSn);

                logPurchase("consume purchase success, start completing order");
                // Only this task's own order moves to 2. A held order consumed with isContinue 1
                // has no row of its own here.
                if (isContinue == 0) {
                    mGoogleOrder.setOrderStatus(2);
                    GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                }

                // 再次校验
                String orderSnFlag = mOrderSn;
                String priceAmountMicros = mPriceAmountMicros;
                String priceCurrencyCode = mPriceCurrencyCode;
                String sku = mSKU;
                AccountIdentifiers accountId = purchase.getAccountIdentifiers();
                if (accountId!=null && accountId.getObfuscatedProfileId()!=null) {
                    String obfuscatedProfileId = accountId.getObfuscatedProfileId();
                    // For example, mOrderSn "A1" and profile id "B2" load row B2. B2's price,
                    // currency, SKU and serial are then sent, while playerID is still taken from
                    // mGoogleOrder.
                    if (!obfuscatedProfileId.equals(mOrderSn)) {
                        SDKLog.writeTOFileLog("obfuscatedProfileId :" + obfuscatedProfileId + "don't equals current orderSn", "SDK_PURCHASE_LOG");
                        GoogleOrder newGoogleOrder = GoogleOrderDBManager.getGoogleOrderByOrderSn(Constant.activity, obfuscatedProfileId);
                        priceAmountMicros = newGoogleOrder.getPriceAmountMicros();
                        priceCurrencyCode = newGoogleOrder.getPriceCurrencyCode();
                        XinydUtils.logE("priceAmountMicros: " + priceAmountMicros + ", mPriceAmountMicros: " + mPriceAmountMicros);
                        orderSnFlag = obfuscatedProfileId;
                        sku = newGoogleOrder.getSku();
                    }
                }


                // The signature goes straight from the purchase here rather than from extra.
                completeGoogleOrder(sku, orderSnFlag, mGoogleOrder.getPlayerID(),
                        purchase.getOriginalJson(), purchase.getOrderId(), purchase.getSignature(), isContinue,
                        priceAmountMicros, priceCurrencyCode);
            }

            // The row keeps status 1 after a failed consume, so a later run retries the
            // consumption.
            public void onConsumeFailed() {
                BigDataTrack.logOrderTracking("CONSUME_PURCHASE_FAIL", isSubs, mOrderSn);
                UnityCallBack.payFailed(isBuying, "CONSUME_PURCHASE_FAIL", OrderTrackingStage.getStageId("CONSUME_PURCHASE_FAIL", isSubs));
            }
        });
    }

    /**
     *
     * @param sku
     * @param orderSn
     * @param playerID
     * @param purchaseData
     * @param tradeseq
     * @param purchaseSignature 用于认证订单的签名
     * @param isContinue     是否是延续处理的订单（0/1）
     * @param priceAmountMicros
     * @param priceCurrencyCode
     */
    private void completeGoogleOrder(final String sku,
                                     final String orderSn, final String playerID, final String purchaseData,
                                     final String tradeseq, final String purchaseSignature, final int isContinue,
                                     final String priceAmountMicros, final String priceCurrencyCode) {
        logPurchase("google billing consume purchase success, complete order start");
        XinydUtils.logE("orderSn: " + orderSn);
        XinydUtils.logE("purchaseData: " + purchaseData);
        XinydUtils.logE("tradeseq: " + tradeseq);

        // Without a serial, purchase data and tradeseq there is nothing to send. The failure is
        // reported at once, with no request and no row change.
        if (TextUtils.isEmpty(orderSn) || TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(tradeseq)) {
            UnityCallBack.payFailed(isBuying, "COMPLETE_ORDER_FAIL", OrderTrackingStage.getStageId("COMPLETE_ORDER_FAIL", isSubs));
            return;
        }

        // The request runs on its own thread, so this method returns at once and every outcome is
        // reported from that thread. mGoogleOrder is reassigned there.
        new Thread(new Runnable() {
            public void run() {
                BigDataTrack.logOrderTracking("COMPLETE_ORDER", isSubs, mOrderSn);

                try {
                    String url = "";
                    // Subscriptions and in-app orders complete on different platform endpoints.
                    if(isSubs){
                        url = "complete_google_subscription";
                    }else {
                        url = "complete_google_order_new";
                    }

                    // price_amount_micros and price_currency_code may be empty strings when no SKU
                    // query ran, as in the status-2 shortcut.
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

                    final String orderResponse = XinydNetwork.makeRequest(
                            Constant.platformURL, map, url);
                    XinydUtils.logE(url + ": " + orderResponse);

                    JSONObject orderJson = new JSONObject(orderResponse);
                    // A response without error_code reads as -1, which counts as failure but does
                    // not mark the row 6.
                    int errorCode = orderJson.optInt("error_code", -1);
                    final String errorMsg = orderJson.optString("error_msg", "");

                    if (errorCode == 0) {
                        BigDataTrack.logOrderTracking("COMPLETE_ORDER_SUCCESS", isSubs, mOrderSn);
                        logPurchase("complete order success, and change order status");
                        // The row is reloaded by the serial actually sent, which can differ from
                        // mOrderSn when the profile id pointed at another order.
                        mGoogleOrder = GoogleOrderDBManager.getGoogleOrderByOrderSn(mActivity, orderSn);
                        if (mGoogleOrder == null) {
                            // With no stored row, an object with status 3 is built from the sent
                            // values, with a plain "subs" or "inapp" as its extra.
                            mGoogleOrder = new GoogleOrder(Constant.currentUser.getUserID(), Constant.currentPlayerID,
                                    orderSn, sku, priceAmountMicros, priceCurrencyCode, 3, purchaseData, tradeseq, isSubs ? "subs" : "inapp");
                        }
                        else {
                            mGoogleOrder.setOrderStatus(3);
                            mGoogleOrder.setPurchaseData(purchaseData);
                            mGoogleOrder.setTradeseq(tradeseq);
                        }
                        GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);

                        // 谷歌订单完成后的埋点上传
                        Analytic.logPlatformEvent();

                        //完成补单任务
                        if (isRefillOrder) {
                            // The refill query runs only when a refill player id and a monitor
                            // listener are both set. Its result is forwarded unchanged to that
                            // listener.
                            if (!TextUtils.isEmpty(Constant.refillOrderPlayerId) && Constant.mOnMonitorRefillOrderListener != null) {
                                XinydUtils.queryRefillGiftbags(Constant.refillOrderPlayerId, new XinydInterface.onQueryRefillGiftbagsListener() {
                                    @Override
                                    public void onFailed(String orderList) {
                                        Constant.mOnMonitorRefillOrderListener.onFailed(orderList);
                                    }

                                    @Override
                                    public void onSuccess(String orderList) {
                                        Constant.mOnMonitorRefillOrderListener.onSuccess(orderList);
                                    }
                                });

                            }
                        }


                    }
                    else {
                        // Only error_code -100 marks the row 6. Other non-zero codes leave the row
                        // unchanged, so a later run can send it again.
                        if (errorCode == -100) {
                            mGoogleOrder = GoogleOrderDBManager.getGoogleOrderByOrderSn(mActivity, orderSn);
                            if (mGoogleOrder == null) {
                                mGoogleOrder = new GoogleOrder(Constant.currentUser.getUserID(), Constant.currentPlayerID,
                                        orderSn, sku, priceAmountMicros, priceCurrencyCode, 6, purchaseData, tradeseq, isSubs ? "subs" : "inapp");
                            }
                            else {
                                mGoogleOrder.setOrderStatus(6);
                                mGoogleOrder.setPurchaseData(purchaseData);
                                mGoogleOrder.setTradeseq(tradeseq);
                            }
                            GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                        }

                        // Every server-side failure is tracked with the server's error_msg,
                        // reported as an SDK error and sent to Unity as COMPLETE_ORDER_FAIL.
                        BigDataTrack.logOrderTracking("COMPLETE_ORDER_FAIL", isSubs, mOrderSn, errorMsg);
                        SdkReport.reportSdkError(new ReportConfig.Builder(errorMsg,
                                XinydErrorCode.PURCHASE_COMPLETE_ORDER_PLATFORM_ERROR, SdkErrorType.purchase)
                                .showToast(isShowTips).showErrorInfo(true).build());
                        UnityCallBack.payFailed(isBuying, "COMPLETE_ORDER_FAIL", OrderTrackingStage.getStageId("COMPLETE_ORDER_FAIL", isSubs));
                    }
                } catch (Exception e) {
                    // Reached on network errors, a response that is not JSON, or any other
                    // exception thrown after the request. The row is not changed.
                    BigDataTrack.logOrderTracking("COMPLETE_ORDER_FAIL", isSubs, mOrderSn, e.getLocalizedMessage());
                    SdkReport.reportSdkError(new ReportConfig.Builder(e.getLocalizedMessage(),
                            XinydErrorCode.PURCHASE_COMPLETE_ORDER_PLATFORM_ERROR, SdkErrorType.purchase)
                            .showToast(isShowTips).showErrorInfo(true).build());
                    e.printStackTrace();
                    UnityCallBack.payFailed(isBuying, "COMPLETE_ORDER_FAIL", OrderTrackingStage.getStageId("COMPLETE_ORDER_FAIL", isSubs));
                }
            }
        }).start();
    }

    
    /**
     * Connects, queries all SKUs in mSkuMap, and builds one SkuPriceDetails per known SKU. Each
     * entry pairs Google's display price and micros with a numeric price parsed from the display
     * string.
     */
    private void queryGooglePrice() {
        XinydUtils.logD("start queryGooglePrice");

        mHelper = BillingHelperOld.getInstance(mActivity, isShowTips);

        mHelper.startServiceConnection(new BillingHelperOld.onStartServiceConnectionListener() {
            public void onStartConnectionFinished() {
                // If mHelper is null, failure is reported and nothing is queried.
                if (mHelper == null) {
                	if (onQueryGooglePriceListener != null)
                        onQueryGooglePriceListener.onFailed();
                	XinydUtils.logD("queryGooglePrice: startServiceConnection onStartConnectionFinished");
                	return ;
                }
                mHelper.queryGoogleSKU(isSubs, mSkuMap, new BillingHelperOld.onQueryGoogleSKUListListener() {
                    public void onQueryGoogleSKUListFinished(ArrayList<SkuDetails> skuList) {
                        XinydUtils.logD("googleSKUList: " + skuList);
                        ArrayList<SkuPriceDetails> listSkuPriceDetails = new ArrayList<SkuPriceDetails>();
                        StringBuilder sb = new StringBuilder();
                        String currencySymbol = null;
                        try {
                            // Matches a run that starts and ends with a digit and may hold digits,
                            // commas, dots and whitespace in between. In "$1,234.56" it matches
                            // "1,234.56".
                            String patternString = "[0-9][0-9,.\\s]*[0-9]";
                            XinydUtils.logD("patternString: " + patternString);
                            Pattern pattern = Pattern.compile(patternString);
                            for(int i = 0;i<skuList.size();i++){
                                SkuDetails skuDetails = skuList.get(i);
                                // Overwritten for every returned SKU, including ones not in the
                                // map, so the last SKU's currency remains.
                                Constant.priceCurrencyCode = skuDetails.getPriceCurrencyCode();

                                String sku = skuDetails.getSku();
                                String price = (String)mSkuMap.get(sku);
                                if(price != null){
                                    String priceCurrencyCode = skuDetails.getPriceCurrencyCode();
                                    long priceAmountMicros = skuDetails.getPriceAmountMicros();
                                    String priceStr = skuDetails.getPrice();
                                    // 从显示价格中解析出的价格
                                    BigDecimal priceFromAmountMicros = null;

                                    // Worked example: "$1,234.56" matches "1,234.56", separators
                                    // are stripped to 123456, and the third-from-last character is
                                    // '.', so the price becomes 1234.56.
                                    Matcher priceMatcher = pattern.matcher(priceStr);
                                    if (priceMatcher.find()) {
                                    	String matchString = priceMatcher.group();
                                        int price1 = -1;
                                        try
                                        {
                                            // All separators are removed before parsing, so "1
                                            // 234" parses as 1234. Parsing errors leave
                                            // priceFromAmountMicros null, and the micros value is
                                            // used below.
                                            String intString = matchString.replaceAll("[,.\\s]", "");
                                            price1 = Integer.parseInt(intString);

                                            // Two decimals are assumed only when the
                                            // third-from-last character is ',' or '.'. "12,99"
                                            // gives 1299/100 = 12.99, while "1,234" has '2' there
                                            // and stays 1234.
                                            if ((matchString.length() > 3) && ((matchString.charAt(matchString.length() - 3) == ',') || (matchString.charAt(matchString.length() - 3) == '.')))
                                            {
                                                // Scale 2 with rounding mode 4, which BigDecimal
                                                // defines as ROUND_HALF_UP.
                                                priceFromAmountMicros = new BigDecimal(price1).divide(new BigDecimal(100), 2, 4);
                                            }
                                            if (priceFromAmountMicros == null)
                                            {
                                                priceFromAmountMicros = new BigDecimal(price1);
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                        // When the display string holds a second number, the value
                                        // is taken from the micros amount divided by 100 and the
                                        // symbol is set to the currency code. The comparison below
                                        // then decides whether it is kept.
                                        if (priceMatcher.find())
                                        {
                                            priceFromAmountMicros = new BigDecimal(priceAmountMicros).divide(new BigDecimal(100), 2, 4);
                                            currencySymbol = priceCurrencyCode;
                                        }
                                        // currencySymbol persists across loop iterations, so once
                                        // set it is kept for later SKUs unless another branch
                                        // overwrites it. Here matcher.replaceAll removes the
                                        // number, turning "$1,234.56" into "$".
                                        if (TextUtils.isEmpty(currencySymbol))
                                        {
                                            currencySymbol = priceMatcher.replaceAll("").trim();
                                        }
                                    }
                                    else
                                    {
                                        // A display price with no digits falls back to the ISO
                                        // currency code as the symbol.
                                        currencySymbol = priceCurrencyCode;
                                    }

                                    // Google's reference value: micros divided by 1,000,000 at
                                    // scale 2, so 1990000 becomes 1.99.
                                    BigDecimal priceFromMicros = new BigDecimal(priceAmountMicros).divide(new BigDecimal(1000000), 2, 4);
                                    if (priceFromAmountMicros == null)
                                    {
                                        priceFromAmountMicros = priceFromMicros;
                                        currencySymbol = priceCurrencyCode;
                                    }
                                    else if (priceFromAmountMicros.subtract(priceFromMicros).abs().doubleValue() > 1.0D)
                                    {
                                        priceFromAmountMicros = priceFromMicros;
                                    }

                                    SkuPriceDetails skuPriceDetails = new SkuPriceDetails(priceStr, price,
                                            sku, priceCurrencyCode, priceFromAmountMicros.toString(), priceAmountMicros);
                                    listSkuPriceDetails.add(skuPriceDetails);
                                    sb.append(skuPriceDetails.toJsonObject().toString());
                                    sb.append("\n");
                                }

                            }
                            sb.append("currencySymbol: ");
                            sb.append(currencySymbol);
                            // The listener is called once, after all SKUs. currencySymbol is null
                            // if no returned SKU was in the map.
                            onQueryGooglePriceListener.onSuccessed(listSkuPriceDetails,currencySymbol);

                            // The log holds one JSON line per SKU and ends with the currency
                            // symbol, written after the listener has run.
                            SDKLog.writeTOFile(sb.toString(), "SDK_PURCHASE_LOG");
                            return ;
                        } catch (Exception e) {
                            SDKLog.writeTOFile("Query Google SKU Failed " + e.getMessage(), "SDK_PURCHASE_LOG");
                            onQueryGooglePriceListener.onFailed();
                        }
                    }

                    public void onQueryGoogleSKUFailed() {
                        SDKLog.writeTOFile("Query Google SKU Failed: queryGoogleSKU failed", "SDK_PURCHASE_LOG");
                        if (onQueryGooglePriceListener != null)
                           onQueryGooglePriceListener.onFailed();
                    }
                    
                });

            }

            @Override
            public void onStartConnectionFailed() {
                SDKLog.writeTOFile("Query Google SKU Failed: onStartConnectionFailed", "SDK_PURCHASE_LOG");
                if (onQueryGooglePriceListener != null)
                    onQueryGooglePriceListener.onFailed();
            }
        });
    }
    
    /**
     * Logs a purchase to Firebase and Facebook, then removes the order from both local order
     * tables. Each SDK step runs only if its class loads, since Class.forName throws when the
     * class is absent and the exception is caught. An empty costStr returns before anything is
     * logged or deleted.
     */
    private void sendPurchaseEvent(String order, String costStr) {
        if (TextUtils.isEmpty(costStr)) return;

        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            Bundle bundle = new Bundle();
            // The currency is always USD, and costStr must parse as a double. A
            // NumberFormatException skips the remaining Firebase events but not the Facebook step.
            bundle.putString("currency", "USD");
            bundle.putDouble("value", Double.valueOf(costStr));
            bundle.putString("order_sn", order);
            Analytic.logEvent("purchase", bundle);
            Analytic.logEvent("purchase_90days", bundle);
            // The thresholds overlap, so 9.99 or more logs both purchase_small and purchase_plus.
            if (Double.parseDouble(costStr) >= 4.99) {
                Analytic.logEvent("purchase_small", new Bundle());
            }
            if (Double.parseDouble(costStr) >= 9.99) {
                Analytic.logEvent("purchase_plus", new Bundle());
            }

        } catch (Exception e) {
        }

        // Facebook 购买事件
        try {
            Class.forName("com.facebook.appevents.AppEventsLogger");

            // This return also skips the order deletions at the end of the method.
            if (Constant.fbEventsNoTrackList.contains("fb_purchase")) return;
            // With amount tracking off, the event is still logged but with amount 0.
            final BigDecimal amount = BigDecimal.valueOf(Constant.isNeedFbPurchaseAmountTracking ? Double.valueOf(costStr) : 0);
            // The logger is created on the UI thread and the event is written from a new thread.
            Constant.activity.runOnUiThread(new Runnable() {
                public void run() {
                    final AppEventsLogger fbAppEventsLogger = AppEventsLogger.newLogger(Constant.activity);

                    new Thread() {
                        public void run() {
                            fbAppEventsLogger.logPurchase(amount, Currency.getInstance(Locale.US));// USD
                        }
                    }
                            .start();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The rows are deleted whenever the method gets past the Facebook step, whether or not
        // either SDK was present.
        ThirdPartyOrderDBManager.deleteOrder(order);
        GoogleOrderDBManager.deleteGoogleOrder(Constant.activity, order);

    }
}
