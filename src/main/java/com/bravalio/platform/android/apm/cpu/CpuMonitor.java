/*
 * Each sample is the tick delta between two readings one interval apart, turned into percentages
 * by rates and written to the SaveThread as MONITOR_TYPE_CPU. start does nothing unless gathering
 * is enabled; stop clears the volatile flag the loop checks and tells the SaveThread the monitor
 * ended. The loop also stops itself once the elapsed ms since start exceed XydApm.maxSecond.
 */
package com.bravalio.platform.android.apm.cpu;

import android.content.Context;
import android.os.SystemClock;

import com.bravalio.platform.android.apm.XydApm;
import com.bravalio.platform.android.apm.XydApmLog;
import com.bravalio.platform.android.apm.model.ApmMonitor;
import com.bravalio.platform.android.apm.model.ConfigItem;
import com.bravalio.platform.android.apm.save.SaveThread;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Samples CPU use every monitorInterval ms on its own thread, from the CPU ticks in
 * /proc/self/stat and /proc/stat.
 */
public class CpuMonitor implements ApmMonitor {
    private final ConfigItem configItem;
    private final SaveThread saveThread;
    private volatile boolean isRunning = false;
    private long startTime;

    public CpuMonitor(Context context, ConfigItem configItem, SaveThread saveThread) {
        this.configItem = configItem;
        this.saveThread = saveThread;
    }

    /**
     * {this process's ticks, all CPUs' ticks (-1 if unreadable), idle ticks, uptime in ms}.
     */
    private static long[] readTicks() {
        // Defaults: 0 app ticks, -1 total to mark /proc/stat unreadable so rates takes its
        // fallback, and the current uptime.
        long[] ticks = {0, -1, 0, SystemClock.elapsedRealtime()};
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/stat"))) {
            String line = reader.readLine();
            // Fields after "(name) ": state is first, utime and stime are the 12th and 13th.
            String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
            // utime plus stime, this process's user and kernel ticks.
            ticks[0] = Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        } catch (Exception e) {
            XydApmLog.logE("read /proc/self/stat: " + e.getMessage());
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            // "cpu  user nice system idle iowait irq softirq steal ..."
            String[] fields = reader.readLine().trim().split("\\s+");
            long total = 0;
            // Sums the first eight counters, user through steal, as the total.
            for (int i = 1; i < Math.min(fields.length, 9); i++) {
                total += Long.parseLong(fields[i]);
            }
            ticks[1] = total;
            // idle plus iowait is the time no CPU was busy.
            ticks[2] = Long.parseLong(fields[4]) + Long.parseLong(fields[5]);
        } catch (Exception e) {
            // Closed to apps since Android 8.
        }
        return ticks;
    }

    private static int round(double value) {
        return (int) Math.round(value);
    }

    private static CpuItem rates(long[] before, long[] after) {
        CpuItem item = new CpuItem();
        long appTicks = after[0] - before[0];
        // Uses system ticks only when both readings have them and the total grew. Example: app 30,
        // total 400, idle 300 ticks give app 8 (7.5 rounded) and sys 25.
        if (before[1] >= 0 && after[1] > before[1]) {
            long totalTicks = after[1] - before[1];
            item.appCpuRate = round(appTicks * 100.0 / totalTicks);
            item.sysCpuRate = round((totalTicks - (after[2] - before[2])) * 100.0 / totalTicks);
        } else {
            // Ticks are 10 ms, so the interval offers (ms / 10) ticks on each core.
            double totalTicks = (after[3] - before[3]) / 10.0 * Runtime.getRuntime().availableProcessors();
            item.appCpuRate = totalTicks > 0 ? round(appTicks * 100.0 / totalTicks) : 0;
            item.sysCpuRate = -1;
        }
        return item;
    }

    @Override
    public void start() {
        if (!configItem.isEnableGather()) {
            return;
        }
        XydApmLog.logD("enable cpu gather, interval: " + configItem.monitorInterval);
        startTime = System.currentTimeMillis();
        isRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Taking the baseline before the first sleep makes the first sample cover a full
                // interval.
                long[] last = readTicks();
                while (isRunning) {
                    try {
                        // Intervals under 100 ms, including 0, are raised to 100.
                        Thread.sleep(Math.max(configItem.monitorInterval, 100));
                    } catch (InterruptedException e) {
                        break;
                    }
                    // A stop during the sleep writes nothing more.
                    if (!isRunning) {
                        break;
                    }
                    long[] now = readTicks();
                    if (configItem.isEnableUpload()) {
                        saveThread.write(XydApm.MONITOR_TYPE_CPU, rates(last, now));
                    }
                    // The baseline moves on every pass, upload or not, so each sample covers only
                    // the last interval.
                    last = now;
                    // 超过最长时间，停止
                    if (System.currentTimeMillis() - startTime > XydApm.maxSecond) {
                        XydApmLog.logD(configItem.type + " gather time exceeds the maximum gather duration: " + XydApm.maxSecond + ", stop gather");
                        // Called on the sampling thread; the loop ends at its next isRunning
                        // check.
                        stop();
                    }
                }
            }
        }, "apm-cpu").start();
    }

    @Override
    public void stop() {
        isRunning = false;
        saveThread.endMonitor();
    }
}
