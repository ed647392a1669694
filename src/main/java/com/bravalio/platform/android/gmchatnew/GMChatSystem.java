/*
 * Runs an in-game support chat window layered over a Unity activity. Commands arrive as
 * URL-encoded JSON through callGMNative and are dispatched by method name, and events go back to
 * the game through nativeCallUnity. One lazily created instance owns the window: the first show
 * builds it, binds widget fields and adds listeners, and later shows only make it visible again.
 * Showing sets the soft-input mode, applies cutout-aware margins per game ID, loads notices and
 * messages, and starts a five-second poll timer. Hiding cancels the timer, restores system UI
 * flags and input mode, and notifies a one-shot close listener.
 */
package com.bravalio.platform.android.gmchatnew;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.unity3d.player.UnityPlayer;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.database.model.QARepository;
import com.bravalio.platform.android.gmchatnew.model.NoticeModel;
import com.bravalio.platform.android.gmchatnew.ui.ChatMainView;
import com.bravalio.platform.android.gmchatnew.ui.MsgRecyclerView;
import com.bravalio.platform.android.gmchatnew.ui.TitleLayout;
import com.bravalio.platform.android.gmchatnew.ui.everlegion.EverSendImageView;
import com.bravalio.platform.android.gmchatnew.ui.input.InputEditText;
import com.bravalio.platform.android.gmchatnew.ui.input.InputLayout;
import com.bravalio.platform.android.gmchatnew.ui.input.SendButton;
import com.bravalio.platform.android.gmchatnew.ui.input.SendImageButton;
import com.bravalio.platform.android.gmchatnew.utils.ChatConst;
import com.bravalio.platform.android.gmchatnew.utils.ChatMessageUtils;
import com.bravalio.platform.android.gmchatnew.utils.ChatResources;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.EventBus.EventBus;
import com.bravalio.platform.android.gmchatnew.utils.KeyboardHeightProvider;
import com.bravalio.platform.android.gmchatnew.utils.KeyboardUtils;
import com.bravalio.platform.android.gmchatnew.utils.NetWorkRequestUtils;
import com.bravalio.platform.android.gmchatnew.utils.QARepositoryUtils;
import com.bravalio.platform.android.gmchatnew.utils.image.ChatImagePreviewer;
import com.bravalio.platform.android.gmchatnew.utils.livedata.Observer;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;
import com.bravalio.platform.android.headicon.LocalPictureHelper;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class GMChatSystem {

    /**
     * Created on the first getInstance call and never reset in this class, so every static entry
     * point works on the same window and timer.
     */
    private static GMChatSystem gmChatSystem;

    /**
     * Null until the first show's UI-thread runnable builds it; hideChatView, isShown, the
     * keyboard observers and the screen-location getters all read it.
     */
    public ChatMainView gmWindow;

    private int oldInputMode;

    public static String VERSION_CODE = "1.251009.1";

    /**
     * Poll interval in milliseconds (5000). startTimer uses it as both the initial delay and the
     * period, so the first pull happens five seconds after a show.
     */
    private static long TICKER_TIME = 1000 * 5;

    /**
     * Refreshed from is_muted on each showChatView(JSONObject) call. While true, checkIfCanSend
     * rejects every send and sendTextMessage clears the input box.
     */
    public static boolean isMuted;

    //    安全
    public static int marginTop;

    /**
     * Window size handed in by initGMChatSystem.
     */
    public static int windowWidth;

    public static int windowHeight;

    public static String status = "pre-process";

    /**
     * Set to true once the window has been built and attached, and never cleared here.
     * hideChatView only sets the view to GONE, so later shows reuse the same view and listeners.
     */
    public boolean isInit = false;

    //ui控件
    private ConstraintLayout rootLayout;
    /**
     * Widget references copied from gmWindow by bindView; they stay null until the first show has
     * run.
     */
    private MsgRecyclerView msgRecyclerView;
    private InputEditText inputEditText;
    private SendButton sendButton;

    private SendImageButton sendImageButton;
    private EverSendImageView sendImageView;

    private TitleLayout titleLayout;

    private FrameLayout mView;

    private Activity activity;
    private Context mContext;

    private Timer timer;

    private KeyboardHeightProvider keyboardHeightProvider;

    /**
     * Keeps the game-138 keyboard margin observer from being registered again on each later show.
     */
    private boolean keyboardMarginObserverAdded = false;

    /**
     * Left and right safe insets from the display cutout, read on the first-show path for games
     * 138, 144, 168 and 173. They stay -1 until a cutout is read, and the game-138 keyboard
     * observer reuses them as side margins.
     */
    private int safeLeft = -1;
    private int safeRight = -1;

    /**
     * Notified once by hideChatView and then cleared, so a listener must be set again for every
     * open.
     */
    private OnOpenGMChatViewListener openGMChatViewListener;

    /**
     * Must run after gmWindow is created and initView is called, and before initListener, which
     * attaches click handlers to these fields.
     */
    private void bindView() {
        rootLayout = gmWindow.rootLayout;
        msgRecyclerView = gmWindow.msgRecyclerView;
        inputEditText = gmWindow.inputEditText;
        sendButton = gmWindow.sendButton;
        sendImageButton = gmWindow.sendImageButton;
        sendImageView = gmWindow.sendImageView;
    }

    /**
     * Builds {"jump_type": jump_type, "jump_params": {"id": target_uid, "type": pic_url}} and
     * sends it to Unity under the method name jumpToGame. JSON errors are logged rather than
     * thrown.
     */
    public static void jumpToGame(String jump_type, long target_uid, String pic_url) {
        try {
            JSONObject jumpData = new JSONObject();
            jumpData.put("jump_type", jump_type);
            JSONObject jumpParams = new JSONObject();
            jumpParams.put("id", target_uid);
            jumpParams.put("type", pic_url);
            jumpData.put("jump_params", jumpParams);
            nativeCallUnity("jumpToGame", jumpData);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Entry point for raw command strings. Decoding and dispatch happen in callNative on the
     * singleton.
     */
    public static void callGMNative(String data) {
        XinydUtils.logD("callGMNative -> " + data);
        getInstance().callNative(data);
    }

    /**
     * Static entry that maps JSON flags to the four-argument showChatView. A null argument shows
     * plain game chat with no login-failure text, and any exception is logged, not rethrown.
     */
    public static void showChatView(JSONObject data) {
        try {
            if (data != null) {
                XinydUtils.logD("showChatView -> " + data);
                boolean inLogin = data.optInt("in_login", 0) == 1;
                boolean isLoginFailed = data.optInt("is_login_failed", 0) == 1;
                String sourceType = data.optString("message_source", "-1");
                String title = data.optString("login_failed_msg", "");
                String type = data.optString("login_failed_type", "login_restriction");
                isMuted = data.optInt("is_muted", 0) == 1;
                // When message_source is absent, in_login decides between the login and game
                // sources. An explicit source wins and sets inLogin itself. For example,
                // {"in_login":1,"message_source":"x"} gives inLogin false unless "x" equals
                // MSG_SOURCE_LOGIN.
                if (sourceType.equals("-1")) {
                    if (inLogin) {
                        ChatConst.msgSourcd = ChatConst.MSG_SOURCE_LOGIN;
                    } else {
                        ChatConst.msgSourcd = ChatConst.MSG_SOURCE_GAME;
                    }
                } else {
                    ChatConst.msgSourcd = sourceType;
                    inLogin = sourceType.equals(ChatConst.MSG_SOURCE_LOGIN);
                }
                getInstance().showChatView(inLogin, isLoginFailed, title, type);
            } else {
                getInstance().showChatView(false, false, "", "");
                ChatConst.msgSourcd = ChatConst.MSG_SOURCE_GAME;
            }
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Any exception from hiding, such as one raised when no show has happened yet, is written to
     * the exception log.
     */
    public static void hideChatView(String data) {
        try {
            getInstance().hideChatView();
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Lazy singleton with no locking.
     */
    public static GMChatSystem getInstance() {
        if (gmChatSystem == null) {
            gmChatSystem = new GMChatSystem();
        }

        return gmChatSystem;
    }

    /**
     * Only stores screen metrics in static fields. Call it before showChatView, because the layout
     * code reads marginTop when the window is shown.
     */
    public void initGMChatSystem(int width, int height, int margin, String lang) {
        XinydUtils.logD("initGMChatSystem: " + margin);
        marginTop = margin - 2;
        windowWidth = width;
        windowHeight = height;
    }

    //初始化ui控件
    public void showChatView(boolean isInLogin, boolean isLoginFailed, String title, String type) {
        // The activity is taken again on every show. hideChatView uses this field, so it relies on
        // an earlier show having set it.
        activity = Constant.activity;
        XinydUtils.logD("showGMChatSystemInGame: " + VERSION_CODE + ", isInit: " + isInit);
        XinydUtils.logD("isInLogin: " + (isInLogin ? 1 : 0));
        XinydUtils.logD("isLoginFailed: " + (isLoginFailed ? 1 : 0));
        // The view work is posted to the UI thread and runs later. initData and startTimer below
        // are called right away, which can be before the window exists on a first show.
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // For these four game IDs the layout extends under the status bar in
                        // fullscreen. hideChatView restores immersive flags for the same IDs.
                        if (Constant.gameID == 138 || Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173) {
                            activity.getWindow().getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }
                        //显示聊天系统
                        XinydUtils.logE("GM Show Chat View isInit ??? -->  " + isInit);
                        // First show: create the view, set up the image previewer, call initView,
                        // then bind fields, then add listeners, and finally attach it to the first
                        // child of the content view. Reordering bindView and initListener would
                        // leave the listeners pointing at null fields.
                        if (!isInit) {
                            XinydUtils.logE("GM Show Chat View isInit ???");
                            mContext = Constant.activity;
                            gmWindow = new ChatMainView(activity);
                            //初始化图片预览
                            ChatImagePreviewer.init(activity);
                            gmWindow.initView();
                            gmWindow.setAnimation(null);
                            bindView();
                            initListener();
                            ((ViewGroup) ((ViewGroup)
                                    activity.findViewById(android.R.id.content)).getChildAt(0)).addView(gmWindow);
                            isInit = true;
                        } else {
                            XinydUtils.logE("GM Show Chat View isInit");
                            // Guards the later gmWindow calls in case the window reference was
                            // lost after init.
                            if (gmWindow == null) {
                                return;
                            }
                            gmWindow.setVisibility(View.VISIBLE);
                        }
                        // ADJUST_NOTHING keeps the window from resizing or panning when the
                        // keyboard opens. Keyboard space is handled through KeyboardHeightProvider
                        // and the keyboardHeight observers instead.
                        setSoftInputAdjustNothing();
                        // The insets are read in a decorView post so they exist after layout, and
                        // only on API 28 or later. These four IDs get the left and right safe
                        // insets plus marginTop. Game 170 adds the top safe inset to marginTop, so
                        // 38 plus 80 gives 118. All other games get marginTop alone.
                        if (Constant.gameID == 138 || Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173) {
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                View decorView = activity.getWindow().getDecorView();
                                decorView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                                        if (rootWindowInsets != null) {
                                            DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                                            if (displayCutout != null) {
                                                safeLeft = displayCutout.getSafeInsetLeft();
                                                safeRight = displayCutout.getSafeInsetRight();
                                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                                        ViewGroup.LayoutParams.MATCH_PARENT);
                                                params.setMargins(safeLeft, marginTop, safeRight, 0);
                                                gmWindow.setLayoutParams(params);
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            if (Constant.gameID == 170) {
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    View decorView = activity.getWindow().getDecorView();
                                    decorView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                                            if (rootWindowInsets != null) {
                                                DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                                                if (displayCutout != null) {
                                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                                            ViewGroup.LayoutParams.MATCH_PARENT);
                                                    params.setMargins(0, marginTop + displayCutout.getSafeInsetTop(), 0, 0);
                                                    gmWindow.setLayoutParams(params);
                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);
                                params.setMargins(0, marginTop, 0, 0);
                                gmWindow.setLayoutParams(params);
                            }
                        }
                        // Brings the window above the game view and makes the input focusable on
                        // every show, including reuse after a hide.
                        gmWindow.bringToFront();
                        gmWindow.inputEditText.setFocusable(true);
                        gmWindow.inputEditText.setClickable(true);
                        // These three game IDs keep the hint set by the view. All others get the
                        // localized placeholder.
                        if (Constant.gameID != 93 && Constant.gameID != 97 && Constant.gameID != 169) {
                            inputEditText.setHint(ChatSystemUtils.getMessage("placeholder"));
                        }
                        // A new provider is made on each show and replaces the old reference.
                        // hideChatView dismisses the current one only when the keyboard was open.
                        keyboardHeightProvider = new KeyboardHeightProvider(activity
                                , activity.getWindowManager()
                                , activity.getWindow().getDecorView());
                        // 获取公告
                        NetWorkRequestUtils.getNotice(new NetWorkRequestUtils.onGetNoticeListener() {
                            @Override
                            public void onSuccess(ArrayList<NoticeModel> models) {
                                MsgListViewModel.noticeModel.setValue(models);
                            }

                            @Override
                            public void onFailed() {
                            }
                        });
                    }
                });
        //初始化数据
        String loginFailedMsg = !isInLogin || !isLoginFailed ? null : title;
        // A login-failure message is passed only when the user is both in login and failed;
        // otherwise it is null. The input bar is revealed only after a successful init, and a
        // failure only shows a generic error toast.
        initData(loginFailedMsg, type, new NetWorkRequestUtils.InitListener() {
            @Override
            public void onFailed() {
                XinydToastUtil.showMessage(Constant.activity, XinydUtils.getMessage("unknown_error"));
            }

            @Override
            public void onSuccess() {
                // The visibility change is posted to the UI thread because views may only be
                // changed there, and the window may still be null if init finishes first.
                Constant.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != gmWindow && gmWindow.inputLayout != null) {
                            gmWindow.inputLayout.setVisibility(View.VISIBLE);//初始化数据完成后再显示输入栏
                        }
                    }
                });
            }
        });
        //启动定时拉取信息
        startTimer();
        // This observer is registered once, on the first show for this game. Heights above 300 px count as
        // an open keyboard. The window is shifted up by the keyboard height using a negative top
        // margin and a matching bottom margin. For example, marginTop 38 with an 800 px keyboard
        // gives top -762 and bottom 800.
        if (Constant.gameID == 138 && !keyboardMarginObserverAdded) {
            keyboardMarginObserverAdded = true;
            MsgListViewModel.keyboardHeight.observe(new Observer<Integer>() {
                @Override
                public void onChanged(Integer keyboardHeight) {
                    if (keyboardHeight > 300) {
                        FrameLayout.LayoutParams params =
                                (FrameLayout.LayoutParams) gmWindow.getLayoutParams();
                        params.setMargins(safeLeft, marginTop - keyboardHeight, safeRight, keyboardHeight);
                        gmWindow.setLayoutParams(params);
                        gmWindow.requestLayout();
                    } else {
                        FrameLayout.LayoutParams params =
                                (FrameLayout.LayoutParams) gmWindow.getLayoutParams();
                        params.setMargins(safeLeft, marginTop, safeRight, 0);
                        gmWindow.setLayoutParams(params);
                        gmWindow.requestLayout();
                    }
                }
            });
        }
    }

    //隐藏聊天
    public void hideChatView() {
        // Cancelling stops the background pulls. A cancelled Timer cannot be reused, which is why
        // startTimer always makes a new one.
        if (timer != null) {
            timer.cancel();
        }
        // Tells the game the chat has closed, with empty params. This happens right away, before
        // the posted UI cleanup runs.
        nativeCallUnity("quitGMChatSystem", new JSONObject());
        // Game 141 also posts EventBus code 5, the same as the hideWarnningView command.
        if (Constant.gameID == 141) {
            hideWarnningView();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Restores immersive sticky fullscreen with a hidden navigation bar for the four
                // IDs that changed flags on show.
                if (Constant.gameID == 138 || Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
                // If the keyboard is up, the height is reset to 0 first so the observers restore
                // the normal margins. Then the keyboard is hidden, and the provider is dismissed
                // 100 ms later, after the hide has been requested.
                if (MsgListViewModel.keyboardHeight.getValue() > InputLayout.KEYBOARD_MIN_HEIGHT) {
                    MsgListViewModel.keyboardHeight.setValue(0);
                    KeyboardUtils.hideKeyboard(gmChatSystem.inputEditText);
                    gmWindow.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (keyboardHeightProvider != null) {
                                keyboardHeightProvider.dismiss();
                            }
                        }
                    }, 100);
                }
                // GONE keeps the view attached, so the next show takes the isInit branch and only
                // makes it visible again.
                gmWindow.setVisibility(View.GONE);
                gmWindow.noticeView.clearNotice();
                // Game 133 stays on ADJUST_NOTHING after hiding. Other games try to restore resize
                // mode, which is itself skipped on API 30 and later.
                if (Constant.gameID != 133) {
                    setSoftInputAdjustResize();
                }
                MsgListViewModel.addAllMsgList(null);
            }
        });
        // Runs on the calling thread, before the posted UI cleanup, and is then cleared so it
        // fires once for each registration.
        if (openGMChatViewListener != null) {
            openGMChatViewListener.onClosed();
            openGMChatViewListener = null;
        }
    }

    /**
     * Reads the window's screen position and returns its x coordinate. It needs gmWindow to have
     * been created by a show.
     */
    public int getOutSafeAreaHeight() {
        int[] location = new int[2];
        gmWindow.getLocationOnScreen(location);
        XinydUtils.logE("gmWindow x: " + location[0] + ", y: " + location[1]);
        return location[0];
    }

    /**
     * Returns the y coordinate from the same getLocationOnScreen call.
     */
    public int getOutSafeAreaWidth() {
        int[] location = new int[2];
        gmWindow.getLocationOnScreen(location);
        XinydUtils.logE("gmWindow x: " + location[0] + ", y: " + location[1]);
        return location[1];
    }

    /**
     * The command string is URL-decoded and then parsed as {"method": ..., "params": {...}}.
     * Unknown methods do nothing. Parse and handler errors are written to the crash log file
     * instead of reaching the caller.
     */
    public void callNative(String data) {
        String json = Uri.decode(data);
        try {
            JSONObject object = new JSONObject(json);
            String method = object.optString("method", "");
            JSONObject params = object.optJSONObject("params");
            XinydUtils.logD("callGMNative method: " + method + ", params: " + params);
            switch (method) {
                // The JSONObject argument selects the static overload, which maps the flags before
                // showing.
                case "showChatView":
                    showChatView(params);
                    break;
                case "setChatResources":
                    ChatResources.setChatResources(params);
                    break;
                case "setGMChatParams":
                    ChatConst.setGMChatNecessaryParams(params);
                    break;
                case "hideChatView":
                    hideChatView();
                    break;
                case "setChatConst":
                    ChatConst.setChatConst(params);
                    break;
                case "setGMTipView":
                    showTipView(params);
                    break;
                case "showWarnningView":
                    showWarnningView();
                    break;
                case "hideWarnningView":
                    hideWarnningView();
                    break;
            }
        } catch (Exception e) {
            SDKLog.writeTOFileLog(e, "SDK_CRASH_LOG");
        }
    }

    /**
     * A missing alert_msg sets an empty string as the alert.
     */
    private void showTipView(JSONObject params) {
        try {
            String alertMsg = params.optString("alert_msg", "");
            MsgListViewModel.alertString.setValue(alertMsg);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Posts EventBus message code 4 with no payload; hideWarnningView posts code 5.
     */
    private void showWarnningView() {
        EventBus.getDefault().postMessage(4, null);
    }

    private void hideWarnningView() {
        EventBus.getDefault().postMessage(5, null);
    }

    //调用Unity
    public static void nativeCallUnity(String method, JSONObject data) {
        // Wraps the call as {"method", "params"} and picks the Unity target object and function by
        // game ID. Games 144, 168 and 173 get an extra opCode of 2000, so the object is serialized
        // again. The other branches send the string built before that field is added. Failures are
        // only printed.
        try {
            JSONObject object = new JSONObject();
            object.put("method", method);
            object.put("params", data);
            String json = object.toString();
            XinydUtils.logD("call unity: " + json);
            if (Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 107 || Constant.gameID == 141 || Constant.gameID == 169) {
                UnityPlayer.UnitySendMessage("SdkInterface", "BeCallFunc", json);
            } else if (Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173) {
                object.put("opCode", 2000);
                UnityPlayer.UnitySendMessage("XYDSDK", "BeCallFunc", object.toString());
            } else {
                String funcName = "ChatCallFunc";
                UnityPlayer.UnitySendMessage("XYDSDK", funcName, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts loading the message list with the optional login-failure text, then starts the QA
     * repository setup.
     */
    private void initData(String msg, String type, NetWorkRequestUtils.InitListener listener) {
        ChatMessageUtils.initMsgList(msg, type, listener);
        QARepositoryUtils.initQARepository();
    }

    //检查能否发送
    private boolean checkIfCanSend(EditText editText, String str) {
        // Checks run in a fixed order and the first failure sets its alert and returns false. The
        // order is: more than five lines, blank or whitespace-only text, send cooldown, then
        // muted. For example, "   " fails with send_empty_limit. The line count is always read
        // from the input box, even for QA and storyline sends.
        if (editText.getLineCount() > 5) {
            MsgListViewModel.alertString.setValue(ChatSystemUtils.getMessage("send_length_limit"));
            return false;
        } else if (str.matches("^\\s*$")) {
            MsgListViewModel.alertString.setValue(ChatSystemUtils.getMessage("send_empty_limit"));
            return false;
        } else if (ChatMessageUtils.isMsgCd()) {
            MsgListViewModel.alertString.setValue(ChatSystemUtils.getMessage("send_time_limit"));
            return false;
        } else if (isMuted) {
            MsgListViewModel.alertString.setValue(ChatSystemUtils.getMessage("send_muted"));
            return false;
        }
        return true;
    }

    //初始化监听事件
    private void initListener() {
        // Text sends go through sendTextMessage, which checks the text and clears the input.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTextMessage();
            }
        });
        sendImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Game 133 picks a bitmap from the album, scales it to a width of 1000, and shows
                // it in the preview view before sending; an album failure does nothing. Other
                // games choose and send in one step.
                if (Constant.gameID == 133) {
                    LocalPictureHelper.getBitmapFromAlbum(new XinydInterface.OnGetBitmapFromAlbumListener() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            Bitmap newBitmap = LocalPictureHelper.compressBitmapToFixedWidth(bitmap, 1000);
                            sendImageView.show(newBitmap);
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                } else {
                    ChatMessageUtils.chooseImageAndSend();
                }
            }
        });
        // Scrolls the list to the bottom when the keyboard opens while the window is visible, so
        // the newest message stays in view.
        MsgListViewModel.keyboardHeight.observe(new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (isShown()) {
                    if (integer > InputLayout.KEYBOARD_MIN_HEIGHT) {
                        MsgListViewModel.scrollToBottom();
                    }
                }
            }
        });
        // Quick-question and storyline taps pass the same send checks as typed text, using the
        // question string.
        MsgListViewModel.sendQa.observe(new Observer<QARepository>() {
            @Override
            public void onChanged(QARepository qaRepository) {
                String text = qaRepository.getQuestion();
                if (checkIfCanSend(inputEditText, text)) {
                    ChatMessageUtils.sendQAMessage(qaRepository);
                }
            }
        });
        MsgListViewModel.sendStoryline.observe(new Observer<QARepository>() {
            @Override
            public void onChanged(QARepository qaRepository) {
                String text = qaRepository.getQuestion();
                if (checkIfCanSend(inputEditText, text)) {
                    ChatMessageUtils.sendStorylineMessage(qaRepository);
                }
            }
        });
    }

    /**
     * The input is cleared after a successful send. When a send is blocked, it is cleared only for
     * a muted user, so other rejections keep the typed text.
     */
    private void sendTextMessage() {
        String text = inputEditText.getText().toString();
        if (checkIfCanSend(inputEditText, text)) {
            ChatMessageUtils.sendTextMessage(text);
            inputEditText.setText("");
        } else {
            if (isMuted) {
                inputEditText.setText("");
            }
        }
    }

    /**
     * Runs on the UI thread so the old timer is cancelled before the field is replaced. The task
     * runs on the Timer's own thread and pulls messages only while the window is shown.
     */
    private void startTimer() {
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                final TimerTask task = new TimerTask() {
                    public void run() {
                        if (isShown()) {
                            ChatMessageUtils.tickPullMessage();
                        }
                    }
                };
                timer.schedule(task, TICKER_TIME, TICKER_TIME);
            }
        });
    }

    /**
     * False before the first show. View.isShown also needs every ancestor to be visible, so a GONE
     * window stops the timer pulls.
     */
    public boolean isShown() {
        if (gmWindow != null) {
            return gmWindow.isShown();
        }
        return false;
    }

    private void setSoftInputAdjustNothing() {
        Log.e("xydSDK", "setSoftInputAdjustNothing");
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * From API 30 on this returns without a change, so the mode stays ADJUST_NOTHING after a hide.
     * Below API 30 it sets always-visible plus resize.
     */
    private void setSoftInputAdjustResize() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return;
        }
        Log.e("xydSDK", "setSoftInputAdjustResize");
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Does nothing until the first show has created the provider; showKeyboard below works the
     * same way.
     */
    public void hideKeyboard() {
        if (keyboardHeightProvider != null) {
            keyboardHeightProvider.hideKeyboard();
        }
    }

    public void showKeyboard() {
        if (keyboardHeightProvider != null) {
            keyboardHeightProvider.showKeyboard();
        }
    }


    /**
     * A later call replaces the earlier listener. hideChatView calls it once and then clears it.
     */
    public void setOpenGMChatViewListener(OnOpenGMChatViewListener listener) {
        this.openGMChatViewListener = listener;
    }


    public interface OnOpenGMChatViewListener {

        void onClosed();

    }
}
