/*
 * Checks whether the device's Play Games player is signed in, links that player to the platform's
 * login, and decides whether a Play Games account popup should be shown. initGamsSDK must succeed
 * first, because every other method checks initSuccess before doing anything. initSignInClient
 * then fills curPlayer asynchronously. After that, checkGpgPopup compares curPlayer with the id
 * stored by savePgsId to choose between auto login and a server check. login exchanges a server
 * auth code for a platform access token on a background thread.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.CommonResult;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class GooglePlayGamesHelperNew {

    private static String xydSDK = "xydSDK";
    /**
     * Assigned only in initSignInClient. login reaches it only when curPlayer is non-null, and
     * curPlayer is itself set only inside that method's callback, so the client is assigned by
     * then.
     */
    private static GamesSignInClient gamesSignInClient;
    /**
     * Becomes true only after PlayGamesSdk.initialize returns without throwing. If it stays false,
     * checkGpgPopup reports auto_login, initSignInClient returns early, login fails and savePgsId
     * does nothing.
     */
    private static boolean initSuccess;
    /**
     * volatile because it is written from a Tasks completion callback and read from the plain
     * threads started in checkGpgPopup and requestServerToken.
     */
    private static volatile Player curPlayer;
    /**
     * Stamped when initSignInClient starts and read only for the cost-time log once the player
     * arrives.
     */
    private static long startTime;


    /**
     * Asks the server whether a popup is needed for this Play Games id and forwards the answer to
     * the listener. It runs on the caller's thread because the request below blocks.
     */
    private static void check(String serverType, String pgs_id, XinydInterface.onCheckGpgListener onCheckGpgListener) {
        try {
            HashMap<String, String> requestMap = new HashMap<>();
            requestMap.put("server_type", serverType);
            requestMap.put("pgs_id", pgs_id);
            CommonResult commonResult = XinydNetwork.makeApiRequestCurrThread(requestMap, "check_gpg_popup");
            XinydUtils.logD(commonResult.toString());
            JSONObject data = commonResult.getData();
            String pop_type = data.optString("pop_type");
            JSONObject gpg_info = data.optJSONObject("gpg_info");
            JSONObject last_user_by_device = data.optJSONObject("last_user_by_device");
            // With no popup, the listener gets "no_pop" and "gpg_login" together with the server's
            // gpg_info untouched.
            if (TextUtils.isEmpty(pop_type) || pop_type.equals("no_pop")) {
                onCheckGpgListener.onSuccessed("no_pop", "gpg_login", gpg_info, last_user_by_device);
            } else {
                // For a popup, the current player's name and id are added to gpg_info. If the
                // server sent no gpg_info, put throws and the catch below reports onFailed(-1,
                // message).
                gpg_info.put("tp_nickname", curPlayer.getDisplayName());
                gpg_info.put("tp_user_id", curPlayer.getPlayerId());
                onCheckGpgListener.onSuccessed(pop_type, "", gpg_info, last_user_by_device);
            }
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
            onCheckGpgListener.onFailed(-1, e.getLocalizedMessage());
        }
    }

    /**
     * Starts a new thread because this path may sleep and then make a blocking request. Every
     * branch ends in exactly one listener callback.
     */
    public static void checkGpgPopup(final String serverType, final XinydInterface.onCheckGpgListener onCheckGpgListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!initSuccess) {
                    XinydUtils.logD("GooglePlayGamesHelper checkGpgPopup init false");
                    onCheckGpgListener.onSuccessed("no_pop", "auto_login", null, null);
                    return;
                }
                // Only the "CHECK" type waits for initSignInClient's callback: at most 20 sleeps
                // of 500 ms, about 10 seconds. An interrupt is logged and still counts toward the
                // 20.
                if (serverType.equals("CHECK")) {
                    int count = 0;
                    while (curPlayer == null && count < 20) {
                        count++;
                        try {
                            Thread.sleep(500);
                            XinydUtils.logD("GooglePlayGamesHelper checkGpgPopup curPlayer is null, wait. num: " + count);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (curPlayer == null) {
                    XinydUtils.logD("curPlayer is null, auto login");
                    onCheckGpgListener.onSuccessed("no_pop", "auto_login", null, null);
                    return;
                }
                // The id saved by savePgsId. If none is stored, or it differs from the current
                // player, the server decides. If it matches, auto login goes ahead without a
                // request.
                String localPgsId = XinydSharedPreferencesUtils.getStringValue("local_pgs_id");
                if (TextUtils.isEmpty(localPgsId)) {
                    check(serverType, curPlayer.getPlayerId(), onCheckGpgListener);
                } else if (localPgsId.equals(curPlayer.getPlayerId())) {
                    XinydUtils.logD("local pgs id equals cur player psg id, start auto login");
                    onCheckGpgListener.onSuccessed("no_pop", "auto_login", null, null);
                } else {
                    check(serverType, curPlayer.getPlayerId(), onCheckGpgListener);
                }
            }
        }).start();
    }

    /**
     * Class.forName throws if the Play Games library is absent. The catch then leaves initSuccess
     * false, so the rest of the class stays inert.
     */
    public static void initGamsSDK(Context context) {
        try {
            Log.d(xydSDK, "GooglePlayGamesHelper initGamsSDK success");
            Class.forName("com.google.android.gms.games.PlayGamesSdk");
            PlayGamesSdk.initialize(context);
            initSuccess = true;
        } catch (Exception e) {
            Log.d(xydSDK, "GooglePlayGamesHelper initGamsSDK failed " + e.getMessage());
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Starts an asynchronous chain: first the authentication check, then, if signed in, fetching
     * the current player. The method returns before either step completes.
     */
    public static void initSignInClient(final Activity activity) {
        startTime = System.currentTimeMillis();
        Log.d(xydSDK, "GooglePlayGamesHelper initSignInClient \uFF1A " + startTime);
        if (!initSuccess) {
            Log.d(xydSDK, "GooglePlayGamesHelper initSignInClient initSuccess false");
            return;
        }
        gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        gamesSignInClient.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                try {
                    if(task.isCanceled()){
                        Log.d(xydSDK, "GooglePlayGamesHelper isAuthenticated isCanceled");
                        return;
                    }
                    // A failed task and a result that is not authenticated are both treated as
                    // signed out. curPlayer is then left as it was.
                    boolean isAuthenticated = (task.isSuccessful() && task.getResult().isAuthenticated());
                    if (!isAuthenticated) {
                        Log.d(xydSDK, "GooglePlayGamesHelper Authenticated is false");
                    } else {
                        Log.d(xydSDK, "GooglePlayGamesHelper isAuthenticated");
                        // Continue with Play Games Services
                        PlayersClient playersClient = PlayGames.getPlayersClient(activity);
                        playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                            @Override
                            public void onComplete(Task<Player> task) {
                                if (task.isSuccessful()) {
                                    // The only place curPlayer is set. checkGpgPopup polls for
                                    // this assignment.
                                    curPlayer = task.getResult();
                                    long endTime = System.currentTimeMillis();
                                    Log.d(xydSDK, "GooglePlayGamesHelper getPlayerSuccess \uFF1A " + endTime + "\uFF0C" + "cost time\uFF1A " + (endTime - startTime));
                                } else {
                                    Log.d(xydSDK, "GooglePlayGamesHelper getPlayersClient is failed");
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Catches exceptions such as getResult throwing on a failed task. They are
                    // logged only; no listener exists here to notify.
                    Log.d(xydSDK, "GooglePlayGamesHelper Authenticated is failed: " + e.getMessage());
                }
            }
        });
        Log.d(xydSDK, "GooglePlayGamesHelper initSignInClient finish");
    }

    /**
     * Needs initSuccess and a fetched player. It requests a server auth code and hands it to
     * requestServerToken. Each failure is reported both through reportTPLoginError and onFailed.
     */
    public static void login(final XinydInterface.onThirdPartyLoginListener onThirdPartyLoginListener) {
        try {
            if (!initSuccess || curPlayer == null) {
                onThirdPartyLoginListener.onFailed(-1, "Play Game Service Player is null");
                return;
            }
            // Registering with Constant.activity scopes the Tasks listener to that activity's
            // lifecycle. forceRefreshToken false lets a previously granted code path be reused.
            gamesSignInClient.requestServerSideAccess(Constant.googleClientID, /*forceRefreshToken=*/false).addOnCompleteListener(Constant.activity, new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (task.isSuccessful()) {
                        String googlePlayServerAuthCode = task.getResult();
                        requestServerToken(googlePlayServerAuthCode, curPlayer, onThirdPartyLoginListener);
                    } else {
                        XinydNetwork.reportTPLoginError("Login failed, requestSeverSideAccess failed", "login_gpg");
                        onThirdPartyLoginListener.onFailed(-1, "Login failed, requestServerSideAccess failed");
                    }
                }
            });
        } catch (Exception e) {
            XinydNetwork.reportTPLoginError("Login failed, login exception" + e.getMessage(), "login_gpg");
            SDKLog.writeTOFileLog(e, "SDK_LOGIN_LOG");
            onThirdPartyLoginListener.onFailed(-1, "Login exception" + e.getMessage());
        }
    }

    /**
     * Trades the auth code for platform tokens over the network on its own thread. The listener is
     * therefore called from that thread, not the UI thread.
     */
    private static void requestServerToken(final String authCode, final Player player, final XinydInterface.onThirdPartyLoginListener onThirdPartyLoginListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("auth_code", authCode);
                    map.put("tp_code", "gpg");
                    map.put("tp_user_id", player.getPlayerId());
                    String response = XinydNetwork.makeRequest(Constant.platformURL, map, "get_third_token_by_code");
                    XinydUtils.logE("get_third_token_by_code response received");
                    JSONObject rootJson = new JSONObject(response);
                    // A missing error_code reads as -1, so only an explicit 0 counts as success.
                    int error_code = rootJson.optInt("error_code", -1);
                    if (error_code == 0) {
                        JSONObject dataObject = rootJson.optJSONObject("data");
                        //用于登录的token
                        String accessToken = dataObject.optString("access_token", "");
                        String tokenForBusiness = dataObject.optString("token_for_business", "");
                        // Success needs a non-empty access_token. token_for_business may be empty
                        // and is still passed through.
                        if (!TextUtils.isEmpty(accessToken)) {
                            XinydUtils.logE("gpg login player id: " + player.getPlayerId() + ", playerName: " + player.getDisplayName());
                            HashMap<String, String> param = XinydThirdPartyUtils.getParams(player.getPlayerId(), player.getDisplayName(), accessToken, "");
                            param.put("token_for_business", tokenForBusiness);
                            onThirdPartyLoginListener.onSuccessed(param);
                        } else {
                            XinydNetwork.reportTPLoginError("Login failed, accessToken is empty", "login_gpg");
                            onThirdPartyLoginListener.onFailed(-1, "Login accessToken is empty");
                        }
                    } else {
                        // On a server error, the server's error_code and errorMsg go straight to
                        // the listener.
                        String errMsg = rootJson.optString("errorMsg", "");
                        XinydNetwork.reportTPLoginError("Login failed, request accessToken error, errorMsg:" + errMsg, "login_gpg");
                        onThirdPartyLoginListener.onFailed(error_code, errMsg);
                    }
                } catch (Exception e) {
                    SDKLog.writeTOFileLog(e, "SDK_LOGIN_LOG");
                    XinydNetwork.reportTPLoginError("Login failed. Login exception" + e.getMessage(), "login_gpg");
                    onThirdPartyLoginListener.onFailed(-1, "Login failed. Login exception" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Stores the current player id as local_pgs_id. If no player was fetched, nothing is written
     * and any earlier value stays.
     */
    public static void savePgsId() {
        if (!initSuccess) {
            return;
        }
        if (curPlayer != null) {
            XinydSharedPreferencesUtils.saveStringValue("local_pgs_id", curPlayer.getPlayerId());
        }
    }
}
