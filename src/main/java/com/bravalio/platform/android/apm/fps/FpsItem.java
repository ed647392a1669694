/*
 * A plain holder for one frame-rate sample, an item type like the CPU and memory samples the
 * monitors write to SaveThread.
 */
package com.bravalio.platform.android.apm.fps;

import com.bravalio.platform.android.apm.model.CollectItem;

/**
 * One second of frames: the rate, the drop band flags and the jank counts.
 */
public class FpsItem implements CollectItem {
    public int fps;
    public int dropLowFrameCount;
    public int dropMiddleFrameCount;
    public int dropHighFrameCount;
    public int jankFrameCount;
    public int bigJankFrameCount;

    /**
     * Arguments follow field order; all six are int, so swapped arguments still compile.
     */
    public FpsItem(int fps, int dropLowFrameCount, int dropMiddleFrameCount, int dropHighFrameCount, int jankFrameCount, int bigJankFrameCount) {
        this.fps = fps;
        this.dropLowFrameCount = dropLowFrameCount;
        this.dropMiddleFrameCount = dropMiddleFrameCount;
        this.dropHighFrameCount = dropHighFrameCount;
        this.jankFrameCount = jankFrameCount;
        this.bigJankFrameCount = bigJankFrameCount;
    }
}
