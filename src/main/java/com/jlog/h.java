package com.jlog;

import com.lansania.network.AdResponse;

/**
 * Short name of EventTracker used by the interact web page classes.
 */
public class h {

    public static void j(String msg) {
        EventTracker.debug(msg);
    }

    public static void d(String msg) {
        EventTracker.debug(msg);
    }

    public static void a(String adType, String adUnitId, String gameEntry, AdResponse adResponse, String event) {
        EventTracker.trackEvent(adType, adUnitId, gameEntry, adResponse, event);
    }

    public static void a(String adType, String adUnitId, String gameEntry, AdResponse adResponse, String code, String reason) {
        EventTracker.trackWebPreloadFailed(adType, adUnitId, gameEntry, adResponse, code, reason);
    }

    public static void a(String adType, String adUnitId, String gameEntry, AdResponse adResponse, String url, String navType, String loadTime) {
        EventTracker.trackWebNavigation(adType, adUnitId, gameEntry, adResponse, url, navType, loadTime);
    }

    public static void b(String adType, String adUnitId, String gameEntry, AdResponse adResponse, String loadTime) {
        EventTracker.trackWebPreloadSuccess(adType, adUnitId, gameEntry, adResponse, loadTime);
    }

    public static void d(String adType, String adUnitId, String gameEntry, AdResponse adResponse) {
        EventTracker.trackShow(adType, adUnitId, adResponse);
    }

    public static String e(AdResponse adResponse) {
        return adResponse.getCustomEventClassName();
    }
}
