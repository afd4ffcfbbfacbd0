/*
 * Logs native ad manager messages under the tag AdLogger, and reports ad load success, load
 * failure and close through EventTracker.report, which fills the ad's type, unit, entrance,
 * network and placement from the response.
 */
package com.jlog;

import android.util.Log;

import com.lansania.nativeads.NativeErrorCode;
import com.lansania.network.AdResponse;

/**
 * Logging and load/close reports of the native ad manager; reports go to the event log like
 * EventTracker's.
 */
public class AdLogger {

    private static final String TAG = "AdLogger";

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void reportLoadSuccess(String adType, String adUnitId, AdResponse adResponse) {
        EventTracker.report("ad_load_success", adType, adUnitId, null, adResponse);
    }

    /**
     * No response is passed, so the event carries only the given type and unit plus the error's
     * name, its int code and the count.
     */
    public static void reportLoadFailed(String adType, String adUnitId, NativeErrorCode errorCode, int count) {
        EventTracker.report("ad_load_failed", adType, adUnitId, null, null,
                "error", errorCode.name(), "code", errorCode.getIntCode(), "count", count);
    }

    public static void reportClose(String adType, String adUnitId, String gameEntry, AdResponse adResponse) {
        EventTracker.report("ad_close", adType, adUnitId, gameEntry, adResponse);
    }
}
