/*
 * Collects monitor samples and packages them into one JSON scene report that UploadHandler sends
 * from this HandlerThread's looper. The thread must be started and initHandler called before
 * markLoad or markFin, because both post to mHandler. write appends samples under dataLock.
 * markLoad has the looper record battery level and charge state. markFin stamps the end time,
 * packages under the same lock, then posts the result for upload. Packaging always clears
 * collected data, so each report covers only samples since the previous one. Player info, quality,
 * player states and the event sequence are static and shared by every instance.
 */
package com.bravalio.platform.android.apm.save;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.bravalio.platform.android.apm.ApmConfig;
import com.bravalio.platform.android.apm.DeviceUtils;
import com.bravalio.platform.android.apm.SharedPreferencesUtils;
import com.bravalio.platform.android.apm.XydApm;
import com.bravalio.platform.android.apm.XydApmLog;
import com.bravalio.platform.android.apm.battery.BatteryUtil;
import com.bravalio.platform.android.apm.battery.ChargeChangedListener;
import com.bravalio.platform.android.apm.cpu.CpuItem;
import com.bravalio.platform.android.apm.fps.FpsItem;
import com.bravalio.platform.android.apm.fps.FpsMonitor;
import com.bravalio.platform.android.apm.mem.MemItem;
import com.bravalio.platform.android.apm.mem.MemMonitor;
import com.bravalio.platform.android.apm.model.CollectItem;
import com.bravalio.platform.android.apm.network.NetworkInterface;
import com.bravalio.platform.android.apm.network.PingItem;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据通过该线程完成采集和打包上传行为
 */
public class SaveThread extends HandlerThread {
    private final ApmConfig apmConfig;
    private final Context mContext;
    private final BatteryUtil batteryUtil;
    Handler mHandler;
    /**
     * True only while packageData runs; write drops any sample that arrives while it is set.
     */
    private volatile boolean isPackaging = false;

    /**
     * Guards the sample arrays and fpsList between monitor threads calling write and the thread
     * calling markFin.
     */
    private final Object dataLock = new Object();

    /**
     * Holds only FpsItems, because only the "fps" case of write adds to it; the averaging code
     * casts each entry to FpsItem.
     */
    private LinkedList<CollectItem> fpsList = new LinkedList<>();

    /**
     * Replaced by clearData after every package, so states added by addPlayerState appear only in
     * the next report.
     */
    private static JSONArray playerStateArray = new JSONArray();

    private static String playerInfo;
    private static int qualityLevel;
    private static int resolution;

    /**
     * Each write adds one value; the mem and cpu counts decide in packageData whether a report
     * without fps data is sent.
     */
    JSONArray totalUsedCpuInfo = new JSONArray();
    JSONArray appUsedCpuInfo = new JSONArray();
    JSONArray appUsedMemoryInfo = new JSONArray();
    JSONArray fpsInfo = new JSONArray();
    JSONArray pingInfo = new JSONArray();

    /**
     * 上传定时间隔，单位为秒
     */
    private long uploadInterval;

    Boolean isRunning = false;

    private String sceneName = "";

    public static final String APM_EVENT_SEQ = "APM_EVENT_SEQ";

    /**
     * Incremented and saved before each upload; it supplies both reqId and the UPLOAD message's
     * arg1.
     */
    public static int apmEventSeq = 0;

    /**
     * startTimeMills comes from setSceneName and survives clearData; endTimeMills comes from
     * endMonitor and is reset after every package.
     */
    private long startTimeMills;
    private long endTimeMills;
    /**
     * Stays -1 until a START message reads the battery.
     */
    private int startBatteryCapacity = -1;

    /**
     * Read at construction and on START; the listener only ever raises it to 1, so a disconnect is
     * not seen until the next START.
     */
    private int chargeState;
    private static final int START = 0;
    private static final int WRITE = 1;
    private static final int UPLOAD = 2;
    private static final int END = 3;

    UploadHandler uploadHandler;

