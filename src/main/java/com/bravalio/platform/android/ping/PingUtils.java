package com.bravalio.platform.android.ping;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Network checks against the platform: the IP the platform sees this device connect from, and how
 * long the platform hosts take to answer at start and after login.
 */
public class PingUtils {

    private static final int TIMEOUT = 5000;

    /**
     * Asks the platform (mid get_ip) for the device's IP, the same address the init reply gives
     * as "ip". The listener is called on a worker thread.
     */
    public static void getIp(final XinydInterface.onGetIpListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = XinydNetwork.makeRequest(Constant.platformURL, new HashMap<String, String>(), "get_ip");
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("error_code", -1) == 0) {
                        listener.onSuccessed(json.optString("ip"));
                        return;
                    }
                } catch (Exception e) {
                    SDKLog.writeExceptionLog(e);
                }
                listener.onFailed();
            }
        }).start();
    }

    public static void checkOnCreate() {
        check("on_create");
    }

    public static void checkAfterLogin() {
        check("after_login");
    }

    /**
     * Times a TCP connection to each platform host on a worker thread and writes
     * [{"host", "time"}] (ms, -1 when unreachable) to the SDK network log.
     */
    private static void check(final String stage) {
        final LinkedHashSet<String> urls = new LinkedHashSet<>();
        urls.add(Constant.platformURL);
        urls.add(Constant.origPlatformURL);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray result = new JSONArray();
                for (String url : urls) {
                    long time = -1;
                    String host = url;
                    try {
                        URL u = new URL(url);
                        host = u.getHost();
                        long start = System.nanoTime();
                        Socket socket = new Socket();
                        socket.connect(new InetSocketAddress(host, u.getPort() != -1 ? u.getPort() : u.getDefaultPort()), TIMEOUT);
                        socket.close();
                        time = (System.nanoTime() - start) / 1000000;
                    } catch (Exception e) {
                        SDKLog.writeTOFile("ping " + url + " failed: " + e.getMessage(), SDKLog.LogLevel.LOG_NETWORK);
                    }
                    try {
                        result.put(new JSONObject().put("host", host).put("time", time));
                    } catch (Exception e) {
                        SDKLog.writeExceptionLog(e);
                    }
                }
                SDKLog.writeTOFile("ping " + stage + ": " + result, SDKLog.LogLevel.LOG_NETWORK);
            }
        }).start();
    }
}
