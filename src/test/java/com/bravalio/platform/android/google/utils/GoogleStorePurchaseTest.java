/*
 * Drives the in-app purchase path end to end under Robolectric. Each test opens PlayStore, logs in
 * through UnityHost commands, starts a purchase that creates an order on the in-process
 * PlatformServer and a row in the local GoogleOrder table, then acts as the player with
 * PlayStore.pay or cancel. Results are read back from three places: the answer message UnityHost
 * receives, the local row's status, and the server's order maps. launch must run before login, and
 * login before openSheet, because openSheet filters orders by the uid that login finds.
 */
package com.bravalio.platform.android.google.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.database.GoogleOrderDBManager;
import com.bravalio.platform.android.model.GoogleOrder;
import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import platformserver.PlatformServer;

/** Purchases in a Play Store that answers paid (PlayStore, test code only). */
@RunWith(RobolectricTestRunner.class)
public class GoogleStorePurchaseTest {
    private PlatformServer server;
    /**
     * Set by login. It stays null when no server user holds the returned session, since JUnit
     * starts each test on a new instance.
     */
    private String uid;

    @Before
    public void launch() throws Exception {
        // The store is opened before launch so that Play services read as present from the start.
        // open also empties products, which is why the catalogue is filled only after it.
        PlayStore.open(true);
        UnityHost.launch();
        server = UnityHost.server;
        for (JSONObject giftbag : server.pay.giftbags.values()) {
            // Each giftbag is offered at its price in micros, rounded so that a double product
            // falling just short of a whole number still lands on it. A price of 0.99 gives
            // 990000, the micros the first test expects on the local row.
            PlayStore.products.add(new String[]{giftbag.getString("third_product_id"), String.valueOf(Math.round(giftbag.getDouble("price") * 1e6))});
        }
    }

    @After
    public void closeStore() throws Exception {
        PlayStore.open(false);
    }

    private void login() throws Exception {
        UnityHost.command("UnityInterface.gpgLoginNew {}");
        // Waits up to 15 s for the login answer, cuts off the text before the first brace, and
        // matches the sessionID in it against the server's users.
        String message = UnityHost.waitForMessage("{\"opCode\":1,", 15000);
        String session = new JSONObject(message.substring(message.indexOf('{'))).getString("sessionID");
        // When several users match, the last one seen wins; when none matches, uid is left
        // unchanged.
        for (JSONObject user : server.login.users.values()) {
            if (session.equals(user.optString("session_id"))) {
                uid = user.getString("uid");
            }
        }
    }

    /** Buys the giftbag up to the open purchase sheet; answers the platform's order. */
    private JSONObject openSheet(String giftbag) throws Exception {
        // Reset so that the wait below is satisfied only by this purchase reaching the sheet.
        PlayStore.launched = false;
        UnityHost.command("UnityInterface.googleStorePay {\"channelID\":\"c\",\"serverID\":\"s1\",\"giftbagID\":\"" + giftbag + "\",\"extra\":\"\"}");
        assertTrue(UnityHost.waitFor(() -> PlayStore.launched, 10000));
        JSONObject newest = null;
        for (JSONObject order : server.pay.orders.values()) {
            // Keeps the highest order_sn among this player's google orders. Orders made by
            // serverOrder are of another kind and are skipped. Returns null when nothing matches.
            if (order.getString("uid").equals(uid) && order.getString("kind").equals("google") && (newest == null || order.getLong("order_sn") > newest.getLong("order_sn"))) {
                newest = order;
            }
        }
        // The object returned is the one held in the server's map, so later reads such as paid or
        // tradeseq show the server's current state.
        return newest;
    }

    private static int status(String orderSn) {
        GoogleOrder row = GoogleOrderDBManager.getGoogleOrderByOrderSn(Constant.activity, orderSn);
        // -1 means there is no local row, as after an order has left the table.
        return row == null ? -1 : row.getOrderStatus();
    }

    private static JSONObject unityAnswer() throws Exception {
        // the answer to the player's purchase (a re-buy after login answers with isBuying false)
        String message = UnityHost.waitForMessage("\"params\":{\"isBuying\":true", 10000);
        return new JSONObject(message.substring(message.indexOf('{')));
    }

    // U27: paid in the store, the order goes created (0), purchased, consumed, completed (3), and Unity hears paySuccess.
    @Test
    public void paidPurchaseCompletesTheOrder() throws Exception {
        login();
        JSONObject order = openSheet("g1");
        GoogleOrder row = GoogleOrderDBManager.getGoogleOrderByOrderSn(Constant.activity, order.getString("order_sn"));
        assertEquals(0, row.getOrderStatus());
        assertEquals("990000", row.getPriceAmountMicros());
        Purchase purchase = PlayStore.pay(order.getString("third_product_id"), order.getString("order_sn"), uid);
        assertEquals("paySuccess", unityAnswer().getString("method"));
        assertEquals(3, status(order.getString("order_sn")));
        assertTrue(order.getBoolean("paid"));
        assertEquals(purchase.getOrderId(), order.getString("tradeseq"));
        // Empty because the purchase was consumed: consumeAsync removes it by its token.
        assertTrue(PlayStore.owned.isEmpty());
    }

