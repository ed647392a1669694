/*
 * Stand-in for the Adjust attribution SDK (v5 names), which no registry serves. An attribution
 * service is not rebuilt: this keeps what the app hands over and lets the code run, but reaches
 * no server, so it never reports an attribution; a deferred deep link comes only from the host's
 * console ("deferred <uri>"), which plays the service's part.
 */
package com.adjust.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdjustThirdPartySharing {
    final Boolean isEnabled;
    final Map<String, Map<String, String>> granularOptions = new HashMap<>();

    public AdjustThirdPartySharing(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void addGranularOption(String partnerName, String key, String value) {
        Map<String, String> options = granularOptions.get(partnerName);
        if (options == null) {
            options = new HashMap<>();
            granularOptions.put(partnerName, options);
        }
        options.put(key, value);
    }
}
