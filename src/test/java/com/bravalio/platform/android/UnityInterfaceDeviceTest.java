/*
 * Drives the Android layer with Unity-style commands on a Robolectric activity and checks what
 * comes back. The checks cover JSON replies found by opCode or callback name, requests recorded by
 * the fake platform server, started intents, launcher component states and synchronous "=> "
 * return strings. Each test launches the host first, and answer() waits for a matching message and
 * parses its JSON body. Some tests set shared static state, such as Constant.currentUser, the
 * Facebook access token and Constant.CPUType, before or after their commands so they don't depend
 * on earlier tests.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;

import com.bravalio.platform.android.login.model.XinydUser;
import com.facebook.AccessToken;
import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.TimeZone;
import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class UnityInterfaceDeviceTest {

    /**
     * Waits for a message containing text and parses the JSON object that starts at its first '{'.
     * If no answer arrives, the test fails and reports the text it sought and every message seen
     * so far.
     */
    private static JSONObject answer(String text) throws Exception {
        String message = UnityHost.waitForMessage(text, 5000);
        assertNotNull("no answer with " + text + " in " + UnityHost.messages, message);
        // Only the part from the first brace is parsed. A message with no '{' gives indexOf -1,
        // and substring then throws.
        return new JSONObject(message.substring(message.indexOf('{')));
    }

    // U5: the latest app version the platform publishes reaches Unity as opCode 49.
    @Test
    public void checkVersionAnswersTheLatestVersion() throws Exception {
        UnityHost.launch();
        UnityHost.command("UnityInterface.checkVersion {}");
        JSONObject reply = answer("\"opCode\":49");
        assertEquals(1, reply.getInt("status"));
        // The expected version is read from the fake server's device record, so the value is
        // checked end to end.
        assertEquals(UnityHost.server.device.latestVersion, reply.getString("latestVersion"));
    }

    // U10: Facebook friends and picture end in the SDK's own answers, as Facebook has no server here.
    @Test
    public void facebookFriendsWithoutBindingOrReachableGraphFail() throws Exception {
        UnityHost.launch();
        // A null token makes the friends call run with no Facebook login, which answers status 0
        // and errorCode 1.
        AccessToken.setCurrentAccessToken(null);
        UnityHost.command("UnityInterface.getFbFriendsList {}");
        JSONObject reply = answer("\"opCode\":54");
        assertEquals(0, reply.getInt("status"));
        assertEquals(1, reply.getInt("errorCode"));
        // The picture call also answers status 0 under the same empty token.
        UnityHost.command("UnityInterface.getFbMePicture {}");
        assertEquals(0, answer("\"opCode\":53").getInt("status"));

        // a user bound to Facebook (as a login leaves it): the platform hands over the token, and
        // its refresh fails
        Constant.currentUser = new XinydUser();
        Constant.currentUser.setUserID("u-fb");
        // The user id set above is the key into fbTokens, so the platform can find a token for
        // u-fb.
        UnityHost.server.device.fbTokens.put("u-fb", new JSONObject().put("tp_user_id", "10001").put("access_token", "EAAtoken"));
        try {
            // Clearing the messages drops the earlier opCode 54 reply, which answer() could
            // otherwise match instead of the new one.
            UnityHost.messages.clear();
            UnityHost.command("UnityInterface.getFbFriendsList {}");
            // The errorCode now differs from the unbound case (1), which shows the token path was
            // taken.
            assertEquals(401, answer("\"opCode\":54").getInt("errorCode"));
        } finally {
            // Restoring a blank user and a null token in finally stops the bound user leaking into
            // later tests, even when the assert fails.
            Constant.currentUser = new XinydUser();
            AccessToken.setCurrentAccessToken(null);
        }
    }

    // U15: from Android 10 the album needs no storage permission, so both calls answer granted.
    @Test
    public void pictureAccessIsGrantedWithoutAsking() throws Exception {
        UnityHost.launch();
        UnityHost.command("UnityInterface.checkPicAccess {}");
        assertEquals(1, answer("\"opCode\":55").getInt("status"));
        UnityHost.command("UnityInterface.requestPicAccess {}");
        assertEquals(1, answer("\"opCode\":56").getInt("status"));
        // A null last requested permission shows that neither call raised a permission prompt.
        assertEquals(null, shadowOf(UnityHost.activity).getLastRequestedPermission());
    }

    // U16: the notification permission answer reaches the platform; the settings screen opens.
    @Test
    public void notificationPermissionAnswerIsRecordedAndSettingsOpen() throws Exception {
        UnityHost.launch();
        UnityHost.command("UnityInterface.registerNotification {}");
        // "deny" answers the pending prompt, and the result is posted to the server later, so the
        // test polls for it.
        UnityHost.command("deny");
        // Other calls to the same path are ignored; only the one flagged as the permission result
        // counts.
        UnityHost.waitFor(() -> UnityHost.server.requestsTo("home_api/update_device_info").stream()
                .anyMatch(r -> r.param("flag").equals("request_notification_permission_result")), 5000);
        PlatformServer.Request recorded = UnityHost.server.requestsTo("home_api/update_device_info").stream()
                .filter(r -> r.param("flag").equals("request_notification_permission_result")).findFirst().get();
        // A deny reaches the server as is_notification_enabled "0".
        assertEquals("0", recorded.param("is_notification_enabled"));

        UnityHost.command("UnityInterface.jumpToAppSetting {}");
        // Takes the next started intent off the shadow's queue, which is the screen opened by
        // jumpToAppSetting.
        Intent settings = shadowOf(UnityHost.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(UnityHost.activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    // U21: the icon Unity picks becomes the one launcher entry; an unknown icon changes nothing.
    @Test
    public void changeAppIconEnablesOnlyThePickedLauncherEntry() throws Exception {
        UnityHost.launch();
        PackageManager pm = UnityHost.activity.getPackageManager();
        // Both launcher entries are named by full class names, and the icon value Unity sends
        // matches their last segment.
        ComponentName square = new ComponentName(UnityHost.activity, "com.eldero.everlegion.app_icon");
        ComponentName round = new ComponentName(UnityHost.activity, "com.eldero.everlegion.app_icon_round");
        UnityHost.command("UnityInterface.changeAppIcon {\"icon\":\"app_icon_round\"}");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(round));
        // Enabling the picked entry disables the other, which leaves one launcher entry.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(square));
        // app_icon_gold names no declared entry, so the round entry staying enabled shows the
        // unknown name was ignored.
        UnityHost.command("UnityInterface.changeAppIcon {\"icon\":\"app_icon_gold\"}");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(round));
    }

    // U23: a short link from the platform goes to the share chooser, is recorded, and Unity hears success.
    @Test
    public void shareLinkSharesThePlatformsShortLink() throws Exception {
        UnityHost.launch();
        // The count is taken before the share so the new event can be found at that index, however
        // many events earlier tests left.
        int events = UnityHost.server.device.shareEvents.size();
        UnityHost.command("UnityInterface.shareLink {\"tpCode\":\"mobile\",\"type\":\"invite\",\"subType\":\"guild\",\"deeplinkValue\":\"g42\",\"title\":\"Join\",\"desc\":\"us\"}");
        // shareLinkCallback replies nest their result under params, unlike the opCode answers.
        JSONObject reply = answer("shareLinkCallback").getJSONObject("params");
        assertEquals(1, reply.getInt("status"));
        Intent chooser = shadowOf(UnityHost.activity).getNextStartedActivity();
        // The chooser wraps the real share intent in EXTRA_INTENT, and that intent's EXTRA_TEXT
        // holds the link.
        String link = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The link's last path segment is the server's short-link key. For ".../abc" the test
        // looks up "abc" and expects the deep link value g42 that Unity sent.
        assertEquals("g42", UnityHost.server.device.shortLinks.get(link.substring(link.lastIndexOf('/') + 1)).getString("deep_link_value"));
        // The share event may arrive after the reply, so it is polled for.
        UnityHost.waitFor(() -> UnityHost.server.device.shareEvents.size() > events, 5000);
        JSONObject event = UnityHost.server.device.shareEvents.get(events);
        assertEquals("share:send", event.getString("event_name"));
        // value_1 carries the share type and value_3 carries the tpCode.
        assertEquals("invite", event.getString("value_1"));
        assertEquals("mobile", event.getString("value_3"));
    }

    // U23: a Facebook share opens Facebook's dialog on the platform's short link (Facebook answers it).
    @Test
    public void shareLinkToFacebookOpensItsDialog() throws Exception {
        UnityHost.launch();
        UnityHost.command("UnityInterface.shareLink {\"tpCode\":\"fb\",\"type\":\"invite\"}");
        // The dialog is started for result once the short link exists, so the test waits for it.
        assertTrue(UnityHost.waitFor(() -> shadowOf(UnityHost.activity).peekNextStartedActivityForResult() != null, 5000));
        Intent dialog = shadowOf(UnityHost.activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", dialog.getComponent().getClassName());
        // Facebook's protocol bundle holds the share arguments under METHOD_ARGS, with the link
        // inside its params bundle.
        String link = dialog.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link");
        assertTrue(UnityHost.server.device.shortLinks.containsKey(link.substring(link.lastIndexOf('/') + 1)));
    }

    // U23: a share without a type gets no link from the platform, and Unity hears the failure.
    @Test
    public void shareLinkWithoutTypeFails() throws Exception {
        UnityHost.launch();
        // Without a type field no short link is made, and the callback answers status 0.
        UnityHost.command("UnityInterface.shareLink {\"tpCode\":\"mobile\"}");
        assertEquals(0, answer("shareLinkCallback").getJSONObject("params").getInt("status"));
    }

    // U28: the review library answers for itself; with no Play Store here it reports so.
    @Test
    public void googleReviewGetsThePlayLibrarysAnswer() throws Exception {
        UnityHost.launch();
        UnityHost.command("UnityInterface.launchGoogleReview {}");
        // The outcome is only logged under the xydSDK tag, so the test looks for a failure line
        // that mentions the Play Store.
        assertTrue(UnityHost.waitFor(() -> ShadowLog.getLogsForTag("xydSDK").stream()
                .anyMatch(log -> log.msg.contains("google review request failed") && log.msg.contains("Play Store")), 5000));
    }

    // U11: Unity's synchronous device queries answer from this machine.
    @Test
    @Config(qualifiers = "land")
    public void deviceQueriesAnswerFromThisMachine() throws Exception {
        UnityHost.launch();
        // Synchronous calls return their answer prefixed with "=> ".
        assertEquals("=> testtest", UnityHost.command("UnityInterface.testReturn {}"));
        // Daylight saving is judged in the JVM's default time zone at this moment, as 1 or 0.
        assertEquals("=> " + (TimeZone.getDefault().inDaylightTime(new Date()) ? 1 : 0),
                UnityHost.command("UnityInterface.isDaylightSavingTime {}"));
        long memTotalKb = 0;
        // The expected total comes from /proc/meminfo. For example, "MemTotal: 16384000 kB" keeps
        // only its digits, 16384000, and 16384000 / 1024 gives 16000.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith("MemTotal")) {
                memTotalKb = Long.parseLong(line.replaceAll("[^0-9]", ""));
            }
        }
        assertEquals("=> " + memTotalKb / 1024, UnityHost.command("UnityInterface.getSystemTotalMemory {}"));
        // The land qualifier on this test makes the configuration landscape, so the answer is
        // ORIENTATION_LANDSCAPE.
        assertEquals("=> " + Configuration.ORIENTATION_LANDSCAPE, UnityHost.command("UnityInterface.getOrientation {}"));
        assertEquals("=> 0", UnityHost.command("UnityInterface.isGooglePlayGamesOnPC {}"));
    }

    // U12: the CPU check answers with this machine's CPU type (x86 runs Android only as an emulator).
    @Test
    public void cpuCheckAnswersMachineCpuType() throws Exception {
        UnityHost.launch();
        String arch = System.getProperty("os.arch");
        // Any os.arch containing "86" or "amd64" counts as X86, and anything else counts as ARM.
        boolean x86 = arch.contains("86") || arch.contains("amd64");
        // Blanking Constant.CPUType before the call keeps a value set earlier out of the check.
        Constant.CPUType = "";
        UnityHost.command("UnityInterface.checkCpuType {}");
        assertNotNull(UnityHost.waitForMessage("\"checkCpuTypeCallback\",\"params\":{\"result\":\"" + (x86 ? "X86" : "ARM") + "\"}", 5000));
        // isEmulator is expected to answer 1 exactly when the host counts as x86 by the same test
        // above.
        assertEquals("=> " + (x86 ? 1 : 0), UnityHost.command("UnityInterface.isEmulator {}"));
    }
}
