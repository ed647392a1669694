/*
 * Runs the system ping command against the configured host on a background thread, and turns each
 * reply's time= value into a PingItem written to SaveThread. setPingUrl must be called before
 * start(), because an empty url only logs an error; the url is static and shared by every
 * instance. startPing launches the process and a reader loop; stopPing, reached through stop(),
 * clears isPinging and destroys the process, which ends that loop. If output ends without a stop,
 * one item with delay -1 is written.
 */
package com.bravalio.platform.android.apm.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bravalio.platform.android.apm.XydApm;
import com.bravalio.platform.android.apm.XydApmLog;
import com.bravalio.platform.android.apm.model.ApmMonitor;
import com.bravalio.platform.android.apm.model.ConfigItem;
import com.bravalio.platform.android.apm.save.SaveThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PingMonitor implements ApmMonitor {
    private final ConfigItem configItem;
    private static String url;
    /**
     * Both fields are volatile because stopPing writes them on the caller's thread while the
     * reader thread checks them on every line.
     */
    private volatile Process pingProcess;
    private volatile boolean isPinging;

    private int monitorInterval = 0;
    SaveThread saveThread;

    private long startTimeMills = 0;

    public static void setPingUrl(String url) {
        PingMonitor.url = url;
    }

    public PingMonitor(Context context, ConfigItem configItem, SaveThread saveThread) {
        this.saveThread = saveThread;

        this.configItem = configItem;

        // 最少应为1s
        if (configItem.monitorInterval <= 1000) {
            // Writes back into the shared ConfigItem, so anyone else reading it also sees at least
            // 1000.
            configItem.monitorInterval = 1000;
        }
        // Integer division to whole seconds for ping -i: 2500 ms gives 2, and 1000 gives 1.
        monitorInterval = configItem.monitorInterval / 1000;
    }

    @Override
    public void start() {
        // Does nothing at all when gathering is disabled.
        if (configItem.isEnableGather()) {
            if (!TextUtils.isEmpty(url)) {
                startPing();
            } else {
                XydApmLog.logE("ping url is empty!");
            }
        }
    }

    private void stopPing() {
        XydApmLog.logD("stop ping");
        isPinging = false;
        // The local copy makes the null check and destroy act on the same process. Destroying it
        // ends the readLine loop below, and clearing the field tells that loop it is no longer the
        // current ping, even when a new ping has already set isPinging again.
        Process process = pingProcess;
        pingProcess = null;
        if (process != null) {
            process.destroy();
        }
    }

    @Override
    public void stop() {
        stopPing();
    }

    public void startPing() {
        XydApmLog.logD("start ping, url: " + url);
        // The max-duration check measures from here; isPinging is set before the thread starts so
        // the loop condition already holds on entry.
        startTimeMills = System.currentTimeMillis();
        isPinging = true;
        new Thread(() -> {
            Process process = null;
            BufferedReader br = null;
            try {

                // ping takes a bare host, so a URL's scheme, port and path are dropped.
                String host = url.contains("://") ? Uri.parse(url).getHost() : url;
                String cmd = "ping -i " + monitorInterval + " " + host;
                XydApmLog.logD("ping command: " + cmd);
                process = Runtime.getRuntime().exec(cmd);
                // Published so stopPing can destroy this process from another thread.
                pingProcess = process;

                InputStream inputStream = process.getInputStream();
                br = new BufferedReader(new InputStreamReader(inputStream));

                String line = null;
                StringBuffer sb = new StringBuffer();
                // The loop ends on stop, when a newer startPing has replaced pingProcess, or when
                // the output ends.
                while (isPinging && pingProcess == process && (line = br.readLine()) != null) {
                    sb.append(line);
                    XydApmLog.logD("ping content: " + line);
                    handlePingResult(line);

                    // 超过最长时间，停止
                    if (System.currentTimeMillis() - startTimeMills > XydApm.maxSecond) {
                        XydApmLog.logD(configItem.type + " gather time exceeds the maximum gather duration: " + XydApm.maxSecond + ", stop gather");

                        // stop() clears isPinging from inside the loop, so the loop exits after
                        // this line and the -1 record below is skipped.
                        stop();
                    }
                }

                // Both conditions still hold here only when readLine returned null, for example
                // when the process exited on its own.
                if (isPinging && pingProcess == process) {
                    PingItem item = new PingItem();
                    // 输出已结束但未主动停止，记为 -1
                    item.pingDelay = -1;
                    saveThread.write("ping", item);
                }

                XydApmLog.logD("ping result: " + sb);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ignored) {
                    }
                }
                if (process != null) {
                    // The process is destroyed again here so it ends on every exit path,
                    // exceptions included.
                    process.destroy();
                }
            }

        }).start();
    }


    /**
     * Reads the digits right after "time=": "time=23.4 ms" gives 23, with the fraction dropped.
     * Lines without time= are skipped. If "time=" is followed by a non-digit, parseInt("") throws,
     * and the exception is caught and printed.
     */
    private void handlePingResult(String content) {
        try {
            int timeIdx = content.indexOf("time=");
            if (timeIdx == -1) {
                return;
            }

            timeIdx += 5;
            int endIdx = timeIdx;
            while ((endIdx < content.length()) && content.charAt(endIdx) >= '0' && content.charAt(endIdx) <= '9') {
                endIdx++;
            }

            int pingDelay = Integer.parseInt(content.substring(timeIdx, endIdx));
            PingItem item = new PingItem();
            item.pingDelay = pingDelay;

            XydApmLog.logD("ping delay: " + pingDelay);
            saveThread.write("ping", item);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
