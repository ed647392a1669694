package com.bravalio.platform.android.utils;

import com.bravalio.platform.android.minor.XinydMinorUtils;

/**
 * Holds the deep_link_value that Adjust delivers until the game asks for it. The value is used
 * once: triggering hands it on and clears it.
 */
public class XinydDeeplinkValueUtils {
    private static volatile String deeplinkValue = "";

    public static void setDeeplinkValue(String value) {
        XinydUtils.logD("setDeeplinkValue: " + value);
        deeplinkValue = value;
    }

    public static void triggerDeeplinkCallback() {
        String value = deeplinkValue;
        deeplinkValue = "";
        XinydUtils.logD("triggerDeeplinkCallback: " + value);
        XinydMinorUtils.deeplinkValueCallback(value);
    }
}
