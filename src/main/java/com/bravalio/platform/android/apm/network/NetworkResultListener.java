/*
 * Callback for a request's outcome: a result string, or an error.
 */
package com.bravalio.platform.android.apm.network;

public interface NetworkResultListener {
    void onSuccess(String result);

    void onFailed(String errorMsg, int errorCode);
}
