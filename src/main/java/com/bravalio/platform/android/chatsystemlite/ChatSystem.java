/*
 * Bridges a Unity game and a native Android chat overlay through static methods. Unity's
 * URL-encoded JSON commands enter callNative, which moves to the UI thread, decodes them and
 * dispatches on "method" to handlers; most handlers delegate to ChatSystemStatus,
 * ChatChannelUtils, ChatMessageUtils and the other managers, or post EventBus events. The opposite
 * direction runs through the *CallUnity methods, which build a params object and pass it to
 * nativeCallUnity; nativeCallUnity wraps it in a method/params envelope for Unity. Shared state is
 * the single ChatMainView, the isShown, devMode and api35Height flags, and two caches that batch
 * read reports per channel. initChatSystem has to run before anything that uses mChatMainView
 * directly.
 */
package com.bravalio.platform.android.chatsystemlite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.MockEnv.MockEnv;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.model.ChatConst;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.model.ChatResources;
import com.bravalio.platform.android.chatsystemlite.model.message.ImageMessage;
import com.bravalio.platform.android.chatsystemlite.model.message.RefMessage;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatMessageUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.utils.EmojiConfig;
import com.bravalio.platform.android.chatsystemlite.utils.KeyboardHeightProvider;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.KeyboardHeightUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSystem {

    /**
     * Collects message chat ids read in one channel and reports them to Unity as one
     * "updateReadStatus" call instead of one call per message. The flush runnable goes to a
     * Debounce built with 300. Switching channel forces an immediate flush of the previous
     * channel's ids.
     */
    private static class ReadStatusCache {
        /**
         * -1 marks an empty cache with no channel bound; setChannelId flushes only when this holds
         * a real id.
         */
        private int channelId = -1;
        /**
         * Plain list, so the same chat id added twice is reported twice.
         */
        private ArrayList<Integer> chatIds = new ArrayList<>();
        private ChatSystemUtils.Debounce debounce = new ChatSystemUtils.Debounce(300);

        /**
         * Binding the channel before adding the id matters: with ids 5 and 6 pending for channel
         * 3, addChatId(4, 9) first sends {"channel_id":3,"chat_ids":[5,6]}, then starts channel 4
         * with [9].
         */
        public void addChatId(int channelId, int chatId) {
            this.setChannelId(channelId);
            this.chatIds.add(chatId);
            // Each call re-arms the debounce; the runnable reads the fields when it runs, so it
            // sends everything gathered by then and then resets the cache.
            debounce.attempt(new Runnable() {
                @Override
                public void run() {
                    nativeCallUnity("updateReadStatus", getParams());
                    clear();
                }
            });
        }

        /**
         * Resets to the empty state, so the next setChannelId binds without flushing.
         */
        public void clear() {
            this.channelId = -1;
            this.chatIds.clear();
        }

        /**
         * Builds {"channel_id":id,"chat_ids":[...]} from the current fields. A JSONException is
         * only printed, so the returned object may lack keys.
         */
        public JSONObject getParams() {
            JSONObject params = new JSONObject();
            try {
                params.put("channel_id", channelId);
                params.put("chat_ids", new JSONArray(chatIds));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return params;
        }

        public void setChannelId(int channelId) {
            // Flushes only when a different channel was already bound; the same channel keeps
            // accumulating. The pending debounce is cleared first, then the old ids are sent at
            // once and the cache emptied before the new channel is stored.
            if (this.channelId != -1 && this.channelId != channelId) {
                debounce.clear();
                nativeCallUnity("updateReadStatus", getParams());
                this.clear();
            }
            this.channelId = channelId;
        }
    };
    /**
     * Same batching as ReadStatusCache, but for posts, reported under "updatePostReadStatus". It
     * has its own debounce and list, so post reads and message reads batch independently and never
     * flush each other.
     */
    private static class PostReadStatusCache {
        private int channelId = -1;
        private ArrayList<Integer> chatIds = new ArrayList<>();
        private ChatSystemUtils.Debounce debounce = new ChatSystemUtils.Debounce(300);

        public void addChatId(int channelId, int chatId) {
            this.setChannelId(channelId);
            this.chatIds.add(chatId);
            debounce.attempt(new Runnable() {
                @Override
                public void run() {
                    nativeCallUnity("updatePostReadStatus", getParams());
                    clear();
                }
            });
        }

        public void clear() {
            this.channelId = -1;
            this.chatIds.clear();
        }

        public JSONObject getParams() {
            JSONObject params = new JSONObject();
            try {
                params.put("channel_id", channelId);
                params.put("chat_ids", new JSONArray(chatIds));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return params;
        }

        public void setChannelId(int channelId) {
            if (this.channelId != -1 && this.channelId != channelId) {
                debounce.clear();
                nativeCallUnity("updatePostReadStatus", getParams());
                this.clear();
            }
            this.channelId = channelId;
        }
    };

    /**
     * One shared instance of each cache; updateReadStatusCallUnity and
     * updatePostReadStatusCallUnity are their only feeders here.
     */
    private static ReadStatusCache readStatusCache = new ReadStatusCache();
    private static PostReadStatusCache postReadStatusCache = new PostReadStatusCache();

    /**
     * Created once by initChatSystem and attached to the activity's content view; null until then.
     */
    public static ChatMainView mChatMainView;

    /**
     * Flipped only inside showOrHideChatView in this class; isShown() also requires the view to
     * exist.
     */
    public static boolean isShown = false;
    /**
     * When true, clearAndInit rebuilds the view and nativeCallUnity mirrors every outgoing call to
     * MockEnv.
     */
    private static boolean devMode = false;
    /**
     * Subtracted from height and bottom in initChatSystem, so it must be set before that call. For
     * example, height 1800 with api35Height 120 lays the view out at 1680; 0 leaves sizes
     * unchanged.
     */
    private static int api35Height = 0;

    public static byte[] screenShotArr = null;
    public static String VERSION_CODE = "1.250910.1";
    /**
     * Built only below API 30, and only once across repeated initChatSystem calls.
     */
    private static KeyboardHeightUtils keyboardHeightUtils;

    private static boolean useNewKeyboardApi = true;
    /**
     * Held statically so the API 30+ path registers exactly one listener however often init runs.
     */
    private static KeyboardHeightUtils.OnKeyboardChangedListener onKeyboardChangedListener;


    /**
     * Returns false before initChatSystem even if the flag were set, so keyboard handling ignores
     * events until the view exists.
     */
    public static boolean isShown() {
        return mChatMainView != null && isShown;
    }

    public static void setDevMode(boolean dev) {
        devMode = dev;
    }

    public static void setApi35Height(int height) {
        api35Height = height;
    }

    /**
     * Calls clear on every chat store and on the default EventBus. In dev mode it also reruns
     * initView on the existing view, which requires initChatSystem to have created it.
     */
    public static void clearAndInit() {
        ChatSystemStatus.clear();
        ChatChannelUtils.clear();
        EmojiConfig.clear();
        ChatMessageUtils.clear();
        ChatInputManager.clear();
        ChatTabManager.clear();
        EventBus.getDefault().clear();
        if (devMode) {
            mChatMainView.initView();
        }
    }

    /**
     * Sets up or re-sets up the overlay with a width, height and top/bottom offsets in pixels.
     * Repeated calls reuse the same view and keyboard listener but reapply the sizes and call
     * initView again.
     */
    public static void initChatSystem(Activity activity, int width, int height, int top, int bottom) {
        // Unity calls from its own thread; the views are built on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            final Activity act = activity;
            // height and bottom are reassigned below, so they are not effectively final and the
            // runnable cannot capture them; the array carries the original arguments.
            final int[] size = {width, height, top, bottom};
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initChatSystem(act, size[0], size[1], size[2], size[3]);
                }
            });
            return;
        }
        ChatSystemUtils.log("ChatSystem Version: " + VERSION_CODE);
        ChatSystemUtils.log("initChatSystem: " + width + ", " + height + ", " + top + ", " + bottom);
        // Only height and bottom lose the api35Height amount; top is used unchanged as the view's
        // top margin.
        height -= api35Height;
        bottom -= api35Height;
        ChatSystemUtils.log("Init Height " + height);
        // The first init builds the overlay on the activity's content view, hidden until
        // showOrHideChatView. ui2px needs the activity first.
        ChatSystemUtils.setSystemActivity(activity);
        if (mChatMainView == null) {
            mChatMainView = new ChatMainView(activity);
            mChatMainView.setVisibility(View.INVISIBLE);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(mChatMainView);
        }
        // initView runs on every init, not just the first, so a second init resets the view's
        // contents.
        if (mChatMainView != null) {
            mChatMainView.initView();
        }
        // ChatViewManager receives the adjusted values before layout, so later resize and keyboard
        // calculations start from them.
        ChatViewManager.setTop(top);
        ChatViewManager.setBottom(bottom);
        ChatViewManager.setHeight(height);
        // Fixed pixel size with a top margin: width 1080, height 1680, top 100 places a 1080×1680
        // view 100 px below the content view's top edge.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.setMargins(0, top, 0, 0);
        mChatMainView.setLayoutParams(lp);
        // Below API level 30, keyboard height is tracked by a KeyboardHeightUtils instance built
        // from Constant.activity rather than the activity argument, so Constant.activity must
        // already be set.
        if (Build.VERSION.SDK_INT < 30) {
            XinydUtils.logD("use old keyboard api");
            if (keyboardHeightUtils == null) {
                keyboardHeightUtils = new KeyboardHeightUtils(
                        Constant.activity,
                        Constant.activity.getWindowManager(),
                        Constant.activity.getWindow().getDecorView(),
                        new KeyboardHeightUtils.OnKeyboardChangedListener() {
                            @Override
                            public void onKeyboardHeightChanged(int height, int orientation, boolean visible) {
                                XinydUtils.logE("chat lite keyboard: " + height);
                                KeyboardHeightProvider.fireKeyboardEvent(height, orientation);
                            }
                        }
                );
            }
        } else {
            ChatSystemUtils.log("use new keyboard api");
            if (onKeyboardChangedListener == null) {
                onKeyboardChangedListener = new KeyboardHeightUtils.OnKeyboardChangedListener() {

                    @Override
                    public void onKeyboardHeightChanged(int height, int orientation, boolean visible) {
                        // On API 30+ keyboard changes affect the overlay only while it is shown.
                        // Opening hides the emoji panel and stores the keyboard height; closing
                        // stores 0. Either way CHANGE_KEYBOARD is posted.
                        if (visible) {
                            if (ChatSystem.isShown()) {
                                ChatSystemStatus.hideEmojiView();
                                ChatSystemStatus.setKeyboardHeight(height);
                                ChatViewManager.setVisibleHeightApi30(height);
                                EventBus.getDefault().postMessage(EventCode.CHANGE_KEYBOARD, null);
                            }
                        } else {
                            if (ChatSystem.isShown()) {
                                ChatSystemStatus.setKeyboardHeight(0);
                                ChatViewManager.onKeyboardHide();
                                EventBus.getDefault().postMessage(EventCode.CHANGE_KEYBOARD, null);
                            }
                        }
                    }
                };
                KeyboardHeightUtils.addKeyboardListener(onKeyboardChangedListener);
            }
        }
        // Both helpers are reinitialised with the activity on every init.
        ChatImagePreviewer.init(activity);
        ChatContentSelector.init(activity);
    }

    /**
     * Entry point for Unity commands: a URL-encoded JSON string such as
     * {"method":"changeChannel","params":{"channel_id":3}}. An unknown or missing method matches
     * no case and is ignored. A missing params object reaches the handler as null, and any
     * exception from parsing or from a handler ends in the catch below.
     */
    public static void callNative(String msg) {
        // Unity calls from its own thread; the views are touched on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // msg is reassigned after this branch, so a final copy is needed for the runnable.
            final String call = msg;
            Constant.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callNative(call);
                }
            });
            return;
        }
        // Percent-escapes are decoded before parsing, so "%7B%7D" becomes "{}".
        msg = Uri.decode(msg);
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String method = jsonObject.optString("method", "");
            JSONObject params = jsonObject.optJSONObject("params");
            XinydUtils.logD("callNative: " + msg);
            switch (method) {
                case "setChatConst":
                    setChatConst(params);
                    break;
                case "setChatResources":
                    setChatResources(params);
                    break;
                case "addEmojiGroup":
                    addEmojiGroup(params);
                    break;
                case "deleteEmojiGroup":
                    deleteEmojiGroup(params);
                    break;
                case "setChannels":
                    setChannels(params);
                    break;
                case "pushMessages":
                    pushMessages(params);
                    break;
                case "pushPosts":
                    pushPosts(params);
                    break;
                case "sendMessage":
                    sendMessage(params);
                    break;
                case "pullMessages":
                    pullMessages(params);
                    break;
                case "pullPosts":
                    pullPosts(params);
                    break;
                case "clearMessages":
                    clearMessages(params);
                    break;
                case "changeChannel":
                    changeChannel(params);
                    break;
                case "setChatInput":
                    setChatInput(params);
                    break;
                case "addInputText":
                    addInputText(params);
                    break;
                case "messageReach":
                    messageReach(params);
                    break;
                case "atPlayer":
                    atPlayer(params);
                    break;
                case "showChannelView":
                    showChannelView(params);
                    break;
                case "hideChannelView":
                    hideChannelView(params);
                    break;
                case "getTranslation":
                    getTranslation(params);
                    break;
                case "getTranslationForPost":
                    getTranslationForPost(params);
                    break;
                case "updateMsgLikeNum":
                    updateMsgLikeNum(params);
                    break;
                case "deleteChannel":
                    deleteChannel(params);
                    break;
                case "setDefaultEmojis":
                    setDefaultEmojis(params);
                    break;
                case "openRedPacket":
                    openRedPacket(params);
                    break;
                case "showTipView":
                    showTipView(params);
                    break;
                case "updateUnreadInfo":
                    updateUnreadInfo(params);
                    break;
                case "updatePostUnreadInfo":
                    updatePostUnreadInfo(params);
                    break;
                case "showOrHideTranslation":
                    showOrHideTranslation(params);
                    break;
                case "clearAndInit":
                    clearAndInit();
                    break;
                case "watchShareSend":
                    watchShareSend(params);
                    break;
                case "setResponseTip":
                    setResponseTip(params);
                    break;
                case "setChatTabs":
                    setChatTabs(params);
                    break;
                case "checkIfSend":
                    checkIfSend(params);
                    break;
                case "onTyping":
                    onTyping(params);
                    break;
                case "onScreenResize":
                    onScreenResize(params);
                    break;
                case "updateChannelDisturb":
                    updateChannelDisturb(params);
                    break;
                case "updateGMUnreadInfo":
                    updateGMUnreadInfo(params);
                    break;
                case "deletePost":
                    deletePost(params);
                    break;
            }
        } catch (Exception e) {
            // Failures are printed, written to the SDK crash log file and also reported to Unity
            // as an "errorLog" call carrying the stack trace.
            ChatSystemUtils.log("Invalid Chat Method！---> " + msg);
            e.printStackTrace();
            SDKLog.writeTOFile(XinydNetwork.getExceptionAllInfo(e), "SDK_CRASH_LOG");
            errorLogCallUnity(Log.getStackTraceString(e));
        }
    }

    /**
     * Unity relays that someone types in channel_id; its tab then reads "typing" until a call
     * with empty true (or another channel) arrives.
     */
    public static void onTyping(JSONObject params) {
        int channelId = params.optInt("channel_id", -1);
        // For example, {"channel_id":7} stores 7, while {"channel_id":7,"empty":true} stores -1.
        ChatSystemStatus.setTypingChannelId(params.optBoolean("empty", false) ? -1 : channelId);
    }

    /**
     * Posts Unity's params unchanged, unlike atPlayer, which builds its own text and is_at payload
     * for the same event.
     */
    public static void addInputText(JSONObject params) {
        // 将params作为单独的message
        EventBus.getDefault().postMessage(EventCode.ADD_INPUT_TEXT, params);
    }

    /**
     * Toggles the overlay on the UI thread. Before init the view is null and the flag is left
     * alone. Showing posts UPDATE_MESSAGE_LIST so the list refreshes; hiding also closes input.
     * INVISIBLE keeps the view laid out at its size while hidden.
     */
    public static void showOrHideChatView() {
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatSystemUtils.log("show or hide " + isShown);
                if (mChatMainView != null) {
                    if (!isShown) {
                        mChatMainView.setVisibility(View.VISIBLE);
                        EventBus.getDefault().postMessage(EventCode.UPDATE_MESSAGE_LIST, null);
                    } else {
                        mChatMainView.setVisibility(View.INVISIBLE);
                        ChatViewManager.hideInput();
                    }
                    isShown = !isShown;
                }
            }
        });
    }

    /**
     * Records the name with ChatSystemStatus, then inserts it into the input as
     * {"text":name,"is_at":true}. A missing name inserts "".
     */
    public static void atPlayer(JSONObject params) {
        String atName = params.optString("name", "");
        ChatSystemStatus.atPlayer(atName);
        try {
            JSONObject input = new JSONObject();
            input.put("text", atName);
            input.put("is_at", true);
            EventBus.getDefault().postMessage(EventCode.ADD_INPUT_TEXT, input);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void hideChannelView(JSONObject params) {
        ChatSystemStatus.hideChannelView();
    }

    public static void showOrHideTranslation(JSONObject params) {
        // An absent if_show counts as 1 and shows translations; any other value, such as 0, hides
        // them.
        ChatSystemStatus.showOrHideTranslation(params.optInt("if_show", 1) == 1);
    }

    public static void setChatResources(JSONObject params) {
        ChatResources.setChatResources(params);
    }

    public static void setChatTabs(JSONObject params) { ChatTabManager.setChatTabs(params);}

    public static void setDefaultEmojis(JSONObject params) {
        EmojiConfig.setDefaultEmojis(params);
    }

    public static void showChannelView(JSONObject params) {
        ChatSystemStatus.showChannelView();
    }

    /**
     * String overload for native callers: wraps the text as {"alert_msg":text}, the shape the JSON
     * overload below forwards straight from Unity.
     */
    public static void showTipView(String text) {
        try {
            JSONObject params = new JSONObject();
            params.put("alert_msg", text);
            EventBus.getDefault().postMessage(EventCode.SHOW_TOAST_VIEW, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void showTipView(JSONObject params) {
        EventBus.getDefault().postMessage(EventCode.SHOW_TOAST_VIEW, params);
    }

    /**
     * Each object in status_list is applied in order. Non-object entries are skipped, and a
     * missing list does nothing.
     */
    public static void setChatInput(JSONObject params) {
        JSONArray stsList = params.optJSONArray("status_list");
        if (stsList != null) {
            for (int index = 0; index < stsList.length(); ++index) {
                JSONObject status = stsList.optJSONObject(index);
                if (status != null) {
                    ChatInputManager.setChatInput(status);
                }
            }
        }
    }

    public static void addEmojiGroup(JSONObject params) {
        ChatResources.addEmojiGroup(params);
    }

    public static void deleteEmojiGroup(JSONObject params) {
        ChatResources.deleteEmojiGroup(params);
    }

    /**
     * The channel is updated only if it exists, with absent icon or tip set to "".
     * UPDATE_RESPONSE_TIP is posted even for an unknown channel.
     */
    public static void setResponseTip(JSONObject params) {
        int channelId = params.optInt("channel_id", -1);
        ChatChannel channel = ChatChannelUtils.getChatChannel(channelId);
        if (channel != null) {
            String icon = params.optString("icon", "");
            String tip = params.optString("tip", "");
            channel.setResponseIcon(icon);
            channel.setResponseTip(tip);
        }
        EventBus.getDefault().postMessage(EventCode.UPDATE_RESPONSE_TIP, null);
    }

    public static void setChannels(JSONObject params) {
        ChatChannelUtils.setChannels(params);
    }

    public static void pullMessages(JSONObject params) {
        ChatMessageUtils.pullMessages(params);
    }

    public static void pullPosts(JSONObject params) {
        ChatMessageUtils.pullPosts(params);
    }

    public static void deleteChannel(JSONObject params) {
        // An absent channel_id becomes -2 and is passed to removeChannel as is.
        int channelId = params.optInt("channel_id", -2);
        ChatChannelUtils.removeChannel(channelId);
    }

    /**
     * Marks a red packet clicked only when the channel and message exist, the message type is
     * RED_PACKET and it has red packet data. The list is refreshed only if that channel is the
     * current one.
     */
    public static void openRedPacket(JSONObject params) {
        int channelId = params.optInt("channel_id", -2);
        int chatId = params.optInt("chat_id", -1);
        ChatChannel channel = ChatChannelUtils.getChatChannel(channelId);
        if (channel != null) {
            ChatMessage msg = channel.getChatMessageFromId(chatId);
            if (msg != null && msg.getChatType() == ChatMessage.RED_PACKET && msg.getRedPacket() != null) {
                msg.getRedPacket().setIsClicked(1);
            }
        }
        if (ChatSystemStatus.getCurChannelId() == channelId) {
            EventBus.getDefault().postMessage(EventCode.UPDATE_MESSAGE_LIST, null);
        }
    }

    public static void sendMessage(JSONObject params) {
        ChatMessageUtils.sendMessage(params);
    }

    public static void messageReach(JSONObject params) {
        ChatMessageUtils.messageReach(params);
    }

    public static void pushMessages(JSONObject params) {
        ChatMessageUtils.pushMessages(params);
    }

    public static void pushPosts(JSONObject params) {
        ChatMessageUtils.pushPosts(params);
    }

    public static void clearMessages(JSONObject params) {
        ChatMessageUtils.clearMessages(params);
    }

    public static void changeChannel(JSONObject params) {
        int channelId = params.optInt("channel_id", -2);
        int active = params.optInt("active", 1);
        // active defaults to 1, which switches the current channel; any other value goes to
        // changePrivateChannel instead.
        if (active == 1) {
            ChatSystemStatus.changeCurChannel(channelId);
        } else {
            ChatSystemStatus.changePrivateChannel(channelId);
        }
    }

    public static void getTranslation(JSONObject params) {
        ChatMessageUtils.getTranslation(params);
    }

    /**
     * Overload for native callers that already hold the values; it delegates to the same
     * ChatMessageUtils logic as the JSON form.
     */
    public static void getTranslation(final int channelId, final int chatId, String text, final int type, String id) {
        ChatMessageUtils.getTranslation(channelId, chatId, text, type, id);
    }

    public static void getTranslationForPost(JSONObject params) {
        ChatMessageUtils.getTranslationForPost(params);
    }

    public static void updateDefaultEmojiCallUnity(int emojiId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("emoji_id", emojiId);
            nativeCallUnity("updateDefaultEmoji", jsonObject);
            ChatSystemUtils.log("Call Unity updateDefaultEmoji" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks Unity to resend a message, identified by its channel and local key, with the content
     * given.
     */
    public static void resendMessageCallUnity(int channelId, String localKey, String content) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel_id", channelId);
            jsonObject.put("key", localKey);
            jsonObject.put("content", content);
            nativeCallUnity("resendMessage", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void openSettingsCallUnity() {
        JSONObject jsonObject = new JSONObject();
        nativeCallUnity("openSettings", jsonObject);
    }

    public static void atPlayerCallUnity() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel_id", ChatSystemStatus.getCurChannelId());
            nativeCallUnity("atPlayer", jsonObject);
            ChatSystemUtils.log("Call Unity atPlayer" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void updateMsgLikeNum(JSONObject params) {
        ChatChannelUtils.updateMsgLikeNum(params);
    }

    /**
     * Does not call Unity directly; the id is batched by readStatusCache and sent later as part of
     * one "updateReadStatus" call.
     */
    public static void updateReadStatusCallUnity(int channelId, int chatId) {
        readStatusCache.addChatId(channelId, chatId);
    }

    public static void sendShareCallUnity(int channelId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel_id", channelId);
            nativeCallUnity("sendShare", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onRecruitClickCallUnity(int channelId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel_id", channelId);
            nativeCallUnity("clickSendRecruit", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * message must be non-null; its channel and chat id identify the post to close.
     */
    public static void closeTopPostCallUnity(ChatMessage message) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel_id", message.getChannelId());
            jsonObject.put("chat_id", message.getChatId());
            nativeCallUnity("closeTopPost", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The Unity method name is whatever the caller passes, sent verbatim with channel_id and
     * chat_id.
     */
    public static void onRecruitButtonClickCallUnity(int channelId, int chatId, String method) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel_id", channelId);
            jsonObject.put("chat_id", chatId);
            nativeCallUnity(method, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the channel and the "text" value as the share id; absent keys become -1 and "".
     */
    public static void watchShareSend(JSONObject params) {
        int channelId = params.optInt("channel_id", -1);
        String id = params.optString("text", "");
        ChatSystemStatus.setWatchShareSend(channelId, id);
    }

    /**
     * Messages rejected by testValidMessage produce no call; the same gate is used by
     * getTranslationForPostCallUnity and onAvatarClickCallUnity.
     */
    public static void getTranslationCallUnity(ChatMessage msg) {
        if (!ChatMessageUtils.testValidMessage(msg)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel_id", msg.getChannelId());
            jsonObject.put("chat_id", msg.getChatId());
            nativeCallUnity("getTranslation", jsonObject);
            ChatSystemUtils.log("Call Unity getTranslation" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void getTranslationForPostCallUnity(ChatMessage msg) {
        if (!ChatMessageUtils.testValidMessage(msg)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel_id", msg.getChannelId());
            jsonObject.put("chat_id", msg.getChatId());
            nativeCallUnity("getTranslationForPost", jsonObject);
            ChatSystemUtils.log("Call Unity getTranslation" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void updateUnreadInfo(JSONObject params) {
        ChatChannelUtils.updateUnreadInfo(params);
    }

    public static void updateChannelDisturb(JSONObject params) {
        ChatChannelUtils.updateChannelDisturb(params);
    }

    /**
     * Forwards Unity's params untouched to EventBus subscribers.
     */
    public static void updateGMUnreadInfo(JSONObject params) {EventBus.getDefault().postMessage(EventCode.UPDATE_GM_UNREAD_INFO, params);}

    public static void updatePostUnreadInfo(JSONObject params) {
        ChatChannelUtils.updatePostUnreadInfo(params);
    }

    /**
     * Batched like read status, but through postReadStatusCache and reported as
     * "updatePostReadStatus".
     */
    public static void updatePostReadStatusCallUnity(int channelId, int chatId) {
        postReadStatusCache.addChatId(channelId, chatId);
    }

    public static void setChatConst(JSONObject params) {
        ChatConst.setChatConst(params);
    }

    /**
     * Silently does nothing without an image part. Sticker images add is_sticker and sticker_id;
     * ordinary images carry neither key, so is_sticker is 1 whenever it is present.
     */
    public static void sendImageCallUnity(ChatMessage msg) {
        if (msg == null || msg.getImageMessage() == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            ImageMessage imageMessage = msg.getImageMessage();
            jsonObject.put("channel_id", msg.getChannelId());
            jsonObject.put("key", msg.getKey());
            jsonObject.put("image_uri", imageMessage.getImgUrl());
            jsonObject.put("width", imageMessage.getWidth());
            jsonObject.put("height", imageMessage.getHeight());
            if (imageMessage.isSticker()) {
                jsonObject.put("is_sticker", imageMessage.isSticker() ? 1 : 0);
                jsonObject.put("sticker_id", imageMessage.getStickerId());
            }
            nativeCallUnity("sendImage", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * message must be non-null. ref_chat_id is added only when the message quotes another one; the
     * local key is passed separately from the message.
     */
    public static void sendMessageCallUnity(ChatMessage message, String localKey) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel_id", message.getChannelId());
            jsonObject.put("key", localKey);
            jsonObject.put("content", message.getCommonContent());
            RefMessage refMessage = message.getRefMessage();
            if (refMessage != null) {
                jsonObject.put("ref_chat_id", refMessage.getRefChatId());
            }
            nativeCallUnity("sendMessage", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * long_press tells Unity whether the avatar was tapped or long-pressed.
     */
    public static void onAvatarClickCallUnity(ChatMessage msg, boolean longClick) {
        if (!ChatMessageUtils.testValidMessage(msg)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel_id", msg.getChannelId());
            jsonObject.put("chat_id", msg.getChatId());
            jsonObject.put("long_press", longClick);
            nativeCallUnity("onAvatarClick", jsonObject);
            ChatSystemUtils.log("Call Unity onAvatarClick" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a null check here, unlike the testValidMessage gate elsewhere. The payload also carries
     * the message key.
     */
    public static void onMsgClickCallUnity(ChatMessage msg) {
        if (msg == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel_id", msg.getChannelId());
            jsonObject.put("chat_id", msg.getChatId());
            jsonObject.put("key", msg.getKey());
            nativeCallUnity("onMsgClick", jsonObject);
            ChatSystemUtils.log("Call Unity onMsgClick" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a caller-built object to Unity as "onMsgClickWithHero" without adding or checking
     * keys.
     */
    public static void onMsgClickHeroCallUnity(JSONObject jsonObject) {
        nativeCallUnity("onMsgClickWithHero", jsonObject);
        ChatSystemUtils.log("Call Unity onMsgClick" + jsonObject.toString());

    }

    public static void onPostClickCallUnity(ChatMessage msg) {
        if (msg == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel_id", msg.getChannelId());
            jsonObject.put("chat_id", msg.getChatId());
            nativeCallUnity("onPostClick", jsonObject);
            ChatSystemUtils.log("Call Unity onPostClick" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks Unity whether the channel may send; an answer arriving through callNative under the
     * same method name is handled by checkIfSend below.
     */
    public static void checkIfSendCallUnity(int channelId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel_id", channelId);
            nativeCallUnity("checkIfSend", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards activity results unchanged to ChatImageHelper; nothing else in this class reads
     * them.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        ChatImageHelper.onActivityResult(requestCode, resultCode, data);
    }

    public static void openPostEditingCallUnity() {
        JSONObject jsonObject = new JSONObject();
        nativeCallUnity("openPostEditing", jsonObject);
    }

    public static void onChannelViewChangeCallUnity(boolean open) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("is_open", open);
            nativeCallUnity("onChannelViewChange", jsonObject);
            ChatSystemUtils.log("Call Unity onChannelViewChange" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onButtonClickCallUnity(String buttonType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", buttonType);
            nativeCallUnity("onButtonClick", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void deleteChannelCallUnity(ChatChannel channel) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel_id", channel.getChannelId());
            nativeCallUnity("deleteChannel", jsonObject);
            ChatSystemUtils.log("Call Unity deleteChannel" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the channel's current isNoDisturb value, so the channel's flag must already hold the
     * desired state.
     */
    public static void noDisturbChannelCallUnity(ChatChannel channel) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel_id", channel.getChannelId());
            jsonObject.put("no_disturb", channel.isNoDisturb());
            nativeCallUnity("setDisturbChannel", jsonObject);
            ChatSystemUtils.log("Call Unity setDisturbChannel" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the channel's current getIsTop value as is_top.
     */
    public static void setTopChannelCallUnity(ChatChannel channel) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel_id", channel.getChannelId());
            jsonObject.put("is_top", channel.getIsTop());
            nativeCallUnity("setTopChannel", jsonObject);
            ChatSystemUtils.log("Call Unity setTopChannel" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void respondChannelCallUnity(int channelId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel_id", channelId);
            nativeCallUnity("respondChannel", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * type is used verbatim as the Unity method name, so one helper serves several message
     * actions.
     */
    public static void reportOrGoToMessageCallUnity(String type, int channelId, int chatId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel_id", channelId);
            jsonObject.put("chat_id", chatId);
            nativeCallUnity(type, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * keyboard is true when the stored keyboard height is above 0; the API 30+ listener in
     * initChatSystem sets it to 0 when the keyboard closes.
     */
    public static void onTypingCallUnity(boolean empty) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel_id", ChatSystemStatus.getCurChannelId());
            jsonObject.put("empty", empty);
            jsonObject.put("keyboard", ChatSystemStatus.getkeyboardHeight() > 0);
            nativeCallUnity("onTyping", jsonObject);
            ChatSystemUtils.log("Call Unity onTyping" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void pullMessagesCallUnity(int channelId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel_id", channelId);
            nativeCallUnity("pullMessages", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void pullPostsCallUnity(int channelId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel_id", channelId);
            nativeCallUnity("pullPosts", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also used by callNative's catch to report dispatch failures back to Unity.
     */
    public static void errorLogCallUnity(String log) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("log", log);
            nativeCallUnity("errorLog", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void deletePost(JSONObject params) {
        ChatChannelUtils.deletePost(params);
    }

    /**
     * A missing or non-positive height is ignored. Otherwise ChatViewManager is offered the height
     * and the view is resized only if getHeight then returns it. For example, 1600 is applied only
     * when ChatViewManager keeps 1600. The view must exist by then.
     */
    public static void onScreenResize(JSONObject params) {
        int height = params.optInt("height", 0);
        ChatSystemUtils.log("On Screen Resize: " + height);
        if (height > 0) {
            ChatViewManager.setHeight(height);
            // 仅当 ChatViewManager 采用了该高度时才调整布局
            if (ChatViewManager.getHeight() == height) {
                mChatMainView.getLayoutParams().height = height;
                mChatMainView.requestLayout();
            }
        }
    }
    /**
     * Wraps params as {"method":method,"params":params} and sends the string to Unity's "XYDSDK"
     * object, function "ChatCallFunc". With org.json a null params removes the key, so the
     * envelope then carries only method. Exceptions are printed and swallowed, so callers cannot
     * detect a failed send.
     */
    public static void nativeCallUnity(String method, JSONObject params) {
        try {
            JSONObject lastParams = new JSONObject();
            lastParams.put("method", method);
            lastParams.put("params", params);
            XinydUtils.logE("call unity: " + lastParams.toString());
            UnityPlayer.UnitySendMessage("XYDSDK", "ChatCallFunc", lastParams.toString());
            if (devMode) {
                // In dev mode the same envelope also goes to MockEnv, so Unity still receives it.
                MockEnv.getDefault().callServer(lastParams.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures the chat view through its drawing cache and returns it as PNG bytes. PNG ignores
     * the quality argument. The cache is destroyed and disabled afterwards so the bitmap is not
     * kept. The view must exist and be laid out.
     */
    public static byte[] getScreenShot(float nextScale) {
        mChatMainView.setDrawingCacheEnabled(true);
        Bitmap bitmap = mChatMainView.getDrawingCache();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.toString();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        mChatMainView.destroyDrawingCache();
        mChatMainView.setDrawingCacheEnabled(false);
        return byteArrayOutputStream.toByteArray();
    }

    public static void changeChannelCallUnity(int channelId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel_id", channelId);
            nativeCallUnity("changeChannel", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the message's current getIsLike value, so the like state must be updated before this
     * call.
     */
    public static void changePostLikeStatusCallUnity(ChatMessage msg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel_id", msg.getChannelId());
            jsonObject.put("chat_id", msg.getChatId());
            jsonObject.put("is_like", msg.getIsLike());
            nativeCallUnity("changePostLikeStatus", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the channel exists and if_send is 1, the waiting-pay message is sent and the input
     * cleared. An absent if_send counts as 0 and nothing happens.
     */
    public static void checkIfSend(JSONObject params) {
        int channelId = params.optInt("channel_id", -1);
        ChatChannel channel = ChatChannelUtils.getChatChannel(channelId);
        if (channel != null) {
            int ifSend = params.optInt("if_send", 0);
            if (ifSend == 1) {
                // 发送等待支付的消息, 并清空输入
                channel.sendWaitPayMessage();
                ChatInputManager.clearInput();
            }
        }
    }
}
