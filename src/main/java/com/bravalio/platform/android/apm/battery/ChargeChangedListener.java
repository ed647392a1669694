package com.bravalio.platform.android.apm.battery;

public interface ChargeChangedListener {
    /**
     * @param type 1 when charging starts, 0 when it stops
     */
    void changed(int type);
}
