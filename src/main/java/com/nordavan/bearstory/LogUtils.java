/*
 * Writes debug messages to the Android log, always under one fixed tag.
 */
package com.nordavan.bearstory;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "bearstory";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
