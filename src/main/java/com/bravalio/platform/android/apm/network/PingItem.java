package com.bravalio.platform.android.apm.network;

import com.bravalio.platform.android.apm.model.CollectItem;

/**
 * One ping sample: the delay in ms, -1 when the ping ended.
 */
public class PingItem implements CollectItem {
    public int pingDelay;
}
