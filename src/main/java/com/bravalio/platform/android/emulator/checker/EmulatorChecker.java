/*
 * Finds the CPU type by binding to EmulatorCheckService and waiting up to three seconds for its
 * answer, then caches a successful answer in Constant. checkEmulator runs on the UI thread: a
 * cached type is returned at once; otherwise it arms a timeout message and binds. Once connected,
 * the client sends the service a Messenger backed by ClientHandler; the reply's arg1 selects ARM
 * or X86, and the timeout arrives as CRASH. isChecked gates both callbacks, so only the first of
 * the reply and the timeout is acted on, after which the service is unbound.
 */
package com.bravalio.platform.android.emulator.checker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

public class EmulatorChecker {

    /**
     * Codes read from a reply's arg1; CRASH is also the code the timeout message carries.
     */
    public static final int CRASH = -1;
    public static final int ARM = 0;
    public static final int X86 = 1;

    static {
        System.loadLibrary("emulator_checker");
    }

    static native boolean isEmulator();

    private Messenger sMessenger;
    private Messenger mMessenger;
    private ClientHandler mHandler;
    private boolean isChecked =false;

    private ServiceConnection mServiceConnection = new MyServiceConnection();
    private class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Sends only while a check is pending; the empty message just carries replyTo, so the
            // service knows where to answer.
            if(isChecked) {
                sMessenger = new Messenger(iBinder);
                Message msg = Message.obtain();
                msg.replyTo = mMessenger;
                try {
                    sMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }

    private class ClientHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if(isChecked) {
                // Cancels the pending what-0 timeout so it cannot fire after a reply has been
                // handled.
                removeMessages(0);

                if (msg.arg1 == CRASH) {
                    XinydUtils.logD("模拟器检测收到消息：CRASH");
                    // CRASH and unknown codes leave CPUType empty and isEmulator unchanged, so the
                    // next checkEmulator call runs the check again.
                    Constant.CPUType = "";
                    result.onReceive(Constant.CPUType);
                } else if (msg.arg1 == ARM) {
                    XinydUtils.logD("模拟器检测收到消息：ARM");
                    Constant.CPUType = "ARM";
                    Constant.isEmulator = false;
                    result.onReceive(Constant.CPUType);
                } else if (msg.arg1 == X86) {
                    XinydUtils.logD("模拟器检测收到消息：X86");
                    Constant.CPUType = "X86";
                    Constant.isEmulator = true;
                    result.onReceive(Constant.CPUType);
                } else {
                    XinydUtils.logD("Unexpected cpu type:" + msg.arg1);
                    Constant.CPUType = "";
                    result.onReceive(Constant.CPUType);
                }
                // Cleared before unbinding so any later reply or timeout is ignored.
                isChecked=false;
                try {
                    Constant.activity.unbindService(mServiceConnection);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    private void startCheckService(){
        Intent intent = new Intent(Constant.activity,EmulatorCheckService.class);
        Constant.activity.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private CheckResult result;

    public void checkEmulator(CheckResult result) {

        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XinydUtils.logD("开始模拟器检测");
                // A stored type skips the check; e.g. after an X86 reply, later calls get "X86"
                // without binding.
                if (!TextUtils.isEmpty(Constant.CPUType)) {
                    result.onReceive(Constant.CPUType);
                }else {
                    isChecked = true;
                    // Created on the UI thread, so the handler and its timeout run on the main
                    // looper.
                    mHandler = new ClientHandler();
                    mMessenger = new Messenger(mHandler);

                    Message msg = Message.obtain(null, 0, CRASH, 0);
                    //延迟3s发送CRASH消息，表示检测超时失败
                    mHandler.sendMessageDelayed(msg, 3000);
                    EmulatorChecker.this.result = result;
                    startCheckService();
                }
            }
        });
    }

    public interface CheckResult{
        void onReceive(String cpuType);
    }
}
