package com.bravalio.platform.android.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydUtils;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's HTTP client for the game platform, plus network helpers and the CDN speed test.
 * <p>
 * Every request is a form POST whose parameters are completed and signed as in
 * XinydFileUtils.uploadFile: device_id and game_id when absent, sdk_version, package_name, rtime,
 * rkey (XinydEncrypt) and sign, the md5 of the key-sorted, url-decoded pairs. Routes:
 * makeRequest posts to {@code <url>home_api/<mid>}, makeApiRequest* to
 * {@code <base>apis/sdk/<mid>}, makeNewApiRequestLoadBalance to {@code <base>apis/<mid>}. The
 * load-balanced calls use Constant.balancePlatformURL; when the platform has an origin URL
 * (phpServerCanRetry), a request that gets no answer there is sent to the other URL, and the one
 * that answered is kept for the next calls.
 */
public class XinydNetwork {

    private static final int TIMEOUT = 15000;
    private static volatile boolean canRetry = false;
    // CDN list of package_info's auto_check, and the fastest of them once measured
    private static volatile JSONArray autoCheckUrls;
    private static volatile String recommendedUrl = "";

    public static String makeRequest(String url, Map<String, ?> params, String mid) {
        return makeRequest(url, params, mid, false, null, "");
    }

    /**
     * With retry, a request that gets no answer is sent once more to retryUrl, or to the origin
     * URL when retryUrl is null. Failures go to the SDK log under logTag (empty: the network log).
     * Returns the reply body, or "" when no answer came.
     */
    public static String makeRequest(String url, Map<String, ?> params, String mid, boolean retry, String retryUrl, String logTag) {
        Map<String, String> signed = signParams(params);
        String body = post(url + "home_api/" + mid, signed, logTag);
        if (body == null && retry) {
            String other = retryUrl != null ? retryUrl : Constant.origPlatformURL;
            if (!TextUtils.isEmpty(other) && !other.equals(url)) {
                body = post(other + "home_api/" + mid, signed, logTag);
            }
        }
        return body == null ? "" : body;
    }

    public static String makePostRequest(String url, Map<String, ?> params) {
        String body = post(url, signParams(params), "");
        return body == null ? "" : body;
    }

    public static CommonResult makeApiRequestCurrThread(Map<String, ?> params, String mid) {
        return toResult(mid, post(Constant.platformURL + "apis/sdk/" + mid, signParams(params), ""));
    }

    public static CommonResult makeApiRequestLoadBalance(Map<String, ?> params, String mid) {
        return loadBalance("apis/sdk/" + mid, mid, params);
    }

    /**
     * isPay sends the request to the pay platform (Constant.payPlatformURL) instead.
     */
    public static CommonResult makeApiRequestLoadBalance(Map<String, ?> params, String mid, boolean isPay) {
        if (isPay && !TextUtils.isEmpty(Constant.payPlatformURL)) {
            return toResult(mid, post(Constant.payPlatformURL + "apis/sdk/" + mid, signParams(params), ""));
        }
        return makeApiRequestLoadBalance(params, mid);
    }

    public static CommonResult makeNewApiRequestLoadBalance(Map<String, ?> params, String mid) {
        return loadBalance("apis/" + mid, mid, params);
    }

    private static CommonResult loadBalance(String path, String mid, Map<String, ?> params) {
        Map<String, String> signed = signParams(params);
        String base = Constant.balancePlatformURL;
        String body = post(base + path, signed, "");
        if (body == null && canRetry) {
            String other = base.equals(Constant.origPlatformURL) ? Constant.platformURL : Constant.origPlatformURL;
            body = post(other + path, signed, "");
            if (body != null) {
                Constant.balancePlatformURL = other;
            }
        }
        return toResult(mid, body);
    }

    private static CommonResult toResult(String mid, String body) {
        if (body == null) {
            CommonResult result = new CommonResult(false, -1, XinydUtils.getMessage("unknown_error"), null);
            result.setMid(mid);
            return result;
        }
        return CommonResult.parseCommonResult(mid, body);
    }

