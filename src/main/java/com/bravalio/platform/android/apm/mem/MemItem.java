package com.bravalio.platform.android.apm.mem;

import com.bravalio.platform.android.apm.model.CollectItem;

/**
 * One memory sample: the app's memory in MiB.
 */
public class MemItem implements CollectItem {
    public int memoryAppUsed;
}
