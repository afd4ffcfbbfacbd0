/*
 * Writes one error-level Android log line per event, under a single tag, built from the event name
 * and its arguments.
 */
package com.lansania.common.logging;

import android.util.Log;

/**
 * Log lines of the ad adapters, tagged with the kind of event they report.
 */
public class LansaNiaLog {
    private static final String TAG = "LansaNia";

    public enum AdapterLogEvent {
        LOAD_FAILED,
        CUSTOM_WITH_THROWABLE
    }

    public static void log(AdapterLogEvent event, Object... args) {
        StringBuilder sb = new StringBuilder(event.name());
        Throwable throwable = null;
        for (Object arg : args) {
            // A Throwable goes to Log.e as the stack trace instead of the text, and with several
            // the last one wins; log(LOAD_FAILED, "u1", 3) writes "LOAD_FAILED u1 3".
            if (arg instanceof Throwable) {
                throwable = (Throwable) arg;
            } else {
                sb.append(' ').append(arg);
            }
        }
        Log.e(TAG, sb.toString(), throwable);
    }
}
