package com.bravalio.platform.android.apm.network;

import java.util.Map;

/**
 * The host's network: API requests for APM's configuration, and the upload of finished scenes.
 */
public interface NetworkInterface {
    void makeApiRequest(String url, Map<String, String> params, String event, NetworkResultListener networkResultListener);

    void upload(String message, int channel);
}
