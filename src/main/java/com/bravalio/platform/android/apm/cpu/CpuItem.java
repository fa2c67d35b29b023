package com.bravalio.platform.android.apm.cpu;

import com.bravalio.platform.android.apm.model.CollectItem;

/**
 * One CPU sample: the system's and the app's use, in percent.
 */
public class CpuItem implements CollectItem {
    public int sysCpuRate;
    public int appCpuRate;

    public CpuItem(int sysCpuRate, int appCpuRate) {
        this.sysCpuRate = sysCpuRate;
        this.appCpuRate = appCpuRate;
    }
}
