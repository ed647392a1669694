/*
 * Holds one monitor's switches and sampling period, built directly or from JSON, with each int
 * flag read as true only when it equals 1.
 */
package com.bravalio.platform.android.apm.model;

import org.json.JSONObject;

public class ConfigItem {

    public String type;

    /**
     * 是否需要立即触发一次数据上传 [1:立即触发，0：等待定时周期再触发]（立即触发，不影响定时采集）
     */
    public int isRealtime;

    /**
     * 上传时是否需要上传文件 [1:需要同时上传数据和文件，0：只上传数据，不上传文件]（立即触发不受影响）
     */
    public int isUploadPayload;

    /**
     * 是否开启采集 [1:开启采集，0:不采集]（即时触发不受影响）
     */
    public int enableGather;

    /**
     * 是否开启上传 [1:开启上传，0:不上传]（即时触发不受影响）
     */
    public int enableUpload;

    /**
     * 数据采集的周期
     */
    public int monitorInterval;

    public ConfigItem() {

    }

    /**
     * Copies the values with no range check; PingMonitor later raises a monitorInterval of 1000 or
     * less to 1000.
     */
    public ConfigItem(String type, int isRealtime, int isUploadPayload, int enableGather, int enableUpload, int monitorInterval) {
        this.type = type;
        this.isRealtime = isRealtime;
        this.isUploadPayload = isUploadPayload;
        this.enableGather = enableGather;
        this.enableUpload = enableUpload;
        this.monitorInterval = monitorInterval;
    }


    /**
     * Returns null for null input; a missing key keeps the new item's default, so type stays null
     * and the ints stay 0, which leaves gathering and upload off.
     */
    public static ConfigItem parse(JSONObject js) {
        if (js == null) {
            return null;
        }
        ConfigItem item = new ConfigItem();
        item.type = js.optString("type", item.type);
        item.isRealtime = js.optInt("is_realtime", item.isRealtime);
        item.isUploadPayload = js.optInt("is_upload_payload", item.isUploadPayload);
        item.enableGather = js.optInt("enable_gather", item.enableGather);
        item.enableUpload = js.optInt("enable_upload", item.enableUpload);
        item.monitorInterval = js.optInt("monitor_interval", item.monitorInterval);
        return item;
    }

    public boolean getIsRealtime() {
        // Any value other than 1, such as 2 or -1, reads as false; the same holds for the three
        // checks below.
        return isRealtime == 1;
    }

    public boolean getIsUploadPayload() {
        return isUploadPayload == 1;
    }

    public boolean isEnableGather() {
        return enableGather == 1;
    }

    public boolean isEnableUpload() {
        return enableUpload == 1;
    }

}
