package com.bravalio.platform.android.pay;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.google.utils.BillingHelper;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Pay-side setup after login.
 */
public class XinydPay {

    /**
     * Looks for Google Play Points rewards that are owned but not yet consumed; BillingHelper
     * consumes them and completes them on the platform once the player is known.
     */
    public static void initXinydPay(String deviceId) {
        XinydUtils.logD("initXinydPay, deviceId: " + deviceId);
        if (Constant.activity == null) {
            return;
        }
        BillingHelper.getInstance(Constant.activity, false).queryPointPay();
    }
}
