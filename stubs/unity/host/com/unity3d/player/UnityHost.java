/*
 * Stand-in for the Unity engine as the host of this Android half, and for the device around it:
 * a console that starts the platform-server stand-in, launches the game's MainActivity under
 * Robolectric as the device would, then reads commands, one a line, from standard input until
 * its end (README, "Start"). Unity's calls into the SDK are typed as <Class>.<method> <argument>;
 * what the SDK sends back to Unity prints as "UnitySendMessage <object> <method> <message>",
 * and a return value as "=> <value>". The other apps' part (browser, pickers, permission dialog,
 * push service, the system settings and notification shade) is played by the commands browser,
 * intent, result, grant/deny, push, token and notifications.
 * Tests start the game through launch() as well.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.core.content.FileProvider;

import com.adjust.sdk.Adjust;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.UnityInterface;
import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.config.XinydConfig;
import com.bravalio.platform.android.database.XinydDBManager;
import com.bravalio.platform.android.emulator.checker.EmulatorCheckService;
import com.bravalio.platform.android.gmchatnew.GMChatSystem;
import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.notification.MyFirebaseMessagingService;
import com.eldero.everlegion.MainActivity;
import com.eldero.everlegion.UnityPlayerWrapper;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadow.api.Shadow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class UnityHost {
    /** This device's ANDROID_ID. */
    public static final String ANDROID_ID = "5e1f0a2b3c4d6e7f";
    /** The classes whose static methods Unity calls. */
    private static final Class<?>[] UNITY_CALLED = {UnityInterface.class, ChatSystem.class, GMChatSystem.class, UnityPlayerWrapper.class, XinydConfig.class};

    public static PlatformServer server;
    public static ActivityController<MainActivity> controller;
    public static MainActivity activity;
    /** Every message the SDK sent to Unity since launch, as "<object> <method> <message>". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    private static PrintStream console;

    /**
     * Starts the platform server (once a process), points the game at it through the manifest
     * setting xyd.platform_url, sets up what the device provides (ANDROID_ID, the app's signature,
     * the emulator check service, mounted external storage, install-time permissions) and
     * launches MainActivity; returns once init has answered (or failed).
     */
    public static MainActivity launch() throws Exception {
        if (server == null) {
            server = PlatformServer.start(0);
        }
        if (console == null) {
            console = System.out;
            System.setOut(new PrintStream(console, true) {
                @Override
                public void println(String line) {
                    if (line != null && line.startsWith("UnitySendMessage ")) {
                        messages.add(line.substring("UnitySendMessage ".length()));
                    }
                    super.println(line);
                }
            });
        }
        messages.clear();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.putString("xyd.platform_url", server.url());
        info.applicationInfo.metaData.putString("xyd.ws_url", server.login.wsUrl());
        Signature[] signatures = {new Signature("30820122300d06092a864886f70d01010105000382010f003082010a")};
        info.signatures = signatures;
        info.signingInfo = new SigningInfo();
        ((ShadowSigningInfo) Shadow.extract(info.signingInfo)).setSignatures(signatures);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the manifest's install-time permissions
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EmulatorCheckService.class),
                Robolectric.buildService(EmulatorCheckService.class).create().get().onBind(new Intent()));
        // each launch is a new process with new folders: FileProvider's cached roots are the last one's
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // a new start begins without the windows an earlier one left open (a dialog is dismissed,
        // so that late work of the last start finds it closed; the frame they waited for went
        // with the last looper), with nobody logged in, without the last process's database, and
        // with the runtime's own handler for uncaught exceptions, as Android has one
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            Field scheduled = view.getParent().getClass().getDeclaredField("mTraversalScheduled");
            scheduled.setAccessible(true);
            scheduled.setBoolean(view.getParent(), false);
            Object owner = owner(view);
            if (owner instanceof Dialog) {
                ((Dialog) owner).dismiss();
            } else {
                WindowManagerGlobal.getInstance().removeView(view, true);
            }
        }
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
        Constant.currentUser = new XinydUser();
        Field database = XinydDBManager.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        // the battery: this machine's, if it has one, else mains power
        File battery = new File("/sys/class/power_supply/BAT0");
        boolean onBattery = battery.exists() && read(new File(battery, "status")).equals("Discharging");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_LEVEL, battery.exists() ? Integer.parseInt(read(new File(battery, "capacity"))) : 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, onBattery ? 0 : BatteryManager.BATTERY_PLUGGED_AC));
        // the display gives a frame every 16 ms of the clock, as a device does; unpaused,
        // Robolectric runs each frame at once, so an animation that never ends (the FPS monitor's
        // frame callback, a list's smooth scroll) would never give the looper back
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // the device turns the screen as the manifest asks (Robolectric leaves it unspecified)
        activity.setRequestedOrientation(app.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation);
        waitFor(() -> !XinydConfig.isGetGamePackageInfoing, 20000);
        run(500);
        return activity;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath())).trim();
    }

    /**
     * Lets the main looper and background work run until the game's clock (the main looper's) has
     * moved by ms milliseconds; real time passes at least as long, however busy the machine.
     */
    public static void run(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        do {
            step();
        } while (SystemClock.uptimeMillis() < end);
    }

    /** Runs until the condition holds or the game's clock has moved by timeoutMs; answers the condition. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = SystemClock.uptimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (SystemClock.uptimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    /** The first message to Unity, since launch, whose "<object> <method> <message>" contains text. */
    public static String waitForMessage(String text, long timeoutMs) {
        String[] found = new String[1];
        waitFor(() -> (found[0] = findMessage(text)) != null, timeoutMs);
        return found[0];
    }

    private static String findMessage(String text) {
        synchronized (messages) {
            for (String message : messages) {
                if (message.contains(text)) {
                    return message;
                }
            }
        }
        return null;
    }

    private static void step() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        } catch (IllegalStateException e) {
            // Robolectric's looper can lose a window's pending-frame barrier (a frame of an earlier
            // start's looper); the window then fails to close, after its dialog already counts as
            // closed. Anything else is the game's own fault and goes on.
            if (!String.valueOf(e.getMessage()).contains("synchronization  barrier token")) {
                throw e;
            }
        }
    }

    /**
     * The topmost window's root view (a dialog or panel above the game, else the game's window).
     * A window of no width or height, such as a keyboard-height probe, takes no touch and is passed over.
     */
    public static View topWindow() {
        List<View> views = shownWindows();
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).getWidth() > 0 && views.get(i).getHeight() > 0) {
                return views.get(i);
            }
        }
        return activity.getWindow().getDecorView();
    }

    /** Who a window belongs to: its dialog or activity, or null for a panel added on its own. */
    private static Object owner(View root) {
        try {
            Field window = root.getClass().getDeclaredField("mWindow");
            window.setAccessible(true);
            return ((Window) window.get(root)).getCallback();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The shown windows of the running game, bottom to top (not those of an earlier start's activity). */
    private static List<View> shownWindows() {
        List<View> shown = new ArrayList<>();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context context = view.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            Object owner = owner(view);
            boolean closed = owner instanceof Dialog && !((Dialog) owner).isShowing();
            if (view.isShown() && !closed && (!(context instanceof Activity) || context == activity)) {
                shown.add(view);
            }
        }
        return shown;
    }

    /**
     * Runs one console command and answers what it prints (null for nothing); $server stands for
     * the platform stand-in's base URL without its last slash, $chatws for the chat's dev mock.
     */
    public static String command(String line) throws Exception {
        line = line.replace("$server", server.url().substring(0, server.url().length() - 1)).replace("$chatws", server.chat.mockUrl());
        String[] words = line.trim().split("\\s+", 2);
        String name = words[0];
        String rest = words.length > 1 ? words[1] : "";
        String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (name) {
            case "wait":
                run(Long.parseLong(rest.trim()));
                return null;
            case "screenshot":
                return screenshot(new File(rest.trim()));
            case "tap":
                touch(Float.parseFloat(args[0]), Float.parseFloat(args[1]), 0);
                return null;
            case "press":
                touch(Float.parseFloat(args[0]), Float.parseFloat(args[1]), ViewConfiguration.getLongPressTimeout() + 100);
                return null;
            case "swipe":
                swipe(Float.parseFloat(args[0]), Float.parseFloat(args[1]), Float.parseFloat(args[2]), Float.parseFloat(args[3]));
                return null;
            case "type":
                type(rest);
                return null;
            case "back":
                back();
                return null;
            case "browser":
                return browser();
            case "intent":
                controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(rest.trim())));
                run(200);
                return null;
            case "deferred":
                Adjust.receiveDeferredDeeplink(Uri.parse(rest.trim()));
                run(200);
                return null;
            case "result":
                result(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args.length > 2 ? new File(args[2]) : null);
                return null;
            case "grant":
                if (args.length > 0) {
                    // the user grants these permissions in the system settings
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(args);
                    return null;
                }
            case "deny":
                permission(name.equals("grant"));
                return null;
            case "push":
                push(new JSONObject(rest));
                return null;
            case "token":
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(rest.trim());
                run(200);
                return null;
            case "notifications":
                return notifications();
            case "new":
                return construct(args[0], rest.substring(args[0].length()).trim());
            default:
                return call(name, rest);
        }
    }

    /** new <class> <JSON array of arguments>: Unity's AndroidJavaObject, a Java object it builds. */
    private static String construct(String className, String arguments) throws Exception {
        JSONArray array = new JSONArray(arguments);
        for (Constructor<?> candidate : Class.forName(className).getConstructors()) {
            Class<?>[] types = candidate.getParameterTypes();
            if (types.length == array.length()) {
                candidate.newInstance(convert(array, types));
                run(100);
                return null;
            }
        }
        throw new IllegalArgumentException("no constructor of " + className + " for " + arguments);
    }

    /** <Class>.<method> <argument>: a static method of a class Unity calls, or the running Unity player's. */
    private static String call(String name, String argument) throws Exception {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            throw new IllegalArgumentException("unknown command " + name);
        }
        String className = name.substring(0, dot);
        String methodName = name.substring(dot + 1);
        Class<?> target = null;
        for (Class<?> candidate : UNITY_CALLED) {
            if (candidate.getSimpleName().equals(className)) {
                target = candidate;
            }
        }
        if (target == null) {
            throw new IllegalArgumentException("Unity calls no class " + className);
        }
        Object instance = target == UnityPlayerWrapper.class ? findPlayer(activity.getWindow().getDecorView()) : null;
        Method method = null;
        Object[] values = null;
        JSONArray array = argument.trim().startsWith("[") ? new JSONArray(argument) : null;
        for (Method candidate : target.getMethods()) {
            if (!candidate.getName().equals(methodName) || Modifier.isStatic(candidate.getModifiers()) == (instance != null)) {
                continue;
            }
            Class<?>[] types = candidate.getParameterTypes();
            if (types.length == 1 && types[0] == String.class && array == null) {
                method = candidate;
                values = new Object[]{argument};
            } else if (types.length == 0 && argument.trim().isEmpty()) {
                method = candidate;
                values = new Object[0];
            } else if (array != null && types.length == array.length()) {
                method = candidate;
                values = convert(array, types);
            }
            if (method != null) {
                break;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("no method " + name + " for " + argument);
        }
        Class<?> returnType = method.getReturnType();
        Object value = method.invoke(instance, values);
        run(100);
        return returnType == void.class ? null : "=> " + value;
    }

    /** Unity's JSON arguments as the parameter types ask. */
    private static Object[] convert(JSONArray array, Class<?>[] types) throws Exception {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = convert(array.get(i), types[i]);
        }
        return values;
    }

    private static Object convert(Object value, Class<?> type) {
        if ("$activity".equals(value)) {
            return activity;
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        }
        if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (type == String.class) {
            return String.valueOf(value);
        }
        return value;
    }

    private static UnityPlayerWrapper findPlayer(View view) {
        if (view instanceof UnityPlayerWrapper) {
            return (UnityPlayerWrapper) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                UnityPlayerWrapper found = findPlayer(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws every shown window, bottom to top, into one PNG. */
    private static String screenshot(File file) throws Exception {
        View base = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View view : shownWindows()) {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            view.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "screenshot " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private static void touch(float x, float y, long holdMs) {
        View root = topWindow();
        // screen coordinates into the window's own (a dialog's window is not at 0,0)
        int[] at = new int[2];
        root.getLocationOnScreen(at);
        touch(root, x - at[0], y - at[1], holdMs);
    }

    /** A finger on a view's centre, held for holdMs (0: a tap), in the view's own window. */
    public static void touch(View view, long holdMs) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, holdMs);
    }

    private static void touch(View root, float x, float y, long holdMs) {
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (holdMs > 0) {
            ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        run(100);
    }

    private static void swipe(float x1, float y1, float x2, float y2) {
        View root = topWindow();
        int[] at = new int[2];
        root.getLocationOnScreen(at);
        x1 -= at[0];
        x2 -= at[0];
        y1 -= at[1];
        y2 -= at[1];
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
        run(100);
    }

    /** Types into the focused view as the keyboard does, through its input connection. */
    private static void type(String text) {
        View focused = topWindow().findFocus();
        if (focused == null) {
            focused = findPlayer(activity.getWindow().getDecorView());
        }
        InputConnection connection = focused.onCreateInputConnection(new EditorInfo());
        if (connection == null) {
            throw new IllegalStateException("the focused view takes no text");
        }
        connection.commitText(text, 1);
        run(100);
    }

    private static void back() {
        View root = topWindow();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (!root.dispatchKeyEventPreIme(event) && !root.dispatchKeyEvent(event) && action == KeyEvent.ACTION_UP
                    && root == activity.getWindow().getDecorView()) {
                activity.onBackPressed();
            }
        }
        run(100);
    }

    /**
     * The browser opens the last web page the game sent it to; a page of the platform stand-in is
     * fetched and shown: "browser <url> <page>", and when the page sends the browser back to the
     * game (its return_url), the game gets that intent.
     */
    private static String browser() throws Exception {
        Intent last = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(next.getAction()) && next.getData() != null && next.getDataString().startsWith("http")) {
                last = next;
            }
        }
        if (last == null) {
            throw new IllegalStateException("the game opened no web page");
        }
        String page = "";
        if (last.getDataString().startsWith(server.url())) {
            try (InputStream in = new URL(last.getDataString()).openStream()) {
                page = " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String back = new JSONObject(page).optString("return_url");
            if (!back.isEmpty()) {
                controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(back)));
            }
        }
        run(200);
        return "browser " + last.getDataString() + page;
    }

    /**
     * The picker or camera the game started answers: a camera writes the picture to the place the
     * game asked for, a picker hands over the file's URI.
     */
    private static void result(int requestCode, int resultCode, File file) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        Intent data = null;
        if (file != null) {
            Uri output = started == null ? null : (Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output != null) {
                try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
                    Files.copy(file.toPath(), out);
                }
            } else {
                // the picker hands over a content URI, as a gallery does: here the app's own
                // FileProvider serves a copy of the picked file
                File picked = new File(activity.getCacheDir(), "picked/" + file.getName());
                picked.getParentFile().mkdirs();
                Files.copy(file.toPath(), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
                data = new Intent().setData(FileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".fileprovider", picked));
            }
        }
        shadow.callOnActivityResult(requestCode, resultCode, data);
        run(200);
    }

    /** The permission dialog answers the game's last request. */
    private static void permission(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            throw new IllegalStateException("no permission was asked for");
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        run(200);
    }

    /** FCM delivers a data message to the game's messaging service. */
    private static void push(JSONObject data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("everlegion@fcm.googleapis.com");
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            message.addData(key, data.optString(key));
        }
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
        run(200);
    }

    /** The notification shade: one line a notification, "<tag> <id> <title>: <text>". */
    private static String notifications() {
        StringBuilder shade = new StringBuilder();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Bundle extras = posted.getNotification().extras;
            shade.append(shade.length() == 0 ? "" : "\n").append("notification ").append(posted.getTag()).append(' ').append(posted.getId())
                    .append(' ').append(extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ").append(extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return shade.length() == 0 ? "no notifications" : shade.toString();
    }

    /** The console: launches the game, then runs each line of standard input. */
    @Test
    public void console() throws Exception {
        launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            try {
                String printed = command(line);
                if (printed != null) {
                    System.out.println(printed);
                }
            } catch (Exception e) {
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                System.out.println("error " + line + ": " + cause);
            }
        }
        server.stop();
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(UnityHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
