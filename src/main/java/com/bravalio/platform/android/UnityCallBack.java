/*
 * Turns native results into JSON strings for Unity: each public method passes alternating key and
 * value arguments to sendOpCode or sendMethod, which build the object and end in unitySendMesage.
 * The target game object is picked again on every send from Constant.gameID, so it follows that
 * value as it is at call time. A failure while building is printed and the message is dropped, so
 * the Unity side then gets no answer at all.
 */
package com.bravalio.platform.android;

import com.bravalio.platform.android.utils.XinydUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers to Unity. Each call sends one JSON message to the game object's BeCallFunc: "XYDSDK", or
 * "SdkInterface" for the games whose Unity side listens there (as in
 * GMChatSystem.nativeCallUnity). Messages that answer a numbered request carry its opCode and the
 * fields flat; the named callbacks carry opCode 2000 with {"method": name, "params": {...}}, the
 * form GMChatSystem.nativeCallUnity uses on BeCallFunc.
 */
public class UnityCallBack {

    /**
     * A numbered request that used this value as its own opCode would look like a named callback
     * to Unity.
     */
    private static final int OP_METHOD = 2000;

    public static void unitySendMesage(String json) {
        int id = Constant.gameID;
        // Five game IDs route to "SdkInterface"; every other ID, including the unset 0, goes to
        // "XYDSDK".
        String gameObject = (id == 93 || id == 97 || id == 107 || id == 141 || id == 169) ? "SdkInterface" : "XYDSDK";
        XinydUtils.logD("call unity: " + json);
        UnityPlayer.UnitySendMessage(gameObject, "BeCallFunc", json);
    }

    /**
     * keysAndValues alternate: name, value, name, value...
     */
    private static void sendOpCode(int opCode, Object... keysAndValues) {
        try {
            JSONObject result = new JSONObject();
            result.put("opCode", opCode);
            // The i + 1 bound drops an unpaired last key: ("a", 1, "b") yields {"opCode": n, "a":
            // 1}. Keys are cast to String, so a non-String key throws ClassCastException, which
            // the catch below turns into a dropped message.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                result.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            unitySendMesage(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void sendMethod(String method, Object... keysAndValues) {
        try {
            JSONObject params = new JSONObject();
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                params.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            // The params object becomes a nested value, giving {"opCode": 2000, "method": name,
            // "params": {...}}; sendOpCode catches its own errors, so this try only guards
            // building params.
            sendOpCode(OP_METHOD, "method", method, "params", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Echoes the caller's opCode so Unity can match the answer to its request; the other numbered
     * answers here work the same way.
     */
    public static void getFbFriendsList(int opCode, int status, int errorCode, String errorMsg, JSONArray data) {
        sendOpCode(opCode, "status", status, "errorCode", errorCode, "errorMsg", errorMsg, "data", data);
    }

    public static void getFbMePicture(int opCode, int status, String picture) {
        sendOpCode(opCode, "status", status, "picture", picture);
    }

    public static void bindUserEmail(int opCode, int errorCode, String errorMsg, String email, long validTimeLimit) {
        sendOpCode(opCode, "errorCode", errorCode, "errorMsg", errorMsg, "email", email, "validTimeLimit", validTimeLimit);
    }

    public static void queryUserEmail(int opCode, int errorCode, String errorMsg, String email, int status, long validTimeLimit) {
        sendOpCode(opCode, "errorCode", errorCode, "errorMsg", errorMsg, "email", email, "status", status, "validTimeLimit", validTimeLimit);
    }

    public static void unbindUserEmail(int opCode, int errorCode, String errorMsg) {
        sendOpCode(opCode, "errorCode", errorCode, "errorMsg", errorMsg);
    }

    public static void checkPicAccess(int opCode, int status) {
        sendOpCode(opCode, "status", status);
    }

    /**
     * Named callbacks carry no opCode from a request, so Unity tells them apart only by the method
     * string.
     */
    public static void compressorImageFromAlbumCallback(int width, int height, String path, boolean exceedsMaxValue, String errorMsg) {
        sendMethod("compressorImageFromAlbumCallback", "width", width, "height", height, "path", path, "exceedsMaxValue", exceedsMaxValue, "errorMsg", errorMsg);
    }

    public static void testSpeedFromUrlsCallback(JSONArray data, String errorMsg) {
        sendMethod("testSpeedFromUrlsCallback", "data", data, "errorMsg", errorMsg);
    }

    public static void recommendedCDNCallback(String url, String errorMsg, int status) {
        sendMethod("recommendedCDNCallback", "url", url, "errorMsg", errorMsg, "status", status);
    }

    public static void apmInitContext(int status) {
        sendMethod("apmInitContext", "status", status);
    }

    public static void showMinorAuthenticationViewCallback() {
        sendMethod("showMinorAuthenticationViewCallback");
    }

    public static void showGMViewByMinorAuthenticationViewCallback() {
        sendMethod("showGMViewByMinorAuthenticationViewCallback");
    }

    public static void shareLinkCallback(String tpCode, int status) {
        sendMethod("shareLinkCallback", "tpCode", tpCode, "status", status);
    }

    public static void checkDiscordUserInServerCallback(JSONObject data, String errorMsg) {
        sendMethod("checkDiscordUserInServerCallback", "data", data, "errorMsg", errorMsg);
    }

    public static void getSafeAreaPaddingCallback(int left, int right, int top, int bottom) {
        sendMethod("getSafeAreaPaddingCallback", "left", left, "right", right, "top", top, "bottom", bottom);
    }

    public static void checkCpuTypeCallback(String result) {
        sendMethod("checkCpuTypeCallback", "result", result);
    }

    public static void paySuccess(boolean isBuying) {
        sendMethod("paySuccess", "isBuying", isBuying);
    }

    public static void payCancel(boolean isBuying) {
        sendMethod("payCancel", "isBuying", isBuying);
    }

    /**
     * Both payFailed overloads send the same method name with different keys, stage and stageId
     * here, showTips and errorCode below, so the Unity handler must tell them apart by which keys
     * are present.
     */
    public static void payFailed(boolean isBuying, String stage, int stageId) {
        sendMethod("payFailed", "isBuying", isBuying, "stage", stage, "stageId", stageId);
    }

    public static void payFailed(boolean showTips, int errorCode) {
        sendMethod("payFailed", "showTips", showTips, "errorCode", errorCode);
    }
}
