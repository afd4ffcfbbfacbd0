/*
 * Looks an ad unit up through JDAdMasterManager.getAdUnit and reads one of two things from its
 * JSON: the adapter class, which it instantiates by reflection, or a nested extras object, which
 * it flattens to strings. The interstitial, rewarded-video and native loaders call both methods,
 * creating the adapter before passing it the unit's serverExtras.
 */
package com.lansania.common;

import com.jlog.JDAdMasterManager;
import com.lansania.common.logging.LansaNiaLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An ad unit's entry of sdkinfo.res ("adUnits") as the interstitial, rewarded-video and splash
 * drivers need it: the adapter its customEventClassName names, and its extras.
 */
public class AdUnitConfig {

    /**
     * A new adapter of the unit's customEventClassName, or null when the unit is not configured
     * or the class is missing or not of the given type.
     */
    public static <T> T createAdapter(String adUnitId, Class<T> type) {
        JSONObject unit = JDAdMasterManager.getAdUnit(adUnitId);
        if (unit == null) {
            return null;
        }
        try {
            // optString gives "" for a missing key, so a unit without customEventClassName fails
            // in Class.forName and ends in the catch with a null result.
            Class<?> adapterClass = Class.forName(unit.optString("customEventClassName"));
            if (!type.isAssignableFrom(adapterClass)) {
                return null;
            }
            // The class needs a public no-argument constructor; without one, getConstructor throws
            // and the result is null.
            return type.cast(adapterClass.getConstructor().newInstance());
        } catch (Exception e) {
            LansaNiaLog.log(LansaNiaLog.AdapterLogEvent.CUSTOM_WITH_THROWABLE, e);
            return null;
        }
    }

    /**
     * The unit's "serverExtras" or "localExtras" as a map of strings; empty when the unit has
     * none.
     */
    public static Map<String, String> getExtras(String adUnitId, String key) {
        Map<String, String> extras = new HashMap<>();
        JSONObject unit = JDAdMasterManager.getAdUnit(adUnitId);
        JSONObject values = unit == null ? null : unit.optJSONObject(key);
        if (values != null) {
            Iterator<String> names = values.keys();
            while (names.hasNext()) {
                String name = names.next();
                // Each value is turned into a string, so a number 30 becomes "30"; the order of
                // the JSON keys is not kept.
                extras.put(name, values.optString(name));
            }
        }
        return extras;
    }
}
