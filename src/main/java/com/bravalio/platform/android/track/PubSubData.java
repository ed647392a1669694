package com.bravalio.platform.android.track;

/**
 * One message for send_pub_msg: its id, the packaged data, an error text and the topic mode
 * (1 game events, 2 error log).
 */
public class PubSubData {
    private final String dataId;
    private final String data;
    private final String errorMsg;
    private final int mode;

    public PubSubData(String dataId, String data, String errorMsg, int mode) {
        this.dataId = dataId;
        this.data = data;
        this.errorMsg = errorMsg;
        this.mode = mode;
    }

    public String getDataId() {
        return dataId;
    }

    public String getData() {
        return data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getMode() {
        return mode;
    }
}
