package com.bravalio.platform.android.privacy;

import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.CommonResult;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Privacy requests to the platform. Each runs on a new thread, and listeners are called there.
 */
public class PrivacyNetworkUtils {

    /**
     * Asks for this device's privacy state. Outside a privacy location only onNotPrivacyLocation
     * is called. Otherwise the parsed info becomes PrivacyPolicyDialog.privacyInfo, which the
     * dialogs show, before onSuccess.
     */
    public static void getprivacyInfo(final XinydInterface.onGetPrivacyInfoListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CommonResult result = XinydNetwork.makeApiRequestLoadBalance(new HashMap<String, String>(), "get_privacy_info");
                    XinydUtils.logD("get_privacy_info: " + result);
                    JSONObject data = result.getData();
                    if (!result.isSuccess() || data == null) {
                        listener.onFailed();
                        return;
                    }
                    if (!data.optBoolean("is_privacy_location", false)) {
                        listener.onNotPrivacyLocation();
                        return;
                    }
                    PrivacyInfo info = PrivacyInfo.parseJson(data.optJSONObject("new_privacy_tips"));
                    // Same rule as the init reply: a strict USA location is not an EEA one.
                    info.isEeaLocation = !data.optBoolean("is_usa_strict_location", false);
                    PrivacyPolicyDialog.privacyInfo = info;
                    listener.onSuccess(info);
                } catch (Exception e) {
                    SDKLog.writeExceptionLog(e);
                    listener.onFailed();
                }
            }
        }).start();
    }

    /**
     * Sends the two cookie states (1 on, 0 off), the privacy version they answer and where the
     * choice was made.
     */
    public static void updatePrivacyInfo(int performanceCookieState, int marketingCookieState, int privacyVersion, String optChannel) {
        HashMap<String, String> params = new HashMap<>();
        params.put("performance_cookie_state", String.valueOf(performanceCookieState));
        params.put("marketing_cookie_state", String.valueOf(marketingCookieState));
        params.put("new_privacy_version", String.valueOf(privacyVersion));
        params.put("opt_channel", optChannel);
        post(params, "update_privacy_info");
    }

    /**
     * Records that a privacy dialog was shown, and which one.
     */
    public static void recordStrictPrivacyShowEvent(String optChannel) {
        HashMap<String, String> params = new HashMap<>();
        params.put("opt_channel", optChannel);
        post(params, "record_strict_privacy_show_event");
    }

    private static void post(final HashMap<String, String> params, final String mid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CommonResult result = XinydNetwork.makeApiRequestLoadBalance(params, mid);
                    XinydUtils.logD(mid + ": " + result);
                } catch (Exception e) {
                    SDKLog.writeExceptionLog(e);
                }
            }
        }).start();
    }
}
