/*
 * Runs work on the main thread, at once when already there, otherwise by posting.
 */
package com.base.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Runs the task at once when called on the main thread, otherwise posts it to the main thread.
     */
    public static void runOnMainThread(Runnable task) {
        // On the main thread the task finishes before this method returns; elsewhere it runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN_HANDLER.post(task);
        }
    }
}
