/*
 * Stores one process-wide context for code that has none of its own, preferring the application
 * context.
 */
package com.base.log.config;

import android.content.Context;

/**
 * Holds the application context for the parts of the SDK that are not handed one.
 */
public class ApplicationContextHolder {
    private static volatile Context context;

    public static void holdContext(Context ctx) {
        Context app = ctx.getApplicationContext();
        // Falls back to ctx itself when it has no application context.
        context = app != null ? app : ctx;
    }

    /**
     * The held context, or null before BranelinAnalysisSDK.initSDK has run.
     */
    public static Context get() {
        return context;
    }
}
