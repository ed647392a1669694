package com.bravalio.platform.android.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.bravalio.platform.android.firebase.Analytic;
import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import platformserver.StartMids;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class PrivacyPolicyDialogTest {

    /**
     * Each test starts as a new process and a new device would: no window pending from an
     * earlier start, no privacy info read, no consent kept by the server.
     */
    @Before
    public void startAfresh() throws Exception {
        for (String flag : new String[]{"needShowEEA", "needShowUSA"}) {
            Field field = PrivacyPolicyDialog.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.set(null, false);
        }
        PrivacyPolicyDialog.privacyInfo = null;
        if (UnityHost.server != null) {
            UnityHost.server.privacy.consents.clear();
            UnityHost.server.privacy.shownEvents.clear();
        }
    }

    // U7/S1: in the US the start shows the single-layer window with the server's texts; Accept
    // closes it and records both cookies as granted for the current privacy version.
    @Test
    public void usaStartShowsSingleLayerWindowAndAcceptGrantsBoth() throws Exception {
        launchUntilShown("Privacy Update");
        assertTrue(find(UnityHost.topWindow(), "Accept").isShown());

        tap("Accept");
        assertTrue(UnityHost.waitFor(() -> consent() != null, 5000));
        assertEquals(UnityHost.activity.getWindow().getDecorView(), UnityHost.topWindow());
        JSONObject consent = consent();
        assertEquals(1, consent.getInt("performance_cookie_state"));
        assertEquals(1, consent.getInt("marketing_cookie_state"));
        assertEquals("single_popup", consent.getString("opt_channel"));
        assertEquals("[single_popup]", String.valueOf(UnityHost.server.privacy.shownEvents.get(deviceId())));
        assertEquals(StartMids.PRIVACY_VERSION, PrivacyPolicyDialog.getPrivacyVersion());
    }

    // U7/S1: in the EEA the start shows the two-page window; the settings page's switches decide
    // the consent, and the EEA choice reaches Adjust and Firebase as made.
    @Test
    @Config(qualifiers = "de-rDE-w800dp-h450dp-land-mdpi")
    public void eeaStartSettingsPageSendsTheSwitchesAndLimitsConsent() throws Exception {
        launchUntilShown("Your privacy");
        tapSpan("Settings");
        List<Switch> switches = switches(UnityHost.topWindow());
        assertEquals(2, switches.size());
        assertFalse(switches.get(0).isChecked() || switches.get(1).isChecked());
        tap(switches.get(1));
        tap("Confirm");

        assertTrue(UnityHost.waitFor(() -> consent() != null, 5000));
        JSONObject consent = consent();
        assertEquals(0, consent.getInt("performance_cookie_state"));
        assertEquals(1, consent.getInt("marketing_cookie_state"));
        assertEquals("eea_popup", consent.getString("opt_channel"));
        assertEquals(UnityHost.activity.getWindow().getDecorView(), UnityHost.topWindow());
        assertAdjustSharing("1", "0", "1");
        Analytic.logEvent("privacy_test_event", new Bundle());
        assertFalse(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("privacy_test_event"));
    }

    // U7: Unity reads the state, changes it, and changes it again on the in-game settings page.
    // Outside the EEA Adjust and Firebase get every consent, whatever was chosen.
    @Test
    public void inGameStateUpdateAndSettingsPage() throws Exception {
        launchUntilShown("Accept");
        tap("Accept");
        UnityHost.command("UnityInterface.getPrivacyState {}");
        assertNotNull(UnityHost.waitForMessage(
                "{\"opCode\":45,\"status\":1,\"isPrivacyStrictLocation\":1,\"performanceCookieState\":1,\"marketingCookieState\":1}", 5000));

        UnityHost.command("UnityInterface.updatePrivacyState {\"performanceCookieState\":1,\"marketingCookieState\":0}");
        assertTrue(UnityHost.waitFor(() -> "ingame".equals(consentValue("opt_channel")), 5000));
        assertEquals("0", consentValue("marketing_cookie_state"));
        assertAdjustSharing("0", "1", "1");
        Analytic.logEvent("privacy_test_event", new Bundle());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("privacy_test_event"));

        UnityHost.command("UnityInterface.showPrivacyDialogView {}");
        assertTrue(UnityHost.waitFor(() -> find(UnityHost.topWindow(), "Cookie settings") != null, 5000));
        assertFalse(find(UnityHost.topWindow(), "<").isShown());
        List<Switch> switches = switches(UnityHost.topWindow());
        assertTrue(switches.get(0).isChecked());
        assertFalse(switches.get(1).isChecked());
        tap(switches.get(0));
        tap("Confirm");
        assertTrue(UnityHost.waitFor(() -> "0".equals(consentValue("performance_cookie_state")), 5000));
        assertEquals(UnityHost.activity.getWindow().getDecorView(), UnityHost.topWindow());
    }

    // U7: a choice Unity sends before any privacy info was read is kept as made (version 1);
    // when the server cannot be reached the state answers status 0 and no settings page opens.
    @Test
    public void choiceWithoutPrivacyInfoAndUnreachableServer() throws Exception {
        launchUntilShown("Accept");
        tap("Accept");
        UnityHost.command("UnityInterface.updatePrivacyState {\"performanceCookieState\":0,\"marketingCookieState\":1}");
        assertTrue(UnityHost.waitFor(() -> "ingame".equals(consentValue("opt_channel")), 5000));
        assertEquals("1", consentValue("new_privacy_version"));
        assertAdjustSharing("1", "0", "1");

        UnityHost.server.servesGame = false;
        try {
            UnityHost.command("UnityInterface.getPrivacyState {}");
            assertNotNull(UnityHost.waitForMessage("{\"opCode\":45,\"status\":0}", 5000));
            UnityHost.command("UnityInterface.showPrivacyDialogView {}");
            UnityHost.run(500);
        } finally {
            UnityHost.server.servesGame = true;
        }
        assertEquals(UnityHost.activity.getWindow().getDecorView(), UnityHost.topWindow());
    }

    // U7: outside the EEA and the US no window opens at the start and the location is not strict.
    @Test
    @Config(qualifiers = "ja-rJP-w800dp-h450dp-land-mdpi")
    public void elsewhereNoWindowAndNoStrictLocation() throws Exception {
        UnityHost.launch();
        UnityHost.command("UnityInterface.getPrivacyState {}");
        assertNotNull(UnityHost.waitForMessage("{\"opCode\":45,\"status\":1,\"isPrivacyStrictLocation\":0}", 5000));
        assertEquals(UnityHost.activity.getWindow().getDecorView(), UnityHost.topWindow());
    }

    /** Starts the game and waits for the start-up window that shows text. */
    public static void launchUntilShown(String text) throws Exception {
        UnityHost.launch();
        assertTrue(UnityHost.waitFor(() -> find(UnityHost.topWindow(), text) != null, 5000));
    }

    private static String deviceId() {
        return com.bravalio.platform.android.Constant.deviceID;
    }

    private static JSONObject consent() {
        return UnityHost.server.privacy.consents.get(deviceId());
    }

    private static String consentValue(String key) {
        JSONObject consent = consent();
        return consent == null ? null : consent.optString(key);
    }

    /** The last consent handed to Adjust: the EEA flag, ad_user_data and ad_personalization. */
    private static void assertAdjustSharing(String eea, String userData, String personalization) {
        String last = "";
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Adjust")) {
            last = log.msg.startsWith("third party sharing") ? log.msg : last;
        }
        for (String option : new String[]{"eea=" + eea, "ad_user_data=" + userData, "ad_personalization=" + personalization}) {
            assertTrue(last, last.contains(option));
        }
    }

    /** The first TextView under view whose text contains text, else null. */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<Switch> switches(View view) {
        List<Switch> found = new ArrayList<>();
        if (view instanceof Switch) {
            found.add((Switch) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(switches(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** Taps the topmost window's view that shows text, as a finger would. */
    public static void tap(String text) throws Exception {
        tap(find(UnityHost.topWindow(), text));
    }

    static void tap(View view) throws Exception {
        UnityHost.waitFor(view::isLaidOut, 2000);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        UnityHost.command("tap " + (at[0] + view.getWidth() / 2) + " " + (at[1] + view.getHeight() / 2));
    }

    /** Follows the link on the words within a text of the topmost window. */
    private static void tapSpan(String words) {
        TextView view = (TextView) find(UnityHost.topWindow(), words);
        int at = view.getText().toString().indexOf(words);
        ((Spanned) view.getText()).getSpans(at, at + words.length(), ClickableSpan.class)[0].onClick(view);
        UnityHost.run(100);
    }
}
