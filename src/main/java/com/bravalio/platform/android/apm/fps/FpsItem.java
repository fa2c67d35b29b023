/*
 * Holds the frame statistics of one sampling window as a CollectItem, so it can be handed to the
 * save path like the other samples. All six fields are public ints, set once by the constructor.
 */
package com.bravalio.platform.android.apm.fps;

import com.bravalio.platform.android.apm.model.CollectItem;

/**
 * One window of about a second: its fps, the drop tier flags and the jank counts.
 */
public class FpsItem implements CollectItem {
    public int fps;
    public int dropLowFrameCount;
    public int dropMiddleFrameCount;
    public int dropHighFrameCount;
    public int jankFrameCount;
    public int bigJankFrameCount;

    /**
     * The six ints arrive in the same order as the fields. Because they share one type, swapped
     * arguments still compile, so callers must keep this order.
     */
    public FpsItem(int fps, int dropLowFrameCount, int dropMiddleFrameCount, int dropHighFrameCount,
                   int jankFrameCount, int bigJankFrameCount) {
        this.fps = fps;
        this.dropLowFrameCount = dropLowFrameCount;
        this.dropMiddleFrameCount = dropMiddleFrameCount;
        this.dropHighFrameCount = dropHighFrameCount;
        this.jankFrameCount = jankFrameCount;
        this.bigJankFrameCount = bigJankFrameCount;
    }
}
