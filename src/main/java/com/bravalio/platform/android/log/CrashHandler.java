/*
 * Installs itself as the process-wide handler for uncaught exceptions and saves each crash report,
 * made of device details and the stack trace, both to the SDK log and to a file in the app's
 * private files directory, before passing the exception on to the handler that was installed
 * before it. A later call to reportCrash sends that saved file to the platform. init must run
 * first, since reportCrash returns early while no context is set.
 */
package com.bravalio.platform.android.log;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bravalio.platform.android.config.CommonResult;
import com.bravalio.platform.android.utils.XinydFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String CRASH_FILE = "last_crash.txt";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static CrashHandler sInstance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler = null;
    private Context mContext;

    private CrashHandler() { }

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // Skips installing again once a previous default handler has been saved, so a repeated
        // call does not record this instance as its own predecessor.
        if (mDefaultCrashHandler == null) {
            mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            // Keeps the application context, which lives as long as the process, not the caller's
            // possibly short-lived context.
            mContext = context.getApplicationContext();
        }
    }

    public void uncaughtException(Thread thread, Throwable e) {
        String tlog = getExceptionAllInfo(thread,e);
        SDKLog.writeTOFile(tlog, "SDK_CRASH_LOG");
        // Saved before chaining, because the default handler usually ends the process.
        XinydFileUtils.writeContentToFile(new File(mContext.getFilesDir(), CRASH_FILE), tlog, false);
        if (mDefaultCrashHandler != null) {
            mDefaultCrashHandler.uncaughtException(thread, e);
        }
    }

    /**
     * Sends the crash saved by the last uncaught exception to the platform on a new thread, and
     * deletes it once the platform has it. Does nothing before init or when no crash is saved.
     */
    public void reportCrash() {
        if (mContext == null) {
            return;
        }
        final File file = new File(mContext.getFilesDir(), CRASH_FILE);
        if (!file.exists()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String crash = XinydFileUtils.readContentFromFile(file);
                // An empty file is deleted without being reported.
                if (TextUtils.isEmpty(crash)) {
                    file.delete();
                    return;
                }
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("error_type", SdkErrorType.crash.name());
                    params.put("error_code", String.valueOf(XinydErrorCode.APP_CRASH.getCode()));
                    params.put("error_info", crash);
                    CommonResult result = SdkReport.receiveSdkErrorInfo(params);
                    // On failure the file is kept, so a later reportCrash call sends it again.
                    if (result.isSuccess()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public String getExceptionAllInfo(Thread thread,Throwable ex) {
        StringBuilder m_ThrowableInfo = new StringBuilder();
        ByteArrayOutputStream ostr = new ByteArrayOutputStream();
        PrintStream pstr  = new PrintStream(ostr);
        pstr.println();
        pstr.println("Android Version: "+Build.VERSION.RELEASE);
        pstr.println("Vendor: "+Build.MANUFACTURER+" "+ Build.MODEL);
        pstr.println("Brand: "+Build.BRAND);
        pstr.println("SDK Version: 2.221201.1");
        // Writes the exception's stack trace, including its chain of causes, after the device
        // lines above.
        ex.printStackTrace(pstr);
        m_ThrowableInfo.append(ostr.toString());
        pstr.close();
        try {
            ostr.close();
        }catch (Exception e){}
        return m_ThrowableInfo.toString();
    }
}
