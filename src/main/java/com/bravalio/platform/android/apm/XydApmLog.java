/*
 * Sends APM logs through the SDK logger with an "[apm] " prefix, so they can be picked out.
 */
package com.bravalio.platform.android.apm;

import com.bravalio.platform.android.utils.XinydUtils;

public class XydApmLog {
    private static final String TAG = "[apm] ";

    public static void logD(String msg) {
        XinydUtils.logD(TAG + msg);
    }

    public static void logE(String msg) {
        XinydUtils.logE(TAG + msg);
    }
}
