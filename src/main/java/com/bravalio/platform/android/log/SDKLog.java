/*
 * Keeps a local text log of SDK events and uploads it to a server endpoint under
 * Constant.balancePlatformURL. init must run first: it picks the log directory and sets up
 * CrashHandler. Until init has run, or while Constant.activity is null, writeTOFile drops entries.
 * Each write method formats one row with formatData and appends it to a single file, which
 * checkFileSize starts with a header and resets once it passes 5 MiB. checkUploadLog asks the
 * server on a background thread whether this device may upload, and uploadSdkLog renames the file,
 * posts it and deletes it when the server reports success.
 */
package com.bravalio.platform.android.log;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.config.CommonResult;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("all")
public class SDKLog {

    /**
     * Category names passed as the category argument of writeTOFile; they fill the category
     * column, separate from the Level value that fills the level column.
     */
    public class LogLevel {
        public static final String LOG_CRASH = "SDK_CRASH_LOG";
        public static final String LOG_EXCEPTION = "SDK_EXCEPTION_LOG";
        public static final String LOG_NETWORK = "SDK_NETWORK_LOG";
        public static final String LOG_OTHER = "SDK_OTHER_LOG";
        public static final String LOG_LOGIN = "SDK_LOGIN_LOG";
        public static final String LOG_PURCHASE = "SDK_PURCHASE_LOG";
    }

    /**
     * Every field, the last one included, is followed by this separator, so a row ends with the
     * separator just before its newline.
     */
    private static final String CSV_SEPARATOR = "|#)";
    private static final String LOG_PATH = "log_v3";
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. checkFileSize compares against it before each append, so
     * a file can pass the limit by its last row and is reset on the next write.
     */
    private static final long FILE_MAX_SIZE = 5 * 1024 * 1024L;
    private static final String PROJECT_ID = "sdk_log";
    /**
     * Written when the file is created or reset; it names eight columns, matching the eight fields
     * formatData appends per row.
     */
    private static final String HEADING = "project_id" + CSV_SEPARATOR + "category" + CSV_SEPARATOR + "type" + CSV_SEPARATOR + "timestamp" + CSV_SEPARATOR + "level" + CSV_SEPARATOR + "tid" + CSV_SEPARATOR + "content" + CSV_SEPARATOR + "device_id" + CSV_SEPARATOR + "\n";

    private static final String UPLOAD_LOG_MID = "apis/sdk/upload_sdk_logs_new";

    /**
     * Set only by init and read by writeTOFile, uploadSdkLog and checkUploadLog; while path is
     * null, writeTOFile skips writing.
     */
    private static String path;
    private static String fileName;

    public enum Level {
        INFO("info"), WARNING("warning"), ERROR("error");

        private String value;

        Level(String v) {
            value = v;
        }

        public String getValue() {
            return value;
        }
    }

    public static void init(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, so the app's
        // internal files directory is the fallback.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String dest;
        if (dir != null) {
            dest = dir.getAbsolutePath();
        } else {
            dest = context.getFilesDir().getAbsolutePath();
        }
        path = dest + "/" + LOG_PATH;
        fileName = "sdk_log.txt";

        CrashHandler crashHandler = CrashHandler.getInstance();//设置全局异常捕获类
        crashHandler.init(context);
    }

    /**
     * message外部数据
     *
     * @param messageBuilder
     * @param data
     */
    private static void appendData(StringBuilder messageBuilder, String data) {
        messageBuilder.append(data).append(CSV_SEPARATOR);
    }

    /**
     * 数据格式化
     *
     * @param data
     * @return
     */
    public static String formatData(String data, String category, Level level) {
        XinydUtils.logD("log: " + data);
        // One timestamp feeds both the timestamp column and generateTid, so the two always match
        // within a row.
        long timestamp = System.currentTimeMillis();
        StringBuilder message = new StringBuilder();
        appendData(message, PROJECT_ID);
        appendData(message, Constant.packageName);
        appendData(message, category);
        appendData(message, String.valueOf(timestamp));
        appendData(message, level.getValue());
        appendData(message, generateTid(timestamp));
        appendData(message, parseContent(data));
        appendData(message, Constant.deviceID);
        message.append("\n");

        return message.toString();
    }

    private static String parseContent(String content) {
        String result = content;
        // replaceAll takes a regex; \n matches a newline, so a multi-line stack trace stays within
        // one row, each break becoming <br>.
        result = result.replaceAll("\\n", "<br>");

        return result;
    }

    private static String generateTid(long timestamp) {
        // Example: timestamp 123456789012 gives 123456789012000, whose last 14 characters are
        // 23456789012000; those digits are then Base64-encoded without line wrapping. substring
        // needs at least 14 digits, which any millisecond value of 11 or more digits gives.
        String id = String.valueOf(timestamp * 1000);
        id = id.substring(id.length() - 14);
        return new String(Base64.encode(id.getBytes(), Base64.NO_WRAP));
    }

