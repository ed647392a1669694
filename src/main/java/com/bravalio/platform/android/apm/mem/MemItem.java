package com.bravalio.platform.android.apm.mem;

import com.bravalio.platform.android.apm.model.CollectItem;

public class MemItem implements CollectItem {
    /**
     * This app's resident memory in MB.
     */
    public int memoryAppUsed;
}
