/*
 * Wraps android.util.Log as static methods. Debug lines depend on DeviceInfo.isDebugLog(), while
 * info, warn and error lines are always written.
 */
package com.obtarel.west.lcd.sdk.internal.log;

import android.util.Log;

import com.obtarel.west.lcd.sdk.internal.device.DeviceInfo;

/**
 * The SDK's log, through android.util.Log. Debug lines are written only when lcd.json's debugLog holds.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String message) {
        // The flag is read on every call rather than cached, so a change in DeviceInfo applies to
        // the next debug line.
        if (DeviceInfo.isDebugLog()) {
            Log.d(tag, message);
        }
    }

    public static void debug(String tag, String message, Throwable throwable) {
        if (DeviceInfo.isDebugLog()) {
            Log.d(tag, message, throwable);
        }
    }

    /**
     * Unlike debug, the info, warn and error levels are not gated by the debug flag.
     */
    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void info(String tag, String message, Throwable throwable) {
        Log.i(tag, message, throwable);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
