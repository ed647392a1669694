/*
 * Bridges a chat WebView and the Unity game in both directions. Calls headed for the page are
 * wrapped in a JSON envelope holding a method name and percent-encoded params, then run on the UI
 * thread as onAppCallback('…') inside chatWebView. Calls headed for Unity use the same
 * method/params envelope, with params parsed from the caller's JSON string, and go to the
 * ChatCallFunc method of the XYDSDK object. The static fields hold the shared state: the WebView
 * and game layer whose stacking order is toggled, a flag for which of them is in front, and
 * constant data that getConstant collects and setConstant completes and forwards. Most entry
 * points catch and print their own exceptions, so those failures do not reach the caller.
 */
package com.bravalio.platform.android.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatUtils {
    /**
     * Target of every JS call. While it is null, nativeCallJS drops messages without any error,
     * and getScreenInfo reads its screenWidth.
     */
    public static ChatWebView chatWebView;
    /**
     * Layer brought to front when the chat is hidden. If it is null, hiding still clears the flag,
     * closes the keyboard and notifies the page.
     */
    public static FrameLayout gameView;
    /**
     * Records which of the two views showOrHideChatView last brought to front. Each call flips it
     * while chatWebView is set.
     */
    public static boolean isChatWebViewFront = false;
    /**
     * Filled by getConstant with game, session, language and API values. setConstant adds
     * playerInfo and sends the result to the page. It stays null until getConstant runs.
     */
    private static JSONObject constantJson;

    /**
     * 使用unity接口调用到unity
     */
    public static void JSCallUnity(String parameter) {
        // Unlike nativeCallUnity, this passes the string as-is, so Unity receives no method/params
        // envelope unless the caller built one.
        XinydUtils.logD("call unity: " + parameter);
        UnityPlayer.UnitySendMessage("XYDSDK", "ChatCallFunc", parameter);
    }

    public static void addTextToChatInput(String jsContent) {
        try {
            nativeCallJS("addTextToChatInput", jsContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void atPlayer(String jsContent) {
        try {
            // atPlayer sends to the page. The matching *CallUnity method sends the same method
            // name to Unity instead.
            nativeCallJS("atPlayer", jsContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void atPlayerCallUnity(String jsContent) {
        try {
            // The *CallUnity variants parse the page's JSON here. A malformed string throws
            // JSONException, which is caught, and nothing is sent.
            nativeCallUnity("atPlayer", new JSONObject(jsContent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelTopChannel(String jsContent) {
        try {
            nativeCallUnity("cancelTopChannel", new JSONObject(jsContent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void changeChannel(String jsContent) {
        try {
            nativeCallUnity("changeChannel", new JSONObject(jsContent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearChannel(String jsContent) {
        try {
            nativeCallJS("clearChannel", jsContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeChatView() {
        // Posted to the UI thread because showOrHideChatView reorders views and does not switch
        // threads itself. The empty string fails JSON parsing there, so the toggle and keyboard
        // steps run but the page gets no show or hide message.
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatUtils.showOrHideChatView("");
            }
        });
    }

    public static void copyMessage(String jsContent) {
        try {
            nativeCallJS("copyMessage", jsContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void copyMessageCallUnity(String jsContent) {
        try {
            nativeCallUnity("copyMessage", new JSONObject(jsContent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteChannel(String jsContent) {
        try {
            nativeCallUnity("deleteChannel", new JSONObject(jsContent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures the whole window's decor view, not only the WebView, then scales it and returns PNG
     * bytes. The window must already be laid out, because createBitmap rejects a zero width or
     * height.
     */
    public static byte[] getBitmapOfWebview(float scale) {
        View view = Constant.activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // The same factor applies to both axes. For example, 0.5 turns a 1080x1920 window into a
        // 540x960 image. A factor that rounds a side down to zero pixels makes createBitmap throw.
        matrix.postScale(scale, scale);
        Bitmap bmpScaled = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.toString();

        // PNG is lossless, so the quality argument of 100 does not change the output.
        bmpScaled.compress(Bitmap.CompressFormat.PNG, 100, o);
        return o.toByteArray();
    }

    public static void getConstant() {
        try {
            // Collects the values here but sends Unity only an empty params object under setConst.
            // The collected values reach the page later through setConstant.
            constantJson = new JSONObject();
            constantJson.put("gameId", Constant.gameID);
            // Requires a logged-in user. If currentUser is null, the exception is caught after
            // gameId has been stored, which leaves constantJson partly filled.
            constantJson.put("sid", Constant.currentUser.getUserSession().getSID());
            constantJson.put("curLang", Constant.language);
            constantJson.put("homeApi", Constant.platformURL);
            nativeCallUnity("setConst", new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getMessages(String jsContent) {
        try {
            // Names cross between directions. The page's getMessages becomes sendBeforeMessages
            // for Unity, while sendBeforeMessages below sends getMessages to the page.
            nativeCallUnity("sendBeforeMessages", new JSONObject(jsContent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getScreenInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            // If chatWebView is unset this throws NullPointerException. The catch below absorbs it
            // and nothing is sent.
            jsonObject.put("screenWidth", chatWebView.screenWidth);
            nativeCallJS("getScreenInfo", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void gotoPositionCallUnity(String jsContent) {
        try {
            nativeCallUnity("gotoPosition", new JSONObject(jsContent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hadSavedMessages(String jsContent) {
        try {
            // Sends Unity's saved messages to the page under the name sendMessagesToWeb. The Java
            // method sendMessagesToWeb below sends in the opposite direction, to Unity.
            nativeCallJS("sendMessagesToWeb", jsContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the decor view's window token, so the keyboard shown for this window is closed. A flag
     * of 0 requests no special hide behaviour.
     */
    public static void hideKeyboard() {
        ((InputMethodManager) Constant.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(Constant.activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void mailsBeRead(String jsContent) {
        try {
            nativeCallJS("mailsBeRead", jsContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the payload as an argument to the page's onAppCallback, wrapped in a single-quoted JS
     * string, which is why the public overload escapes apostrophes first. Android requires a
     * WebView to be driven from the UI thread, so the call is posted there. The value the script
     * returns is ignored.
     */
    private static void nativeCallJS(String jsContent) {
        String js = "javascript:onAppCallback('" + jsContent + "')";
        if (chatWebView != null) {
            Constant.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chatWebView.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                }
            });
        }
    }


    public static void nativeCallJS(String method, String parameter) {
        try {
            JSONObject jsContent = new JSONObject();
            jsContent.put("method", method);
            // Uri.encode leaves letters, digits, "_-!.~'()*" and the characters in its second
            // argument unencoded. The apostrophe would end the JS string literal, so it is then
            // replaced. For example, "it's ok" becomes "it%27s%20ok".
            jsContent.put("params", Uri.encode(parameter, "UTF-8").replaceAll("'", "%27"));
            XinydUtils.logD("call js: " + jsContent.toString());
            nativeCallJS(jsContent.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void nativeCallUnity(String method, JSONObject parameter) {
        try {
            JSONObject jsContent = new JSONObject();
            jsContent.put("method", method);
            // The same envelope as the JS path, but params stays a nested JSON object rather than
            // an encoded string, for example {"method":"onMsgClick","params":{…}}.
            jsContent.put("params", parameter);
            XinydUtils.logD("call unity: " + jsContent.toString());

            UnityPlayer.UnitySendMessage("XYDSDK", "ChatCallFunc", jsContent.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onAvatarClick(String jsContent) {
        try {
            nativeCallUnity("onAvatarClick", new JSONObject(jsContent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onChannelViewChange(String jsContent) {
        try {
            nativeCallUnity("onChannelViewChange", new JSONObject(jsContent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onMsgClick(String jsContent) {
        try {
            nativeCallUnity("onMsgClick", new JSONObject(jsContent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onTyping(String jsContent) {
        try {
            nativeCallJS("onTyping", jsContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onTypingCallUnity(String jsContent) {
        try {
            nativeCallUnity("onTyping", new JSONObject(jsContent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openChannel(String jsContent) {
        try {
            nativeCallJS("openChannel", jsContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportMessageCallUnity(String jsContent) {
        try {
            nativeCallUnity("reportMessage", new JSONObject(jsContent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void restartChatView() {
        try {
            // Calls the one-argument overload, so the page receives
            // onAppCallback('restartChatView') with the bare name rather than a method/params
            // envelope.
            nativeCallJS("restartChatView");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendBeforeMessages(String jsContent) {
        try {
            nativeCallJS("getMessages", jsContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendMessagesToChatView(String jsContent) {
        try {
            // The page-side method is named sendMessagesToView, not after this Java method.
            nativeCallJS("sendMessagesToView", jsContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendMessagesToWeb(String jsonContent) {
        try {
            // Only JSONException is caught here, unlike the sibling methods, which catch
            // Exception.
            nativeCallUnity("sendMessagesToWeb", new JSONObject(jsonContent));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setChatRoom(String jsContent) {
        try {
            nativeCallJS("setChatRoom", jsContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setConstant(String jsContent) {
        try {
            // Must run after getConstant. If parsing fails, or constantJson is still null, the
            // catch replaces constantJson with an empty object. The page then receives {} and the
            // earlier values are lost.
            JSONObject playerInfo = new JSONObject(jsContent);
            constantJson.put("playerInfo", playerInfo);
        } catch (Exception e) {
            constantJson = new JSONObject();
            e.printStackTrace();
        }
        // This runs outside the try, so the page is sent some object on every call.
        nativeCallJS("getConst", constantJson.toString());
    }

    public static void setDefaultEmojiList(String jsContent) {
        try {
            nativeCallJS("setDefaultEmojiList", jsContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setKeyboardStatus(int isShow, int keyboardHeight) {
        try {
            JSONObject jsonContent = new JSONObject();
            // The page receives this under getKeyboardStatus, for example
            // {"isShow":1,"keyboardHeight":800}.
            jsonContent.put("isShow", isShow);
            jsonContent.put("keyboardHeight", keyboardHeight);
            nativeCallJS("getKeyboardStatus", jsonContent.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLanguage(String jsContent) {
        try {
            nativeCallJS("setLanguage", jsContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setResources(String jsContent) {
        try {
            nativeCallJS("setResources", jsContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setTopChannels(String jsContent) {
        try {
            nativeCallJS("setTopChannels", jsContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setTopChannelsCallUnity(String jsContent) {
        try {
            nativeCallUnity("setTopChannels", new JSONObject(jsContent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showOrHideChatView(String jsContent) {
        // Toggles which view is in front, using isChatWebViewFront as the current state, and does
        // nothing while chatWebView is null. Because it changes views, it belongs on the UI
        // thread, which closeChatView arranges.
        if (chatWebView != null) {
            // Clears any animation set on the WebView before the views are reordered.
            chatWebView.setAnimation(null);
            if (isChatWebViewFront) {
                isChatWebViewFront = false;
                if (gameView != null) {
                    gameView.bringToFront();
                }
                // The keyboard is closed only on the hide path.
                hideKeyboard();
                try {
                    // jsContent goes through JSONObject, so it must be a JSON object string.
                    // Anything else skips the page notification after the views have already been
                    // reordered.
                    nativeCallJS("hideChatView", new JSONObject(jsContent).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                isChatWebViewFront = true;
                chatWebView.bringToFront();
                try {
                    nativeCallJS("showChatView", new JSONObject(jsContent).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void showTip(String jsContent) {
        try {
            nativeCallJS("showTip", jsContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateDefaultEmoji(String jsContent) {
        try {
            // Sends to Unity under updateDefaultEmoji, while setDefaultEmojiList sends emoji data
            // to the page under a different name.
            nativeCallUnity("updateDefaultEmoji", new JSONObject(jsContent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateUnreadStatus(String jsContent) {
        try {
            // Unread state only goes toward Unity here. No method in this class pushes it to the
            // page.
            nativeCallUnity("updateUnreadStatus", new JSONObject(jsContent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
