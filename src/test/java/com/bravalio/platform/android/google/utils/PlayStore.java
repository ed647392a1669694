/*
 * Replaces Google Play billing inside Robolectric tests with an in-memory store whose purchases
 * succeed unless the test cancels. Two shadows do the switch: while the static open flag is set,
 * Services reports Play services present and Builder hands out a new PlayStore; otherwise both
 * fall through to the real classes. Builder also captures the builder's PurchasesUpdatedListener,
 * through which pay and cancel deliver the sheet's outcome. State is static and shared by every
 * client: owned purchases, the product catalogue and launched. open resets all of it, so products
 * must be added after it is called.
 */
package com.bravalio.platform.android.google.utils;

import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener;
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ExternalOfferAvailabilityListener;
import com.android.billingclient.api.ExternalOfferInformationDialogListener;
import com.android.billingclient.api.ExternalOfferReportingDetailsListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Test code only: a Play Store that answers paid. Its two shadows are set for every test
 * (robolectric.properties), so that all tests share one sandbox, and pass through to the real
 * classes until a test opens the store: then Play services are present and the BillingClient the
 * SDK builds is this store's client. The test plays the player at the purchase sheet with
 * {@link #pay} or {@link #cancel}, and closes the store after.
 */
public class PlayStore extends BillingClient {
    /**
     * Read by both shadows to choose between this store and the real classes; volatile so a change
     * made by the test thread is seen on other threads.
     */
    private static volatile boolean open;
    /**
     * Purchases the store still holds: pay adds to it, queryPurchasesAsync reports it, and
     * consumeAsync removes entries by token.
     */
    public static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<Purchase>());
    /** Product id -> price in micros (USD) that Play shows. */
    public static final List<String[]> products = Collections.synchronizedList(new ArrayList<String[]>());
    /**
     * Set by launchBillingFlow and cleared here only by open, so tests reset it themselves before
     * each purchase.
     */
    public static volatile boolean launched;
    /**
     * Listener of the most recently built client. It is null until a client has been built while
     * open, so pay and cancel need that to happen first.
     */
    private static volatile PurchasesUpdatedListener listener;

    /** Opens (or closes) an empty store: nothing owned, nothing launched; the SDK builds its billing client anew. */
    public static void open(boolean isOpen) throws Exception {
        owned.clear();
        products.clear();
        launched = false;
        open = isOpen;
        // Clears BillingHelper's static billingHelper so that a helper from an earlier test is not
        // reused, and the next client is chosen under the new flag.
        Field helper = BillingHelper.class.getDeclaredField("billingHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /** The player pays the product on the sheet, for the order (obfuscated profile id) and account given. */
    public static Purchase pay(String productId, String orderSn, String uid) throws Exception {
        Purchase purchase = purchase(productId, orderSn, uid);
        // Added before the listener runs, so a consume during its handling finds the purchase and
        // a query lists it.
        owned.add(purchase);
        // A mutable one-element list with OK, the form in which Play reports a completed purchase.
        listener.onPurchasesUpdated(result(BillingResponseCode.OK), new ArrayList<>(Collections.singletonList(purchase)));
        return purchase;
    }

    public static void cancel() {
        // USER_CANCELED with no purchases list.
        listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
    }

    /** A purchase in Play's purchase-data form. */
    public static Purchase purchase(String productId, String orderSn, String uid) throws Exception {
        JSONObject json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("packageName", "com.eldero.everlegion")
                .put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", UUID.randomUUID().toString()).put("quantity", 1).put("acknowledged", false)
                .put("obfuscatedAccountId", uid).put("obfuscatedProfileId", orderSn);
        // The signature is plain text built from the product id.
        return new Purchase(json.toString(), "signature-" + productId);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("play store stand-in: " + code).build();
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        // Reports setup finished at once on the calling thread, so the client is ready before
        // startConnection returns.
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        // A snapshot copy, so removals by consumeAsync while the listener walks the list do not
        // affect it.
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>(owned));
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        // Ignores the requested ids and answers with every catalogued product.
        List<ProductDetails> details = new ArrayList<>();
        try {
            // ProductDetails is built from its JSON through a non-public constructor that takes a
            // string, reached by reflection.
            Constructor<ProductDetails> create = ProductDetails.class.getDeclaredConstructor(String.class);
            create.setAccessible(true);
            for (String[] product : products) {
                long micros = Long.parseLong(product[1]);
                // formattedPrice divides by a million, so 990000 micros reads as 0.99 dollars.
                details.add(create.newInstance(new JSONObject().put("productId", product[0]).put("type", ProductType.INAPP)
                        .put("title", product[0]).put("name", product[0]).put("description", product[0])
                        .put("oneTimePurchaseOfferDetails", new JSONObject().put("priceAmountMicros", micros)
                                .put("priceCurrencyCode", "USD").put("formattedPrice", String.format("$%.2f", micros / 1e6))).toString()));
            }
        } catch (Exception e) {
            // Any reflection or JSON failure becomes unchecked, since this override cannot throw
            // checked exceptions.
            throw new IllegalStateException(e);
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), details);
    }

    @Override
    public BillingResult launchBillingFlow(android.app.Activity activity, BillingFlowParams params) {
        // Only records that the sheet is up; the outcome comes later from pay or cancel.
        launched = true;
        return result(BillingResponseCode.OK);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        synchronized (owned) {
            // Matches by purchase token, and holds the list's lock while removing so that pay and
            // queries cannot touch it mid-removal.
            owned.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        }
        responseListener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken());
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        // Acknowledges without changing owned.
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
    }

    @Override
    public int getConnectionState() {
        // Always connected, whatever startConnection or endConnection were called.
        return ConnectionState.CONNECTED;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * Nothing to release, since the store holds no connection.
     */
    @Override
    public void endConnection() {
    }

    /**
     * This call and the alternative billing, external offer, config, history and SKU calls below
     * throw, so a test that reaches any of them fails instead of getting an answer this store does
     * not model.
     */
    @Override
    public BillingResult showAlternativeBillingOnlyInformationDialog(android.app.Activity a, AlternativeBillingOnlyInformationDialogListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public BillingResult showExternalOfferInformationDialog(android.app.Activity a, ExternalOfferInformationDialogListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public BillingResult showInAppMessages(android.app.Activity a, InAppMessageParams p, InAppMessageResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(String s, PurchaseHistoryResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchasesAsync(String s, PurchasesResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) {
        throw new UnsupportedOperationException();
    }

    /** Play services are present. */
    @Implements(value = GooglePlayServicesUtil.class, isInAndroidSdk = false)
    public static class Services {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            // While closed, the real method runs through Shadow.directlyOn, so tests that never
            // open the store see the real Play services check.
            return open ? ConnectionResult.SUCCESS : Shadow.<Integer, GooglePlayServicesUtil>directlyOn(GooglePlayServicesUtil.class,
                    "isGooglePlayServicesAvailable", ReflectionHelpers.ClassParameter.from(Context.class, context));
        }
    }

    /** Every BillingClient built is this store's, reporting purchases to the builder's listener. */
    @Implements(value = BillingClient.Builder.class, isInAndroidSdk = false)
    public static class Builder {
        /**
         * The builder being shadowed, whose fields hold the listener set by the code under test.
         */
        @RealObject
        private BillingClient.Builder real;

        @Implementation
        protected BillingClient build() throws Exception {
            if (!open) {
                // Closed: build the real client.
                return Shadow.directlyOn(real, BillingClient.Builder.class, "build");
            }
            // The listener field is found by its type, not by its name. Each build overwrites the
            // static listener, so pay and cancel reach the newest client's listener.
            for (Field field : BillingClient.Builder.class.getDeclaredFields()) {
                if (field.getType() == PurchasesUpdatedListener.class) {
                    field.setAccessible(true);
                    listener = (PurchasesUpdatedListener) field.get(real);
                }
            }
            // A new client per build, with every client sharing the static store state.
            return new PlayStore();
        }
    }
}