    private static void checkFileSize(File file) {
        try {
            // A missing file gets the header first, so every file starts with it.
            if (!file.exists()) {
                file.createNewFile();
                //增加header
                XinydFileUtils.writeContentToFile(file, HEADING, false);
            } else {
                //文件超过最大值
                if (file.length() > FILE_MAX_SIZE) {
                    file.delete();
                    file.createNewFile();
                    //增加header
                    XinydFileUtils.writeContentToFile(file, HEADING, false);
                }
            }
        } catch (Exception e) {
            // Failures are only logged; writeTOFile still attempts the append afterwards.
            XinydUtils.logE(e);
        }
    }

    /**
     * 将数据写入文件
     *
     * @param content
     */
    public static void writeTOFile(String content, String category) {
        writeTOFile(content, category, Level.INFO);
    }

    /**
     * 将数据写入文件
     *
     * @param content
     */
    public static void writeTOFile(String content, String category, Level level) {
        // Null or empty content or category writes nothing.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(category)) {
            return;
        }

        if (Constant.activity == null) {
            return;
        }

        content = formatData(content, category, level);

        if (Constant.activity != null && path != null) {
            File dir = new File(path);

            if (!dir.exists()) {
                dir.mkdirs();
            }

            String fileName = path + "/" + SDKLog.fileName;
            File file = new File(fileName);
            checkFileSize(file);
            // Appends the row after any header or reset done just above; the final true differs
            // from the false used when checkFileSize writes the header.
            XinydFileUtils.writeContentToFile(file, content, true);
        }
    }

    /**
     * 捕获异常写入本地文件
     *
     * @param e
     */
    public static void writeExceptionLog(Exception e) {
        // Logs the full text via XinydUtils.logE and always files it under LOG_EXCEPTION;
        // writeTOFileLog does the same under the category passed in.
        String fullExceptionInfo = XinydNetwork.getExceptionAllInfo(e);
        XinydUtils.logE("writeTOFileLog，Exception： " + fullExceptionInfo);
        writeTOFile(fullExceptionInfo, LogLevel.LOG_EXCEPTION);
    }

    /**
     * 捕获异常写入本地文件
     *
     * @param e
     */
    public static void writeTOFileLog(Exception e, String logLevel) {
        String fullExceptionInfo = XinydNetwork.getExceptionAllInfo(e);
        XinydUtils.logE("writeTOFileLog，Exception： " + fullExceptionInfo);
        writeTOFile(fullExceptionInfo, logLevel);
    }

    /**
     * 捕获除了异常外其他错误日志
     *
     * @param error
     */
    public static void writeOtherLog(String error) {
        XinydUtils.logE(error);
        writeTOFile(error, LogLevel.LOG_OTHER);
    }

    /**
     * 捕获除了异常外其他错误日志
     *
     * @param error
     */
    public static void writeTOFileLog(String error, String logLevel) {
        XinydUtils.logE(error);
        writeTOFile(error, logLevel);
    }

    /**
     * 上传日志
     */
    public static void uploadSdkLog(boolean force) {
        // Runs on the calling thread. The file is deleted only when the JSON reply has error_code
        // 0; a missing error_code counts as -1, a failure.
        String url = Constant.balancePlatformURL + UPLOAD_LOG_MID;

        File file = new File(path + "/" + fileName);
        if (!file.exists()) {
            XinydUtils.logE("file don't exists: " + file.getAbsolutePath());
            return;
        }

        Map params = new HashMap<String, String>();
        params.put("type", "sdk");

        try {
            //修改文件名称
            File rename = new File(path, "log_" + Constant.gameID + "_" + Constant.deviceID + ".txt");
            if (rename.exists()) {
                rename.delete();
            }
            file.renameTo(rename);
            String result = XinydFileUtils.uploadFile(url, rename, params, "log_file");
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optInt("error_code", -1) == 0) {
                rename.delete();

                // Only after a successful upload with force set, del_sdk_log_config_device_id is
                // requested with empty params; its result is not checked.
                if (force) {
                    params = new HashMap<String, String>();
                    XinydNetwork.makeApiRequestCurrThread(params, "del_sdk_log_config_device_id");
                }
            }
        } catch (Exception e) {
            // Upload failures and replies that are not JSON are only logged, and the renamed file
            // stays in place.
            XinydUtils.logE(e);
        }
    }

    public static void checkUploadLog() {
        //文件不存在
        File file = new File(path + "/" + fileName);
        if (!file.exists()) {
            return;
        }

        //查询后台配置
        isAllowedUpload(new SDKLog.onAllowedUploadListener() {
            @Override
            public void onAllowed() {
                XinydUtils.logD("allow upload sdk log");
                Map params = new HashMap<String, String>();
                params.put("type", "sdk");
                try {
                    uploadSdkLog(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public interface onAllowedUploadListener {
        void onAllowed();
    }

    private static void isAllowedUpload(final onAllowedUploadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    CommonResult result = XinydNetwork.makeApiRequestCurrThread(params, "get_sdk_log_config");
                    // Only a successful result whose data has is_white_device true calls the
                    // listener; a missing flag counts as false, and any exception just prints a
                    // stack trace.
                    if (result.isSuccess()) {
                        JSONObject data = result.getData();
                        boolean isAllowed = data.optBoolean("is_white_device", false);
                        if (isAllowed) {
                            listener.onAllowed();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
