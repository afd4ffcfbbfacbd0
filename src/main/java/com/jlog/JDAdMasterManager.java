/*
 * Loads the app's ad configuration once and serves it to the ad code: interactive ad items,
 * blocked entrances, ad style maps, per-unit settings, the MMediation app id and name, and the web
 * loading and reload page urls. Loading runs in the static initializer and again at the start of
 * most getters, because it only takes effect once ApplicationContextHolder holds a context; until
 * then the lists stay empty and the urls null. On the main thread loading also warms the web pages
 * and one video. A separate SharedPreferences file keeps string values on the device.
 */
package com.jlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Size;
import android.webkit.WebView;

import com.base.log.config.ApplicationContextHolder;
import com.base.util.StringUtil;
import com.lansania.common.util.PreloadManager;
import com.lansania.common.util.PreloadWebView;
import com.sdk.util.DateUtil;
import com.sdk.util.SdkInfoConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The ad configuration of the app (assets/sdkinfo.res, read through SdkInfoConfig with
 * ApplicationContextHolder's context on first use) and the values the ads keep on the device.
 */
public class JDAdMasterManager {

    private static final String PREFS_NAME = "jd_ad_master";

    /**
     * Entrances where no interact or imageInteract is shown.
     */
    public static final Set<String> blockedEntrances = new HashSet<>();

    /**
     * The url of the web loading page.
     */
    public static String webLoadingUrl;

    /**
     * The url of the web reload page.
     */
    public static String webReloadUrl;

    private static final ArrayList<InteractItem> interacts = new ArrayList<>();
    private static final ArrayList<Map<String, String>> adStyleConfigs = new ArrayList<>();
    private static JSONObject adUnits = new JSONObject();
    private static String mmediationAppId;
    private static String mmediationAppName;
    private static boolean loaded;

    static {
        load();
    }

    /**
     * Reads the configuration once a context is held. Read on the main thread, it also preloads
     * the web loading and reload pages and the first video of the first videoInteract item.
     */
    private static synchronized void load() {
        Context context = ApplicationContextHolder.get();
        // A missing context leaves loaded false, so the next getter call tries again; once loaded
        // is set, later calls return at once.
        if (loaded || context == null) {
            return;
        }
        // Set before reading, so the findInteracts call further down, which calls load() again on
        // the same thread, returns without reloading; the lock is reentrant.
        loaded = true;
        // One try covers all four JSON keys, so a malformed value stops the reading of the keys
        // after it while the items already added stay; adUnits then remains an empty object.
        try {
            JSONArray items = new JSONArray(SdkInfoConfig.getSdkInfoValue("interacts", "[]", context));
            for (int i = 0; i < items.length(); i++) {
                interacts.add(new InteractItem(items.getJSONObject(i)));
            }
            blockedEntrances.addAll(InteractItem.strings(new JSONArray(SdkInfoConfig.getSdkInfoValue("blockedEntrances", "[]", context))));
            JSONArray styles = new JSONArray(SdkInfoConfig.getSdkInfoValue("adStyles", "[]", context));
            for (int i = 0; i < styles.length(); i++) {
                JSONObject style = styles.getJSONObject(i);
                Map<String, String> config = new HashMap<>();
                for (Iterator<String> keys = style.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    config.put(key, style.optString(key));
                }
                adStyleConfigs.add(config);
            }
            adUnits = new JSONObject(SdkInfoConfig.getSdkInfoValue("adUnits", "{}", context));
        } catch (JSONException e) {
            EventTracker.error("JDAdMasterManager sdkinfo.res: " + e);
        }
        // These plain strings are read outside the try, so they load even when a JSON key fails.
        webLoadingUrl = SdkInfoConfig.getSdkInfoValue("webLoadingUrl", null, context);
        webReloadUrl = SdkInfoConfig.getSdkInfoValue("webReloadUrl", null, context);
        mmediationAppId = SdkInfoConfig.getSdkInfoValue("mmediationAppId", null, context);
        mmediationAppName = SdkInfoConfig.getSdkInfoValue("mmediationAppName", null, context);

        // WebViews must be created on the main thread, so preloading at startup happens only when
        // this load runs there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            preloadPages(context);
            // An empty entrance matches every item and filterInteracts drops items outside their
            // schedule, so this takes the first videoInteract item showing now and queues its
            // first video url.
            ArrayList<InteractItem> videos = filterInteracts("", findInteracts("", "videoInteract", null));
            if (!videos.isEmpty() && !videos.get(0).getVideoUrls().isEmpty()) {
                PreloadManager.getInstance(context).addPreloadTask(videos.get(0).getVideoUrls().get(0), 0);
            }
        }
    }

    /**
     * Preloads the reload page, then the loading page on top of it, each unless already stacked.
     */
    private static void preloadPages(Context context) {
        preloadPage(webReloadUrl, context);
        preloadPage(webLoadingUrl, context);
    }

    private static void preloadPage(String url, Context context) {
        if (StringUtil.isBlank(url)) {
            return;
        }
        // A page already in the cached stack under the same original url is not loaded again, so
        // repeated calls do not stack duplicates of it.
        for (WebView webView : PreloadWebView.getCachedWebViewStack()) {
            if (url.equals(webView.getOriginalUrl())) {
                return;
            }
        }
        PreloadWebView.getInstance().preload(url, null, context);
    }

    /**
     * The items of adType for the entrance (an empty entrance, or an item with no entrances,
     * matches any) and of the size (null matches any).
     */
    public static ArrayList<InteractItem> findInteracts(String entrance, String adType, Size size) {
        load();
        ArrayList<InteractItem> found = new ArrayList<>();
        for (InteractItem item : interacts) {
            // Size.equals compares width and height, so a lookup with 800x600 matches only items
            // configured with exactly that size.
            if (item.getAdType().equals(adType) && item.isFor(entrance)
                    && (size == null || size.equals(item.getSize()))) {
                found.add(item);
            }
        }
        return found;
    }

    /**
     * Keeps the items without show days, and those whose days and time window hold now.
     */
    public static ArrayList<InteractItem> filterInteracts(String entrance, ArrayList<InteractItem> items) {
        ArrayList<InteractItem> kept = new ArrayList<>();
        for (InteractItem item : items) {
            // An item with no days may be shown at any time; otherwise DateUtil.isInTimeWindow
            // decides from its days and its start and end times.
            if (item.getDays().isEmpty()
                    || DateUtil.isInTimeWindow(item.getDays(), item.getTimeStart(), item.getTimeEnd())) {
                kept.add(item);
            }
        }
        return kept;
    }

    public static ArrayList<Map<String, String>> getAdStyleConfigs() {
        load();
        // Adding to or removing from the returned list leaves the stored list unchanged; the maps
        // inside are the stored ones.
        return new ArrayList<>(adStyleConfigs);
    }

    /**
     * The "adUnits" entry of the ad unit, or null.
     */
    public static JSONObject getAdUnit(String adUnitId) {
        load();
        // Also null when the unit's value is not a JSON object or the config had no usable
        // adUnits.
        return adUnits.optJSONObject(adUnitId);
    }

    public static String getMMediationAppId() {
        load();
        return mmediationAppId;
    }

    public static String getMMediationAppName() {
        load();
        return mmediationAppName;
    }

    public static String getString(String key, String defaultValue) {
        // Reads and writes go to the device store directly and do not depend on the loaded
        // configuration.
        return prefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getString right after sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs() {
        return ApplicationContextHolder.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * An interact page is shown for the entrance.
     */
    public static void onInteractOpen(String gameEntry, String placementId) {
        load();
        EventTracker.trackInteractOpen(gameEntry, placementId);
    }

    /**
     * The interact page closed: the loading and reload pages it took off the stack are preloaded
     * again.
     */
    public static void onInteractClose() {
        preloadPages(ApplicationContextHolder.get());
    }
}
