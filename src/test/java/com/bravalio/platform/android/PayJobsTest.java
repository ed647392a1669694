package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    private PlatformServer server;

    @Before
    public void launch() throws Exception {
        UnityHost.launch();
        server = UnityHost.server;
    }

    static JSONObject payAnswer() throws Exception {
        String message = UnityHost.waitForMessage("\"params\":{\"isBuying\":true", 15000);
        return new JSONObject(message.substring(message.indexOf('{'))).getJSONObject("params");
    }

    /** The user's newest order for the giftbag in the platform's store, or null. */
    static JSONObject order(String uid, String giftbag) throws Exception {
        JSONObject newest = null;
        for (JSONObject order : UnityHost.server.pay.orders.values()) {
            if (order.getString("uid").equals(uid) && order.getString("giftbag_id").equals(giftbag)
                    && (newest == null || order.getLong("order_sn") > newest.getLong("order_sn"))) {
                newest = order;
            }
        }
        return newest;
    }

    // U27: on this device (no Play services) the purchase ends in the SDK's connect failure, after the platform created the order.
    @Test
    public void storePurchaseWithoutPlayServicesEndsUnpaid() throws Exception {
        String uid = LoginJobsTest.userOf(LoginJobsTest.login()).getString("uid");
        UnityHost.command("UnityInterface.googleStorePay {\"channelID\":\"c\",\"serverID\":\"s1\",\"giftbagID\":\"g1\",\"extra\":\"x\"}");
        JSONObject failed = payAnswer();
        assertEquals("CONNECT_GOOGLE_FAIL", failed.getString("stage"));
        assertEquals(1106, failed.getInt("stageId"));
        JSONObject order = order(uid, "g1");
        assertEquals("s1", order.getString("server_id"));
        assertEquals("c", order.getString("channel_id"));
        assertEquals("x", order.getString("extra"));
        assertFalse(order.getBoolean("paid"));
    }

    // U27: a giftbag the platform does not sell fails at the order's creation.
    @Test
    public void unknownGiftbagFailsAtCreateOrder() throws Exception {
        String uid = LoginJobsTest.userOf(LoginJobsTest.login()).getString("uid");
        UnityHost.command("UnityInterface.googleStorePay {\"channelID\":\"c\",\"serverID\":\"s1\",\"giftbagID\":\"g9\",\"extra\":\"\"}");
        assertEquals(1103, payAnswer().getInt("stageId"));
        assertEquals(null, order(uid, "g9"));
    }

    // U20: the external pay page opens in the browser; paid there, the next store purchase of the giftbag claims it.
    @Test
    public void externalPayOrderIsClaimedByTheNextPurchase() throws Exception {
        String uid = LoginJobsTest.userOf(LoginJobsTest.login()).getString("uid");
        UnityHost.command("UnityInterface.getExternalPayUrl {\"giftbagId\":\"g2\",\"playerId\":\"p1\",\"serverId\":\"s1\",\"extra\":\"\"}");
        UnityHost.waitFor(() -> shadowOf(UnityHost.activity).peekNextStartedActivity() != null, 5000);
        assertEquals("paid g2", LoginJobsTest.openBrowserPage().getString("message"));
        JSONObject external = order(uid, "g2");
        assertEquals("external", external.getString("kind"));

        int created = server.requestsTo("home_api/create_order").size();
        UnityHost.command("UnityInterface.googleStorePay {\"channelID\":\"c\",\"serverID\":\"s1\",\"giftbagID\":\"g2\",\"extra\":\"\"}");
        assertTrue(UnityHost.waitFor(() -> external.optBoolean("delivered"), 5000));
        assertEquals(created, server.requestsTo("home_api/create_order").size());
    }

    // U20: the platform's refusal of the external pay address is shown to the player.
    @Test
    public void externalPayRefusalIsShown() throws Exception {
        LoginJobsTest.login();
        UnityHost.command("UnityInterface.getExternalPayUrl {\"giftbagId\":\"g9\",\"playerId\":\"p1\",\"serverId\":\"s1\",\"extra\":\"\"}");
        assertTrue(UnityHost.waitFor(() -> "unknown giftbag g9".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    // U27: the giftbag the web pay screen chose (request 1019, result 1020) is bought in the store.
    @Test
    public void webPayChoiceIsBoughtInTheStore() throws Exception {
        String uid = LoginJobsTest.userOf(LoginJobsTest.login()).getString("uid");
        shadowOf(UnityHost.activity).callOnActivityResult(1019, 1020, new Intent().putExtra("giftbagId", "g2"));
        assertTrue(UnityHost.waitFor(() -> {
            try {
                return order(uid, "g2") != null && order(uid, "g2").getString("kind").equals("google");
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        assertEquals("CONNECT_GOOGLE_FAIL", payAnswer().getString("stage"));
    }
}
