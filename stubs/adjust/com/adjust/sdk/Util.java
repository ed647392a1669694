/*
 * Stand-in for the Adjust SDK's Util (see Adjust.java): only the push check the app calls.
 */
package com.adjust.sdk;

import java.util.Map;

public class Util {
    /**
     * A push that the attribution service sends for itself carries keys under its own prefix and
     * is not meant for the user.
     */
    public static boolean isAdjustUninstallDetectionPayload(Map<String, String> payload) {
        if (payload == null) {
            return false;
        }
        for (String key : payload.keySet()) {
            if (key.startsWith("adjust")) {
                return true;
            }
        }
        return false;
    }
}
