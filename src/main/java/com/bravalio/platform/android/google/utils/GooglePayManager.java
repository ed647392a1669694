/*
 * Wraps the Google Pay Wallet API for card payments. The constructor creates a PaymentsClient for
 * the test environment. checkGooglePayAvailability asks whether the device can pay, and
 * launchGooglePay opens the payment sheet from a JSON PaymentDataRequest. The sheet's result comes
 * back through the activity's onActivityResult, which must forward it to handlePaymentResult; that
 * method extracts the tokenization token from the returned JSON. Outcomes are reported to the
 * GooglePayCallback installed with setCallback, and are dropped when no callback is set.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayManager {
    private Context context;
    private PaymentsClient paymentsClient;
    /**
     * AutoResolveHelper delivers the payment sheet's result to the activity under this request
     * code, and handlePaymentResult ignores results that carry any other code.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 991;
    /**
     * Optional: every path checks for null before calling it, so without a callback all results
     * are discarded.
     */
    private GooglePayCallback callback;

    public GooglePayManager(Context context) {
        this.context = context;
        initializePaymentsClient();
    }

    /**
     * Builds an isReadyToPay request for API version 2.0 with one CARD method: PAN_ONLY and
     * CRYPTOGRAM_3DS authentication, five card networks, and gateway tokenization.
     * getPaymentDataRequest repeats the same card block, so change both together to keep the
     * availability check matched to the real request.
     */
    private JSONObject getIsReadyToPayRequest() {
        try {
            return new JSONObject()
                    .put("apiVersion", 2)
                    .put("apiVersionMinor", 0)
                    .put(
                            "allowedPaymentMethods",
                            new JSONArray()
                                    .put(
                                            new JSONObject()
                                                    .put("type", "CARD")
                                                    .put(
                                                            "parameters",
                                                            new JSONObject()
                                                                    .put(
                                                                            "allowedAuthMethods",
                                                                            new JSONArray()
                                                                                    .put("PAN_ONLY")
                                                                                    .put("CRYPTOGRAM_3DS"))
                                                                    .put(
                                                                            "allowedCardNetworks",
                                                                            new JSONArray()
                                                                                    .put("AMEX")
                                                                                    .put("DISCOVER")
                                                                                    .put("JCB")
                                                                                    .put("MASTERCARD")
                                                                                    .put("VISA")))
                                                    .put(
                                                            "tokenizationSpecification",
                                                            new JSONObject()
                                                                    .put("type", "PAYMENT_GATEWAY")
                                                                    .put(
                                                                            "parameters",
                                                                            new JSONObject()
                                                                                    .put("gateway", "adyen")
                                                                                    .put(
                                                                                            "gatewayMerchantId",
                                                                                            "YOUR_GATEWAY_MERCHANT_ID")))));
        } catch (JSONException e) {
            // Returns null on JSONException; checkGooglePayAvailability turns that into
            // onPaymentError.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * price and currencyCode are inserted as given, for example "9.99" and "USD". totalPriceStatus
     * is FINAL and the country is fixed to "US". The buyer's email is requested, while a shipping
     * address is not.
     */
    private JSONObject getPaymentDataRequest(String price, String currencyCode) {
        try {
            JSONObject paymentDataRequest =
                    new JSONObject()
                            .put("apiVersion", 2)
                            .put("apiVersionMinor", 0)
                            .put(
                                    "merchantInfo",
                                    new JSONObject()
                                            .put("merchantId", "YOUR_MERCHANT_ID"))
                            .put(
                                    "transactionInfo",
                                    new JSONObject()
                                            .put("totalPrice", price)
                                            .put("totalPriceStatus", "FINAL")
                                            .put("currencyCode", currencyCode)
                                            .put("countryCode", "US"))
                            .put(
                                    "allowedPaymentMethods",
                                    new JSONArray()
                                            .put(
                                                    new JSONObject()
                                                            .put("type", "CARD")
                                                            .put(
                                                                    "parameters",
                                                                    new JSONObject()
                                                                            .put(
                                                                                    "allowedAuthMethods",
                                                                                    new JSONArray()
                                                                                            .put("PAN_ONLY")
                                                                                            .put("CRYPTOGRAM_3DS"))
                                                                            .put(
                                                                                    "allowedCardNetworks",
                                                                                    new JSONArray()
                                                                                            .put("AMEX")
                                                                                            .put("DISCOVER")
                                                                                            .put("JCB")
                                                                                            .put("MASTERCARD")
                                                                                            .put("VISA")))
                                                            .put(
                                                                    "tokenizationSpecification",
                                                                    new JSONObject()
                                                                            .put("type", "PAYMENT_GATEWAY")
                                                                            .put(
                                                                                    "parameters",
                                                                                    new JSONObject()
                                                                                            .put("gateway", "adyen")
                                                                                            .put(
                                                                                                    "gatewayMerchantId",
                                                                                                    "YOUR_GATEWAY_MERCHANT_ID")))))
                            .put("emailRequired", true)
                            .put("shippingAddressRequired", false);

            // Logs the whole request, including the price and the merchant fields.
            XinydUtils.logE("request json -> " + paymentDataRequest);

            return paymentDataRequest;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initializePaymentsClient() {
        // The client is built for WalletConstants.ENVIRONMENT_TEST, so every request goes to
        // Google Pay's test environment.
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_TEST)
                .build();
        paymentsClient = Wallet.getPaymentsClient(context, walletOptions);
    }

    /**
     * Passing the activity ties the completion listener to that activity, so the Tasks API drops
     * the listener when the activity stops.
     */
    public void checkGooglePayAvailability(Activity activity) {
        JSONObject isReadyToPayJson = getIsReadyToPayRequest();

        if (isReadyToPayJson == null) {
            if (callback != null) {
                callback.onPaymentError("Failed to create Google Pay request");
            }
            return;
        }

        IsReadyToPayRequest request =
                IsReadyToPayRequest.fromJson(isReadyToPayJson.toString());

        // fromJson can still reject JSON that parsed fine, so a null request is reported with the
        // same message as a build failure.
        if (request == null) {
            if (callback != null) {
                callback.onPaymentError("Failed to create Google Pay request");
            }
            return;
        }

        Task<Boolean> task = paymentsClient.isReadyToPay(request);
        task.addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (callback != null) {
                    // A failed readiness task is reported as unavailable (false), not through
                    // onPaymentError.
                    if (task.isSuccessful()) {
                        callback.onGooglePayAvailable(task.getResult());
                    } else {
                        callback.onGooglePayAvailable(false);
                    }
                }
            }
        });
    }

    /**
     * Nothing is returned here. resolveTask shows the sheet and sends the result to the activity's
     * onActivityResult under LOAD_PAYMENT_DATA_REQUEST_CODE.
     */
    public void launchGooglePay(Activity activity, String price, String currencyCode) {
        JSONObject paymentDataRequestJson = getPaymentDataRequest(price, currencyCode);

        if (paymentDataRequestJson == null) {
            if (callback != null) {
                callback.onPaymentError("Failed to create payment request");
            }
            return;
        }

        PaymentDataRequest request =
                PaymentDataRequest.fromJson(paymentDataRequestJson.toString());

        if (request == null) {
            if (callback != null) {
                callback.onPaymentError("Failed to create payment request");
            }
            return;
        }

        Task<PaymentData> task = paymentsClient.loadPaymentData(request);
        AutoResolveHelper.resolveTask(
                task,
                activity,
                LOAD_PAYMENT_DATA_REQUEST_CODE);
    }

    /**
     * Returns true when the result was handled. It returns false for other request codes, for
     * unrecognised result codes, and for RESULT_OK when the intent or its PaymentData is missing;
     * in that last case no callback fires.
     */
    public boolean handlePaymentResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOAD_PAYMENT_DATA_REQUEST_CODE) {
            return false;
        }

        switch (resultCode) {
            case Activity.RESULT_OK:
                if (data != null) {
                    PaymentData paymentData = PaymentData.getFromIntent(data);
                    if (paymentData != null) {
                        processPaymentSuccess(paymentData);
                        return true;
                    }
                }
                break;
            case Activity.RESULT_CANCELED:
                if (callback != null) {
                    callback.onPaymentCancelled();
                }
                return true;
            // A Google Pay failure comes back as RESULT_ERROR. Its Status is read from the intent,
            // and "Unknown error" is used if no status is attached.
            case AutoResolveHelper.RESULT_ERROR:
                Status status = AutoResolveHelper.getStatusFromIntent(data);
                if (callback != null) {
                    String errorMessage = status != null ? status.getStatusMessage() : "Unknown error";
                    callback.onPaymentError("Payment error: " + errorMessage);
                }
                return true;
        }
        return false;
    }

    /**
     * Follows the path paymentMethodData.tokenizationData.token through the returned JSON. If any
     * key is missing, a JSONException is thrown and reported as "Payment processing error: " plus
     * the message.
     */
    private void processPaymentSuccess(PaymentData paymentData) {
        try {
            String paymentInfo = paymentData.toJson();
            XinydUtils.logE("processPaymentSuccess");
            JSONObject paymentMethodData =
                    new JSONObject(paymentInfo).getJSONObject("paymentMethodData");
            String paymentToken = paymentMethodData
                    .getJSONObject("tokenizationData")
                    .getString("token");

            sendPaymentTokenToServer(paymentToken, paymentData);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onPaymentError("Payment processing error: " + e.getMessage());
            }
        }
    }

    private void sendPaymentTokenToServer(String paymentToken, PaymentData paymentData) {
        // Only logs the received payment result; nothing is sent yet
        XinydUtils.logE("token received");
        XinydUtils.logE("paymentData -> " + paymentData);
    }

    /**
     * Replaces any earlier callback. Results that arrive before it is set are dropped.
     */
    public void setCallback(GooglePayCallback callback) {
        this.callback = callback;
    }

    /**
     * onGooglePayAvailable comes only from checkGooglePayAvailability. onPaymentCancelled and
     * onPaymentError come from handlePaymentResult and from failures while building a request.
     */
    public interface GooglePayCallback {
        void onGooglePayAvailable(boolean isAvailable);
        void onPaymentSuccess(String paymentToken);
        void onPaymentCancelled();
        void onPaymentError(String error);
    }
}
