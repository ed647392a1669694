/*
 * Singleton that gathers APM data in scene-sized sessions. initContext fetches config through
 * ConfigUtils and, in its callback, starts a SaveThread, builds FPS, CPU, memory and ping monitors
 * bound to it, sets initCompleted and hooks a Choreographer frame callback feeding frame times to
 * the FPS monitor. markSceneLoad starts the monitors and opens a session on the SaveThread;
 * markSceneFin, onPause or loading a different scene stops them and closes it. The setters forward
 * settings to static state elsewhere and do not check initCompleted.
 */
package com.bravalio.platform.android.apm;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Choreographer;

import com.bravalio.platform.android.apm.cpu.CpuMonitor;
import com.bravalio.platform.android.apm.fps.FPSFrameCallback;
import com.bravalio.platform.android.apm.fps.FpsMonitor;
import com.bravalio.platform.android.apm.mem.MemMonitor;
import com.bravalio.platform.android.apm.model.ApmMonitor;
import com.bravalio.platform.android.apm.model.ConfigItem;
import com.bravalio.platform.android.apm.network.NetworkInterface;
import com.bravalio.platform.android.apm.network.PingMonitor;
import com.bravalio.platform.android.apm.save.SaveThread;

import java.util.ArrayList;
import java.util.HashMap;

public class XydApm {

    public static final String MONITOR_TYPE_CPU = "cpu";
    public static final String MONITOR_TYPE_FPS = "fps";
    public static final String MONITOR_TYPE_MEM = "mem";
    public static final String MONITOR_TYPE_PING = "ping";

    /**
     * Replaced through setSDKVersion; ApmAgent sets it before initContext so the init log shows
     * that version.
     */
    public static String XYD_APM_VERSION = "2.240103.1";
    private static XydApm sInstance = null;
    private FpsMonitor fpsMonitor;
    private CpuMonitor cpuMonitor;
    private MemMonitor memMonitor;
    private PingMonitor pingMonitor;

    private Context context;
    private SaveThread saveThread;
    private ApmConfig apmConfig;
    /**
     * Written in the config callback, which may run on a worker thread, and read by scene calls
     * from other threads; volatile makes the write visible to them.
     */
    private volatile boolean initCompleted = false;
    private boolean isRunning = false;

    /**
     * Filled once in the config callback in FPS, CPU, memory, ping order; start and stop walk it
     * in that order.
     */
    ArrayList<ApmMonitor> apmMonitors = new ArrayList();

    /**
     * Creates the instance on first use; callers share the result.
     */
    public static XydApm getInstance() {
        if (sInstance == null) {
            synchronized (XydApm.class) {
                sInstance = new XydApm();
            }
        }
        return sInstance;
    }

    public String currSceneName;
    public long startTime;

    /**
     * Static but written through setGameInfo on the instance, so readers see the last values
     * passed.
     */
    public static String playerId;
    public static String platformId;
    public static String deviceId;

    public static String topic;
    public static String cpuType;
    public static String gpuType;
    /**
     * Starts as 60; markSceneLoad stores the timeout here in milliseconds, e.g. 60 becomes 60000.
     */
    public static int maxSecond = 60;
    public String playerInfo;

    public static void setSDKVersion(String version) {
        XYD_APM_VERSION = version;
    }

    private void startMonitor() {
        for (int i = 0; i < apmMonitors.size(); i++) {
            ApmMonitor monitor = apmMonitors.get(i);
            monitor.start();
        }
    }

    private void stopMonitor() {
        for (int i = 0; i < apmMonitors.size(); i++) {
            ApmMonitor monitor = apmMonitors.get(i);
            monitor.stop();
        }
    }

    public void addPlayerState(long state, String playerState) {
        XydApmLog.logD("playerState: " + playerState);
        SaveThread.addPlayerState(state, playerState);
    }

