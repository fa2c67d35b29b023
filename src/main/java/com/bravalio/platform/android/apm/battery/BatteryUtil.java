package com.bravalio.platform.android.apm.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Battery level and charger state for the scene data.
 */
public class BatteryUtil {
    private volatile int connectState;

    /**
     * Follows the battery broadcasts; the sticky one gives the state at once.
     */
    public void register(Context context, final ChargeChangedListener listener) {
        Intent sticky = context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                connectState = connectState(intent);
                listener.changed(connectState);
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) {
            connectState = connectState(sticky);
        }
    }

    /**
     * @return 1 while a charger is connected, else 0
     */
    public int getCurrConnectState() {
        return connectState;
    }

    /**
     * @return the battery level in percent
     */
    public int getBatteryCapacity(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    private static int connectState(Intent intent) {
        return intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0 ? 1 : 0;
    }
}
