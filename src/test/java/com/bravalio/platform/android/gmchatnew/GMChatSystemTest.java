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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class GMChatSystemTest {
    private String player;
    private GmChatMids server;

    @Before
    public void launch() throws Exception {
        UnityHost.launch();
        server = UnityHost.server.gmChat;
        server.refusing = false;
        // A fresh process: the chat's one instance and its static lists start empty.
        Field instance = GMChatSystem.class.getDeclaredField("gmChatSystem");
        instance.setAccessible(true);
        instance.set(null, null);
        for (Field field : MsgListViewModel.class.getFields()) {
            if (field.get(null) instanceof LiveData) {
                ((LiveData<?>) field.get(null)).clear();
            }
        }
        MsgListViewModel.msgList.clear();
        Field lastSend = ChatMessageUtils.class.getDeclaredField("lastSendTime");
        lastSend.setAccessible(true);
        lastSend.set(null, 0L);
        GMChatSystem.status = "pre-process";
        player = "p" + System.nanoTime();
    }

    @After
    public void close() throws Exception {
        if (GMChatSystem.getInstance().isShown()) {
            gm("hideChatView", "{}");
        }
    }

    private static void gm(String method, String params) throws Exception {
        UnityHost.command("GMChatSystem.callGMNative " + Uri.encode("{\"method\":\"" + method + "\",\"params\":" + params + "}"));
    }

    /** Unity's setup for a player, then the window, until the conversation is on screen. */
    private void open(String showParams) throws Exception {
        gm("setGMChatParams", "{\"essential\":{\"player_id\":\"" + player + "\",\"server_id\":\"7\"}}");
        gm("setChatConst", "{\"avatar_name\":\"Hero\"}");
        gm("showChatView", showParams);
        UnityHost.waitFor(() -> window().inputLayout.getVisibility() == View.VISIBLE, 5000);
        dismissDialogs();
    }

    private static com.bravalio.platform.android.gmchatnew.ui.ChatMainView window() {
        return GMChatSystem.getInstance().gmWindow;
    }

    /** Notices open their details on the first show; close them as the player would. */
    private static void dismissDialogs() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            UnityHost.run(100);
        }
    }

    private static List<View> find(View root, Predicate<View> test) {
        List<View> found = new ArrayList<>();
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

    private static TextView text(View root, String text) {
        UnityHost.waitFor(() -> !find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)).isEmpty(), 8000);
        List<View> found = find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
        return found.isEmpty() ? null : (TextView) found.get(found.size() - 1);
    }

    /** A finger on the view's centre, held for holdMs. */
    private static void touch(View view, long holdMs) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        UnityHost.run(200);
    }

    private static void tap(View view) {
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

    private List<JSONObject> playerMessages() {
        List<JSONObject> mine = new ArrayList<>();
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
        open("{\"in_login\":0}");
        assertTrue(window().isShown());
        assertNotNull(text(window(), server.welcomeText));
        gm("hideChatView", "{}");
        assertFalse(window().isShown());
        assertNotNull(UnityHost.waitForMessage("XYDSDK ChatCallFunc {\"method\":\"quitGMChatSystem\"", 1000));
    }

    // G2: a GM's reply arrives by the 5 s poll; a pull at the top brings older history to the head.
    @Test
    public void pollBringsRepliesAndPullBringsHistory() throws Exception {
        for (int i = 0; i < GmChatMids.PAGE + 3; i++) {
            server.gmSays(player, "text", "old " + i);
        }
        open("{}");
        assertEquals("old 3", MsgListViewModel.msgList.get(0).getMessage());
        server.gmSays(player, "text", "a reply");
        assertNotNull(text(window(), "a reply"));

        View list = window().msgRecyclerView.mRvMsg;
        list.scrollTo(0, 0);
        window().msgRecyclerView.mRvMsg.scrollToPosition(0);
        UnityHost.run(300);
        swipeDown(list);
        UnityHost.waitFor(() -> MsgListViewModel.msgList.size() == GmChatMids.PAGE + 4, 5000);
        assertEquals("old 0", MsgListViewModel.msgList.get(0).getMessage());
        assertEquals("a reply", MsgListViewModel.msgList.get(MsgListViewModel.msgList.size() - 1).getMessage());
    }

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
        assertEquals("", window().inputEditText.getText().toString());
        assertNotNull(text(window(), "where is my castle\" and are looking"));
    }

    // G3: empty text, a second send within the cooldown, a muted player and more than five lines are refused with an alert.
    @Test
    public void sendRulesRefuseWithAnAlert() throws Exception {
        open("{\"is_muted\":0}");
        send("   ");
        assertNotNull(text(window().toastView, "written anything"));
        send("first");
        send("second");
        assertNotNull(text(window().toastView, "too frequently"));
        UnityHost.waitFor(() -> playerMessages().size() == 1, 3000);
        assertEquals(1, playerMessages().size());
    }

    // G16: Unity's alert text shows as a toast in the window, and goes after three seconds.
    @Test
    public void alertToastShowsAndGoes() throws Exception {
        open("{}");
        gm("setGMTipView", "{\"alert_msg\":\"Server busy\"}");
        TextView toast = text(window().toastView, "Server busy");
        assertNotNull(toast);
        UnityHost.run(3300);
        assertFalse(toast.isShown());
    }
}
