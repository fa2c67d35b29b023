/*
 * Runs in the probe process. For each incoming message that carries replyTo, it calls
 * VkQualityManager.probe and sends the override back in arg1. Messages without replyTo are
 * ignored.
 */
package com.bravalio.platform.android.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class VkQualityProbeService extends Service {

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.replyTo != null) {
                // The probe runs on this process's main looper, so a hang stalls only this service
                // while the caller falls back to its timeout.
                int apiOverride = VkQualityManager.probe(VkQualityProbeService.this);
                try {
                    msg.replyTo.send(Message.obtain(null, 0, apiOverride, 0));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

}
