package com.bravalio.platform.android.log;

/**
 * The area an SDK error report belongs to.
 */
public enum SdkErrorType {
    purchase,
    crash
}
