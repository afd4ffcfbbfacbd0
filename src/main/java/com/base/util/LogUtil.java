/*
 * Logs debug and error messages under one shared tag; a null message prints as "null".
 */
package com.base.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "BranelinSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
