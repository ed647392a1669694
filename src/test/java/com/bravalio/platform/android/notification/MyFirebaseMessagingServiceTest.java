/*
 * Feeds push payloads and token updates into the SDK through UnityHost commands and inspects the
 * results with Robolectric's NotificationManager shadow and the platform server's records. One
 * test checks the notification's text, its opening intent and the tracked display, one checks
 * plain and unreadable payloads, and one checks the token registration request.
 */
package com.bravalio.platform.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private static NotificationManager manager() {
        return (NotificationManager) UnityHost.activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // S4: a push becomes a notification built from its fields that opens the game, and its display is tracked.
    @Test
    public void pushBecomesANotificationThatOpensTheGame() throws Exception {
        UnityHost.launch();
        // The last character of the server URL is dropped before the URL is used as the push's
        // home_url.
        String home = UnityHost.server.url().substring(0, UnityHost.server.url().length() - 1);
        // The title carries a tag and the text carries an entity, so that the checks below can
        // show they are stripped and decoded.
        JSONObject html = new JSONObject().put("title", "<b>Raid</b> tonight").put("text", "Bring &amp; win")
                .put("notify_id", 7).put("overwrite", true).put("push_id", "p9").put("notice_id", "n3").put("home_url", home);
        JSONObject logData = new JSONObject().put("game_id", 133).put("uid", "u1").put("device_id", "d1").put("player_id", "pl1");
        // html and log_data are sent as JSON strings nested inside the payload, not as objects.
        UnityHost.command("push " + new JSONObject().put("html", html.toString()).put("log_data", logData.toString()));

        // The notification is looked up by the tag "SDK notification" and by id 7, taken from
        // notify_id.
        Notification notification = shadowOf(manager()).getNotification("SDK notification", 7);
        assertNotNull(notification);
        assertEquals("Raid tonight", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bring & win", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.eldero.everlegion.MainActivity", open.getComponent().getClassName());
        assertEquals("p9", open.getStringExtra("push_id"));
        assertTrue(UnityHost.waitFor(() -> !UnityHost.server.device.pushEvents.isEmpty(), 5000));
        // The tracked display event carries push_id as value_1, with action "1".
        assertEquals("p9", UnityHost.server.device.pushEvents.get(0).getString("value_1"));
        assertEquals("1", UnityHost.server.device.pushEvents.get(0).getString("action"));
    }

    // S4: a plain "default" payload shows its markup as it is; a payload that is no JSON shows nothing.
    @Test
    public void plainPayloadKeepsMarkupAndUnreadablePayloadIsDropped() throws Exception {
        UnityHost.launch();
        UnityHost.command("push " + new JSONObject().put("default", new JSONObject().put("title", "<b>Hi</b>").put("text", "t").toString()));
        // A default payload is posted under its text "t" as tag, with id 2234.
        Notification notification = shadowOf(manager()).getNotification("t", 2234);
        assertEquals("<b>Hi</b>", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        UnityHost.command("push {\"html\":\"not json\"}");
        // The unreadable payload adds nothing, so the count stays at one.
        assertEquals(1, shadowOf(manager()).size());
    }

    // S4: a new FCM token reaches the platform with the launcher entry a push must open.
    @Test
    public void newTokenIsRecordedWithTheLauncherEntry() throws Exception {
        UnityHost.launch();
        UnityHost.command("token fcm-token-1");
        assertTrue(UnityHost.waitFor(() -> !UnityHost.server.requestsTo("home_api/record_reg_id").isEmpty(), 5000));
        PlatformServer.Request request = UnityHost.server.requestsTo("home_api/record_reg_id").get(0);
        assertEquals("fcm-token-1", request.param("reg_id"));
        // app_name reports the launcher entry that a push must open.
        assertEquals("app_icon", request.param("app_name"));
        assertEquals("fcm-token-1", UnityHost.server.start.pushTokens.get(request.deviceId()));
    }
}
