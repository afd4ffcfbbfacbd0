/*
 * Keeps one shared, lock-guarded map of HTTP headers that JMData takes a copy of for each event
 * post.
 */
package com.base.network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The HTTP headers that go out with every event post.
 */
public class HeaderManager {
    private static final HeaderManager INSTANCE = new HeaderManager();
    private final Map<String, String> headers = new HashMap<>();
    private String key;

    public static HeaderManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the header set for the app that key names; an init for another key drops the
     * headers of the former one.
     */
    public synchronized void init(Context context, String key) {
        // The first init, before any key is set, and a repeat with the same key keep the headers;
        // only a change of key clears them.
        if (this.key != null && !this.key.equals(key)) {
            headers.clear();
        }
        this.key = key;
    }

    /**
     * A null value removes the header.
     */
    public synchronized void putHeader(String name, String value) {
        if (value == null) {
            headers.remove(name);
        } else {
            headers.put(name, value);
        }
    }

    public synchronized Map<String, String> getHeaders() {
        // A copy, so a snapshot taken for a post is not changed by later putHeader calls.
        return new HashMap<>(headers);
    }
}
