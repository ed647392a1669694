package com.bravalio.platform.android.utils;

import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Facts about this device, read from /proc and the system. Sizes are in MB.
 */
public class SystemInfoUtils {

    /**
     * The value of the first line of the /proc file that starts with one of the keys, or null.
     */
    private static String readProcValue(String path, String... keys) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                for (String key : keys) {
                    if (line.startsWith(key) && line.indexOf(':') > 0) {
                        return line.substring(line.indexOf(':') + 1).trim();
                    }
                }
            }
        } catch (Exception e) {
            XinydUtils.logE("read " + path + ": " + e.getMessage());
        }
        return null;
    }

    /**
     * Total RAM in MB from MemTotal in /proc/meminfo ("MemTotal: 3844628 kB" gives 3754), 0 if
     * unreadable.
     */
    public static long getSystemTotalMemory() {
        String value = readProcValue("/proc/meminfo", "MemTotal");
        if (value == null) {
            return 0;
        }
        return Long.parseLong(value.replaceAll("[^0-9]", "")) / 1024;
    }

    /**
     * The processor's name from /proc/cpuinfo, else the machine's architecture, e.g. "aarch64".
     */
    public static String getCpuType() {
        String value = readProcValue("/proc/cpuinfo", "Hardware", "model name", "Processor");
        if (value == null || value.isEmpty()) {
            return System.getProperty("os.arch");
        }
        return value;
    }

    public static float getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getCpuCoreNumber() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static long getTotalStorageSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getBlockCountLong() * statFs.getBlockSizeLong() / 1024 / 1024;
    }

    public static long getAvailableStorageSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() / 1024 / 1024;
    }
}
