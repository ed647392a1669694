/*
 * start spawns a thread that reads VmRSS, writes a MemItem to the SaveThread under
 * MONITOR_TYPE_MEM when upload is enabled, then sleeps. Unlike the CPU monitor it samples at once,
 * before the first sleep, and it ends either through stop or after the elapsed ms exceed
 * XydApm.maxSecond.
 */
package com.bravalio.platform.android.apm.mem;

import android.content.Context;

import com.bravalio.platform.android.apm.XydApm;
import com.bravalio.platform.android.apm.XydApmLog;
import com.bravalio.platform.android.apm.model.ApmMonitor;
import com.bravalio.platform.android.apm.model.ConfigItem;
import com.bravalio.platform.android.apm.save.SaveThread;
import com.bravalio.platform.android.utils.SystemInfoUtils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Samples this app's memory (VmRSS in /proc/self/status) every monitorInterval ms on its own
 * thread.
 */
public class MemMonitor implements ApmMonitor {
    /**
     * The device's RAM in MB.
     */
    public static long memSysTotal;

    private final ConfigItem configItem;
    private final SaveThread saveThread;
    /**
     * volatile so a stop from another thread is seen by the loop.
     */
    private volatile boolean isRunning = false;
    private long startTime;

    public MemMonitor(Context context, ConfigItem configItem, SaveThread saveThread) {
        this.configItem = configItem;
        this.saveThread = saveThread;
        // A static field, set again by each constructor call from SystemInfoUtils.
        memSysTotal = SystemInfoUtils.getSystemTotalMemory();
    }

    /**
     * "VmRSS:  204800 kB" gives 200; -1 if unreadable.
     */
    private static int readAppMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("VmRSS:")) {
                    // Strips every non-digit, so "VmRSS:  204800 kB" becomes 204800, and integer
                    // division by 1024 truncates to whole MB.
                    return (int) (Long.parseLong(line.replaceAll("[^0-9]", "")) / 1024);
                }
            }
        } catch (Exception e) {
            XydApmLog.logE("read /proc/self/status: " + e.getMessage());
        }
        // Also returned when no VmRSS line exists; start still writes this -1 as the sample.
        return -1;
    }

    @Override
    public void start() {
        if (!configItem.isEnableGather()) {
            return;
        }
        XydApmLog.logD("enable mem gather, interval: " + configItem.monitorInterval);
        // startTime is wall-clock ms, which the time limit check measures against.
        startTime = System.currentTimeMillis();
        isRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunning) {
                    if (configItem.isEnableUpload()) {
                        MemItem item = new MemItem();
                        item.memoryAppUsed = readAppMemory();
                        saveThread.write(XydApm.MONITOR_TYPE_MEM, item);
                    }
                    // 超过最长时间，停止
                    if (System.currentTimeMillis() - startTime > XydApm.maxSecond) {
                        XydApmLog.logD(configItem.type + " gather time exceeds the maximum gather duration: " + XydApm.maxSecond + ", stop gather");
                        // stop only clears the flag, so the break is what ends the loop without
                        // one more sleep.
                        stop();
                        break;
                    }
                    try {
                        // Intervals under 100 ms, including 0, become 100.
                        Thread.sleep(Math.max(configItem.monitorInterval, 100));
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }, "apm-mem").start();
    }

    @Override
    public void stop() {
        isRunning = false;
        saveThread.endMonitor();
    }
}
