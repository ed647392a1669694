/*
 * Stand-in for the Adjust attribution SDK (v5 names), which no registry serves. An attribution
 * service is not rebuilt: this keeps what the app hands over and lets the code run, but reaches
 * no server, so it never reports an attribution; a deferred deep link comes only from the host's
 * console ("deferred <uri>"), which plays the service's part.
 */
package com.adjust.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdjustEvent {
    final String eventToken;
    final Map<String, String> callbackParameters = new HashMap<>();

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }
}
