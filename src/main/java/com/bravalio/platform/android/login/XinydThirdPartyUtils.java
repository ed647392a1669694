package com.bravalio.platform.android.login;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydAFTracking;
import com.bravalio.platform.android.XinydAdjust;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.CommonResult;
import com.bravalio.platform.android.config.XinydConfig;
import com.bravalio.platform.android.config.XinydEncrypt;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.database.UserDBManager;
import com.bravalio.platform.android.facebook.FacebookHelper;
import com.bravalio.platform.android.google.utils.GoogleLoginHelperNew;
import com.bravalio.platform.android.google.utils.GooglePlayGamesHelperNew;
import com.bravalio.platform.android.libSupporter.XinydLibSupporter;
import com.bravalio.platform.android.line.LineLoginHelper;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.login.model.XinydUserSession;
import com.bravalio.platform.android.utils.XinydUtils;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import xyd.platform.android.epic.XinydEpic;

/**
 * This class provides utility methods for third-party login and binding operations.
 * It includes methods for logging in, binding and unbinding third-party accounts,
 * as well as methods for checking user bindings and retrieving game information from third-party accounts.
 */
public class XinydThirdPartyUtils {

    private static XinydInterface.onThirdPartyLoginListener mTpLoginListener;
    private static HashMap<String, String> tpLoginParams = new HashMap<>();
    private static String tpLoginType = "";
    private static YottaWSUtils webSocket;

    /**
     * This interface defines the callback methods for checking if a user is bound to a third-party account.
     * It provides two methods: isBind and unBind, which are called based on the binding status of the user.
     */
    private interface onIsUserBindThirdPartyListener {
        void isBind(String msg);
        void unBind();
    }

    /**
     * This interface defines the callback method for WebSocket operations.
     */
    public interface Callback {
        public void run(String json);
    }

    /**
     * Initiates the binding process for a given third-party account.
     * This method attempts to log in to the specified third party and, if successful,
     * binds the user's account to it. The result of the binding is communicated
     * through the provided callback listener.
     *
     * @param tpType   A String representing the third-party type (e.g., "fb", "google").
     * @param listener An instance of {@link XinydInterface.onTpBindListener} to receive callbacks for success or failure.
     */
    public static void bind(String tpType, final XinydInterface.onTpBindListener listener) {
        XinydUtils.logD("bind tpType: " + tpType);
        login(tpType, new XinydInterface.onThirdPartyLoginListener() {
            @Override
            public void onSuccessed(HashMap<String, String> tpData) {
                XinydUtils.logD("third party: " + tpType + ", login Success");
                tpUserBind(tpType, tpData, listener);
            }

            @Override
            public void onCanceled() {
                XinydUtils.logE("third party: " + tpType + ", login cancel");
                XinydNetwork.reportTPLoginError("bind third party: " + tpType + ", login cancel", "login_" + tpType);
                if (listener != null) {
                    listener.onCanceled();
                }
            }

            @Override
            public void onFailed(int error_code, String error_msg) {
                XinydUtils.logE("third party: " + tpType + ", login failed: " + error_msg);
                if (listener != null) {
                    listener.onFailed(error_code, error_msg, "");
                }
            }

        });
    }

