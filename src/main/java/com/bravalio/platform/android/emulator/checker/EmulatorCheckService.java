/*
 * Runs the native emulator check in a bound service and sends the answer back over Messenger. The
 * client binds, then sends one message whose replyTo carries its own Messenger. The handler calls
 * EmulatorChecker.isEmulator() and replies with what=ARM and arg1 set to 1 when that call returned
 * true, otherwise 0.
 */
package com.bravalio.platform.android.emulator.checker;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * 辅助进程
 *
 * 1. 接收主进程的消息, 并判断CPU类型
 * 2. 返回消息到主进程
 */

public class EmulatorCheckService extends Service {
    private Messenger mMessenger = new Messenger(new ServiceHandler());;

    private Messenger cMessenger;
    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    private class ServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            cMessenger = msg.replyTo;
            Log.e("模拟器检测","开始c调用");
            // A true result becomes 1, which the client's handler reads as X86; false becomes 0,
            // which it reads as ARM.
            int result = EmulatorChecker.isEmulator()?1:0;//c调用
            Log.e("模拟器检测","c调用完成，结果：" + (result==1));


            Message serviceMsg = Message.obtain(
                    null,
                    EmulatorChecker.ARM,
                    result,
                    0);
            try {
                cMessenger.send(serviceMsg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
