package com.bravalio.platform.android.emulator.checker;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Answers EmulatorChecker over a Messenger: each message gets a reply whose arg1 is
 * EmulatorChecker.X86 on an emulator, ARM otherwise, or CRASH when the native check cannot run.
 * The manifest runs it in its own process, so a crash in the native check does not take the game
 * down and the client's timeout reports it.
 */
public class EmulatorCheckService extends Service {

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message reply = Message.obtain();
            try {
                reply.arg1 = EmulatorChecker.isEmulator() ? EmulatorChecker.X86 : EmulatorChecker.ARM;
            } catch (Throwable e) {
                XinydUtils.logE("emulator check failed: " + e);
                reply.arg1 = EmulatorChecker.CRASH;
            }
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