    public void initContext(Context context, NetworkInterface networkInterface) {
        XydApmLog.logD("XydApm initContext, XYD_APM_VERSION:" + XYD_APM_VERSION);
        // Only a finished setup blocks re-entry; if gathering was disabled initCompleted stays
        // false, so a later call requests the config again.
        if (initCompleted) {
            XydApmLog.logE("XydAmp has init Completed, return");
            return;
        }
        this.context = context;
        SharedPreferencesUtils.init(context);
        // Seeds the static sequence counter from the value stored under APM_EVENT_SEQ.
        SaveThread.apmEventSeq = SharedPreferencesUtils.getIntValue("APM_EVENT_SEQ");
        // Choreographer.getInstance is per thread, so this takes the choreographer of the thread
        // calling initContext; the frame callback posted to it later runs on that thread's looper.
        Choreographer unityChoreographer = Choreographer.getInstance();
        ConfigUtils configUtils = new ConfigUtils(networkInterface);
        configUtils.initConfig(new ConfigUtils.onGetConfigCallCallback() {
            @Override
            public void onSuccess(ApmConfig apmConfig1) {
                // With gathering off nothing is created and initCompleted stays false, so scene
                // calls return early.
                if (!apmConfig1.isEnableGather()) {
                    XydApmLog.logE("xydApm enableGather is false");
                    return;
                }
                // initConfigMap has already filled all four types, so each monitor gets a non-null
                // item.
                HashMap<String, ConfigItem> configItemHashMap = ConfigUtils.configItemHashMap;
                saveThread = new SaveThread(context, apmConfig1, networkInterface);
                // The save thread is started and its handler set up before any monitor receives
                // it.
                saveThread.start();
                saveThread.initHandler();
                fpsMonitor = new FpsMonitor(configItemHashMap.get(MONITOR_TYPE_FPS), saveThread);
                cpuMonitor = new CpuMonitor(context, configItemHashMap.get(MONITOR_TYPE_CPU), saveThread);
                memMonitor = new MemMonitor(context, configItemHashMap.get(MONITOR_TYPE_MEM), saveThread);
                pingMonitor = new PingMonitor(context, configItemHashMap.get(MONITOR_TYPE_PING), saveThread);
                apmMonitors.add(fpsMonitor);
                apmMonitors.add(cpuMonitor);
                apmMonitors.add(memMonitor);
                apmMonitors.add(pingMonitor);
                // Set before the frame hook is posted, so a scene can start before FPS frames
                // arrive.
                initCompleted = true;
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        FPSFrameCallback callback = new FPSFrameCallback(unityChoreographer);
                        callback.setFpsListener(new Choreographer.FrameCallback() {
                            @Override
                            public void doFrame(long frameTimeNanos) {
                                // Each frame time the callback delivers goes to the FPS monitor,
                                // cast to int.
                                fpsMonitor.postFrame((int) frameTimeNanos);
                            }
                        });
                        unityChoreographer.postFrameCallback(callback);
                    }
                });
                XydApmLog.logD("initCompleted");
            }
        });

        // Read right after the config request is issued, whatever its result or whether gathering
        // is enabled.
        gpuType = DeviceUtils.getGpuType();
        cpuType = DeviceUtils.getCpuType();
    }

    /**
     * 场景加载结束，调用该方法表示一个完整场景加载的结束，包括场景加载/展示/战斗等
     */
    public void markSceneFin() {
        // Nothing to end unless a scene is running; initCompleted is checked after that.
        if (!isRunning) {
            XydApmLog.logE("markSceneFin but don't running! return.");
            return;
        }
        if (!initCompleted) {
            XydApmLog.logE("markSceneFin but don't initCompleted");
            return;
        }
        XydApmLog.logD("markSceneFin");
        isRunning = false;
        stopMonitor();
        saveThread.markFin();
    }
    /**
     * 场景加载开始，调用该方法表示一个完整场景加载的开始，包括场景加载/展示/战斗等
     * @param sceneName 场景名称
     */
    public void markSceneLoad(String sceneName) {
        markSceneLoad(sceneName, 60);
    }

    /**
     * 场景加载开始，调用该方法表示一个完整场景加载的开始，包括场景加载/展示/战斗等
     * @param sceneName 场景名称
     * @param maxSecond 加载超时时间，超过{maxSecond}秒后，结束自动采集
     */
    public void markSceneLoad(String sceneName, int maxSecond) {
        XydApmLog.logD("markSceneLoad sceneName: " + sceneName + ", maxSecond: " + maxSecond);
        // Stored in milliseconds before any check, so even a rejected call changes the timeout; 60
        // becomes 60000.
        this.maxSecond = maxSecond * 1000;
        if (TextUtils.isEmpty(sceneName)) {
            XydApmLog.logE("sceneName is " + sceneName);
            return;
        }
        if (!initCompleted) {
            XydApmLog.logE("init not Completed! gather not start.");
            return;
        }
        // Reloading the running scene is ignored; a different name ends the current session, and
        // the recursive call then finds isRunning false and starts the new one.
        if (isRunning) {
            if (sceneName.equals(this.currSceneName)) {
                return;
            }
            XydApmLog.logE("The previous collection is in progress, ending the previous collection");
            markSceneFin();
            markSceneLoad(sceneName, maxSecond);
            return;
        }
        isRunning = true;
        this.currSceneName = sceneName;
        // This start time is passed to the save thread with the scene name, after markLoad has
        // opened the session.
        startTime = System.currentTimeMillis();
        startMonitor();
        saveThread.markLoad();
        saveThread.setSceneName(startTime, sceneName);
    }

    /**
     * APM停止采集
     */
    public void onPause() {
        // Ends the active scene; gathering resumes only with a later markSceneLoad.
        if (isRunning) {
            XydApmLog.logD("onPause Apm is running, stop");
            markSceneFin();
        }
    }

    /**
     * Assigns static fields through this, so the values belong to the class, not this instance.
     */
    public void setGameInfo(String playerId, String platformId, String deviceId, String topic) {
        this.playerId = playerId;
        this.platformId = platformId;
        this.deviceId = deviceId;
        this.topic = topic;
    }

    /**
     * 设置ping地址
     * @param url ping地址，需要带协议和端口
     */
    public void setPingUrl(String url) {
        // Static on PingMonitor, so it does not need initContext to have run.
        PingMonitor.setPingUrl(url);
    }

    /**
     * 调用该方法设置玩家信息，所有上报数据将会把该信息携带上
     */
    public void setPlayerInfo(String playerInfo) {
        XydApmLog.logD("setPlayerInfo: " + playerInfo);
        SaveThread.setPlayerInfo(playerInfo);
    }

    /**
     * 设置画质等级和分辨率
     * @param qualityLevel 画质等级
     * @param resolution 分辨率
     */
    public void setQualityLAndResolution(int qualityLevel, int resolution) {
        SaveThread.setQualityLevel(qualityLevel, resolution);
    }

    /**
     * 设置目标的帧率
     */
    public void setTargetFrameRate(int targetFrameRate) {
        XydApmLog.logD("setTargetFrameRate: " + targetFrameRate);
        FpsMonitor.setTargetFrameRate(targetFrameRate);
    }
}
