/*
 * Handles the return path of a browser-based sign-in. onNewIntent reads the id, name and email
 * query parameters from the returned URI. When id and name are both present, it passes them with
 * an empty token to the stored listener as a success; otherwise it reports a cancellation.
 * checkGoogleService reports whether Play services are usable.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;

public class GoogleLoginHelper {
    private static XinydInterface.onThirdPartyLoginListener mListener;

    public static boolean isBrowerLogin = false;

    public static void initGoogleSignIn(final Activity activity) {
    }

    public static boolean checkGoogleService() {
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Constant.activity);
        // SERVICE_VERSION_UPDATE_REQUIRED also counts as available, so an outdated install still
        // returns true.
        return code == ConnectionResult.SUCCESS || code == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
    }

    public static void googleSignInOnStart(final Activity activity) {

    }

    public static void login(XinydInterface.onThirdPartyLoginListener mlistener) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        XinydUtils.logE("google sign in requestCode: " + requestCode + ", resultCode: " + resultCode);
    }

    public static void onNewIntent(Intent intent) {
        XinydUtils.logE("get google login information from browser");

        Uri data = intent.getData();

        // Cleared before the URI is checked, so the flag is false after any call.
        isBrowerLogin = false;

        if (data == null) {
            if (mListener != null)
                mListener.onCanceled();
        } else {
            String id = data.getQueryParameter("id");
            String name = data.getQueryParameter("name");
            String token = "";
            String email = data.getQueryParameter("email");

            // Email may be missing; only id and name are required for success.
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
                HashMap<String, String> params = XinydThirdPartyUtils.getParams(id, name, token,email);

                if (mListener != null)
                    mListener.onSuccessed(params);
            } else {
                if (mListener != null)
                    mListener.onCanceled();
            }
        }
    }
}
