/*
 * Loads the APM configuration through the supplied NetworkInterface and keeps it in static fields
 * shared by all instances. initConfig sends a "get_apm_config" request; a usable reply is parsed
 * into apmConfig, while a failed or empty one falls back to a built-in default. Either way
 * initConfigMap then indexes the monitor items by type, filling any of the four monitor types left
 * out with a local default, before the callback receives the config.
 */
package com.bravalio.platform.android.apm;

import com.bravalio.platform.android.apm.model.ConfigItem;
import com.bravalio.platform.android.apm.network.NetworkInterface;
import com.bravalio.platform.android.apm.network.NetworkResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConfigUtils {
    NetworkInterface networkInterface;

    /**
     * Static, so the last loaded config is visible to every instance and kept between calls.
     */
    public static ApmConfig apmConfig;

    /**
     * Keyed by monitor type; entries are added or overwritten but never removed, so items from an
     * earlier load stay unless replaced.
     */
    public static HashMap<String , ConfigItem> configItemHashMap = new HashMap();
    /**
     * Per-type fallbacks, used both in the default config and for types the loaded config leaves
     * out.
     */
    ConfigItem fpsItem = new ConfigItem(XydApm.MONITOR_TYPE_FPS, 1, 0, 0, 0, 1000);
    ConfigItem cpuItem = new ConfigItem(XydApm.MONITOR_TYPE_CPU, 1, 0, 0, 0, 1000);
    ConfigItem memItem = new ConfigItem(XydApm.MONITOR_TYPE_MEM, 1, 0 ,0, 0, 1000);
    ConfigItem pingItem = new ConfigItem(XydApm.MONITOR_TYPE_PING, 1, 0 ,0, 0, 1000);

    public ConfigUtils(NetworkInterface networkInterface){
        this.networkInterface = networkInterface;
    }

    /**
     * A new config each call, but it holds this instance's four item objects, the same ones
     * initConfigMap may put in the map.
     */
    private ApmConfig getDefaultConfig(){
        ApmConfig tmpConfig = new ApmConfig();
        tmpConfig.enableUpload = 0;
        tmpConfig.enableGather = 0;
        tmpConfig.maxBodyMbyte = 2;
        tmpConfig.periodTimerSecond = 10000;
        tmpConfig.maxGatherDuration = 60000;
        ArrayList<ConfigItem> fieldList = new ArrayList();
        fieldList.add(fpsItem);
        fieldList.add(cpuItem);
        fieldList.add(memItem);
        fieldList.add(pingItem);
        tmpConfig.field = fieldList;
        return tmpConfig;
    }

    public void initConfig(onGetConfigCallCallback onGetConfigCallCallback){
        Map<String, String> params = new HashMap<>();
        // An empty url leaves the target to the NetworkInterface; params are empty, so only the
        // event name identifies the request.
        networkInterface.makeApiRequest("", params, "get_apm_config", new NetworkResultListener() {
            @Override
            public void onFailed(String errorMsg, int errorCode) {
                XydApmLog.logE("get_apm_config onFailed errorMsg:" + errorMsg + " errorCode:" + errorCode);
                XydApmLog.logE("get_apm_config onFailed use default config");
                // A network failure is not passed on: the default config is stored and the
                // callback still gets onSuccess, so the caller receives a config on both paths.
                apmConfig = getDefaultConfig();
                initConfigMap();
                onGetConfigCallCallback.onSuccess(apmConfig);
            }

            @Override
            public void onSuccess(String result) {
                XydApmLog.logD("get_apm_config onSuccess result:" + result);
                try {
                    // optJSONObject returns null for a missing key, so a reply without "data"
                    // makes the chained call throw; the catch then leaves apmConfig at its
                    // previous value, and only a null value is replaced by the default below.
                    apmConfig = ApmConfig.fromJson(new JSONObject(result).optJSONObject("data").optJSONObject("apm_config"));
                    if (null == apmConfig) {
                        XydApmLog.logE( "initConfig apm_config is null");
                        apmConfig = getDefaultConfig();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(apmConfig == null){
                    apmConfig = getDefaultConfig();
                }
                initConfigMap();
                onGetConfigCallCallback.onSuccess(apmConfig);
            }
        });
    }

    /**
     * Later items with a duplicate type replace earlier ones; after the four checks, get() returns
     * a non-null item for each of the four monitor types.
     */
    public void initConfigMap() {
        if (apmConfig != null && apmConfig.field != null) {
            for (int i = 0; i < apmConfig.field.size(); i++) {
                ConfigItem item = apmConfig.field.get(i);
                configItemHashMap.put(item.type, item);
            }
        }
        if(configItemHashMap.get(XydApm.MONITOR_TYPE_CPU) == null){
            configItemHashMap.put(XydApm.MONITOR_TYPE_CPU, cpuItem);
        }
        if(configItemHashMap.get(XydApm.MONITOR_TYPE_FPS) == null){
            configItemHashMap.put(XydApm.MONITOR_TYPE_FPS, fpsItem);
        }
        if(configItemHashMap.get(XydApm.MONITOR_TYPE_MEM) == null){
            configItemHashMap.put(XydApm.MONITOR_TYPE_MEM, memItem);
        }
        if(configItemHashMap.get(XydApm.MONITOR_TYPE_PING) == null){
            configItemHashMap.put(XydApm.MONITOR_TYPE_PING, pingItem);
        }
    }

    /**
     * Only a success callback exists because initConfig turns each failure into the default
     * config.
     */
    public interface onGetConfigCallCallback {
        void onSuccess(ApmConfig apmConfig);
    }
}