    // U27: a cancelled sheet closes the order (5); a purchase the platform refuses (-100) fails it (6).
    @Test
    public void cancelledAndRefusedPurchases() throws Exception {
        login();
        JSONObject cancelled = openSheet("g1");
        PlayStore.cancel();
        assertEquals("payCancel", unityAnswer().getString("method"));
        assertEquals(5, status(cancelled.getString("order_sn")));

        // Drops the cancel answer already received, so the next unityAnswer sees only the refused
        // purchase.
        UnityHost.messages.clear();
        String refused = openSheet("g2").getString("order_sn");
        // the store charges another product under this order
        PlayStore.pay("com.eldero.everlegion.g1", refused, uid);
        JSONObject failed = unityAnswer();
        // The platform's refusal reaches the game as a failure at the complete-order stage,
        // numbered 1119.
        assertEquals("COMPLETE_ORDER_FAIL", failed.getJSONObject("params").getString("stage"));
        assertEquals(1119, failed.getJSONObject("params").getInt("stageId"));
        // Polled rather than read once, because the failed status may be written after the answer
        // arrives.
        assertTrue(UnityHost.waitFor(() -> status(refused) == 6, 5000));
    }

    // U27: a purchase the store reports for another device's order completes that order, not this one.
    @Test
    public void purchaseOfAnotherDevicesOrderCompletesThatOrder() throws Exception {
        login();
        // An order of another kind with uid "0", which openSheet would not pick. The next line
        // gives it this player and a product.
        String other = serverOrder(System.currentTimeMillis() / 1000, false);
        server.pay.orders.get(other).put("uid", uid).put("third_product_id", "com.eldero.everlegion.g1").put("product_type", "giftbag");
        JSONObject order = openSheet("g1");
        // The purchase names the other order in its profile id, while the sheet was opened for the
        // new one.
        PlayStore.pay("com.eldero.everlegion.g1", other, uid);
        assertEquals("paySuccess", unityAnswer().getString("method"));
        assertTrue(server.pay.orders.get(other).getBoolean("paid"));
        assertFalse(order.getBoolean("paid"));
    }

    // S3: after login the paid and day-old orders leave the local table, a fresh unfinished one is
    // bought again without the sheet, and an owned Play Points reward is completed on the platform.
    @Test
    public void afterLoginChecksOrdersAndCompletesPlayPoints() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String paid = serverOrder(now, true);
        // 25 hours old, that is 90000 s before now, past the 86400 s of a day.
        String stale = serverOrder(now - 25 * 3600, false);
        String fresh = serverOrder(now, false);
        for (String sn : new String[]{paid, stale, fresh}) {
            // Each server order also gets a local row under player "p1" with an inapp item type,
            // so the check after login has rows to act on.
            GoogleOrderDBManager.insertGoogleOrder(Constant.activity, new GoogleOrder("", "p1", sn, "com.eldero.everlegion.g1", "", "", 0, "", "", "{\"item_type\":\"inapp\"}"));
        }
        // A reward bought outside any order, with an empty order sn and account. It is added to
        // owned without pay, so the SDK can see it only by querying purchases.
        Purchase reward = PlayStore.purchase("com.eldero.everlegion.points_rew", "", "");
        PlayStore.owned.add(reward);
        // Matches the player id the rows were inserted with.
        Constant.currentPlayerID = "p1";
        login();
        // fresh ends at 5 after its re-buy, while paid and stale no longer have rows.
        assertTrue(UnityHost.waitFor(() -> status(fresh) == 5 && status(paid) == -1 && status(stale) == -1, 10000));
        assertTrue(UnityHost.waitFor(() -> server.pay.pointRewards.containsKey(reward.getOrderId()), 10000));
        assertEquals(uid, server.pay.pointRewards.get(reward.getOrderId()).getString("uid"));
        // Still false since open reset it, so the re-buy did not go through the sheet.
        assertFalse(PlayStore.launched);
    }

    private String serverOrder(long createTime, boolean paid) throws Exception {
        // Random order_sn. The kind "other device" and uid "0" keep it out of openSheet's search
        // until a test changes them.
        String sn = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
        server.pay.orders.put(sn, new JSONObject().put("order_sn", sn).put("kind", "other device").put("uid", "0").put("giftbag_id", "g1")
                .put("create_time", createTime).put("paid", paid).put("pay_amount", "0.99").put("delivered", false));
        return sn;
    }
}
