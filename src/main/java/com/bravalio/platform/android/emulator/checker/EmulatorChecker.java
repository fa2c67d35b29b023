/*
 * Asks the helper service whether the device is an emulator and turns the answer into a CPU type
 * string cached in Constant.CPUType. On the UI thread, checkEmulator either returns the cached
 * type at once or arms a timeout message, binds the service and stores the callback. On
 * connection, the client's Messenger is sent to the service. The first reply or the timeout
 * reaches ClientHandler, which sets the Constant fields, calls the stored callback and unbinds.
 * isChecked marks a check in progress, so messages and connections arriving after it ends are
 * ignored.
 */
package com.bravalio.platform.android.emulator.checker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

public class EmulatorChecker {

    public static final int ARM = 0;
    public static final int X86 = 1;
    public static final int CRASH = -1;//主进程发送，表示辅助进程异常(crash)
    private Messenger mMessenger;
    private ClientHandler mHandler;

    private Messenger sMessenger;
    private ServiceConnection mServiceConnection;

    /**
     * True only between starting a check and handling its first reply or timeout; both the handler
     * and the connection callback do nothing while it is false.
     */
    private boolean isChecked = false;

    private CheckResult result;


    public EmulatorChecker() {
        mServiceConnection = new MyServiceConnection();
    }

    public interface CheckResult {
        void onReceive(String type);
    }

    // 使用native方法
    static native boolean isEmulator();


    public void checkEmulator(final CheckResult result) {
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XinydUtils.logD("开始模拟器检测");
                // A non-empty cached type from an earlier check skips binding entirely; an empty
                // one, left after a timeout or an unknown reply, starts a new check.
                if (!TextUtils.isEmpty(Constant.CPUType)) {
                    result.onReceive(Constant.CPUType);
                } else {
                    isChecked = true;
                    mHandler = new ClientHandler();
                    mMessenger = new Messenger(mHandler);


                    // 设置 3 s 未收到数据表示 c调用出现异常
                    Message msg = Message.obtain(null, ARM, CRASH, 0);;
                    // The delay is 6*500 = 3000 ms, and the message carries arg1 CRASH, so if no
                    // reply arrives first the handler treats the check as failed.
                    mHandler.sendMessageDelayed(msg,6*500);
                    EmulatorChecker.this.result = result;
                    startCheckService();
                }
            }
        });
    }

    private void startCheckService() {
        Intent intent = new Intent(Constant.activity, EmulatorCheckService.class);
        Constant.activity.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }


    private class ClientHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (!isChecked)
                return;
            // The timeout and the service reply both use what=ARM, so handling either one cancels
            // the pending timeout.
            removeMessages(ARM);
            if (msg.arg1 == CRASH) {
                XinydUtils.logD("模拟器检测收到消息：CRASH");
                Constant.CPUType = "";
                result.onReceive("");
            } else if (msg.arg1 == ARM) {
                XinydUtils.logD("模拟器检测收到消息：ARM");
                Constant.CPUType = "ARM";
                Constant.isEmulator = false;
                result.onReceive("ARM");
            } else if (msg.arg1 == X86) {
                XinydUtils.logD("模拟器检测收到消息：X86");
                Constant.CPUType = "X86";
                Constant.isEmulator = true;
                result.onReceive("X86");
            } else {
                XinydUtils.logD("Unexpected cpu type:" + msg.arg1);
                Constant.CPUType = "";
                result.onReceive("");
            }
            isChecked = false;
            try{
                Constant.activity.unbindService(mServiceConnection);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    private class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //建立连接后，会回调这个方法，返回一个IBinder对象
            if (!isChecked)
                return;
            // mMessenger is created in checkEmulator before binding, so replyTo already points at
            // ClientHandler.
            sMessenger = new Messenger(service);
            Message msg = Message.obtain();
            msg.replyTo = mMessenger;
            try {
                sMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    static {
        System.loadLibrary("emulator_checker");
    }

}