    public SaveThread(Context context, ApmConfig apmConfig, NetworkInterface networkInterface) {
        super("SaveThread");
        this.apmConfig = apmConfig;
        mContext = context;
        batteryUtil = new BatteryUtil();
        // 目前只有充电的状态会发生变化，如果有变化设置正在充电
        batteryUtil.register(mContext, new ChargeChangedListener() {
            @Override
            public void changed(int type) {
                if (type == 1) {
                    chargeState = 1;
                }
            }
        });
        chargeState = batteryUtil.getCurrConnectState();

        uploadHandler = new UploadHandler(apmConfig, this, networkInterface);

        uploadInterval = apmConfig.periodTimerSecond;
    }

    /**
     * Appends {timestamp, state} to the static array outside dataLock; if a JSON error occurs it
     * is printed and the state is dropped.
     */
    public static void addPlayerState(long ts, String state) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("timestamp", ts);
            jsonObject.put("state", state);

            playerStateArray.put(jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPlayerInfo(String playerInfo) {
        SaveThread.playerInfo = playerInfo;
    }

    public static void setQualityLevel(int qualityLevel, int resolution) {
        SaveThread.qualityLevel = qualityLevel;
        SaveThread.resolution = resolution;
    }

    /**
     * Leaves startTimeMills, sceneName, player info and quality untouched; resetting endTimeMills
     * lets the next endMonitor record a new end time.
     */
    private void clearData() {
        fpsList.clear();
        playerStateArray = new JSONArray();
        totalUsedCpuInfo = new JSONArray();
        appUsedCpuInfo = new JSONArray();
        appUsedMemoryInfo = new JSONArray();
        fpsInfo = new JSONArray();
        pingInfo = new JSONArray();

        endTimeMills = 0;
    }

    private void increaseApmEventSeq() {
        // The static counter is persisted under APM_EVENT_SEQ after each increment.
        apmEventSeq++;
        SharedPreferencesUtils.saveIntValue(APM_EVENT_SEQ, apmEventSeq);
    }


    /**
     * Returns the report JSON, or "" in three cases: gathering lasted under a second, there is no
     * fps window and at most one mem and one cpu sample, or an exception occurred. markFin calls
     * it while holding dataLock.
     */
    private String packageData() {
        String ret = "";
        XydApmLog.logD("start upload data, package update data");

        SceneData baseSceneData = new SceneData();

        try {
            isPackaging = true;
            baseSceneData.platformId = XydApm.platformId;
            long playerId = 0;
            try {
                // A missing or non-numeric playerId leaves 0.
                playerId = Long.parseLong(XydApm.playerId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            baseSceneData.playerId = playerId;
            baseSceneData.deviceId = XydApm.deviceId;
            baseSceneData.type = sceneName;
            baseSceneData.deviceType = DeviceUtils.getDeviceType();
            baseSceneData.gpuType = XydApm.gpuType;
            baseSceneData.cpuType = XydApm.cpuType;
            baseSceneData.osType = "android";
            baseSceneData.appVersion = DeviceUtils.getVersionName(mContext);
            baseSceneData.sdkVersion = XydApm.XYD_APM_VERSION;

            baseSceneData.playerInfo = playerInfo;
            baseSceneData.playerState = playerStateArray.toString();

            baseSceneData.targetFps = FpsMonitor.targetFrameRate;
            baseSceneData.qualityLevel = qualityLevel;
            baseSceneData.resolution = resolution;
            baseSceneData.memoryTotal = MemMonitor.memSysTotal;

            // Statistics are computed only when at least one window exists, which also keeps the
            // divisions by size from being zero.
            if (fpsList.size() != 0) {
                baseSceneData.fpsAvg = calculateAverageFps(fpsList);
                baseSceneData.fpsSigma = calculateSigma(fpsList, baseSceneData.fpsAvg);
                FpsItem item = calculateFpsData(fpsList);
                // Share of windows flagged in each band: if 1 of 4 windows is in the middle band,
                // the result is 0.25.
                baseSceneData.fpsDropLow = (float)item.dropLowFrameCount / fpsList.size();
                baseSceneData.fpsDropMid = (float)item.dropMiddleFrameCount / fpsList.size();
                baseSceneData.fpsDropHigh = (float)item.dropHighFrameCount / fpsList.size();
                // Jank counts are summed totals, not ratios.
                baseSceneData.jank = item.jankFrameCount;
                baseSceneData.bigJank = item.bigJankFrameCount;
            }

            // 转为秒
            baseSceneData.startTime = startTimeMills / 1000;
            baseSceneData.endTime = endTimeMills / 1000;
            baseSceneData.timestampMillis = System.currentTimeMillis();

            // 电量和充电状态
            baseSceneData.powerPercent = startBatteryCapacity;
            baseSceneData.chargeState = chargeState;

            // 采集时间不足1s则不上传
            if (endTimeMills - startTimeMills < 1000) {
                // Start 10000 ms and end 10500 ms gives 500, so the report is skipped; the finally
                // block still clears the data, so those samples are lost.
                XydApmLog.logE("gather time is less than 1s, stop upload.");
                return ret;
            }

            // A single mem or cpu sample alone is not enough, but one fps window is.
            if (fpsList.size() == 0 && appUsedMemoryInfo.length() <= 1 && appUsedCpuInfo.length() <= 1) {
                XydApmLog.logE("gather data is empty, stop upload.");
                return ret;
            }

            // The sequence advances only for reports that pass both checks; reqId repeats it, so 7
            // gives "7-7".
            increaseApmEventSeq();
            baseSceneData.reqId = apmEventSeq + "-" + apmEventSeq;

            JSONObject sceneJson = baseSceneData.toJson();
            try {
                // The arrays are embedded as JSON text strings, not as nested arrays.
                sceneJson.put("app_used_memory_info", appUsedMemoryInfo.toString());
                sceneJson.put("app_used_cpu_info", appUsedCpuInfo.toString());
                sceneJson.put("total_used_cpu_info", totalUsedCpuInfo.toString());
                sceneJson.put("fps_info", fpsInfo.toString());
                sceneJson.put("ping_info", pingInfo.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            XydApmLog.logD("sceneJson: " + sceneJson);

            ret = sceneJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
            XydApmLog.logE("SaveThread Exception: " + e.getLocalizedMessage());
            return "";
        } finally {
            // Runs on every return path, the early ones included.
            clearData();
            isPackaging = false;
        }

        return ret;
    }

    /**
     * Mean of the window fps values: 30, 30, 20 and 20 give 25; it is called only with a non-empty
     * list.
     */
    private double calculateAverageFps(LinkedList<CollectItem> items) {
        double average = 0.0d;
        for (int i = 0; i < items.size(); i++) {
            average += (double) ((FpsItem) items.get(i)).fps;
        }

        return average / items.size();
    }

    /**
     * Adds up every window's counts; the returned fps is 0, and packageData reads only the count
     * fields.
     */
    private FpsItem calculateFpsData(LinkedList<CollectItem> items) {
        int droppedLowFramaeCount = 0;
        int droppedMiddleFramaeCount = 0;
        int droppedHightFrameCount = 0;
        int droppedJankFrameCount = 0;
        int droppedBigJankFrameCount = 0;
        int i = 0;
        while (i < items.size()) {
            FpsItem item = (FpsItem) items.get(i);
            droppedLowFramaeCount += item.dropLowFrameCount;
            droppedMiddleFramaeCount += item.dropMiddleFrameCount;
            droppedHightFrameCount += item.dropHighFrameCount;

            droppedJankFrameCount += item.jankFrameCount;
            droppedBigJankFrameCount += item.bigJankFrameCount;
            i += 1;
        }

        return new FpsItem(0, droppedLowFramaeCount, droppedMiddleFramaeCount, droppedHightFrameCount, droppedJankFrameCount, droppedBigJankFrameCount);
    }


    /**
     * Population standard deviation, dividing by n: for 30, 30, 20 and 20 with a mean of 25, the
     * result is sqrt(100 / 4) = 5.
     */
    private double calculateSigma(LinkedList<CollectItem> items, double average) {
        double s0 = 0.0d;
        for (int i = 0; i < items.size(); i++) {
            s0 += Math.pow(((FpsItem) items.get(i)).fps - average, 2);
        }

        return Math.sqrt(s0 / items.size());
    }
    /**
     * Called by FpsMonitor.stop and by markFin; the first end time is kept until clearData resets
     * it, so a later call does not extend the window.
     */
    public void endMonitor() {
        isRunning = false;

        if (endTimeMills == 0) {
            // 只记录第一次结束的时间
            endTimeMills = System.currentTimeMillis();
        }
    }

    /**
     * The thread must already be started: HandlerThread.getLooper returns null before start and
     * waits until the looper is ready after it.
     */
    public void initHandler() {
        mHandler = new Handler(this.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message codes other than UPLOAD and START are ignored.
                switch (msg.what) {
                    case UPLOAD:
                        // The upload runs on this thread, not on markFin's caller; obj carries the
                        // report and arg1 carries its sequence.
                        String data = (String) msg.obj;
                        int seq = msg.arg1;
                        uploadHandler.uploadToPubSub(data, seq);
                        break;
                    case START:
                        // Reads the battery capacity and re-reads the charge state, replacing any
                        // 1 set earlier by the listener.
                        isRunning = true;

                        // 获取开始时电量
                        startBatteryCapacity = batteryUtil.getBatteryCapacity(mContext);

                        chargeState = batteryUtil.getCurrConnectState();
                        break;
                }
            }
        };
    }

    public void markFin() {
        // Packaging runs on the calling thread under dataLock, and only the upload is posted; an
        // empty result posts nothing.
        endMonitor();
        String data;
        synchronized (dataLock) {
            data = packageData();
        }
        // 直接主动上传数据
        if (!TextUtils.isEmpty(data)) {
            Message msg = new Message();
            msg.obj = data;
            // Read after packageData has incremented the sequence, so it equals the number in
            // reqId.
            msg.arg1 = apmEventSeq;
            msg.what = UPLOAD;
            mHandler.sendMessage(msg);
        }
    }


    public void markLoad() {
        // The battery reads are deferred to the looper thread; initHandler must have run.
        Message msg = Message.obtain();
        msg.what = START;
        mHandler.sendMessage(msg);
    }

    /**
     * Sets the scene type and the start time used by the one-second check and reported in seconds
     * as startTime.
     */
    public void setSceneName(long startTimeMills, String name) {
        this.sceneName = name;
        this.startTimeMills = startTimeMills;
    }


    /**
     * The type must match the item's class: "cpu" with a MemItem makes the cast throw
     * ClassCastException. Unknown types are ignored. A write waits on dataLock while markFin
     * packages.
     */
    public void write(String type, CollectItem item) {
        XydApmLog.logD("type: " + type + ", collectItem: " + item);

        synchronized (dataLock) {
            if (isPackaging) {
                XydApmLog.logE("packaging data，stop write data.");
                return;
            }

            switch (type) {
                case "mem":
                    MemItem memItem = (MemItem) item;
                    appUsedMemoryInfo.put(memItem.memoryAppUsed);
                    break;
                case "cpu":
                    CpuItem cpuItem = (CpuItem) item;
                    appUsedCpuInfo.put(cpuItem.appCpuRate);
                    totalUsedCpuInfo.put(cpuItem.sysCpuRate);

                    break;

                case "fps":
                    FpsItem fpsItem = (FpsItem) item;
                    // The window object is kept for the statistics, and its fps value is kept
                    // separately for fps_info.
                    fpsList.add(item);
                    fpsInfo.put(fpsItem.fps);
                    break;

                case "ping":
                    PingItem pingItem = (PingItem) item;
                    pingInfo.put(pingItem.pingDelay);

                    break;

                default:
                    break;

            }
        }

    }


}
