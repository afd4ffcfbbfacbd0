/*
 * Parses one entry of the "interacts" config into an immutable description of an interactive ad:
 * its type, the entrances it serves, its network and unit, web, video and image urls, a display
 * size and an optional show schedule. JDAdMasterManager builds these once and matches them by
 * type, entrance and size, then by schedule. Missing JSON keys become empty strings or empty
 * lists, so the list and string getters never return null.
 */
package com.jlog;

import android.util.Size;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One configured interactive ad: an entry of sdkinfo.res's "interacts" list.
 */
public class InteractItem {

    private final String adType;
    private final ArrayList<String> entrances;
    private final String networkType;
    private final String adUnitId;
    private final String customEventClassName;
    private final String webUrl;
    private final ArrayList<String> videoUrls;
    private final ArrayList<String> imageUrls;
    private final Size size;
    private final ArrayList<String> days;
    private final String timeStart;
    private final String timeEnd;

    InteractItem(JSONObject json) {
        adType = json.optString("adType");
        entrances = strings(json.optJSONArray("entrances"));
        networkType = json.optString("networkType");
        adUnitId = json.optString("adUnitId");
        customEventClassName = json.optString("customEventClassName");
        webUrl = json.optString("webUrl");
        videoUrls = strings(json.optJSONArray("videoUrls"));
        imageUrls = strings(json.optJSONArray("imageUrls"));
        // A missing width or height reads as 0, and findInteracts compares sizes with equals, so
        // such an item matches a size lookup only for that 0 value.
        size = new Size(json.optInt("width"), json.optInt("height"));
        days = strings(json.optJSONArray("days"));
        // Without a window the item covers the whole day from 00:00 to 23:59; these times matter
        // only when days is non-empty.
        timeStart = json.optString("timeStart", "00:00");
        timeEnd = json.optString("timeEnd", "23:59");
    }

    /**
     * Returns an empty list for a missing array, so callers can test isEmpty without a null check;
     * each element is read as a string.
     */
    static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    String getAdType() {
        return adType;
    }

    /**
     * True when the item serves this entrance: an empty entrance, or an item listing none, matches
     * any.
     */
    boolean isFor(String entrance) {
        // Example: an item with entrances ["home","shop"] matches "shop", "" and null, but not
        // "level".
        return entrance == null || entrance.isEmpty() || entrances.isEmpty() || entrances.contains(entrance);
    }

    ArrayList<String> getDays() {
        return days;
    }

    String getTimeStart() {
        return timeStart;
    }

    String getTimeEnd() {
        return timeEnd;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getCustomEventClassName() {
        return customEventClassName;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public ArrayList<String> getVideoUrls() {
        return videoUrls;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public Size getSize() {
        return size;
    }
}
