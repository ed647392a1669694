package com.bravalio.platform.android.chatsystemlite;

import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.inputView.CSChatInputEditText;
import com.unity3d.player.UnityHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plays Unity and the player for the chat tests: starts the game, sets the chat up the way Unity
 * does (three channels: 1 World, 2 Guild with the posts tab, 3 a private chat with Bob), and finds,
 * taps and reads the overlay's views. JSON may be written with single quotes.
 */
final class ChatDriver {
    static final int WIDTH = 450;

    /** Launches the game and opens the chat on World. */
    static void start() throws Exception {
        UnityHost.launch();
        // Robolectric keeps static state between tests: the last test's overlay belongs to its
        // activity, its picture may still wait, the read ids it batched were never sent, and the
        // typing throttle holds the last test's clock
        ChatSystem.setDevMode(false);
        ChatSystem.clearAndInit();
        ChatImageHelper.clearImage();
        Field throttle = CSChatInputEditText.class.getDeclaredField("throttle");
        throttle.setAccessible(true);
        throttle.set(null, new ChatSystemUtils.Throttle(300));
        for (String cache : new String[]{"readStatusCache", "postReadStatusCache"}) {
            Field field = ChatSystem.class.getDeclaredField(cache);
            field.setAccessible(true);
            Method clear = field.getType().getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(field.get(null));
        }
        ChatSystem.mChatMainView = null;
        ChatSystem.isShown = false;
        UnityHost.command("ChatSystem.initChatSystem [$activity," + WIDTH + ",450,0,0]");
        call("setChatConst", "{'avatar_id':1,'avatar_name':'Me','avatar_img':'me.png','vip_level':2,'bubble_id':1,"
                + "'alliance_id':5,'alliance_name':'Lions','alliance_short_name':'LN','alliance_icon':'a.png','alliance_bg':'b.png','alliance_channel_id':2}");
        call("setChatResources", "{'res_url':'" + UnityHost.server.url() + "chat_res/','avatar_res_url':'" + UnityHost.server.url() + "chat_res/av/',"
                + "'emoji_groups':[{'id':1,'group_type':1,'icon':'e.png','emojis':[{'id':1,'img':'e1.png'},{'id':2,'img':'e2.png'}]},"
                + "{'id':2,'group_type':2,'icon':'s.png','emojis':[{'id':21,'img':'s1.png'}]}],"
                + "'chat_bubbles':[{'bubble_id':1,'bubble_img':'bubble_2.9.png','text_color':'#000000','name_color':'#333333',"
                + "'at_color':'#0000ff','pos_color':'#00ff00','is_local':1,'padding':'10|10|10|10'}],'avatar_boxes':[]}");
        call("setChannels", "{'channels':[{'channel_id':1,'channel_type':1,'channel_name':'World','channel_img':'w.png','enable_tool':1},"
                + "{'channel_id':2,'channel_type':1,'channel_name':'Guild','channel_img':'g.png','secondary_menu':1},"
                + "{'channel_id':3,'channel_type':2,'channel_name':'Bob','avatar_id':9,'avatar_name':'Bob','avatar_img':'bob.png'}]}");
        call("setChatTabs", "{'tabs':[{'channel_id':1,'tab_name':'World'},{'channel_id':2,'tab_name':'Guild'}]}");
        call("changeChannel", "{'channel_id':1}");
        UnityHost.command("ChatSystem.showOrHideChatView");
        UnityHost.run(300);
    }

    /** Unity's ChatSystem.callNative: the URI-encoded envelope {"method", "params"}. */
    static void call(String method, String params) throws Exception {
        String envelope = new JSONObject().put("method", method).put("params", new JSONObject(params)).toString();
        UnityHost.command("ChatSystem.callNative " + Uri.encode(envelope));
    }

    /** One message as Unity sends it; the sender's avatar id 1 is the player. */
    static String msg(int chatId, int channelId, int avatarId, String content, long time) {
        return "{'chat_type':0,'chat_id':" + chatId + ",'channel_id':" + channelId + ",'avatar_id':" + avatarId
                + ",'avatar_name':'" + (avatarId == 1 ? "Me" : "Ann") + "','avatar_img':'a" + avatarId + ".png','chat_content':'"
                + content + "','time_stamp':" + time + ",'read_status':0}";
    }

    static void push(String method, int channelId, String... msgs) throws Exception {
        call(method, "{'channel_id':" + channelId + ",'msg_list':[" + String.join(",", msgs) + "]}");
    }

    /** The params of the last call of method that reached Unity's ChatCallFunc, or null. */
    static JSONObject unity(String method) throws Exception {
        JSONObject found = null;
        synchronized (UnityHost.messages) {
            for (String line : UnityHost.messages) {
                if (line.startsWith("XYDSDK ChatCallFunc ")) {
                    JSONObject call = new JSONObject(line.substring("XYDSDK ChatCallFunc ".length()));
                    if (call.getString("method").equals(method)) {
                        found = call.getJSONObject("params");
                    }
                }
            }
        }
        return found;
    }

    /** How many calls of method reached Unity's ChatCallFunc. */
    static int count(String method) throws Exception {
        int count = 0;
        synchronized (UnityHost.messages) {
            for (String line : UnityHost.messages) {
                count += line.startsWith("XYDSDK ChatCallFunc {\"method\":\"" + method + "\"") ? 1 : 0;
            }
        }
        return count;
    }

    /** The shown views of a type on the game's windows, in drawing order. */
    static <T extends View> List<T> views(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (View root : windows()) {
            collect(root, type, found);
        }
        return found;
    }

    /** The windows from this test's activity on (Robolectric keeps the earlier tests' ones before it). */
    private static List<View> windows() {
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        return all.subList(all.indexOf(UnityHost.activity.getWindow().getDecorView()), all.size());
    }

    static <T extends View> T view(Class<T> type) {
        List<T> found = views(type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The shown views of a type inside root. */
    static <T extends View> List<T> viewsIn(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    static <T extends View> T viewIn(View root, Class<T> type) {
        List<T> found = viewsIn(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (!view.isShown()) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** Every shown text on the screen, one line each. */
    static String texts() {
        StringBuilder all = new StringBuilder();
        for (View root : windows()) {
            all.append(textsIn(root));
        }
        return all.toString();
    }

    static String textsIn(View root) {
        StringBuilder all = new StringBuilder();
        for (TextView text : viewsIn(root, TextView.class)) {
            all.append(text.getText()).append('\n');
        }
        return all.toString();
    }

    /** The shown text view whose text is exactly this. */
    static TextView text(String text) {
        for (TextView view : views(TextView.class)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /** Taps the middle of a view, in its own window (the start's privacy dialog may lie above). */
    static void tap(View view) {
        touch(view, 0);
    }

    static void press(View view) {
        touch(view, ViewConfiguration.getLongPressTimeout() + 100);
    }

    private static void touch(View view, long holdMs) {
        UnityHost.touch(view, holdMs);
    }

    /** Types into the chat's input as the keyboard does, after a tap on it. */
    static void type(String text) {
        CSChatInputEditText input = view(CSChatInputEditText.class);
        tap(input);
        input.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
        UnityHost.run(100);
    }

    static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[0] >= 0 && at[0] < WIDTH;
    }

    /** Drags a finger over a view by dx, dy. */
    static void swipe(View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 4f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        UnityHost.run(100);
    }

    static JSONArray ids(int... ids) {
        JSONArray array = new JSONArray();
        for (int id : ids) {
            array.put(id);
        }
        return array;
    }
}
