package com.bravalio.platform.android.track;

/**
 * How a batch of game events is encoded: an array of event arrays, whole JSON strings, or
 * protobuf payloads.
 */
public enum DataMode {
    DATA_MODE_ARRAY,
    DATA_MODE_JSON,
    DATA_MODE_PROTOBUF
}
