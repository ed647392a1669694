/*
 * Downloads the update package in the background and can resume a partial download. doInBackground
 * asks the platform server for the package URL and takes the file name from its last path segment.
 * It then probes that URL, following up to 10 redirects, to find the final address and size. A
 * file already complete at the destination is accepted as is. Otherwise older .apk files are
 * removed, bytes are appended to a ".tmp" file from its current length with a Range request, and
 * the temp file is renamed to its final name. Progress flows through publishProgress to
 * onProgressUpdate, and the result to onPostExecute, which notifies the listener.
 */
package com.bravalio.platform.android.autoupdate;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * These callbacks are invoked from onProgressUpdate and onPostExecute, so AsyncTask delivers
     * them on the main thread.
     */
    public interface DownloadListener {

        void onUpdate(int progress);

        void onSucceeded(String fileName);

        void onFailed();
    }

    private final String rootPath;
    private final DownloadListener listener;

    /**
     * Starts as the URL from the server; getApkSize replaces it with the address that finally
     * answered 200 or 206.
     */
    private String realUrl; //真实URL
    /**
     * Shared by the recursive getApkSize calls; doInBackground resets it to 0 after probing.
     */
    private int redirectCount = 0; //重定向次数
    /**
     * Starts at the temp file's length, so the percentage counts bytes saved by earlier attempts.
     */
    private long mLoadedLen; //已下载的长度
    /**
     * Holds the value of getContentLength: -1 when the server sends no length, and 0 when probing
     * failed.
     */
    private int contentLength; //总长度

    private String filename;

    /**
     * Read by AutoUpdater; it is true only from just before the transfer until onPostExecute.
     */
    public boolean isLoading; //是否在下载中

    public DownloadTask(String path, DownloadListener listener) {
        this.listener = listener;
        rootPath = path;
    }

    /**
     * 删除本目录下其他升级包
     */
    private void clearUpdate() {
        File[] files = new File(rootPath).listFiles();

        for (File file : files) {
            // Only names ending in ".apk" are removed, so the "name.apk.tmp" partial file survives
            // and can be resumed.
            if (file.getName().endsWith(".apk")) {
                file.delete();
            }
        }
    }

    private int getApkSize(String apkUrl) {
        XinydUtils.logE("apkUrl: " + apkUrl);

        HttpURLConnection conn = null;
        try {
            URL url = new URL(apkUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);

            int code = conn.getResponseCode();
            XinydUtils.logE("responseCode: " + code);

            // 处理重定向
            if (code > 300 && code < 400) {
                String redirectUrl = conn.getHeaderField("Location");
                XinydUtils.logE("redirectHeader: " + redirectUrl);

                if (!TextUtils.isEmpty(redirectUrl)) {
                    // Counting: the call that raises the counter from 9 to 10 still follows; the
                    // next redirect returns 0, which doInBackground treats as failure.
                    if (redirectCount < 10) {
                        redirectCount++;
                        return getApkSize(redirectUrl);
                    }

                    XinydUtils.logE("redirect too much times! ");
                    return 0;
                }
            }
            else if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {

                // The final address is stored so the actual download goes straight to it without
                // redirecting again.
                realUrl = apkUrl;

                // -1 here means the length is unknown; it is not 0, so the download still
                // proceeds, just without progress updates.
                return conn.getContentLength();
            }
            else
            {
                String err_msg = "getApk size http error, responseCode: " + code;
                SDKLog.writeTOFile(err_msg, "SDK_NETWORK_LOG");
            }
        } catch (IOException e) {
            String info = XinydNetwork.getExceptionAllInfo(e);
            SDKLog.writeTOFile(info, "SDK_NETWORK_LOG");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return 0;
    }


    private String getApkUrl() {
        HashMap<String, String> xpa = new HashMap<>();

        // The request is sent with an empty parameter map under the name "get_apk_url".
        String result = XinydNetwork.makeRequest(Constant.platformURL, xpa, "get_apk_url");
        XinydUtils.logE("get_apk_url, result: " + result);
        try {
            JSONObject data = new JSONObject(result);
            // A missing error_code defaults to -1 and counts as failure; the server's error_msg is
            // then shown as a toast.
            int returnCode = data.optInt("error_code", -1);
            String returnMessage = data.optString("error_msg", "");

            if (returnCode == 0) {
                String apkUrl = data.optString("apk_url");
                XinydUtils.logE("apkUrl: " + apkUrl);
                return apkUrl;
            } else {
                XinydToastUtil.showMessage(Constant.activity, returnMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is a percentage from 0 to 100 computed in writeToFile.
        listener.onUpdate(values[0]);
        XinydUtils.logE("onProgressUpdate progress: " + values[0]);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // Cleared before the listener runs, so a download started from onSucceeded or onFailed is
        // not blocked; early failures before the transfer also arrive here.
        isLoading = false;

        XinydUtils.logE("onPostExecute, success: " + result);

        if (result) {
            listener.onSucceeded(filename);
        } else {
            listener.onFailed();
        }
    }

    /**
     * 下载文件,可以断点续传
     */
    private boolean saveBreakFile(InputStream is,
                                  RandomAccessFile randomAccessFile, File file) {
        XinydUtils.logE("saveBreakFile");
        try {

            writeToFile(is, randomAccessFile);
            String path = file.getAbsolutePath();
            // For "app.apk.tmp" this yields "app.apk"; the result of renameTo becomes the
            // download's success value.
            String filePath = path.replace(".tmp", "");
            return file.renameTo(new File(filePath));
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        } finally {
            // Both streams are closed whether or not writing and renaming succeeded.
            try {
                randomAccessFile.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private void writeToFile(InputStream is, RandomAccessFile randomAccessFile) throws IOException {

        byte[] buffer = new byte[8192];
        int len;
        long time = System.currentTimeMillis();

        while ((len = is.read(buffer)) != -1) {

            randomAccessFile.write(buffer, 0, len);

            mLoadedLen += len;

            // Progress is published at most every 500 ms and only when the total is known. For
            // example, 3,000,000 of 12,000,000 bytes gives 25; the multiplication is done in long,
            // so large files do not overflow.
            if (contentLength > 0 && (System.currentTimeMillis() - time) > 500) {
                publishProgress((int) (mLoadedLen * 100 / contentLength));
                time = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        XinydUtils.logE("DownloadTask doInBackground: ");

        try {

            realUrl = getApkUrl();
            if (TextUtils.isEmpty(realUrl))
                return false;

            // Everything after the last "/" becomes the file name, including any query string.
            filename = realUrl.substring(realUrl.lastIndexOf("/") + 1);
            XinydUtils.logE("filename: " + filename);

            contentLength = getApkSize(realUrl);
            redirectCount = 0;

            // 0 means probing failed; -1, an unknown length, continues.
            if (contentLength == 0)
                return false;
            else {
                XinydUtils.logE("contentLength: " + contentLength);

                String path = rootPath + filename;
                File file = new File(path);
                if (file.exists()) {

                    XinydUtils.logE("file.length: " + file.length());

                    // An existing file is kept only when the size is known and the file is at
                    // least that long; with an unknown size it is deleted and fetched again.
                    if (contentLength > 0 && file.length() >= contentLength) {
                        XinydUtils.logE("The Apk file has been downloaded successfully");
                        return true;
                    } else
                        file.delete();
                }

                // Old packages are cleared only after the check above, so a complete current file
                // is never deleted here.
                clearUpdate();


                HttpURLConnection conn = (HttpURLConnection) new URL(realUrl).openConnection();

                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5000);

                // The ".tmp" file persists between runs and is what makes resuming possible.
                File tmpFile = new File(path + ".tmp");
                if (!tmpFile.exists()) {
                    tmpFile.createNewFile();
                }

                isLoading = true;

                RandomAccessFile randomAccessFile = null;
                randomAccessFile = new RandomAccessFile(tmpFile, "rw");
                // Example: a 4,000,000-byte temp file seeks to 4,000,000 and sends "Range:
                // bytes=4000000-".
                mLoadedLen = tmpFile.length();

                XinydUtils.logE("tmpFile.length(): " + tmpFile.length());

                // 跳过已经下载的字节
                randomAccessFile.seek(mLoadedLen);
                conn.setRequestProperty("Range", "bytes=" + mLoadedLen + "-");

                try {
                    // getResponseCode sends the request, so the Range header must be set before
                    // it. A 200 answer to a range request means the whole file is coming, so the
                    // temp file is truncated and counting restarts at 0; a 206 answer appends.
                    if (mLoadedLen > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // 服务器不支持断点续传，从头下载
                        mLoadedLen = 0;
                        randomAccessFile.setLength(0);
                    }
                    // For error statuses, getInputStream throws an IOException; the outer catch
                    // turns that into a false result.
                    return saveBreakFile(conn.getInputStream(), randomAccessFile, tmpFile);
                } finally {
                    conn.disconnect();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
