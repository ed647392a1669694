package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private PlatformServer server;

    @Before
    public void launch() throws Exception {
        UnityHost.launch();
        server = UnityHost.server;
    }

    /** Unity's first answer with this opCode since the messages were last cleared. */
    static JSONObject answer(int opCode) throws Exception {
        String message = UnityHost.waitForMessage("BeCallFunc {\"opCode\":" + opCode + ",", 15000);
        assertNotNull("no opCode " + opCode + " in " + UnityHost.messages, message);
        return new JSONObject(message.substring(message.indexOf('{')));
    }

    static JSONObject login() throws Exception {
        UnityHost.command("UnityInterface.gpgLoginNew {}");
        return answer(1);
    }

    /** The page the game last opened in the browser, as the browser shows it. */
    static JSONObject openBrowserPage() throws Exception {
        String shown = UnityHost.command("browser");
        return new JSONObject(shown.substring(shown.indexOf('{')));
    }

    /** The platform's user that a login answer (opCode 1) is for. */
    static JSONObject userOf(JSONObject login) throws Exception {
        for (JSONObject user : UnityHost.server.login.users.values()) {
            if (user.optString("session_id").equals(login.getString("sessionID"))) {
                return user;
            }
        }
        return null;
    }

    // U1: Play Games login answers opCode 1 with the session the platform issued for the local player.
    @Test
    public void playGamesLoginAnswersTheIssuedSession() throws Exception {
        JSONObject login = login();
        JSONObject user = userOf(login);
        assertNotNull(user);
        assertEquals(user.getString("login_token"), login.getString("loginToken"));
        assertEquals(1, login.getInt("platformID"));
        assertTrue(user.getJSONObject("accounts").getString("gpg").startsWith("g"));
    }

    // U2: a browser login (twitter) comes back to the game through the page's return address and logs in.
    @Test
    public void browserLoginComesBackThroughTheIntent() throws Exception {
        UnityHost.command("UnityInterface.tpLoginNew {\"tpCode\":\"twitter\"}");
        assertTrue(openBrowserPage().getString("return_url").startsWith("com.eldero.everlegion://login?"));
        JSONObject user = userOf(answer(1));
        assertTrue(user.getJSONObject("accounts").getString("twitter").startsWith("twitter_"));
    }

    // U2: without Play services the Google login is the browser's login/goo page, answered to the Google helper.
    @Test
    public void googleLoginWithoutPlayServicesGoesThroughTheBrowser() throws Exception {
        UnityHost.command("UnityInterface.tpLoginNew {\"tpCode\":\"google\"}");
        openBrowserPage();
        assertTrue(userOf(answer(1)).getJSONObject("accounts").has("google"));
    }

    // U2: an unknown code, a cancelled browser login and an account the platform did not verify send no login.
    @Test
    public void failedLoginsAnswerNothing() throws Exception {
        int logins = server.requestsTo("home_api/tp_login_new").size();
        UnityHost.command("UnityInterface.tpLoginNew {\"tpCode\":\"nosuch\"}");
        UnityHost.command("UnityInterface.tpLoginNew {\"tpCode\":\"vk\"}");
        shadowOf(UnityHost.activity).getNextStartedActivity();
        UnityHost.command("intent com.eldero.everlegion://login?tp_code=vk");
        UnityHost.command("UnityInterface.tpLoginNew {\"tpCode\":\"yandex\"}");
        UnityHost.command("intent com.eldero.everlegion://login?tp_code=yandex&id=someone&name=someone&access_token=forged");
        assertTrue(UnityHost.waitFor(() -> server.requestsTo("home_api/tp_login_new").size() == logins + 1, 5000));
        UnityHost.run(1000);
        assertNull(UnityHost.waitForMessage("{\"opCode\":1,", 10));
        assertEquals(logins + 1, server.requestsTo("home_api/tp_login_new").size());
    }

    // U2: on Google Play Games for PC the browser login answers on the platform's websocket.
    @Test
    public void pcLoginArrivesOnTheWebsocket() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
        UnityHost.command("UnityInterface.tpLoginNew {\"tpCode\":\"twitter\"}");
        assertTrue(UnityHost.waitFor(() -> server.login.waiting.containsKey(Constant.deviceID + "/twitter"), 5000));
        JSONObject page = openBrowserPage();
        assertEquals("signed in, back to the game", page.getString("message"));
        assertTrue(userOf(answer(1)).getJSONObject("accounts").has("twitter"));
    }

    // U3: a new Play Games player on a device that already played is asked to bind; a saved player logs in at once.
    @Test
    public void gpgPopupDecision() throws Exception {
        UnityHost.command("UnityInterface.tpLoginNew {\"tpCode\":\"twitter\"}");
        UnityHost.command("browser");
        answer(1);
        UnityHost.command("UnityInterface.checkGpgPopup {\"serverType\":\"CHECK\"}");
        JSONObject popup = answer(46);
        assertEquals("bind_pop", popup.getString("popType"));
        assertTrue(popup.getJSONObject("gpgInfo").getString("tp_user_id").startsWith("g"));

        login();
        UnityHost.messages.clear();
        int asked = server.requestsTo("apis/sdk/check_gpg_popup").size();
        UnityHost.command("UnityInterface.checkGpgPopup {\"serverType\":\"CHECK\"}");
        assertEquals("auto_login", answer(46).getString("loginType"));
        assertEquals(asked, server.requestsTo("apis/sdk/check_gpg_popup").size());
    }

    // U4: a failed login marks the IP and asks for a restart, which the next start reports.
    @Test
    public void loginIpAndRestart() throws Exception {
        UnityHost.command("UnityInterface.markLoginFailed {}");
        UnityHost.command("UnityInterface.checkLoginIp {}");
        JSONObject ip = answer(48);
        assertEquals(1, ip.getInt("status"));
        assertEquals(0, ip.getInt("hasChanged"));
        UnityHost.command("UnityInterface.checkRestart {}");
        assertEquals(0, answer(47).getInt("hasRestarted"));

        UnityHost.controller.pause().stop().destroy();
        UnityHost.launch();
        UnityHost.command("UnityInterface.checkRestart {}");
        assertEquals(1, answer(47).getInt("hasRestarted"));
    }

    // U6: a bound e-mail is found by the query, and is gone after the unbind.
    @Test
    public void emailBindQueryUnbind() throws Exception {
        String player = UUID.randomUUID().toString();
        UnityHost.command("UnityInterface.bindUserEmail {\"player_id\":\"" + player + "\",\"email\":\"a@b.cd\"}");
        assertEquals(0, answer(41).getInt("errorCode"));
        UnityHost.command("UnityInterface.queryUserEmail {\"player_id\":\"" + player + "\"}");
        assertEquals("a@b.cd", answer(40).getString("email"));
        UnityHost.command("UnityInterface.unbindUserEmail {\"player_id\":\"" + player + "\"}");
        assertEquals(0, answer(42).getInt("errorCode"));
        UnityHost.messages.clear();
        UnityHost.command("UnityInterface.queryUserEmail {\"player_id\":\"" + player + "\"}");
        assertEquals("", answer(40).getString("email"));
    }

    // U6: the server's refusals reach Unity with their codes; 801 carries the time the binding unlocks.
    @Test
    public void emailErrors() throws Exception {
        String player = UUID.randomUUID().toString();
        UnityHost.command("UnityInterface.bindUserEmail {\"player_id\":\"" + player + "\",\"email\":\"\"}");
        assertEquals(1101, answer(41).getInt("errorCode"));
        UnityHost.command("UnityInterface.unbindUserEmail {\"player_id\":\"" + player + "\"}");
        assertEquals(1102, answer(42).getInt("errorCode"));
        for (int i = 0; i <= platformserver.LoginMids.BINDS_PER_HOUR; i++) {
            UnityHost.messages.clear();
            UnityHost.command("UnityInterface.bindUserEmail {\"player_id\":\"" + player + "\",\"email\":\"p" + i + "@b.cd\"}");
            answer(41);
        }
        JSONObject limited = answer(41);
        assertEquals(801, limited.getInt("errorCode"));
        assertEquals(server.login.bindTimes.get(player).get(0) + 3600, limited.getLong("validTimeLimit"));
    }

    // U19: a page opens with the login status; an app link no app takes opens its web address.
    @Test
    public void linksOpenWithLoginStatusOrInTheBrowser() throws Exception {
        JSONObject user = userOf(login());
        UnityHost.command("UnityInterface.openUrlWithLoginStatus {\"url\":\"https://help.example/faq\"}");
        Uri page = shadowOf(UnityHost.activity).getNextStartedActivity().getData();
        assertEquals("help.example", page.getHost());
        assertEquals(user.getString("uid"), page.getQueryParameter("uid"));
        assertEquals(user.getString("session_id"), page.getQueryParameter("sid"));

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        UnityHost.command("UnityInterface.openApp {\"appLink\":\"everlegion-guild://open\",\"url\":\"https://guild.example/\"}");
        assertEquals("https://guild.example/", shadowOf(UnityHost.activity).getNextStartedActivity().getDataString());
    }

    // U25: Discord membership of the player, and the server's refusal without a player.
    @Test
    public void discordMembership() throws Exception {
        login();
        server.login.discordMembers.add("p25");
        UnityHost.command("UnityInterface.checkDiscordUserInServer p25");
        String member = UnityHost.waitForMessage("checkDiscordUserInServerCallback", 10000);
        assertTrue(new JSONObject(member.substring(member.indexOf('{'))).getJSONObject("params").getJSONObject("data").getBoolean("in_server"));
        UnityHost.messages.clear();
        Constant.currentPlayerID = "";
        UnityHost.command("UnityInterface.checkDiscordUserInServer ");
        String refused = UnityHost.waitForMessage("checkDiscordUserInServerCallback", 10000);
        assertEquals("no player", new JSONObject(refused.substring(refused.indexOf('{'))).getJSONObject("params").getString("errorMsg"));
    }

    // S3: the server the player picked is recorded for the logged-in user.
    @Test
    public void selectServerRecordsThePlayedServer() throws Exception {
        JSONObject user = userOf(login());
        UnityHost.command("XinydConfig.selectServer [7,\"p7\"]");
        JSONObject played = server.login.playedServers.get(user.getString("uid"));
        assertEquals("7", played.getString("server_internal_id"));
        assertEquals("p7", played.getString("player_id"));
    }
}
