/*
 * A process-wide uncaught-exception handler that logs the crashing thread's name and stack trace
 * through LogUtils and closes the log file. It then passes the exception on to the handler that
 * was the default before init.
 */
package com.app.funsnap.utils;

import android.content.Context;
import android.util.Log;

import com.app.funsnap.log.LogUtils;

/**
 * Writes an uncaught exception's stack trace to the log file, then hands it to the handler that
 * was installed before.
 */
public class CAPCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CAPCrashHandler sInstance = new CAPCrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CAPCrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Keeps a repeated init from storing this handler as its own predecessor, which would make
        // it call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LogUtils.e("CAPCrashHandler", "crash in thread " + t.getName() + "\n" + Log.getStackTraceString(e));
        // Closes the writer so the trace is on disk before the earlier handler may end the
        // process.
        LogUtils.close();
        // With no earlier handler, nothing else runs after the trace is logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        }
    }
}