    private static Map<String, String> signParams(Map<String, ?> params) {
        TreeMap<String, String> signed = new TreeMap<>();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            signed.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
        }
        if (!signed.containsKey("device_id")) {
            signed.put("device_id", Constant.deviceID);
        }
        if (!signed.containsKey("game_id")) {
            signed.put("game_id", String.valueOf(Constant.gameID));
        }
        signed.put("sdk_version", "2.251210.1");
        signed.put("package_name", Constant.packageName);
        String rtime = getmicTime();
        signed.put("rtime", rtime);
        signed.put("rkey", XinydEncrypt.getHttpRKey(rtime));
        try {
            signed.put("sign", XinydUtils.md5(URLDecoder.decode(formEncode(signed), "UTF-8")));
        } catch (IOException e) {
            SDKLog.writeExceptionLog(e);
        }
        return signed;
    }

    private static String formEncode(Map<String, String> params) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return URLEncodedUtils.format(pairs, "utf-8");
    }

    /**
     * Returns the body of a 200 reply, or null when no answer came.
     */
    private static String post(String url, Map<String, String> params, String logTag) {
        HttpURLConnection conn = null;
        try {
            byte[] body = formEncode(params).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            String result = readInputStream(conn.getInputStream());
            XinydUtils.logD(url + " -> " + result);
            return result;
        } catch (Exception e) {
            SDKLog.writeTOFileLog(url + " failed: " + getExceptionAllInfo(e), TextUtils.isEmpty(logTag) ? SDKLog.LogLevel.LOG_NETWORK : logTag);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String getExceptionAllInfo(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static boolean isNetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The active network's type name, e.g. "WIFI" or "MOBILE", or "none".
     */
    public static String getNetworkStatus() {
        try {
            ConnectivityManager manager = (ConnectivityManager) Constant.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected() ? info.getTypeName() : "none";
        } catch (Exception e) {
            return "unknown: " + e.getMessage();
        }
    }

    public static boolean isJson(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The request time rtime: milliseconds since the epoch.
     */
    public static String getmicTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String readInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        inputStream.close();
        return out.toString("UTF-8");
    }

    /**
     * Writes a failed third-party login to the SDK login log and reports it to the platform as an
     * SDK event named after the tag, e.g. "login_fb".
     */
    public static void reportTPLoginError(String msg, String tag) {
        SDKLog.writeTOFileLog(tag + ": " + msg, SDKLog.LogLevel.LOG_LOGIN);
        XinydUtils.recordSDKEvent(tag, msg);
    }

    /**
     * The platform can be retried on its origin URL when it has one that differs from the main
     * URL; test platforms have only one.
     */
    public static void phpServerCanRetry() {
        canRetry = !TextUtils.isEmpty(Constant.origPlatformURL) && !Constant.origPlatformURL.equals(Constant.platformURL);
        XinydUtils.logD("php server can retry: " + canRetry);
    }

    /**
     * Keeps the CDN list of package_info's auto_check ({"urls": [...]}) and measures it.
     */
    public static void autoCheck(JSONObject autoCheckInfo) {
        autoCheckUrls = autoCheckInfo == null ? null : autoCheckInfo.optJSONArray("urls");
        autoCheckCDN();
    }

    /**
     * Measures the auto_check CDNs on a worker thread and keeps the fastest as the recommended one.
     */
    public static void autoCheckCDN() {
        final JSONArray urls = autoCheckUrls;
        if (urls == null || urls.length() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                recommendedUrl = fastest(testSpeed(urls));
                XinydUtils.logD("recommended CDN: " + recommendedUrl);
            }
        }).start();
    }

    /**
     * Downloads each URL on a worker thread and answers [{"url", "time"}], time in ms, -1 when the
     * download failed.
     */
    public static void testSpeedFromUrls(final JSONArray urls, final XinydInterface.onTestCDNSpeedListener listener) {
        if (urls == null || urls.length() == 0) {
            listener.onFailed("urls is empty");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onResult(testSpeed(urls));
            }
        }).start();
    }

    /**
     * Answers the fastest auto_check CDN, measuring the list first when no check has finished.
     */
    public static void recommendedCDN(final XinydInterface.onRecommendedCDNListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = recommendedUrl;
                JSONArray urls = autoCheckUrls;
                if (TextUtils.isEmpty(url) && urls != null && urls.length() > 0) {
                    url = fastest(testSpeed(urls));
                    recommendedUrl = url;
                }
                if (TextUtils.isEmpty(url)) {
                    listener.onFailed(urls == null || urls.length() == 0 ? "no CDN to check" : "no CDN answered");
                } else {
                    listener.onSuccessed(url);
                }
            }
        }).start();
    }

    private static JSONArray testSpeed(JSONArray urls) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < urls.length(); i++) {
            String url = urls.optString(i);
            long time = -1;
            HttpURLConnection conn = null;
            try {
                long start = System.nanoTime();
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    readInputStream(conn.getInputStream());
                    time = (System.nanoTime() - start) / 1000000;
                }
            } catch (Exception e) {
                XinydUtils.logE("CDN speed test failed: " + url + ", " + e.getMessage());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            try {
                result.put(new JSONObject().put("url", url).put("time", time));
            } catch (Exception e) {
                SDKLog.writeExceptionLog(e);
            }
        }
        return result;
    }

    private static String fastest(JSONArray results) {
        String url = "";
        long best = Long.MAX_VALUE;
        for (int i = 0; i < results.length(); i++) {
            JSONObject item = results.optJSONObject(i);
            long time = item.optLong("time", -1);
            if (time >= 0 && time < best) {
                best = time;
                url = item.optString("url");
            }
        }
        return url;
    }
}
