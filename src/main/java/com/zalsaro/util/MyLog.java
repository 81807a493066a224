/*
 * Thin wrappers over android.util.Log: d and log both write at debug level, and info writes at
 * info level.
 */
package com.zalsaro.util;

import android.util.Log;

/**
 * Log lines over android.util.Log.
 */
public class MyLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
