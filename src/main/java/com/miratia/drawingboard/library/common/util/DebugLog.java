/*
 * Forwards debug and error messages to android.util.Log only when BuildConfig.DEBUG is true, so
 * release builds write no log lines.
 */
package com.miratia.drawingboard.library.common.util;

import android.util.Log;

import com.miratia.drawingboard.BuildConfig;

/**
 * Logs only in debug builds.
 */
public class DebugLog {

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.e(tag, msg);
        }
    }
}
