package com.bravalio.platform.android.apm.network;

import com.bravalio.platform.android.apm.model.CollectItem;

public class PingItem implements CollectItem {
    /**
     * Round trip in ms; -1 when ping ended without being stopped.
     */
    public int pingDelay;
}
