package com.bravalio.platform.android.apm.battery;

public interface ChargeChangedListener {
    /**
     * @param state 1 while a charger is connected, else 0
     */
    void changed(int state);
}
