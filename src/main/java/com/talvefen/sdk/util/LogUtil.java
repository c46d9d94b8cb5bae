/*
 * Debug, info and error calls share one tag, and each checks the debug flag itself before writing.
 */
package com.talvefen.sdk.util;

import android.util.Log;

import com.talvefen.sdk.config.BuildConfig;

/** The library's log: silent unless BuildConfig.LOG_DEBUG is set. */
public class LogUtil {
    private static final String TAG = "talvefen";

    public static void d(String msg) {
        if (BuildConfig.LOG_DEBUG) {
            // String.valueOf logs a null message as the text "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
