/*
 * Drives the minor and adult verification windows end to end. Unity commands and simulated taps go
 * through UnityHost, while the platform server's age state decides which window appears and
 * records what is submitted. Views are looked up by their layout names through UIViewIdUtils, and
 * the countdowns are moved on by idling the main looper. The last test checks
 * RelativeLayoutHelper's conversion of JSON rules into layout params directly.
 */
package com.bravalio.platform.android.minor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import xyd.platform.android.uianalysis.RelativeLayoutHelper;
import xyd.platform.android.uianalysis.UIViewIdUtils;
import xyd.platform.android.uianalysis.widget.CustomTextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class AgeVerificationTest {
    /**
     * This is the server route whose request count shows whether a tap sent anything.
     */
    private static final String ROUTE = "apis/account/adult_verification";

    @Before
    public void start() throws Exception {
        UnityHost.launch();
        // the player accepts the start's privacy window, when the platform shows one
        View decor = UnityHost.activity.getWindow().getDecorView();
        // Up to three taps go to the topmost clickable view until the activity's own decor is on
        // top again.
        for (int i = 0; i < 3 && UnityHost.topWindow() != decor; i++) {
            tap(clickable(UnityHost.topWindow()));
        }
    }

    // U22: an adult gives the birthday, checks it after the 5 s countdown and closes the window.
    @Test
    public void adultGivesBirthdayAndCloses() throws Exception {
        UnityHost.command("UnityInterface.showMinorAuthenticationView p1");
        assertTrue(UnityHost.waitFor(() -> shown("ageConfirmation"), 10000));
        assertEquals("Your birthday", text("acTitle"));
        // With the server's default of 3 * 86400 seconds to give a birthday, the countdown starts
        // just under 3 days and reads 2 d 23:59:xx.
        assertTrue(text("acBanText").contains("2 d 23:59:"));

        tap(view("acBirthdyBg"));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 0 is January and the field shows 2000/1/15.
        picker.updateDate(2000, 0, 15);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("2000/1/15", text("acBirthdyText"));
        tap(view("acConfirmBg"));
        assertTrue(UnityHost.waitFor(() -> shown("ageSecondaryConfirmation"), 10000));
        // The second-confirmation window opens over the birthday window, which stays shown under
        // it.
        assertTrue(shown("ageConfirmation"));
        assertTrue(text("ascContent").contains("2000-1-15"));

        int requests = UnityHost.server.requestsTo(ROUTE).size();
        tap(view("ascConfirmBg"));
        // A tap before the 5 s countdown ends only shows the remaining count and sends no request.
        assertEquals("Confirm(5)", text("ascConfirmText"));
        assertEquals(requests, UnityHost.server.requestsTo(ROUTE).size());
        // Advancing the looper by 5 s lets the countdown reach zero, so the next tap submits.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        tap(view("ascConfirmBg"));
        assertTrue(UnityHost.waitFor(() -> shown("ageAuthSuccess"), 10000));
        assertFalse(shown("ageConfirmation"));

        tap(view("aasConfirmBg"));
        assertNotNull(UnityHost.waitForMessage("showMinorAuthenticationViewCallback", 10000));
        assertNull(view("ageAuthSuccess"));
        assertTrue(UnityHost.server.age.users.get(Constant.deviceID).getBoolean("adult"));
    }

    // U22: a minor's guardian e-mail (an empty field sends nothing, the check's back button returns
    // to the form), then the contact button, and the check page that jump_link opens.
    @Test
    public void minorGivesGuardianMailAndGuardianAgrees() throws Exception {
        // A birthday 10 * 366 days before now makes the user a minor, which leads to the guardian
        // e-mail form.
        UnityHost.server.age.users.put(Constant.deviceID, new JSONObject().put("birthday", System.currentTimeMillis() / 1000 - 10 * 366 * 86400L));
        UnityHost.command("UnityInterface.showMinorAuthenticationView p1");
        assertTrue(UnityHost.waitFor(() -> shown("ageMailConfirmation"), 10000));
        int requests = UnityHost.server.requestsTo(ROUTE).size();
        tap(view("amcConfirmBg"));
        // An empty e-mail field leaves the request count unchanged.
        assertEquals(requests, UnityHost.server.requestsTo(ROUTE).size());

        tap(view("amcMailText"));
        // The typed text goes into the field focused by the tap above.
        UnityHost.command("type parent@example.com");
        tap(view("amcConfirmBg"));
        assertTrue(UnityHost.waitFor(() -> shown("ageMailSecondaryConfirmation"), 10000));
        assertTrue(text("amscContent").contains("parent@example.com"));
        tap(view("amscBackBg"));
        assertFalse(shown("ageMailSecondaryConfirmation"));
        assertTrue(shown("ageMailConfirmation"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(view("amcConfirmBg"));
        assertTrue(UnityHost.waitFor(() -> shown("ageMailSecondaryConfirmation"), 10000));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        tap(view("amscConfirmBg"));
        assertTrue(UnityHost.waitFor(() -> shown("ageAuthentication"), 10000));
        // The guardian's waiting window counts down from just under 7 days.
        assertTrue(text("aaTipText").contains("6 d 23:59:"));

        tap(view("aaConnectBg"));
        assertNotNull(UnityHost.waitForMessage("showGMViewByMinorAuthenticationViewCallback", 10000));
        tap(view("aaAuthBg"));
        Intent browser = shadowOf(UnityHost.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The test fetches the jump_link URL itself, as the guardian's browser would, and the
        // server answers error_code 0.
        try (InputStream page = new URL(browser.getDataString()).openStream()) {
            assertEquals(0, new JSONObject(new String(page.readAllBytes())).getInt("error_code"));
        }
        // Opening the window again after the guardian's agreement leads to the success window.
        UnityHost.command("UnityInterface.showMinorAuthenticationView p1");
        assertTrue(UnityHost.waitFor(() -> shown("ageAuthSuccess"), 10000));
        assertEquals("parent@example.com", UnityHost.server.age.users.get(Constant.deviceID).getString("email"));
    }

    // U22: the window follows the user's state: none for a known adult (closed at once with the
    // callback), delay_birthday once the time to give it has run out, which a tap beside it leaves open.
    @Test
    public void windowFollowsTheUsersState() throws Exception {
        // A stored adult gets no window, only the close callback.
        UnityHost.server.age.users.put(Constant.deviceID, new JSONObject().put("birthday", 946684800).put("adult", true));
        UnityHost.command("UnityInterface.showMinorAuthenticationView p1");
        assertNotNull(UnityHost.waitForMessage("showMinorAuthenticationViewCallback", 10000));
        assertNull(view("ageConfirmation"));

        UnityHost.server.age.users.remove(Constant.deviceID);
        // Zero seconds to give a birthday puts the user straight into the ageMissing state. The
        // finally block restores the 3-day value that the countdown text in the first test relies
        // on.
        UnityHost.server.age.birthdaySeconds = 0;
        try {
            UnityHost.command("UnityInterface.showMinorAuthenticationView p1");
            assertTrue(UnityHost.waitFor(() -> shown("ageMissing"), 10000));
            assertFalse(shown("ageConfirmation"));
            // A tap near the corner, outside the window, must not close it.
            UnityHost.command("tap 10 10");
            assertTrue(shown("ageMissing"));
            // Exactly one callback means that the window was not closed by that tap.
            assertEquals(1, count("showMinorAuthenticationViewCallback"));
        } finally {
            UnityHost.server.age.birthdaySeconds = 3 * 86400;
        }
    }

    // U22: when the platform can't answer, nothing is shown and Unity still hears the window closed.
    @Test
    public void failedRequestStillClosesForUnity() throws Exception {
        // With the server not serving the game, the request fails; the flag is reset in finally.
        UnityHost.server.servesGame = false;
        try {
            UnityHost.command("UnityInterface.showMinorAuthenticationView p1");
            assertNotNull(UnityHost.waitForMessage("showMinorAuthenticationViewCallback", 10000));
            assertNull(view("ageConfirmation"));
        } finally {
            UnityHost.server.servesGame = true;
        }
    }

    // U26: a deferred deep link with the age tag waits for Unity's trigger, then opens the window the
    // user's state calls for, once; a link without the tag opens nothing.
    @Test
    public void deferredDeeplinkOpensTheAgeWindowOnce() throws Exception {
        UnityHost.server.age.users.remove(Constant.deviceID);
        int requests = UnityHost.server.requestsTo(ROUTE).size();
        // The link without the age tag must not open anything when Unity triggers it.
        deferred("tag=guild");
        UnityHost.command("UnityInterface.triggerDeeplinkCallback {}");
        deferred("tag=adult_verification");
        UnityHost.command("UnityInterface.triggerDeeplinkCallback {}");
        // A second trigger checks that the tagged link opens the window only once.
        UnityHost.command("UnityInterface.triggerDeeplinkCallback {}");
        assertTrue(UnityHost.waitFor(() -> shown("ageConfirmation"), 10000));
        // Running the host for another second gives any extra request time to arrive before the
        // count is checked.
        UnityHost.run(1000);
        List<PlatformServer.Request> asked = UnityHost.server.requestsTo(ROUTE);
        assertEquals(requests + 1, asked.size());
        // The single new request is the one at the old count's index.
        assertEquals("third_review", asked.get(requests).param("windows_type"));
    }

    /** The attribution service hands over the link the game was installed from, and the game reports its value. */
    private static void deferred(String value) throws Exception {
        // Uri.encode keeps the '=' inside the value from splitting the link's query.
        UnityHost.command("deferred everlegion://open?deep_link_value=" + Uri.encode(value));
        // This waits until the device-info upload carries the link's value in aj_data.
        assertTrue(UnityHost.waitFor(() -> UnityHost.server.requestsTo("home_api/update_device_info").stream()
                .anyMatch(request -> request.param("aj_data").contains(value)), 10000));
    }

    // U22: the screen builder turns design units (1080 on the short side) into pixels, keeps
    // WRAP_CONTENT, and aligns edges with the view a rule names.
    @Test
    public void builderTurnsRulesIntoLayoutParams() throws Exception {
        // The qualifiers give a 450 px short side at mdpi, so design units scale by 450/1080. An h
        // of 540 becomes 225 px and a spacing of 108 becomes 45 px, while a w of -2 stays
        // WRAP_CONTENT.
        RelativeLayout.LayoutParams params = RelativeLayoutHelper.getRelativeLayoutParamsByJSON(new JSONObject(
                "{\"w\":-2,\"h\":540,\"lTl\":{\"depend\":\"a\",\"spacing\":108},\"rTr\":{\"depend\":\"b\"},\"tTb\":{\"depend\":\"c\"},\"bTb\":{}}"));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.width);
        assertEquals(225, params.height);
        assertEquals(45, params.leftMargin);
        int[] rules = params.getRules();
        assertEquals(UIViewIdUtils.getViewIdByName("a"), rules[RelativeLayout.ALIGN_LEFT]);
        assertEquals(UIViewIdUtils.getViewIdByName("b"), rules[RelativeLayout.ALIGN_RIGHT]);
        assertEquals(UIViewIdUtils.getViewIdByName("c"), rules[RelativeLayout.BELOW]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // Only the rules that the JSON names are set, so LEFT_OF and RIGHT_OF stay 0.
        assertEquals(0, rules[RelativeLayout.LEFT_OF] | rules[RelativeLayout.RIGHT_OF]);

        // a label whose size is at the auto-size floor still builds and auto-sizes
        TextView label = new CustomTextView(UnityHost.activity, new JSONObject("{\"w\":-2,\"h\":-2,\"t_f\":12,\"a_r\":1}"), "small");
        assertEquals(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM, label.getAutoSizeTextType());
    }

    private static int count(String text) {
        // The count holds the list's monitor while it streams the recorded messages.
        synchronized (UnityHost.messages) {
            return (int) UnityHost.messages.stream().filter(message -> message.contains(text)).count();
        }
    }

    /** The innermost view that answers a tap (the window's button rather than its backdrop). */
    private static View clickable(View view) {
        if (view instanceof ViewGroup) {
            // Children are tried last to first, so the topmost drawn child wins over its siblings
            // and its parent.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return view.hasOnClickListeners() && view.isShown() ? view : null;
    }

    /** Taps the middle of the view where it is on screen. */
    private static void tap(View view) throws Exception {
        // The wait's result is ignored; on a timeout the tap goes wherever the view reports.
        UnityHost.waitFor(() -> view.isShown() && view.getWidth() > 0, 10000);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The tap lands at the view's centre on screen and passes through the host's touch
        // dispatch, not through performClick.
        UnityHost.command("tap " + (at[0] + view.getWidth() / 2) + " " + (at[1] + view.getHeight() / 2));
    }

    private static View view(String name) {
        return UnityHost.activity.findViewById(UIViewIdUtils.getViewIdByName(name));
    }

    private static boolean shown(String name) {
        View view = view(name);
        // A zero width means the view has not been laid out, so it is not counted as shown.
        return view != null && view.isShown() && view.getWidth() > 0;
    }

    private static String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }
}
