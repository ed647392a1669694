package com.bravalio.platform.android.libSupporter;

import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;

/**
 * Hook for the extra login and payment libraries that some games add to the SDK. This app adds
 * none: it supports no extra login type and no extra payment type.
 */
public class XinydLibSupporter {

    public static void handlePackageInfoEvents(JSONObject packageInfo) {
        XinydUtils.logD("no extra library takes the package info");
    }

    public static void handleAfterLoginEvents() {
        XinydUtils.logD("no extra library to run after login");
    }

    /**
     * A login type that neither the SDK nor an extra library supports fails.
     */
    public static void handlerTpLoginEvent(String tpType, XinydInterface.onThirdPartyLoginListener listener) {
        listener.onFailed(-1, "unsupported login type: " + tpType);
    }

    public static boolean checkPaymentHandler(String platformType) {
        return false;
    }

    public static void handlePaymentEvent(String platformType, String serverId, String giftbagId, String channelId, String extra) {
        XinydUtils.logE("unsupported payment type: " + platformType);
    }
}
