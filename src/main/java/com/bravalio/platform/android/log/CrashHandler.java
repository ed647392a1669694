package com.bravalio.platform.android.log;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler sInstance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler = null;
    private Context mContext;

    private CrashHandler() { }

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // Only the first call installs the handler. A second call would otherwise record this
        // instance as the previous handler and recurse forever on a crash.
        if (mDefaultCrashHandler == null) {
            mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            // Keeping the application context means a passed activity is not held for the life of
            // the process.
            mContext = context.getApplicationContext();
        }
    }

    public void uncaughtException(Thread thread, Throwable e) {
        String tlog = getExceptionAllInfo(thread,e);
        SDKLog.writeTOFile(tlog, "SDK_CRASH_LOG");
        // Pass the crash on so the previous handler still runs. If there was none, nothing here
        // ends the process.
        if (mDefaultCrashHandler != null) {
            mDefaultCrashHandler.uncaughtException(thread, e);
        }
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
        ex.printStackTrace(pstr);
        m_ThrowableInfo.append(ostr.toString());
        pstr.close();
        try {
            ostr.close();
        }catch (Exception e){}
        return m_ThrowableInfo.toString();
    }
}
