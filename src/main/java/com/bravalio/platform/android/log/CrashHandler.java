/*
 * Installs itself as the process-wide default handler for uncaught exceptions. It keeps the
 * handler that was there before, so a crash is first logged and then handled as it would have
 * been.
 */
package com.bravalio.platform.android.log;

import android.content.Context;

import com.bravalio.platform.android.config.XinydNetwork;

/**
 * Writes an uncaught exception to the SDK log (category SDK_CRASH_LOG), then hands it on to the
 * handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Checking for this handler stops a second init from storing the handler as its own
        // predecessor, which would make uncaughtException call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Any failure while logging is swallowed, so the exception still reaches the earlier
        // handler; when there was none, the exception is only logged.
        try {
            SDKLog.writeTOFile(thread.getName() + ": " + XinydNetwork.getExceptionAllInfo(new Exception(throwable)),
                    SDKLog.LogLevel.LOG_CRASH, SDKLog.Level.ERROR);
        } catch (Throwable ignored) {
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
