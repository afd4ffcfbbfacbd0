/*
 * Shows short toasts centered on screen from any thread, by routing through ThreadUtil to the main
 * thread.
 */
package com.base.util.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.base.util.ThreadUtil;

public class ToastUtil {

    /**
     * Shows a short toast in the middle of the screen.
     */
    public static void center(final String msg, final Context context) {
        // The toast is made and shown on the main thread, so callers on worker threads need no
        // looper of their own.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
