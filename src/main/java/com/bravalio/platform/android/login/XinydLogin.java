package com.bravalio.platform.android.login;

import android.net.Uri;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;

/**
 * Web pages opened for the logged-in user.
 */
public class XinydLogin {

    /**
     * args {"url"}: opens url in the browser with the login status added as query parameters:
     * game_id, device_id, uid, sid (the session the page checks) and lang.
     */
    public static void openUrlWithLoginStatus(String args) {
        try {
            String url = new JSONObject(args).optString("url", "");
            Uri uri = Uri.parse(url).buildUpon()
                    .appendQueryParameter("game_id", String.valueOf(Constant.gameID))
                    .appendQueryParameter("device_id", Constant.deviceID)
                    .appendQueryParameter("uid", Constant.currentUser.getUserID())
                    .appendQueryParameter("sid", Constant.currentUser.getUserSession().getSID())
                    .appendQueryParameter("lang", Constant.language)
                    .build();
            XinydUtils.openBrowser(uri.toString());
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }
}
