/*
 * Holds one scene's summary as public fields and turns it into a JSON object. Each field is
 * written under its snake_case name, and the keys are the same on every call. Callers fill the
 * fields first and then call toJson.
 */
package com.bravalio.platform.android.apm.save;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The summary of one scene that SaveThread uploads. Times are in seconds except timestampMillis;
 * memory is in MB.
 */
public class SceneData {
    public String platformId;
    public long playerId;
    public String deviceId;
    public String type;
    public String deviceType;
    public String gpuType;
    public String cpuType;
    public String osType;
    public String appVersion;
    public String sdkVersion;
    public String playerInfo;
    public String playerState;
    public int targetFps;
    public int qualityLevel;
    public int resolution;
    public long memoryTotal;
    public double fpsAvg;
    public double fpsSigma;
    public float fpsDropLow;
    public float fpsDropMid;
    public float fpsDropHigh;
    public int jank;
    public int bigJank;
    public long startTime;
    public long endTime;
    public long timestampMillis;
    public int powerPercent;
    public int chargeState;
    public String reqId;

    /**
     * Builds a new object on each call, so a field changed afterwards does not reach an object
     * already returned. A null String field is not stored: org.json's put with a null value
     * removes the key, so that field is simply absent from the output.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("platform_id", platformId);
        json.put("player_id", playerId);
        json.put("device_id", deviceId);
        json.put("type", type);
        json.put("device_type", deviceType);
        json.put("gpu_type", gpuType);
        json.put("cpu_type", cpuType);
        json.put("os_type", osType);
        json.put("app_version", appVersion);
        json.put("sdk_version", sdkVersion);
        json.put("player_info", playerInfo);
        json.put("player_state", playerState);
        json.put("target_fps", targetFps);
        json.put("quality_level", qualityLevel);
        json.put("resolution", resolution);
        json.put("memory_total", memoryTotal);
        // put with a double throws JSONException for NaN or an infinite value, so an fpsAvg of NaN
        // fails the whole conversion.
        json.put("fps_avg", fpsAvg);
        json.put("fps_sigma", fpsSigma);
        // The float drop ratios are widened to double here, and the same NaN and infinity check
        // applies to them.
        json.put("fps_drop_low", fpsDropLow);
        json.put("fps_drop_mid", fpsDropMid);
        json.put("fps_drop_high", fpsDropHigh);
        json.put("jank", jank);
        json.put("big_jank", bigJank);
        json.put("start_time", startTime);
        json.put("end_time", endTime);
        json.put("timestamp_millis", timestampMillis);
        json.put("power_percent", powerPercent);
        json.put("charge_state", chargeState);
        json.put("req_id", reqId);
        return json;
    }
}
