/*
 * Signs a user in with Google, preferring the Credential Manager "Sign in with Google" sheet and
 * falling back to a browser page when Play services are unavailable or Constant.useGGWeb is
 * nonzero. initGoogleSignIn must run first: it stores the context and builds the request and
 * cancellation signal that every login call reuses. On the native path, handleCredential takes the
 * returned ID token and, on a background thread, exchanges it with the platform server for a user
 * id before reporting success. The browser path ends when the host activity passes the returning
 * intent to onNewIntent. All state is static, so outcomes go to the listener from the most recent
 * login call.
 */
package com.bravalio.platform.android.google.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CancellationSignal;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.CommonResult;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GoogleLoginHelperNew {
    /**
     * Built once by initGoogleSignIn and reused by every login. It stays null if the Google ID
     * library class is missing or the client-id resource is absent, and login reports that as
     * "google SDK init failed".
     */
    private static GetSignInWithGoogleOption signInWithGoogleOption;
    private static GetCredentialRequest credentialRequest;
    private static CancellationSignal cancellationSignal;
    private static CredentialManager credentialManager;
    /**
     * Credential Manager delivers its callbacks on this single background thread, so onResult and
     * onError never run on the main thread and never run concurrently.
     */
    private static final ExecutorService credentialExecutor = Executors.newSingleThreadExecutor();

    private static Context mContext;
    private static XinydInterface.onThirdPartyLoginListener mListener;

    /**
     * Set to true just before the browser is opened and reset in onNewIntent, so other classes can
     * tell whether a browser login is still pending.
     */
    public static boolean isBrowerLogin = false;

    /**
     * Relies on mContext, which only initGoogleSignIn sets, and only after the class probe
     * succeeds. GooglePlayGamesHelper.login calls this too, so this helper's init must run before
     * that login.
     */
    public static boolean checkGoogleService(){
        //Check system available or not
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS;
    }

    public static void initGoogleSignIn(Context context){
        try {
            // Probes for the Google ID library. If the class is missing, the exception is caught
            // below and nothing is set, including mContext.
            Class.forName("com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption");
            mContext = context;
            // Looks up the web client id by resource name in Constant.packageName. getIdentifier
            // returns 0 when there is no such resource, and the method then stops with the option
            // still null.
            int id = context.getResources().getIdentifier("sign_in_with_google_web_client_id", "string", Constant.packageName);
            if(id == 0){
                return;
            }
            String serverClientId = context.getString(id);
            signInWithGoogleOption = new GetSignInWithGoogleOption.Builder(serverClientId).build();
            credentialRequest = new GetCredentialRequest.Builder().addCredentialOption(signInWithGoogleOption).build();
            // One signal is shared by all login attempts. Its cancel listener reads mListener when
            // it fires, so it reaches whichever listener is current at that moment, not the one
            // from the call that started the request.
            cancellationSignal = new CancellationSignal();
            cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public void onCancel() {
                    if(mListener != null){
                        mListener.onCanceled();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void login(XinydInterface.onThirdPartyLoginListener listener){
        mListener = listener;
        // The native flow needs both conditions. For example, with useGGWeb set to 1 the browser
        // is used even on a device where Play services report SUCCESS.
        if (checkGoogleService() && Constant.useGGWeb == 0) {
            if(signInWithGoogleOption == null){
                listener.onFailed(-1, "google SDK init failed");
                return;
            }
            // A new CredentialManager is created on each call, but the request and the
            // cancellation signal are the shared ones from init.
            credentialManager = CredentialManager.Companion.create(mContext);
            credentialManager.getCredentialAsync(mContext, credentialRequest, cancellationSignal, credentialExecutor,
                    new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                        @Override
                        public void onError(@NonNull GetCredentialException e) {
                            // When the user dismisses the sheet, that also arrives here as a
                            // GetCredentialException subtype, so it is reported through onFailed
                            // with code -1 rather than through onCanceled.
                            mListener.onFailed(-1, e.getLocalizedMessage());
                        }

                        @Override
                        public void onResult(GetCredentialResponse getCredentialResponse) {
                            Credential credential = getCredentialResponse.getCredential();
                            // A response without a credential is treated as a user cancel, not as
                            // an error.
                            if(credential == null){
                                mListener.onCanceled();
                                return;
                            }
                            handleCredential(credential);
                        }
                    });
        } else {
            loginByWeb();
        }
    }

    private static void loginByWeb(){
        isBrowerLogin = true;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String param = Constant.platformURL + "login/goo?game_id=" + Constant.gameID + "&device_id=" + Constant.deviceID + "&return_url=" + Constant.packageName + "://";
        XinydUtils.logE("google login url: " + param);
        intent.setData(Uri.parse(param));
        // Needs Constant.activity to be set, because the browser is started from that activity and
        // not from mContext.
        Constant.activity.startActivity(intent);
    }

    /**
     * The host activity must forward the redirect intent here. The intent data's query parameters
     * id, name, email and access_token carry the result that the platform page sent back.
     */
    public static void onNewIntent(Intent intent){
        XinydUtils.logE("google login new get google login information from browser");
        Uri uri = intent.getData();
        isBrowerLogin = false;
        if(uri == null){
            mListener.onCanceled();
        } else {
            String uid = uri.getQueryParameter("id");
            String name = uri.getQueryParameter("name");
            String email = uri.getQueryParameter("email");
            String accessToken = uri.getQueryParameter("access_token");

            // Only id and name are required. If either is missing or empty, the login is treated
            // as a cancel, while email and access_token are passed on even when absent.
            if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(name)){
                if(mListener != null){
                    mListener.onCanceled();
                }
            } else {
                // The browser's id becomes the uid, and access_token is passed as the token.
                HashMap<String, String> map = XinydThirdPartyUtils.getParams(uid, name, accessToken, email);
                if(mListener != null){
                    mListener.onSuccessed(map);
                }
            }
        }
    }

    private static void handleCredential(Credential credential) {
        // Only Google ID token credentials are processed; for any other credential type this
        // method returns without calling the listener.
        if (credential.getType().equalsIgnoreCase(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL)) {
            GoogleIdTokenCredential credential1 = GoogleIdTokenCredential.createFrom(credential.getData());
            String name = credential1.getDisplayName();

            // For a GoogleIdTokenCredential, getId returns the account's email address, which is
            // why it is stored in email.
            String email = credential1.getId();
            String token = credential1.getIdToken();

            // The server exchange runs on its own thread, so the listener callbacks below are
            // invoked from that thread and not from the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        // The raw ID token is sent with tp_code "google". The server's tp_user_id,
                        // not the Google account id, becomes the uid in the success map.
                        params.put("token", token);
                        params.put("tp_code", "google");
                        CommonResult commonResult = XinydNetwork.makeApiRequestLoadBalance(params, "get_tp_user_id_by_token");
                        XinydUtils.logE(commonResult.toString());
                        if(commonResult.isSuccess()){
                            // optString falls back to "", so a success response without tp_user_id
                            // is reported as "tp user id is empty".
                            String tp_user_id = commonResult.getData().optString("tp_user_id", "");
                            if (TextUtils.isEmpty(tp_user_id)) {
                                mListener.onFailed(-1, "tp user id is empty");
                            } else {
                                HashMap<String, String> map = XinydThirdPartyUtils.getParams(tp_user_id, name, token, email);
                                mListener.onSuccessed(map);
                            }
                        } else {
                            if(mListener != null){
                                mListener.onFailed(commonResult.getErrorCode(), commonResult.getErrorMsg());
                            }
                        }
                    }catch (Exception e){
                        if(mListener != null){
                            mListener.onFailed(-1, e.getLocalizedMessage());
                        }
                    }
                }
            }).start();
        }
    }
}
