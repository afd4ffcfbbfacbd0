/*
 * Turns each ad event into a map of named values, logs it at debug level and posts it with
 * JMData.onEvent. Every track method funnels into report(), which takes type, unit and entrance
 * from the arguments and falls back to the AdResponse's values, and adds the response's network
 * and custom event class name as placementId. Extra values come as alternating names and values,
 * and any null value is dropped, so the map holds only present keys.
 */
package com.jlog;

import android.util.Log;

import com.base.log.JMData;
import com.lansania.network.AdResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports ad events to the event log through JMData.onEvent. Each event carries the ad's type,
 * unit, entrance, network and placement id, plus the values of the call.
 */
public class EventTracker {

    private static final String TAG = "EventTracker";

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void trackRequest(String adType, String adUnitId, String requestCode, AdResponse adResponse) {
        report("ad_request", adType, adUnitId, null, adResponse, "requestCode", requestCode);
    }

    public static void trackShow(String adType, String adUnitId, AdResponse adResponse) {
        // Reads the picture url from adResponse directly, so this call needs a response.
        report("ad_show", adType, adUnitId, null, adResponse, "pictureUrl", adResponse.getPictureUrl());
    }

    public static void trackClick(String adType, String adUnitId, String gameEntry, AdResponse adResponse) {
        report("ad_click", adType, adUnitId, gameEntry, adResponse);
    }

    /**
     * trackFailure and trackLoadError pass no type, unit or entrance, so these come only from the
     * response.
     */
    public static void trackFailure(AdResponse adResponse, String reason) {
        report("ad_failure", null, null, null, adResponse, "reason", reason);
    }

    public static void trackLoadError(AdResponse adResponse, String reason, int code) {
        report("ad_load_error", null, null, null, adResponse, "reason", reason, "code", code);
    }

    public static void trackVideoStart(String adType, String adUnitId, String gameEntry, AdResponse adResponse) {
        report("video_start", adType, adUnitId, gameEntry, adResponse);
    }

    public static void trackVideoComplete(String adType, String adUnitId, String gameEntry, AdResponse adResponse) {
        report("video_complete", adType, adUnitId, gameEntry, adResponse);
    }

    public static void trackWebPreloadSuccess(String adType, String adUnitId, String gameEntry, AdResponse adResponse, String requestId) {
        report("web_preload_success", adType, adUnitId, gameEntry, adResponse, "requestId", requestId);
    }

    public static void trackWebPreloadFailed(String adType, String adUnitId, String gameEntry, AdResponse adResponse, String requestId, String reason) {
        report("web_preload_failed", adType, adUnitId, gameEntry, adResponse, "requestId", requestId, "reason", reason);
    }

    public static void trackWebNavigation(String adType, String adUnitId, String gameEntry, AdResponse adResponse, String url, String navType, String requestId) {
        report("web_navigation", adType, adUnitId, gameEntry, adResponse, "url", url, "navType", navType, "requestId", requestId);
    }

    /**
     * A named step of an ad show, such as a loading or reload screen appearing or a button tap.
     */
    public static void trackEvent(String adType, String adUnitId, String gameEntry, AdResponse adResponse, String event) {
        // The given string is itself the event name, so each step is logged as its own event.
        report(event, adType, adUnitId, gameEntry, adResponse);
    }

    /**
     * An interact page opened for an entrance.
     */
    public static void trackInteractOpen(String gameEntry, String placementId) {
        // No response is passed, so the event carries only the entrance and placementId, with no
        // type, unit or network.
        report("interact_open", null, null, gameEntry, null, "placementId", placementId);
    }

    /**
     * Posts one event. adType, adUnitId and gameEntry fall back to the response's own values when
     * null; extras are name/value pairs, and null values are left out.
     */
    static void report(String event, String adType, String adUnitId, String gameEntry, AdResponse adResponse, Object... extras) {
        Map<String, Object> params = new HashMap<>();
        if (adResponse != null) {
            put(params, "adType", adType != null ? adType : adResponse.getAdType());
            put(params, "adUnitId", adUnitId != null ? adUnitId : adResponse.getAdUnitId());
            // The response's own entrance is only a fallback; a passed gameEntry wins.
            put(params, "entrance", gameEntry != null ? gameEntry : adResponse.getGameEntry());
            put(params, "network", adResponse.getNetworkType());
            put(params, "placementId", adResponse.getCustomEventClassName());
        } else {
            put(params, "adType", adType);
            put(params, "adUnitId", adUnitId);
            put(params, "entrance", gameEntry);
        }
        // Pairs are read two at a time; a trailing name without a value is ignored, and each name
        // must be a String or the cast throws. Example: extras ("reason", "timeout", "code", 3)
        // add reason=timeout and code=3.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            put(params, (String) extras[i], extras[i + 1]);
        }
        debug(event + " " + params);
        JMData.onEvent(event, params);
    }

    /**
     * Skipping nulls keeps absent values out of the event instead of sending null entries.
     */
    private static void put(Map<String, Object> params, String key, Object value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
