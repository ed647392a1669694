/*
 * Holds one order-tracking record as public fields, which the caller fills before calling toString
 * to get the record as a JSON string with snake_case keys.
 */
package com.bravalio.platform.android.track;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order-tracking record. toString gives the JSON payload that is queued for PubSub.
 */
public class OrderTracking {
    public int eventType;
    public int stageId;
    public int platformId;
    public long timestampMills;
    public String deviceId;
    public String systemInfo;
    public String appV;
    public String reqId;
    public String osType;
    public String sdkVersion;
    public String orderSn;
    public String errorMsg;

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("event_type", eventType);
            json.put("stage_id", stageId);
            json.put("platform_id", platformId);
            json.put("timestamp_mills", timestampMills);
            // org.json drops a key whose value is null, so string fields left null are missing
            // from the payload rather than sent as null.
            json.put("device_id", deviceId);
            json.put("system_info", systemInfo);
            json.put("app_v", appV);
            json.put("req_id", reqId);
            json.put("os_type", osType);
            json.put("sdk_version", sdkVersion);
            json.put("order_sn", orderSn);
            json.put("error_msg", errorMsg);
        } catch (JSONException e) {
            // On a JSONException, the keys put so far are kept, and the partial JSON is still
            // returned.
            e.printStackTrace();
        }
        return json.toString();
    }
}
