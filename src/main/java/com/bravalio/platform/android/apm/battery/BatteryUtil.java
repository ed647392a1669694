/*
 * register must run before getCurrConnectState, because it sets the application context that
 * method reads; getBatteryCapacity takes its own context instead.
 */
package com.bravalio.platform.android.apm.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Battery level and charging state, from the system's battery broadcasts.
 */
public class BatteryUtil {
    private Context mContext;

    public void register(Context context, final ChargeChangedListener listener) {
        mContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // The receiver is registered on the application context, so it does not end with an
        // activity.
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.changed(Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()) ? 1 : 0);
            }
        }, filter);
    }

    private static Intent getBatteryStatus(Context context) {
        // A null receiver registers nothing and just returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null if there is none.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * 1 while plugged in, else 0.
     */
    public int getCurrConnectState() {
        Intent status = getBatteryStatus(mContext);
        // Any nonzero EXTRA_PLUGGED value, whatever the power source, counts as plugged.
        return status != null && status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0 ? 1 : 0;
    }

    /**
     * The battery level in percent, -1 when the system gives none.
     */
    public int getBatteryCapacity(Context context) {
        Intent status = getBatteryStatus(context);
        if (status == null) {
            return -1;
        }
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Level 45 on scale 50 gives 90; integer division drops fractions, and a missing level or
        // a zero scale gives -1.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }
}
