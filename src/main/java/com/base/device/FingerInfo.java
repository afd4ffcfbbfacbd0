/*
 * Holds the process-wide device ids in one shared instance that every caller gets, whatever
 * context it passes. The setters write volatile fields that any thread may read. complete() hands
 * the instance over on the main thread after the current main-thread work has run, and isPad reads
 * the screen size class from the context's configuration.
 */
package com.base.device;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

/**
 * The device's identifiers as far as the game gives them (IMEI, OAID). There is one per process.
 */
public class FingerInfo {

    public interface CompleteListener {
        void onFinish(FingerInfo fingerInfo);
    }

    private static final FingerInfo INSTANCE = new FingerInfo();
    private volatile String imei;
    private volatile String oaid;

    public static FingerInfo getFinger(Context context) {
        // The context is not used; every caller gets the same object.
        return INSTANCE;
    }

    /**
     * Reports on the main thread once the work the main thread is doing now has run, so that ids
     * set in the same step as the init (setImei, setOAID) are part of the result.
     */
    public void complete(Context context, final CompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(FingerInfo.this);
            }
        });
    }

    /**
     * The advertising id: the OAID set by setOAID, or "" when none was given.
     */
    public String getIdfa() {
        // Read once into a local, so the null check and the return see the same value.
        String id = oaid;
        return id == null ? "" : id;
    }

    /**
     * True when the screen is of the large size class or bigger.
     */
    public boolean isPad(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Size classes rise from small to normal, large and xlarge, so xlarge also counts and
        // undefined (0) does not.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setOAID(String oaid) {
        this.oaid = oaid;
    }
}
