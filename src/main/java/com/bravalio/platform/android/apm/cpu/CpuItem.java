package com.bravalio.platform.android.apm.cpu;

import com.bravalio.platform.android.apm.model.CollectItem;

public class CpuItem implements CollectItem {
    /**
     * This app's share of all CPU time over the interval, in whole percent.
     */
    public int appCpuRate;
    /**
     * The busy share of all CPU time over the interval, in whole percent; -1 where /proc/stat is
     * closed to apps.
     */
    public int sysCpuRate;
}
