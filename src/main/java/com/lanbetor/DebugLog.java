package com.lanbetor;

import android.util.Log;

/**
 * Static logger of the printer code; bt_printer.DebugLog and com.elmerix.DLog extend it, so the
 * same calls work under all three names.
 */
public class DebugLog {
    private static final String TAG = "BtPrinter";

    public static void logTrace() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(TAG, caller.getClassName() + "." + caller.getMethodName());
    }

    public static void logTrace(String message) {
        Log.d(TAG, message);
    }

    public static void logException(Exception e) {
        Log.d(TAG, e.toString(), e);
    }
}
