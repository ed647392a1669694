/*
 * Signs a player in through Google Play Games Services and turns the result into the platform's
 * third-party login parameters. initGamsSDK must run before login; when Constant.gameID is 127,
 * both steps are handed to GooglePlayGamesHelperNew instead. Login runs a chain of asynchronous
 * steps: silent authentication, falling back to interactive signIn; then a server auth code; then
 * the current player; then, on a background thread, an exchange of the code with the platform
 * server for an access token. Without Play services it switches to browser login. Failures are
 * reported to the server with the "login_gpg" tag and to the listener.
 */
package com.bravalio.platform.android.google.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class GooglePlayGamesHelper {

    private static GamesSignInClient gamesSignInClient;
    /**
     * Becomes true only when init finished without an exception, and login refuses to continue
     * while it is false.
     */
    private static boolean initSuccess;
    /**
     * Holds the listener from the latest login call. The shared static completion listener takes
     * no arguments, so it reaches the caller through this field.
     */
    private static XinydInterface.onThirdPartyLoginListener globalListener;

    private static final OnCompleteListener<AuthenticationResult> onCompleteListener = new OnCompleteListener<AuthenticationResult>() {
        @Override
        public void onComplete(@NonNull Task<AuthenticationResult> task) {
            try {
                if (task.isCanceled()) {
                    globalListener.onCanceled();
                    return;
                }

                // The short-circuit matters: getResult throws on a failed task, so it is called
                // only after isSuccessful returns true.
                boolean isAuthenticated = task.isSuccessful() && task.getResult().isAuthenticated();

                if (isAuthenticated) {
                    requestTokenAndLogin(globalListener);
                } else {
                    // When silent authentication is not available, the interactive sign-in UI is
                    // tried once and its result is judged the same way. A second failure ends the
                    // login.
                    gamesSignInClient.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthenticationResult> task) {
                            if (task.isCanceled()) {
                                globalListener.onCanceled();
                                return;
                            }
                            boolean isAuthenticated = task.isSuccessful() && task.getResult().isAuthenticated();
                            if (isAuthenticated) {
                                requestTokenAndLogin(globalListener);
                            } else {
                                XinydNetwork.reportTPLoginError("Login failed, signIn failed", "login_gpg");
                                globalListener.onFailed(-1, "Login failed, signIn failed.");
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Catches exceptions thrown inside the callback, such as a getResult failure, and
                // reports them instead of letting them escape.
                XinydNetwork.reportTPLoginError("login failed,OnCompleteListener login exception" + e.getMessage(), "login_gpg");
                SDKLog.writeTOFileLog(e, "SDK_LOGIN_LOG");
                globalListener.onFailed(-1, "Login exception" + e.getMessage());
            }
        }
    };

    public static void initGamsSDK(Context context) {
        // The 127 branch hands initialisation to GooglePlayGamesHelperNew, which is given
        // Constant.activity instead of the passed context.
        if(Constant.gameID == 127) {
            GooglePlayGamesHelperNew.initSignInClient(Constant.activity);
            return;
        }
        try {
            // If the Play Games library is missing, this throws, the exception is caught below,
            // and initSuccess stays false.
            Class.forName("com.google.android.gms.games.PlayGamesSdk");
            PlayGamesSdk.initialize(context.getApplicationContext());
            // The sign-in client is bound to Constant.activity, so that activity must be set
            // before init.
            gamesSignInClient = PlayGames.getGamesSignInClient(Constant.activity);
            initSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void login(XinydInterface.onThirdPartyLoginListener listener) {
        if(Constant.gameID == 127) {
            GooglePlayGamesHelperNew.login(listener);
            return;
        }

        try {
            globalListener = listener;
            // Uses GoogleLoginHelperNew's stored context, so GoogleLoginHelperNew.initGoogleSignIn
            // must have run before this point.
            boolean gggSDKEnabled = GoogleLoginHelperNew.checkGoogleService();
            if (!gggSDKEnabled) {
                // Without Play services, the login switches to the browser flow for "gpg" and
                // hands it the listener directly.
                XinydThirdPartyUtils.tpLoginInBrowser("gpg", listener);
                return;
            }

            if (!initSuccess) {
                globalListener.onFailed(-1, "PlayGamesSdk Init Failed");
                return;
            }
            gamesSignInClient.isAuthenticated().addOnCompleteListener(onCompleteListener);
        } catch (Exception e) {
            XinydNetwork.reportTPLoginError("Login failed, login exception" + e.getMessage(), "login_gpg");
            SDKLog.writeTOFileLog(e, "SDK_LOGIN_LOG");
            listener.onFailed(-1, "Login exception" + e.getMessage());
        }
    }

    /**
     * Does something only for the 127 branch; for every other game this method does nothing.
     */
    public static void savePgsId() {
        if(Constant.gameID == 127) {
            GooglePlayGamesHelperNew.savePgsId();
        }
    }

    private static void requestTokenAndLogin(XinydInterface.onThirdPartyLoginListener listener) {
        // requestServerSideAccess needs the web client id, so a null or empty id stops the login
        // before any further call.
        if (TextUtils.isEmpty(Constant.googleClientID)) {
            XinydNetwork.reportTPLoginError("Login failed, ggClientId is empty", "login_gpg");
            globalListener.onFailed(-1, "Login failed, ggClientId is empty");
            return;
        }

        // The second argument is forceRefreshToken, set to false. On success the task yields a
        // one-time server auth code, which is passed on to getPlayerInfo.
        gamesSignInClient.requestServerSideAccess(Constant.googleClientID, false).addOnCompleteListener(Constant.activity, new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    getPlayerInfo(task.getResult(), listener);
                } else {
                    XinydNetwork.reportTPLoginError("Login failed, requestSeverSideAccess failed", "login_gpg");
                    globalListener.onFailed(-1, "Login failed, requestSeverSideAccess failed.");
                }
            }
        });
    }

    private static void getPlayerInfo(String serverAuthToken, XinydInterface.onThirdPartyLoginListener listener) {
        // The current player is needed because their player id becomes both tp_user_id in the
        // request and the uid in the success map.
        PlayGames.getPlayersClient(Constant.activity).getCurrentPlayer().addOnCompleteListener(Constant.activity, new OnCompleteListener<Player>() {
            @Override
            public void onComplete(@NonNull Task<Player> task) {
                if (task.isSuccessful()) {
                    Player player = task.getResult();
                    requestServerToken(serverAuthToken, player, listener);
                } else {
                    XinydNetwork.reportTPLoginError("Login failed, GamesSignInClient getPlayerInfo failed", "login_gpg");
                    globalListener.onFailed(-1, "getPlayer failed.");
                }
            }
        });
    }

    private static void requestServerToken(final String authCode, Player player, XinydInterface.onThirdPartyLoginListener listener) {
        // The network exchange runs on its own thread, so the listener is called from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("auth_code", authCode);
                    map.put("tp_code", "gpg");
                    map.put("tp_user_id", player.getPlayerId());
                    String url = Constant.platformURL;
                    // Sends the auth code, tp_code "gpg" and the player id to
                    // get_third_token_by_code at Constant.platformURL, and reads the reply as
                    // JSON.
                    String result = XinydNetwork.makeRequest(url, map, "get_third_token_by_code");

                    XinydUtils.logE("get_third_token_by_code response received");
                    JSONObject json = new JSONObject(result);
                    // A reply without error_code falls back to -1 and is treated as a failure.
                    // Only 0 counts as success.
                    int error_code = json.optInt("error_code", -1);
                    if (error_code == 0) {
                        JSONObject data = json.optJSONObject("data");
                        // If data is absent, this line throws a NullPointerException, which the
                        // catch below reports as a login exception.
                        String accessToken = data.optString("access_token", "");
                        if (!TextUtils.isEmpty(accessToken)) {
                            XinydUtils.logE("gpg login player id: " + player.getPlayerId() + ", playerName: " + player.getDisplayName());
                            // Play Games supplies no email here, so an empty string is passed in
                            // its place.
                            HashMap<String, String> pMap = XinydThirdPartyUtils.getParams(player.getPlayerId(), player.getDisplayName(), accessToken, "");

                            listener.onSuccessed(pMap);
                        } else {
                            XinydNetwork.reportTPLoginError("Login failed, accessToken is empty", "login_gpg");
                            listener.onFailed(-1, "Login accessToken is empty");
                        }
                    } else {
                        String errorMsg = json.optString("errorMsg", "");
                        XinydNetwork.reportTPLoginError("Login failed, request accessToken error, errorMsg:" + errorMsg, "login_gpg");
                        // The server's own error_code and errorMsg are passed to the listener
                        // unchanged.
                        listener.onFailed(error_code, errorMsg);
                    }
                }catch (Exception e){
                    SDKLog.writeTOFileLog(e, "SDK_LOGIN_LOG");
                    XinydNetwork.reportTPLoginError("Login failed. Login exception" + e.getMessage(), "login_gpg");
                    listener.onFailed(-1, "Login failed. Login exception" + e.getMessage());
                }
            }
        }).start();
    }
}