    /**
     * Binds a player's email address to their account.
     * <p>
     * This method sends a request to the server to associate the provided email address
     * with the player's account. It also handles user subscription preferences and
     * rebinding logic.
     * </p>
     *
     * @param email        The player's email address to bind.
     * @param isSubscribed Indicates whether the player is subscribed to email notifications.
     * @param isRebound    Indicates whether this is a rebinding operation.
     * @param serverId     The server ID associated with the player.
     * @param playerId     The player's unique ID.
     * @param extra        Additional data to be associated with the binding.
     * @param listener     An instance of {@link XinydInterface.onTpBindListener} to receive callbacks for success, failure, or cancellation.
     */
    public static void bindEmail(String email, String isSubscribed, String isRebound, String serverId, String playerId, String extra, XinydInterface.onTpBindListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = new JSONObject();
                    result.put("tp_user_id", email);
                    result.put("tp_code", "mail");
                    result.put("tp_nickname", email);
                    result.put("is_rebound", isRebound);
                    result.put("subscribed", isSubscribed);

                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", Constant.currentUser.getUserID());
                    params.put("tp_code", "mail");
                    params.put("tp_user_id", email);
                    params.put("is_rebound", isRebound);

                    JSONObject tpData = new JSONObject();
                    tpData.put("subscribed", isSubscribed);
                    if (!TextUtils.isEmpty(playerId)) {
                        tpData.put("player_id", playerId);
                    }
                    if (!TextUtils.isEmpty(serverId)) {
                        tpData.put("server_id", serverId);
                    }
                    if (!TextUtils.isEmpty(extra)) {
                        tpData.put("extra", extra);
                    }
                    params.put("tp_data", tpData.toString());

                    String response = XinydNetwork.makeRequest(Constant.platformURL, params, "tp_user_bind");
                    XinydUtils.logE("tp_user_bind result: " + response);
                    JSONObject json = new JSONObject(response);
                    int error_code = json.optInt("error_code", -1);
                    String error_msg = json.optString("error_msg", XinydUtils.getMessage("unknown_error"));

                    if (error_code == 0) {
                        if (listener != null) {
                            listener.onSuccessed(result.toString());
                        }
                    } else {
                        String data = json.optString("player_info", "");
                        if (listener != null) {
                            listener.onFailed(error_code, error_msg, data);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailed(-1, XinydUtils.getMessage("unknown_error"), "");
                    }
                }
            }
        }).start();

    }

    /**
     * Initiates the binding process for a given third-party account.
     * <p>
     * If login parameters for the same third party are cached, they are used directly;
     * otherwise this method logs in to the specified third party and, if successful,
     * binds the user's account to it. The result of the binding is communicated
     * through the provided callback listener.
     * </p>
     *
     * @param tpType   A String representing the third-party type (e.g., "fb", "google").
     * @param listener An instance of {@link XinydInterface.onTpBindListener} to receive callbacks for success or failure.
     */
    public static void bindNew(String tpType, final XinydInterface.onTpBindListener listener) {
        XinydUtils.logD("bind tpType: " + tpType);
        if (tpLoginParams.size() > 0 && tpLoginType.equals(tpType)) {
            tpUserBind(tpType, tpLoginParams, listener);
            tpLoginParams = new HashMap<>();
            tpLoginType = "";
        } else {
            login(tpType, new XinydInterface.onThirdPartyLoginListener() {
                @Override
                public void onSuccessed(HashMap<String, String> tpData) {
                    XinydUtils.logD("third party: " + tpType + ", login Success");
                    tpUserBind(tpType, tpData, listener);
                }

                @Override
                public void onCanceled() {
                    XinydUtils.logE("third party: " + tpType + ", login cancel");
                    XinydNetwork.reportTPLoginError("bind third party: " + tpType + ", login cancel", "login_" + tpType);
                    if (listener != null) {
                        listener.onCanceled();
                    }
                }

                @Override
                public void onFailed(int error_code, String error_msg) {
                    XinydUtils.logE("third party: " + tpType + ", login failed");
                    if (listener != null) {
                        listener.onFailed(error_code, error_msg, "");
                    }
                }
            });
        }
    }

    /**
     * Binds a player ID with their corresponding email address.
     *
     * @param playerId The player's ID to bind.
     * @param email The player's email address.
     * @param listener The callback to handle the result of the binding operation.
     */
    public static void bindUserEmail(String playerId, String email, XinydInterface.onBindEmailListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("email", email);
                    params.put("player_id", playerId);
                    String response = XinydNetwork.makeRequest(Constant.platformURL, params, "bind_user_email");
                    XinydUtils.logE("bind_user_email result: " + response);
                    JSONObject json = new JSONObject(response);
                    int error_code = json.optInt("error_code", -1);
                    String error_msg = json.optString("error_msg", XinydUtils.getMessage("unknown_error"));
                    if (error_code == 0) {
                        listener.onSuccessed(error_msg);
                    } else if (error_code == 801) {
                        JSONObject data = json.getJSONObject("data");
                        long unban_timestamp = data.optLong("unban_timestamp", 0);
                        listener.onTriggerLimit(error_msg, unban_timestamp);
                    } else {
                        listener.onFailed(error_code, error_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
                    }
                }
            }
        }).start();
    }

    /**
     * Checks if a user is a member of a specific Discord server.
     *
     * @param lookupInfo The player ID to check; if empty, the current player ID is used.
     * @param listener The callback to handle the result of the check.
     */
    public static void checkDiscordUserInServer(String lookupInfo, XinydInterface.onCheckDiscordUserInServerListener listener) {
        final String finalPlayerId = lookupInfo.isEmpty() ? Constant.currentPlayerID : lookupInfo;

        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("player_id", finalPlayerId);
                params.put("uid", Constant.currentUser.getUserID());
                CommonResult result = XinydNetwork.makeNewApiRequestLoadBalance(params, "account/check_discord_user_in_server");
                XinydUtils.logE(result.toString());
                try {
                    if (result.isSuccess()) {
                        JSONObject json = result.getData();
                        listener.onSuccess(json);
                    } else {
                        listener.onFailed(result.getErrorMsg());
                    }
                } catch (Exception e) {
                    SDKLog.writeExceptionLog(e);
                    listener.onFailed(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Retrieves the current user's binding data for all third-party accounts.
     * <p>
     * The bound accounts are passed to the provided listener as a JSON array string,
     * or an empty string if the server returned no binding data.
     * </p>
     *
     * @param listener An instance of {@link XinydInterface.onGetCurrentUserBindInfoListener} to receive the result.
     */
    private static void checkTpUserBound(final XinydInterface.onGetCurrentUserBindInfoListener listener) {
        if (TextUtils.isEmpty(Constant.currentUser.getUserID())) {
            if (listener != null) {
                listener.onFailed(-1, XinydUtils.getMessage("current_user_is_null"));
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", Constant.currentUser.getUserID());
                    params.put("tp_code", "all");

                    String response = XinydNetwork.makeRequest(Constant.platformURL, params, "check_tp_user_bound");
                    XinydUtils.logE("check_tp_user_bound result: " + response);

                    JSONObject json = new JSONObject(response);
                    JSONArray data = json.optJSONArray("bind_data");
                    XinydUtils.logD("bind_data: " + data);
                    if (data != null) {
                        String result = data.toString();
                        listener.onSuccessed(result);
                    } else {
                        listener.onSuccessed("");
                    }
                } catch (Exception e) {
                    XinydUtils.logE("getCurrentUserBindInfo: " + e.getMessage());
                    if (listener != null) {
                        listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
                    }
                }
            }
        }).start();
    }

    /**
     * Retrieves the current user's binding information for all third-party accounts.
     * <p>
     * This method checks if the current user is bound to any third-party accounts.
     * The result is communicated through the provided listener.
     * </p>
     *
     * @param listener An instance of {@link XinydInterface.onGetCurrentUserBindInfoListener} to receive the result.
     */
    public static void getCurrentUserBindInfo(final XinydInterface.onGetCurrentUserBindInfoListener listener) {
        if (TextUtils.isEmpty(Constant.currentUser.getUserID())) {
            if (listener != null) {
                listener.onFailed(-1, XinydUtils.getMessage("current_user_is_null"));
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", Constant.currentUser.getUserID());
                    params.put("tp_code", "all");

                    String response = XinydNetwork.makeRequest(Constant.platformURL, params, "check_tp_user_bound");
                    XinydUtils.logE("check_tp_user_bound result: " + response);
                    XinydUtils.hideLoadingDialog();
                    JSONObject json = new JSONObject(response);
                    JSONArray data = json.optJSONArray("bind_data");
                    XinydUtils.logD("bind_data: " + data);
                    if (data != null) {
                        String result = data.toString();
                        listener.onSuccessed(result);
                    } else {
                        listener.onSuccessed("");
                    }
                } catch (Exception e) {
                    XinydUtils.logE("getCurrentUserBindInfo: " + e.getMessage());
                    if (listener != null) {
                        listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
                    }
                }
            }
        }).start();
    }

    /**
     * Prepares a map of parameters from third-party login information.
     *
     * @param id The user's ID.
     * @param name The user's name.
     * @param accessToken The access token from the third-party.
     * @param email The user's email address.
     * @return A HashMap containing the login parameters.
     */
    public static HashMap<String, String> getParams(String id, String name, String accessToken, String email) {
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(id)) {
            params.put("id", id);
        }
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        if (!TextUtils.isEmpty(accessToken)) {
            params.put("access_token", accessToken);
        }
        if (!TextUtils.isEmpty(email)) {
            params.put("email", email);
        }
        return params;
    }

    /**
     * Retrieves game information for a user from a third-party account.
     * <p>
     * This method first logs in to the specified third party and then fetches
     * the user's game information for a given server.
     * </p>
     *
     * @param tpType   A String representing the third-party type.
     * @param serverId The server ID.
     * @param listener An instance of {@link XinydInterface.onGetTpUserGameInfoListener} to receive the result.
     */
    public static void getTpUserGameInfo(String tpType, String serverId, final XinydInterface.onGetTpUserGameInfoListener listener) {
        login(tpType, new XinydInterface.onThirdPartyLoginListener() {
            @Override
            public void onSuccessed(HashMap<String, String> tpData) {
                XinydUtils.logE("third party: " + tpType + ", login Success");
                tpLoginParams = new HashMap<>();
                tpLoginParams = tpData;
                tpLoginType = tpType;
                getTpUserGameInfo(tpType, serverId, tpData.get("id"), listener);
            }

            @Override
            public void onCanceled() {
                XinydUtils.logE("third party: " + tpType + ", login cancel");
                if (listener != null) {
                    listener.onCanceled();
                }
            }

            @Override
            public void onFailed(int error_code, String error_msg) {
                XinydUtils.logE("third party: " + tpType + ", login failed");
                if (listener != null) {
                    listener.onFailed(error_code, error_msg, "");
                }
            }

        });
    }

    /**
     * Retrieves a user's game information from a third-party account.
     * <p>
     * This method fetches the user's game details for a specific server
     * using their third-party user ID.
     * </p>
     *
     * @param tpType   A String representing the third-party type.
     * @param serverId The server ID.
     * @param tpUserId The third-party user ID.
     * @param listener An instance of {@link XinydInterface.onGetTpUserGameInfoListener} to receive the result.
     */
    public static void getTpUserGameInfo(String tpType, String serverId, String tpUserId, final XinydInterface.onGetTpUserGameInfoListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params1 = new HashMap<>();
                    params1.put("tp_code", tpType);
                    if (!TextUtils.isEmpty(serverId)) {
                        params1.put("server_id", serverId);
                    }
                    params1.put("tp_user_id", tpUserId);
                    if (tpType.equals("fb")) {
                        params1.put("tp_app_id", Constant.fbAppID);
                    }
                    String name = tpLoginParams.get("name");
                    String tokenForBusiness = tpLoginParams.get("token_for_business");
                    String accessToken = tpLoginParams.get("access_token");
                    if (!TextUtils.isEmpty(accessToken)) {
                        params1.put("access_token", accessToken);
                    }
                    JSONObject tpData = new JSONObject();
                    tpData.put("name", name);
                    tpData.put("email", "");
                    if (!TextUtils.isEmpty(tokenForBusiness)) {
                        tpData.put("token_for_business", tokenForBusiness);
                    }

                    params1.put("tp_data", tpData.toString());
                    String response = XinydNetwork.makeRequest(Constant.platformURL, params1, "get_player_info_by_tp_user_id");
                    XinydUtils.logE("get_player_info_by_tp_user_id result: " + response);
                    XinydUtils.hideLoadingDialog();
                    JSONObject json = new JSONObject(response);
                    int error_code = json.optInt("error_code", -1);
                    String error_msg = json.optString("error_msg", XinydUtils.getMessage("unknown_error"));
                    String data = json.optString("player_info", "");
                    if (error_code == 0) {
                        if (listener != null) {
                            listener.onSuccessed(data);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(error_code, error_msg, data);
                        }
                    }
                } catch (Exception e) {
                    XinydUtils.logE("getTpUserGameInfo: " + e.getMessage());
                    if (listener != null) {
                        listener.onFailed(-1, XinydUtils.getMessage("unknown_error"), "");
                    }
                }
            }
        }).start();
    }

    /**
     * Checks if a specific third-party account is bound to the current user.
     *
     * @param tpType The third-party account type.
     * @param tpUserId The third-party account user ID.
     * @param listener The callback to handle the result.
     */
    private static void isUserBindThirdParty(String tpType, String tpUserId, final onIsUserBindThirdPartyListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", Constant.currentUser.getUserID());
                    params.put("tp_code", tpType);

                    String response = XinydNetwork.makeRequest(Constant.platformURL, params, "check_tp_user_bound");
                    XinydUtils.logE("check_tp_user_bound result: " + response);

                    JSONObject json = new JSONObject(response);
                    int error_code = json.optInt("error_code", -1);
                    String error_msg = json.optString("error_msg", XinydUtils.getMessage("unknown_error"));
                    if (error_code == 0) {
                        if (listener != null) {
                            listener.unBind();
                        }
                    } else {
                        if (listener != null) {
                            listener.isBind(error_msg);
                        }
                    }
                } catch (Exception e) {
                    XinydUtils.logE("isUserBindThirdParty: " + e.getMessage());
                    if (listener != null) {
                        listener.isBind(XinydUtils.getMessage("unknown_error"));
                    }
                }
            }
        }).start();
    }

    /**
     * Initiates the login process for a specified third-party account.
     * <p>
     * This method handles login for various third-party platforms like Google,
     * Facebook, and others. It also supports web-based login fallbacks.
     * </p>
     *
     * @param tpType   A String representing the third-party type (e.g., "google", "fb").
     * @param listener An instance of {@link XinydInterface.onThirdPartyLoginListener} to receive callbacks.
     */
    private static void login(String tpType, final XinydInterface.onThirdPartyLoginListener listener) {
        switch (tpType) {
            case "google":
                GoogleLoginHelperNew.login(listener);
                break;
            case "fb":
                if (Constant.useFBWeb == 1) {
                    tpLoginInBrowser(tpType, listener);
                } else {
                    FacebookHelper.login(listener);
                }
                break;
            case "epic":
                XinydEpic.getInstance().epicLogin(listener);
                break;
            case "gpg": {
                GooglePlayGamesHelperNew.login(listener);
                break;
            }
            case "twitter":
            case "yandex":
            case "vk":
                tpLoginInBrowser(tpType, listener);
                break;
            case "line":
                if (Constant.gameID == 115) {
                    LineLoginHelper.login(listener);
                } else {
                    tpLoginInBrowser(tpType, listener);
                }
                break;
            default:
                XinydLibSupporter.handlerTpLoginEvent(tpType, listener);
                break;
        }
    }


    /**
     * Logs in a user with their third-party account.
     * <p>
     * If cached third-party login parameters exist, they are used directly.
     * Otherwise, it initiates the third-party login process.
     * </p>
     *
     * @param tpType   A String representing the third-party type.
     * @param listener An instance of {@link XinydInterface.onXinydLoginListener} to receive callbacks.
     */
    public static void login(String tpType, final XinydInterface.onXinydLoginListener listener) {
        if (tpLoginParams.size() != 0 && tpLoginType.equals(tpType)) {
            tpUserLogin(tpType, tpLoginParams, "tp_login", listener);
        } else {
            login(tpType, new XinydInterface.onThirdPartyLoginListener() {
                @Override
                public void onSuccessed(HashMap<String, String> tpData) {
                    XinydUtils.logD("third party: " + tpType + ", login Success");
                    tpUserLogin(tpType, tpData, "tp_login", listener);
                }

                @Override
                public void onCanceled() {
                    XinydUtils.logE("third party: " + tpType + ", login cancel");
                    XinydNetwork.reportTPLoginError("third party: " + tpType + ", login cancel", "login_" + tpType);
                    if (listener != null) {
                        listener.onCanceled();
                    }
                }

                @Override
                public void onFailed(int error_code, String error_msg) {
                    XinydUtils.logE("third party: " + tpType + ", login failed: " + error_msg);
                    if (listener != null) {
                        listener.onFailed(error_code, error_msg);
                    }
                }

            });
        }
    }


    /**
     * Logs in a user with their third-party account using a new login process.
     * <p>
     * This method is similar to {@link #login(String, XinydInterface.onXinydLoginListener)}
     * but uses a different API endpoint ("tp_login_new").
     * </p>
     *
     * @param tpType   A String representing the third-party type.
     * @param listener An instance of {@link XinydInterface.onXinydLoginListener} to receive callbacks.
     */
    public static void loginNew(String tpType, final XinydInterface.onXinydLoginListener listener) {
        if (tpLoginParams.size() != 0 && tpLoginType.equals(tpType)) {
            tpUserLogin(tpType, tpLoginParams, "tp_login_new", listener);
        } else {
            login(tpType, new XinydInterface.onThirdPartyLoginListener() {
                @Override
                public void onSuccessed(HashMap<String, String> tpData) {
                    XinydUtils.logD("loginNew third party: " + tpType + ", login Success");
                    tpUserLogin(tpType, tpData, "tp_login_new", listener);
                }

                @Override
                public void onCanceled() {
                    XinydUtils.logE("loginNew third party: " + tpType + ", login cancel");
                    XinydNetwork.reportTPLoginError("third party: " + tpType + ", login cancel", "login_" + tpType);
                    if (listener != null) {
                        listener.onCanceled();
                    }
                }

                @Override
                public void onFailed(int error_code, String error_msg) {
                    XinydUtils.logE("loginNew third party: " + tpType + ", login failed");
                    if (listener != null) {
                        listener.onFailed(error_code, error_msg);
                    }
                }

            });
        }
    }

    /**
     * Handles the result from an activity launched for a third-party login
     * and forwards it to the appropriate helper.
     *
     * @param requestCode The integer request code.
     * @param resultCode  The integer result code.
     * @param data        The intent containing the result data.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookHelper.onActivityResult(requestCode, resultCode, data);
        LineLoginHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles new intents, particularly for browser-based third-party login callbacks.
     *
     * @param intent The new intent received by the activity.
     */
    public static void onNewIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (GoogleLoginHelperNew.isBrowerLogin) {
            GoogleLoginHelperNew.onNewIntent(intent);
            return;
        }

        Uri data = intent.getData();
        if (data == null) {
            return;
        }

        SDKLog.writeTOFile("uri -> " + data.toString(), "thirdParty onNewIntent", SDKLog.Level.INFO);
        if (TextUtils.isEmpty(data.getQueryParameter("tp_code"))) {
            return;
        }

        XinydUtils.logE("get third party login information from browser");
        XinydUtils.logE("intent data:" + intent.getData());
        String id = intent.getData().getQueryParameter("id");
        String name = intent.getData().getQueryParameter("name");
        String email = intent.getData().getQueryParameter("email");
        String access_token = intent.getData().getQueryParameter("access_token");

        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
            HashMap<String, String> tpData = getParams(id, URLDecoder.decode(name), access_token, email);
            if (mTpLoginListener != null) {
                mTpLoginListener.onSuccessed(tpData);
            }
        } else {
            if (mTpLoginListener != null) {
                mTpLoginListener.onCanceled();
            }
        }

        mTpLoginListener = null;
    }

    /**
     * Opens a WebSocket connection to fetch third-party authentication data.
     *
     * @param webSocketUrl The URL of the WebSocket server.
     */
    public static void openWebSocket(String webSocketUrl) {
        try {
            // One client at a time: a retried login closes the previous one.
            if (webSocket != null && webSocket.ws != null) {
                webSocket.ws.close();
            }
            webSocket = new YottaWSUtils(webSocketUrl);
            webSocket.open(new Callback() {
                @Override
                public void run(String json) {
                    try {
                        JSONObject result = new JSONObject(json);
                        String id = result.optString("id");
                        String name = result.optString("name");
                        String access_token = result.optString("access_token");
                        String tokenForBusiness = result.optString("token_for_business");
                        String email = result.optString("email");

                        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
                            HashMap<String, String> tpData = getParams(id, URLDecoder.decode(name), access_token, email);
                            if (mTpLoginListener != null) {
                                mTpLoginListener.onSuccessed(tpData);
                            }
                        } else {
                            if (mTpLoginListener != null) {
                                mTpLoginListener.onCanceled();
                            }
                        }

                        mTpLoginListener = null;
                    } catch (Exception e) {
                        SDKLog.writeExceptionLog(e);
                    }
                }
            });
        } catch (Exception e) {
            XinydUtils.logE(e);
        }
    }

    /**
     * Queries a player's bound email address from the server.
     * 
     * @param playerId The player's ID to query.
     * @param listener The callback to handle the result.
     */
    public static void queryUserEmail(String playerId, XinydInterface.onQueryEmailListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("player_id", playerId);
                    String response = XinydNetwork.makeRequest(Constant.platformURL, params, "query_user_email");
                    XinydUtils.logE("query_user_email result: " + response);
                    JSONObject json = new JSONObject(response);
                    int error_code = json.optInt("error_code", -1);
                    String error_msg = json.optString("error_msg", XinydUtils.getMessage("unknown_error"));
                    JSONObject data = json.optJSONObject("data");
                    if (error_code == 0) {
                        if (data != null) {
                            String email = data.optString("email", "");
                            int is_check = data.optInt("is_check", 0);
                            listener.onBound(email, is_check);
                        } else {
                            listener.onFailed(error_code, error_msg);
                        }
                    } else if (error_code == 801) {
                        long unban_timestamp = data.optLong("unban_timestamp", 0);
                        listener.onTriggerLimit(error_msg, unban_timestamp);
                    } else {
                        listener.onFailed(error_code, error_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
                    }
                }
            }
        }).start();

    }


    /**
     * Starts a third-party login process using a WebSocket connection.
     * This is used when running as Google Play Games on PC.
     *
     * @param tpCode The third-party account type.
     */
    private static void tpLoginByWebSocket(String tpCode) {
        try {
            Class.forName("org.java_websocket.client.WebSocketClient");
        } catch (Exception e) {
            try {
                XinydUtils.logE("tpLoginByWebSocket but no websocket sdk.");
            } catch (Exception e2) {
                SDKLog.writeExceptionLog(e2);
            }
            if (mTpLoginListener != null) {
                mTpLoginListener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
            }
            mTpLoginListener = null;
            return;
        }
        try {
            String tp_url = Constant.platformURL + "login/sdk_login?game_id=" + Constant.gameID + "&tp_code=" + tpCode + "&device_id=" + Constant.deviceID + "&sdk_version=2.251210.1&os_type=android&sid=" + Constant.currentUser.getUserSession().getSID() + "&lang=" + Constant.language + "&need_ws=1";
            XinydUtils.logD("web request url: " + Constant.platformURL + "login/sdk_login?game_id=" + Constant.gameID + "&tp_code=" + tpCode);
            String rtime = XinydNetwork.getmicTime();
            String rkey = XinydEncrypt.getHttpRKey(rtime);
            String sign = "device_id=" + Constant.deviceID + "&game_id=" + Constant.gameID + "&rkey=" + rkey + "&rtime=" + rtime + "&tp_code=" + tpCode;
            String md5Sign = XinydUtils.md5(sign);
            String s = Constant.wsURL + "master-api/home/tp-authentication-res?device_id=" + Constant.deviceID
                    + "&game_id=" + Constant.gameID
                    + "&rkey=" + Uri.encode(rkey)
                    + "&rtime=" + rtime
                    + "&tp_code=" + tpCode
                    + "&sign=" + md5Sign;
            XinydUtils.logD("ws request url: " + s);
            openWebSocket(s);
            XinydUtils.openBrowser(tp_url);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
            if (mTpLoginListener != null) {
                mTpLoginListener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
            }
            mTpLoginListener = null;
        }
    }

    /**
     * Initiates a third-party login in an external web browser.
     *
     * @param tpCode    The third-party account type.
     * @param listener  An instance of {@link XinydInterface.onThirdPartyLoginListener} to receive callbacks.
     */
    public static void tpLoginInBrowser(String tpCode, final XinydInterface.onThirdPartyLoginListener listener) {
        mTpLoginListener = listener;
        if (XinydUtils.isGooglePlayGamesOnPC()) {
            tpLoginByWebSocket(tpCode);
            return;
        }
        String tp_url = Constant.platformURL + "login/sdk_login?game_id=" + Constant.gameID + "&tp_code=" + tpCode + "&device_id=" + Constant.deviceID + "&sdk_version=2.251210.1&package_name=" + Constant.packageName;
        XinydUtils.logD("url --> " + tp_url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(tp_url));
        try {
            Constant.activity.startActivity(intent);
            return;
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Binds a third-party account to the current user's account.
     *
     * @param tpType   The third-party account type.
     * @param tpData   A map containing the user's data from the third-party platform.
     * @param listener An instance of {@link XinydInterface.onTpBindListener} to receive callbacks.
     */
    public static void tpUserBind(String tpType, HashMap<String, String> tpData, final XinydInterface.onTpBindListener listener) {
        XinydUtils.logE("tpUserBind tpType: " + tpType);
        final String id = tpData.get("id");
        final String name = tpData.get("name");
        String access_token = tpData.get("access_token");
        final String tokenForBusiness = tpData.get("token_for_business");
        String email = tpData.get("email");
        if (TextUtils.isEmpty(Constant.currentUser.getUserID())) {
            if (listener != null) {
                listener.onFailed(-1, XinydUtils.getMessage("current_user_is_null"), "");
            }
            return;
        }
        isUserBindThirdParty(tpType, id, new onIsUserBindThirdPartyListener() {
            @Override
            public void isBind(String msg) {
                if (listener != null) {
                    listener.onFailed(-1, msg, "");
                }
            }

            @Override
            public void unBind() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject tp_data = new JSONObject();
                            tp_data.put("name", name);
                            if (!TextUtils.isEmpty(tokenForBusiness)) {
                                tp_data.put("token_for_business", tokenForBusiness);
                            }
                            if (!TextUtils.isEmpty(email)) {
                                tp_data.put("email", email);
                            }
                            JSONObject result = new JSONObject();
                            result.put("tp_user_id", id);
                            result.put("tp_code", tpType);
                            result.put("tp_nickname", name);

                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", Constant.currentUser.getUserID());
                            params.put("tp_code", tpType);
                            params.put("access_token", access_token);
                            params.put("tp_data", tp_data.toString());
                            params.put("tp_user_id", id);

                            if (tpType.equals("fb")) {
                                params.put("tp_app_id", Constant.fbAppID);
                            }
                            String response = XinydNetwork.makeRequest(Constant.platformURL, params, "tp_user_bind");
                            XinydUtils.logE("tp_user_bind result: " + response);
                            XinydUtils.hideLoadingDialog();
                            JSONObject json = new JSONObject(response);
                            int error_code = json.optInt("error_code", -1);
                            String error_msg = json.optString("error_msg", XinydUtils.getMessage("unknown_error"));
                            if (error_code == 0) {
                                JSONObject userTpData = new JSONObject();
                                userTpData.put("nickname", name);
                                Constant.currentUser.setUserTpData(userTpData.toString());
                                Constant.currentUser.setUserTpID(id);
                                Constant.currentUser.setUserTpType(tpType);
                                UserDBManager.insertOrUpdateUser(Constant.activity, Constant.currentUser);

                                if (listener != null) {
                                    listener.onSuccessed(result.toString());
                                }
                            } else {
                                String data = json.optString("player_info", "");
                                if (listener != null) {
                                    listener.onFailed(error_code, error_msg, data);
                                }
                            }
                        } catch (Exception e) {
                            XinydUtils.logE("tpUserBind: " + e.getMessage());
                            if (listener != null) {
                                listener.onFailed(-1, XinydUtils.getMessage("unknown_error"), "");
                            }
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Logs in a user with their third-party account information.
     *
     * @param tpType    The third-party account type.
     * @param tpData    A map containing the user's data from the third-party platform.
     * @param mid       The method ID for the login request.
     * @param listener  An instance of {@link XinydInterface.onXinydLoginListener} to receive callbacks.
     */
    private static void tpUserLogin(final String tpType, HashMap<String, String> tpData, final String mid, final XinydInterface.onXinydLoginListener listener) {
        final String id = tpData.get("id");
        final String name = tpData.get("name");
        final String access_token = tpData.get("access_token");
        final String email = tpData.get("email");
        final String tokenForBusiness = tpData.get("token_for_business");
        tpLoginParams = new HashMap<>();

        Constant.currentUser.getUserSession().clearSession();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject tp_data = new JSONObject();
                    tp_data.put("name", name);
                    if (!TextUtils.isEmpty(email)) {
                        tp_data.put("email", email);
                    }
                    if (!TextUtils.isEmpty(tokenForBusiness)) {
                        tp_data.put("token_for_business", tokenForBusiness);
                    }

                    HashMap<String, String> params = new HashMap<>();
                    params.put("tp_code", tpType);
                    params.put("tp_data", tp_data.toString());
                    params.put("tp_user_id", id);
                    params.put("access_token", access_token);
                    if (tpType.equals("fb")) {
                        params.put("tp_app_id", Constant.fbAppID);
                    }
                    String mid_result = XinydNetwork.makeRequest(Constant.platformURL, params, mid);
                    XinydUtils.logD(mid + " result received");
                    JSONObject json = new JSONObject(mid_result);
                    int error_code = json.optInt("error_code", -1);
                    String error_msg = json.optString("error_msg", XinydUtils.getMessage("unknown_error"));
                    XinydUtils.hideLoadingDialog();

                    if (error_code == 0) {
                        XinydUser user = new XinydUser();
                        user.setUserID(json.optString("uid"));
                        user.setUserCreateTime(json.optString("user_create_time"));
                        user.setUserCreateCountryCode(json.optString("user_create_country_code", ""));
                        user.setUserLastLogin(String.valueOf(System.currentTimeMillis() / 1000));

                        XinydUserSession session = Constant.currentUser.getUserSession();
                        String new_token = json.optString("login_token", "");
                        String new_sid = json.optString("session_id", "");
                        if (!TextUtils.isEmpty(new_token)) {
                            session.setTOKEN(new_token);
                        }
                        if (!TextUtils.isEmpty(new_sid)) {
                            session.setSID(new_sid);
                        }
                        user.setUserSession(session);

                        JSONObject userTpData = new JSONObject();
                        userTpData.put("nickname", name);
                        user.setUserTpData(userTpData.toString());
                        user.setUserTpID(id);
                        user.setUserTpType(tpType);

                        Constant.currentUser = user;
                        UserDBManager.insertOrUpdateUser(Constant.activity, user);
                        try {
                            Class.forName("com.appsflyer.AppsFlyerLib");
                            int is_reg = json.optInt("is_reg", -1);
                            if (is_reg == 1) {
                                XinydAFTracking.registerTracking(user);
                            } else {
                                XinydAFTracking.loginTracking(user);
                                XinydAdjust.loginTracking(user);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (listener != null) {
                            listener.onSuccessed(user);
                        }
                        XinydConfig.afterLogin(Constant.deviceID);
                    } else {
                        if (listener != null) {
                            listener.onFailed(error_code, error_msg);
                        }
                    }
                } catch (Exception e) {
                    XinydUtils.logE("tpUserLogin exception: " + e.getMessage());
                    if (listener != null) {
                        listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
                    }
                }
            }
        }).start();

    }

    /**
     * Unbinds a third-party account from the current user's account.
     *
     * @param tpType   The third-party account type to unbind.
     * @param listener An instance of {@link XinydInterface.onTpUnBindListener} to receive callbacks.
     */
    public static void unbind(String tpType, final XinydInterface.onTpUnBindListener listener) {
        if (TextUtils.isEmpty(Constant.currentUser.getUserID())) {
            if (listener != null) {
                listener.onFailed(-1, XinydUtils.getMessage("current_user_is_null"));
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", Constant.currentUser.getUserID());
                    params.put("tp_code", tpType);

                    String response = XinydNetwork.makeRequest(Constant.platformURL, params, "tp_user_unbind");
                    XinydUtils.logE("tp_user_unbind result: " + response);

                    XinydUtils.hideLoadingDialog();
                    JSONObject json = new JSONObject(response);
                    int error_code = json.optInt("error_code", -1);
                    String error_msg = json.optString("error_msg", XinydUtils.getMessage("unknown_error"));
                    if (error_code == 0) {
                        if (listener != null) {
                            listener.onSuccessed();
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(error_code, error_msg);
                        }
                    }
                } catch (Exception e) {
                    XinydUtils.logE("unbind: " + e.getMessage());
                    if (listener != null) {
                        listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
                    }
                }
            }
        }).start();
    }

    /**
     * Unbinds a third-party account from a specific user's account.
     *
     * @param tpType   The third-party account type to unbind.
     * @param uid      The user ID to unbind from.
     * @param listener An instance of {@link XinydInterface.onTpUnBindListener} to receive callbacks.
     */
    public static void unbindNew(String tpType, String uid, final XinydInterface.onTpUnBindListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", uid);
                    params.put("tp_code", tpType);

                    String response = XinydNetwork.makeRequest(Constant.platformURL, params, "tp_user_unbind");
                    XinydUtils.logE("tp_user_unbind result: " + response);
                    JSONObject json = new JSONObject(response);
                    int error_code = json.optInt("error_code", -1);
                    String error_msg = json.optString("error_msg", XinydUtils.getMessage("unknown_error"));
                    if (error_code == 0) {
                        if (listener != null) {
                            listener.onSuccessed();
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(error_code, error_msg);
                        }
                    }
                } catch (Exception e) {
                    XinydUtils.logE("unbind: " + e.getMessage());
                    if (listener != null) {
                        listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
                    }
                }
            }
        }).start();
    }

    /**
     * Unbinds a player ID from their bound email address.
     *
     * @param playerId The player's ID.
     * @param listener The callback to handle the result.
     */
    public static void unbindUserEmail(String playerId, XinydInterface.onUnbindEmailListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("player_id", playerId);
                    String response = XinydNetwork.makeRequest(Constant.platformURL, params, "unbind_user_email");
                    XinydUtils.logE("unbind_user_email result: " + response);
                    JSONObject json = new JSONObject(response);
                    int error_code = json.optInt("error_code", -1);
                    String error_msg = json.optString("error_msg", XinydUtils.getMessage("unknown_error"));
                    if (error_code == 0) {
                        listener.onSuccessed(error_msg);
                    } else {
                        listener.onFailed(error_code, error_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
                    }
                }
            }
        }).start();
    }

    /**
     * Updates the email subscription status for a third-party account.
     *
     * @param tpUserId    The third-party user ID.
     * @param subscribed  The subscription status.
     * @param listener    The callback to handle the result of the update.
     */
    public static void updateEmailSubscription(String tpUserId, String subscribed, XinydInterface.onUpdateTpDataListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", Constant.currentUser.getUserID());
                    params.put("tp_code", "mail");
                    params.put("tp_user_id", tpUserId);

                    JSONObject data = new JSONObject();
                    data.put("subscribed", subscribed);
                    params.put("tp_data", data.toString());
                    String response = XinydNetwork.makeRequest(Constant.platformURL, params, "update_tp_data");
                    XinydUtils.logE("update_tp_data result: " + response);
                    JSONObject json = new JSONObject(response);
                    int error_code = json.optInt("error_code", -1);
                    String error_msg = json.optString("error_msg", XinydUtils.getMessage("unknown_error"));

                    if (error_code == 0) {
                        if (listener != null) {
                            listener.onSuccessed();
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(error_code, error_msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
                    }
                }
            }
        }).start();
    }
}
