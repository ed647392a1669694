package com.bravalio.platform.android.apm;

import com.bravalio.platform.android.apm.model.ConfigItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's apm_config. The int flags mean true only when they equal 1.
 */
public class ApmConfig {
    public int enableUpload;
    public int enableGather;
    /**
     * Largest upload body, in MB.
     */
    public int maxBodyMbyte;
    public long periodTimerSecond;
    public int maxGatherDuration;
    public ArrayList<ConfigItem> field = new ArrayList<>();

    /**
     * Null for a null object; missing keys read as 0 and an empty field list.
     */
    public static ApmConfig fromJson(JSONObject js) {
        if (js == null) {
            return null;
        }
        ApmConfig config = new ApmConfig();
        config.enableUpload = js.optInt("enable_upload");
        config.enableGather = js.optInt("enable_gather");
        config.maxBodyMbyte = js.optInt("max_body_mbyte");
        config.periodTimerSecond = js.optLong("period_timer_second");
        config.maxGatherDuration = js.optInt("max_gather_duration");
        JSONArray items = js.optJSONArray("field");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                ConfigItem item = ConfigItem.parse(items.optJSONObject(i));
                if (item != null) {
                    config.field.add(item);
                }
            }
        }
        return config;
    }

    public boolean isEnableGather() {
        return enableGather == 1;
    }

    public boolean isEnableUpload() {
        return enableUpload == 1;
    }
}
