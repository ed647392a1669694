/*
 * Drives the GM chat window end to end. Each test sends Unity-style commands through callGMNative,
 * lets the Robolectric looper run, then checks the views on screen and what the fake platform
 * server recorded for this player. Setup uses reflection to reset the chat's single instance, the
 * static LiveData, the message list and the send cooldown, so each test starts as a fresh process.
 * Each test also gets a new player id so conversations on the server do not mix. Helpers find
 * shown views by predicate, wait for text, and synthesise taps, long presses, swipes and span
 * clicks. Tests that change Constant values restore them in finally blocks.
 */
package com.bravalio.platform.android.gmchatnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.message.JudgementMessage;
import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageContent;
import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageRefView;
import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageSendStatusView;
import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageTranslateButton;
import com.bravalio.platform.android.gmchatnew.utils.ChatMessageUtils;
import com.bravalio.platform.android.gmchatnew.utils.livedata.LiveData;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;
import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import platformserver.GmChatMids;
import platformserver.PlatformServer;

/**
 * Native graphics gives real text layout and bitmap decoding, which clickSpan and the picture
 * checks measure. The landscape qualifier fixes the screen the window lays out in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class GMChatSystemTest {
    /**
     * Player id for the current test; unreadNoticeOpensOncePerPlayer replaces it to act as a
     * second player.
     */
    private String player;
    /**
     * The fake server's GM chat side: refusing makes it reject sends, and gmSays adds GM messages
     * to a player's conversation.
     */
    private GmChatMids server;

    @Before
    public void launch() throws Exception {
        UnityHost.launch();
        server = UnityHost.server.gmChat;
        // Reset here because failedSendIsResentFromItsMark turns it on, and a run that failed
        // midway would leave it refusing.
        server.refusing = false;
        fresh();
        // nanoTime gives a new id per test, so each test's conversation on the shared server
        // starts empty.
        player = "p" + System.nanoTime();
    }

    /**
     * Clears the singleton field so getInstance builds a new chat. It also clears the message
     * list, resets the cooldown, and sets status back to pre-process, the state
     * typingListsMatchingQuestions needs before a question is taken.
     */
    private static void fresh() throws Exception {
        // A fresh process: the chat's one instance and its static lists start empty.
        Field instance = GMChatSystem.class.getDeclaredField("gmChatSystem");
        instance.setAccessible(true);
        instance.set(null, null);
        // getFields lists only public fields; each is read with a null target because these fields
        // are static.
        for (Field field : MsgListViewModel.class.getFields()) {
            if (field.get(null) instanceof LiveData) {
                ((LiveData<?>) field.get(null)).clear();
            }
        }
        MsgListViewModel.msgList.clear();
        cool();
        GMChatSystem.status = "pre-process";
    }

    @After
    public void close() throws Exception {
        // Hides the window after each test, so the next test's launch does not find it still
        // shown.
        if (GMChatSystem.getInstance().isShown()) {
            gm("hideChatView", "{}");
        }
    }

    private static void gm(String method, String params) throws Exception {
        // Uri.encode turns spaces and quotes into escapes, so the whole JSON request travels as
        // one token after the method name.
        UnityHost.command("GMChatSystem.callGMNative " + Uri.encode("{\"method\":\"" + method + "\",\"params\":" + params + "}"));
    }

    /** Unity's setup for a player, then the window, until the conversation is on screen. */
    private void open(String showParams) throws Exception {
        // Player and server ids are set before showing, so the window's first pull is for this
        // player.
        gm("setGMChatParams", "{\"essential\":{\"player_id\":\"" + player + "\",\"server_id\":\"7\"}}");
        gm("setChatConst", "{\"avatar_name\":\"Hero\"}");
        gm("showChatView", showParams);
        // Waits for the input row to become visible, the sign the conversation loaded. The wait's
        // result is not checked, so a slow load surfaces in the test's own assertions.
        UnityHost.waitFor(() -> window().inputLayout.getVisibility() == View.VISIBLE, 5000);
        dismissDialogs();
    }

    private static com.bravalio.platform.android.gmchatnew.ui.ChatMainView window() {
        return GMChatSystem.getInstance().gmWindow;
    }

    /** Notices open their details on the first show; close them as the player would. */
    private static void dismissDialogs() {
        // Only the latest dialog is checked; run(100) lets the dismissal settle before the test
        // goes on.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            UnityHost.run(100);
        }
    }

    private static List<View> find(View root, Predicate<View> test) {
        List<View> found = new ArrayList<>();
        // A view counts only if it is shown, but its children are walked either way. Results come
        // out in depth-first order.
        if (root.isShown() && test.test(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), test));
            }
        }
        return found;
    }

    /**
     * Waits up to eight seconds, then returns the last match in depth-first order, or null if the
     * text never appeared. A text that also sits in an earlier view therefore resolves to the
     * later one.
     */
    private static TextView text(View root, String text) {
        UnityHost.waitFor(() -> !find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)).isEmpty(), 8000);
        List<View> found = find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
        return found.isEmpty() ? null : (TextView) found.get(found.size() - 1);
    }

    /** A finger on the view's centre, held for holdMs. */
    private static void touch(View view, long holdMs) {
        // The looper runs before the touch so pending layout is done, and after it so the click
        // handlers have run.
        UnityHost.run(100);
        UnityHost.touch(view, holdMs);
        UnityHost.run(100);
    }

    private static void tap(View view) {
        // 50 ms stays below the system long-press timeout, so this is a plain tap;
        // copyPopupAndQuoteJump holds longer for a long press.
        touch(view, 50);
    }

    private void type(String text) {
        window().inputEditText.requestFocus();
        window().inputEditText.setText(text);
    }

    private void send(String text) {
        type(text);
        tap(window().sendButton);
    }

    /** A picture of one colour, encoded as the format asks. */
    private static byte[] picture(int width, int height, int color, android.graphics.Bitmap.CompressFormat format) {
        // An ARGB_8888 bitmap filled with one colour and compressed at quality 90. It is used both
        // as an album file and as files the fake server serves.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    /** The send cooldown passes. */
    private static void cool() throws Exception {
        // Zeroing the last send time puts it far in the past, so the next send falls outside the
        // cooldown.
        Field lastSend = ChatMessageUtils.class.getDeclaredField("lastSendTime");
        lastSend.setAccessible(true);
        lastSend.set(null, 0L);
    }

    private static <T extends View> T shown(View root, Class<T> type) {
        // Same wait-then-last-match rule as text, but matching on view type instead of text.
        UnityHost.waitFor(() -> !find(root, type::isInstance).isEmpty(), 8000);
        List<View> found = find(root, type::isInstance);
        return found.isEmpty() ? null : type.cast(found.get(found.size() - 1));
    }

    private List<JSONObject> playerMessages() {
        List<JSONObject> mine = new ArrayList<>();
        // Keeps only rows whose sender is player, so GM replies and the welcome text do not count.
        // optString gives an empty string when sender is missing.
        for (JSONObject message : server.conversation(player)) {
            if (message.optString("sender").equals("player")) {
                mine.add(message);
            }
        }
        return mine;
    }

    // G1: the window opens over the game with the conversation, and closing it tells Unity.
    @Test
    public void opensWithConversationAndClosesTellingUnity() throws Exception {
        // in_login 0 opens the chat as from inside the game, not from a failed login.
        open("{\"in_login\":0}");
        assertTrue(window().isShown());
        assertNotNull(text(window(), server.welcomeText));
        gm("hideChatView", "{}");
        assertFalse(window().isShown());
        assertNotNull(UnityHost.waitForMessage("XYDSDK ChatCallFunc {\"method\":\"quitGMChatSystem\"", 1000));
    }

    // G1: every skin the code picks by game id opens its window and closes it, telling Unity its own way.
    @Test
    public void everySkinOpensAndCloses() throws Exception {
        // Each pair is a game id and the text its quit message must contain. For 144 that is
        // opCode 2000 JSON rather than a named call.
        String[][] skins = {{"93", "SdkInterface BeCallFunc"}, {"127", "XYDSDK ChatCallFunc"}, {"138", "XYDSDK ChatCallFunc"},
                {"141", "SdkInterface BeCallFunc"}, {"144", "\"opCode\":2000"}, {"170", "XYDSDK ChatCallFunc"}};
        try {
            for (String[] skin : skins) {
                // Resets before each id so a new window is built under that game id.
                fresh();
                Constant.gameID = Integer.parseInt(skin[0]);
                gm("showChatView", "{}");
                UnityHost.run(300);
                dismissDialogs();
                assertTrue(skin[0], window().isShown());
                // Only this skin has the warning view, shown and hidden through its own commands.
                if (skin[0].equals("141")) {
                    gm("showWarnningView", "{}");
                    View warning = shown(window(), com.bravalio.platform.android.gmchatnew.ui.savagesurvival.SSGMChatWarnningView.class);
                    gm("hideWarnningView", "{}");
                    assertFalse(warning.isShown());
                }
                // Cleared so the quit message found below belongs to this skin and not a previous
                // one.
                UnityHost.messages.clear();
                gm("hideChatView", "{}");
                assertFalse(skin[0], window().isShown());
                String quit = UnityHost.waitForMessage("quitGMChatSystem", 1000);
                assertTrue(skin[0] + ": " + quit, quit.contains(skin[1]));
            }
        } finally {
            // Puts back the game id the other tests run under.
            Constant.gameID = 133;
        }
    }

    // G2: a GM's reply arrives by the 5 s poll; a pull at the top brings older history to the head.
    @Test
    public void pollBringsRepliesAndPullBringsHistory() throws Exception {
        // The server holds PAGE + 3 old messages. The first pull brings only the newest page, old
        // 3 up to old PAGE+2, so old 0 to old 2 stay on the server until the pull-down. With the
        // reply, the list then reaches PAGE + 4.
        for (int i = 0; i < GmChatMids.PAGE + 3; i++) {
            server.gmSays(player, "text", "old " + i);
        }
        open("{}");
        assertEquals("old 3", MsgListViewModel.msgList.get(0).getMessage());
        server.gmSays(player, "text", "a reply");
        assertNotNull(text(window(), "a reply"));

        // Both scroll calls put the list at its top, so the swipe counts as a pull at the head.
        View list = window().msgRecyclerView.mRvMsg;
        list.scrollTo(0, 0);
        window().msgRecyclerView.mRvMsg.scrollToPosition(0);
        UnityHost.run(300);
        swipeDown(list);
        UnityHost.waitFor(() -> MsgListViewModel.msgList.size() == GmChatMids.PAGE + 4, 5000);
        assertEquals("old 0", MsgListViewModel.msgList.get(0).getMessage());
        assertEquals("a reply", MsgListViewModel.msgList.get(MsgListViewModel.msgList.size() - 1).getMessage());
        // Ids must rise strictly along the list. This proves the older page went in front and
        // nothing was duplicated.
        for (int i = 1; i < MsgListViewModel.msgList.size(); i++) {
            assertTrue(MsgListViewModel.msgList.get(i - 1).getMsgId() < MsgListViewModel.msgList.get(i).getMsgId());
        }
    }

    /**
     * Presses 10 px below the view's top and drags down 400 px in 20 steps of 20 px, idling the
     * looper 16 ms per step like frames, then lifts. The one-second run lets the history request
     * finish.
     */
    private static void swipeDown(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + 10;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + i * 20, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + 400, 0));
        UnityHost.run(1000);
    }

    // G3: typed text goes to the platform and shows as the player's row; the GM answers it quoting it.
    @Test
    public void sendsTextAndTheGmAnswersQuotingIt() throws Exception {
        open("{}");
        send("where is my castle");
        UnityHost.waitFor(() -> playerMessages().size() == 1, 3000);
        assertEquals("where is my castle", playerMessages().get(0).getString("message"));
        // An accepted send clears the input field.
        assertEquals("", window().inputEditText.getText().toString());
        // The GM's answer quotes the sent text inside its own sentence, so the match includes the
        // closing quote and the words after it.
        assertNotNull(text(window(), "where is my castle\" and are looking"));
    }

    // G3: empty text, a second send within the cooldown, more than five lines and a muted player are refused with an alert.
    @Test
    public void sendRulesRefuseWithAnAlert() throws Exception {
        open("{}");
        // Text of only spaces counts as empty.
        send("   ");
        assertNotNull(text(window().toastView, "written anything"));
        send("first");
        // Sent straight after first, so it falls inside the cooldown.
        send("second");
        assertNotNull(text(window().toastView, "too frequently"));
        // Cooldown cleared so the next refusal comes from the six lines exceeding the five-line
        // limit, not from timing.
        cool();
        send("1\n2\n3\n4\n5\n6");
        assertNotNull(text(window().toastView, "limit has been exceeded"));
        // Showing again with is_muted 1 mutes the player without reopening the conversation.
        gm("showChatView", "{\"is_muted\":1}");
        send("third");
        assertNotNull(text(window().toastView, "muted"));
        // Even the muted, refused send clears the input.
        assertEquals("", window().inputEditText.getText().toString());
        UnityHost.run(500);
        // Of the five sends, only first reached the platform.
        assertEquals(1, playerMessages().size());
    }

    // G16: Unity's player settings go with every platform call; its alert text shows as a toast and goes after three seconds.
    @Test
    public void settingsReachThePlatformAndAlertsShow() throws Exception {
        gm("setGMChatParams", "{\"essential\":{\"player_id\":\"" + player + "\",\"server_id\":\"9\",\"channel\":\"vip\"},\"optional\":{\"level\":30}}");
        gm("showChatView", "{}");
        UnityHost.waitFor(() -> window().inputLayout.isShown(), 5000);
        // Takes the first pull made for this player, since pulls from other tests are also
        // recorded on the shared server.
        PlatformServer.Request pull = UnityHost.server.requestsTo("apis/sdk/gm_chat/pull_message").stream()
                .filter(r -> r.param("player_id").equals(player)).findFirst().get();
        assertEquals("9", pull.param("server_id"));
        assertEquals("vip", pull.param("channel"));
        // Optional settings arrive as a JSON string in the condition parameter.
        assertEquals(30, new JSONObject(pull.param("condition")).getInt("level"));
        dismissDialogs();
        gm("setGMTipView", "{\"alert_msg\":\"Server busy\"}");
        TextView toast = text(window().toastView, "Server busy");
        assertNotNull(toast);
        // 3.3 s is past the three-second display time, with a margin for the hide to run.
        UnityHost.run(3300);
        assertFalse(toast.isShown());
    }

    // G4: a send the platform refuses is marked failed; tapping the mark sends it again, and the platform keeps it once.
    @Test
    public void failedSendIsResentFromItsMark() throws Exception {
        open("{}");
        // With the server refusing, the message stays local and its status view ends at FAILED.
        server.refusing = true;
        send("lost gems");
        CSMessageSendStatusView mark = shown(window(), CSMessageSendStatusView.class);
        UnityHost.waitFor(() -> MsgListViewModel.msgList.get(MsgListViewModel.msgList.size() - 1).getSendStatus() == CSMessageSendStatusView.FAILED, 3000);
        assertTrue(playerMessages().isEmpty());
        server.refusing = false;
        tap(mark);
        UnityHost.waitFor(() -> playerMessages().size() == 1, 3000);
        // A second tap after the successful resend must not send again.
        tap(mark);
        UnityHost.run(500);
        assertEquals(1, playerMessages().size());
        assertEquals("lost gems", playerMessages().get(0).getString("message"));
    }

    // G6: picking a storyline option sends it and brings its answer; a text matching the FAQ brings options whose pick does the same.
    @Test
    public void storylineAndQaOptionsSendTheirPickAndBringTheAnswer() throws Exception {
        open("{}");
        // The storyline option is on screen from the start, with no typing needed.
        tap(text(window(), "How do I recover my account?"));
        assertNotNull(text(window(), "Bind an e-mail"));
        JSONObject picked = playerMessages().get(0);
        assertEquals("storyline_new_reply", picked.getString("msg_format"));
        // Cooldown cleared between steps, since each pick also sends a player message.
        cool();
        send("my purchase is missing");
        cool();
        tap(text(window().msgRecyclerView, "My purchase did not arrive"));
        assertNotNull(text(window(), "purchases are delivered again"));
        // Index 2 follows the storyline pick and the typed text, so it is the FAQ pick.
        assertEquals("question_answer_replay", playerMessages().get(2).getString("msg_format"));
    }

    // G7: an answer asks whether it solved the question; the first choice goes to the platform, later taps change nothing.
    @Test
    public void feedbackIsTakenOnce() throws Exception {
        // show_solved 0 marks an answer still awaiting feedback. The wait below watches for the
        // server's copy to turn to 1.
        JSONObject answer = server.gmSays(player, "text", "Restart the game").put("show_solved", 0);
        // Counted before opening, because the shared server may already hold feedback from other
        // tests.
        int feedbacksBefore = UnityHost.server.requestsTo("apis/sdk/gm_chat/feedback").size();
        open("{}");
        tap(text(window(), "Solved"));
        UnityHost.waitFor(() -> answer.optInt("show_solved") == 1, 3000);
        tap(text(window(), "Unsolved"));
        UnityHost.run(500);
        assertEquals(1, answer.getInt("show_solved"));
        assertEquals(1, UnityHost.server.requestsTo("apis/sdk/gm_chat/feedback").size() - feedbacksBefore);
        // A solved answer closes the conversation on the server.
        assertEquals("closed", server.status(player));
    }

    // G8: a rating request shows five stars; the tapped star count goes to the platform once.
    @Test
    public void starRatingIsSentOnce() throws Exception {
        // star 0 marks a rating request not yet answered.
        JSONObject request = server.gmSays(player, "judgement", server.ratingText).put("judgement_message", new JSONObject().put("star", 0));
        open("{}");
        // Stars are found as TextViews holding the black star character.
        List<View> stars = find(window(), v -> v instanceof TextView && "\u2605".equals(((TextView) v).getText().toString()));
        assertEquals(JudgementMessage.MAX_STAR, stars.size());
        // Index 3 is the fourth star, so 4 is sent; the later tap on the fifth must leave it at 4.
        tap(stars.get(3));
        UnityHost.waitFor(() -> request.optJSONObject("judgement_message").optInt("star") == 4, 3000);
        tap(stars.get(4));
        UnityHost.run(500);
        assertEquals(4, request.getJSONObject("judgement_message").getInt("star"));
    }

    // G9: opened from a failed login, the chat sends the failure as a form message.
    @Test
    public void loginFailureSendsTheFormMessage() throws Exception {
        // The failure text becomes the body of a form_answer message, and its type is passed
        // through unchanged.
        open("{\"in_login\":1,\"is_login_failed\":1,\"login_failed_msg\":\"Cannot sign in\",\"login_failed_type\":\"banned\"}");
        UnityHost.waitFor(() -> playerMessages().size() == 1, 3000);
        JSONObject form = playerMessages().get(0);
        assertEquals("form_answer", form.getString("msg_format"));
        assertEquals("Cannot sign in", form.getString("message"));
        assertEquals(50063, form.getJSONObject("form_answer_message").getInt("form_id"));
        assertEquals("banned", form.getString("login_failed_type"));
    }

    // G10: the first notice this player has not read opens by itself; once closed it stays read for this player only.
    @Test
    public void unreadNoticeOpensOncePerPlayer() throws Exception {
        open("{}");
        // On the first open the notice view shows by itself.
        assertTrue(window().noticeView.isShown());
        gm("hideChatView", "{}");
        gm("showChatView", "{}");
        UnityHost.run(500);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(text(dialog.getWindow().getDecorView(), "winter festival"));
        dialog.dismiss();
        gm("hideChatView", "{}");
        // A new player id makes this a different player: the notice is unread for this one, so it
        // opens again.
        player = "q" + System.nanoTime();
        gm("setGMChatParams", "{\"essential\":{\"player_id\":\"" + player + "\"}}");
        gm("showChatView", "{}");
        UnityHost.run(500);
        assertNotNull(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "02:00 UTC"));
    }

    // G11: while the question is not yet taken, typing lists matching FAQ questions; picking one asks it.
    @Test
    public void typingListsMatchingQuestions() throws Exception {
        open("{}");
        // Upper-case input still finds the lower-case question, so matching ignores case.
        type("ACCOUNT");
        TextView question = text(window(), "How do I recover my account?");
        tap(question);
        assertNotNull(text(window(), "Bind an e-mail"));
        assertEquals("question_answer_replay", playerMessages().get(0).getString("msg_format"));
        assertEquals("", window().inputEditText.getText().toString());
        type("name");
        // Exactly one suggestion shows, so the list does not duplicate a match.
        assertEquals(1, find(window(), v -> v instanceof TextView && ((TextView) v).getText().toString().contains("change my name")).size());
        cool();
        send("nothing like it");
        // A question with no FAQ match moves status to process, after which typing brings no
        // suggestions.
        UnityHost.waitFor(() -> GMChatSystem.status.equals("process"), 8000);
        type("name?");
        assertTrue(find(window(), v -> v instanceof TextView && ((TextView) v).getText().toString().contains("change my name")).isEmpty());
    }

    // G12: a long press offers to copy the text; a GM's answer shows the message it quotes, and a tap on the quote scrolls to it.
    @Test
    public void copyPopupAndQuoteJump() throws Exception {
        for (int i = 0; i < 12; i++) {
            server.gmSays(player, "text", "line " + i);
        }
        open("{}");
        // Holding 100 ms past the system long-press timeout opens the copy popup.
        touch(text(window(), "line 11"), ViewConfiguration.getLongPressTimeout() + 100);
        // The popup lives in its own window, so it is searched outside the chat's view tree.
        tap(inWindows("Copy"));
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) UnityHost.activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("line 11", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNotNull(text(window().toastView, "Copied"));
        cool();
        send("my village burned");
        CSMessageRefView quote = shown(window(), CSMessageRefView.class);
        assertTrue(quote.getText().toString().contains("my village burned"));
        // -1 is set without notifying, so any other value afterwards proves the quote tap moved
        // the scroll.
        MsgListViewModel.scrollPosition.setValueWithoutNotify(-1);
        tap(quote);
        // The quoted message is second from last: the player's text, with the GM's quoting answer
        // after it.
        assertEquals(MsgListViewModel.msgList.size() - 2, (int) MsgListViewModel.scrollPosition.getValue());
    }

    /** A text in any window above the game, e.g. a popup. */
    private static TextView inWindows(String text) {
        // Walks every window root, including popups, but skips the activity's own decor. Returns
        // the first exact match, or null.
        for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isShown() && root != UnityHost.activity.getWindow().getDecorView()) {
                List<View> found = find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
                if (!found.isEmpty()) {
                    return (TextView) found.get(0);
                }
            }
        }
        return null;
    }

    // G13: a GM's text in another language is translated on request and shown under it.
    @Test
    public void translatesAGmMessage() throws Exception {
        String language = Constant.language;
        try {
            // A French locale makes the English GM text foreign, so a translate button appears.
            Constant.language = "fr_FR";
            server.gmSays(player, "text", "hello, thanks for your purchase");
            open("{}");
            tap(shown(window(), CSMessageTranslateButton.class));
            assertNotNull(text(window(), "bonjour, merci for votre achat"));
        } finally {
            Constant.language = language;
        }
    }

    // G15: a web link in a GM's text opens the browser; a game link asks Unity to jump there.
    @Test
    public void linksOpenTheBrowserOrJumpInTheGame() throws Exception {
        // In the link markup, the brackets hold the target and the braces hold the shown text. For
        // a game jump, the braces also carry the jump type before the colon: castle with target 88
        // becomes jump_type castle, id 88.
        server.gmSays(player, "text", "See #url[https://help.example.com/a]{the help page}");
        server.gmSays(player, "text", "Go to #url[88]{castle:the castle}");
        open("{}");
        clickSpan(text(window(), "the help page"), "the help page");
        android.content.Intent browser = org.robolectric.Shadows.shadowOf(UnityHost.activity).getNextStartedActivity();
        assertEquals("https://help.example.com/a", browser.getDataString());
        clickSpan(text(window(), "the castle"), "the castle");
        assertNotNull(UnityHost.waitForMessage("\"method\":\"jumpToGame\",\"params\":{\"jump_type\":\"castle\",\"jump_params\":{\"id\":88", 1000));
    }

    private static void clickSpan(TextView view, String text) {
        // Adding 1 aims inside the span's first character rather than at its left edge.
        int offset = view.getText().toString().indexOf(text) + 1;
        android.text.Layout layout = view.getLayout();
        float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft();
        // 2 px below the line's top keeps the touch inside that line.
        float y = layout.getLineTop(layout.getLineForOffset(offset)) + 2 + view.getTotalPaddingTop();
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms apart at the same point make a click on the span.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        UnityHost.run(200);
    }

    // G5: a picture from the album shows on a card; tapping the card uploads it and sends it as a picture message.
    @Test
    public void picksAPictureAndSendsIt() throws Exception {
        open("{}");
        tap(window().sendImageButton);
        java.io.File picture = new java.io.File(UnityHost.activity.getCacheDir(), "album.jpg");
        java.nio.file.Files.write(picture.toPath(), picture(40, 30, android.graphics.Color.RED, android.graphics.Bitmap.CompressFormat.JPEG));
        // Feeds the file back as the result of request 1017 with result code -1 (RESULT_OK), as
        // the album picker would.
        UnityHost.command("result 1017 -1 " + picture);
        assertTrue(window().sendImageView.isShown());
        tap(window().sendImageView);
        UnityHost.waitFor(() -> playerMessages().size() == 1, 5000);
        JSONObject image = playerMessages().get(0).getJSONObject("img_message");
        assertEquals("img", playerMessages().get(0).getString("msg_format"));
        assertEquals(1000, image.getInt("width"));
        // The part of the URL after the server base is the key the fake server stores the upload
        // under.
        String path = image.getString("img_url").substring(UnityHost.server.url().length());
        assertTrue(UnityHost.server.files.get(path).length > 0);
        // Sending removes the picture card.
        assertFalse(window().sendImageView.isShown());
    }

    // G14: a tapped picture opens full screen, loaded from its address; a tap closes it.
    @Test
    public void picturePreviewOpensAndCloses() throws Exception {
        // Served by the fake server, so the preview has to load it from its address.
        UnityHost.server.files.put("gm_chat/images/map.jpg", picture(60, 40, android.graphics.Color.BLUE, android.graphics.Bitmap.CompressFormat.JPEG));
        server.gmSays(player, "img", "[Picture]").put("img_message", new JSONObject()
                .put("img_url", UnityHost.server.url() + "gm_chat/images/map.jpg").put("width", 60).put("height", 40));
        open("{}");
        android.widget.ImageView thumb = (android.widget.ImageView) find(window(), v -> v instanceof android.widget.ImageView
                && v.getParent() instanceof com.bravalio.platform.android.gmchatnew.ui.message.CSMessageContentView).get(0);
        UnityHost.waitFor(() -> thumb.getDrawable() != null, 5000);
        tap(thumb);
        android.app.Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        com.bravalio.platform.android.gmchatnew.utils.image.SmoothImageView full = shown(preview.getWindow().getDecorView(),
                com.bravalio.platform.android.gmchatnew.utils.image.SmoothImageView.class);
        UnityHost.waitFor(() -> full.getDrawable() != null, 5000);
        // An intrinsic width of 60 shows the full-screen view loaded the 60 by 40 file.
        assertEquals(60, full.getDrawable().getIntrinsicWidth());
        tap(full);
        UnityHost.run(500);
        assertFalse(preview.isShowing());
    }

    // G3: the game's emoji groups fill the emoji drawer; a tapped emoji goes into the text and is sent with it.
    @Test
    public void sendsAnEmojiFromTheDrawer() throws Exception {
        // One 24 px PNG serves for both emojis and the group icon.
        byte[] png = picture(24, 24, android.graphics.Color.YELLOW, android.graphics.Bitmap.CompressFormat.PNG);
        for (String name : new String[]{"smile.png", "wink.png", "faces.png"}) {
            UnityHost.server.files.put("res/" + name, png);
        }
        gm("setChatResources", "{\"res_url\":\"" + UnityHost.server.url() + "res/\",\"emoji_groups\":[{\"id\":1,\"icon\":\"faces.png\","
                + "\"emojis\":[{\"id\":12,\"img\":\"smile.png\"},{\"id\":13,\"img\":\"wink.png\"}]}]}");
        open("{}");
        // The emoji button is taken as the first child of the input field's parent.
        View emojiButton = ((ViewGroup) window().inputEditText.getParent()).getChildAt(0);
        tap(emojiButton);
        List<View> emojis = find(window(), v -> v instanceof com.bravalio.platform.android.gmchatnew.ui.input.emojiView.CSEmojiImageView);
        assertEquals(2, emojis.size());
        tap(emojis.get(1));
        // An emoji enters the text as its id in brackets: id 13, the second emoji, becomes [#13].
        assertEquals("[#13]", window().inputEditText.getText().toString());
        tap(window().sendButton);
        UnityHost.waitFor(() -> playerMessages().size() == 1, 3000);
        assertEquals("[#13]", playerMessages().get(0).getString("message"));
    }
}
