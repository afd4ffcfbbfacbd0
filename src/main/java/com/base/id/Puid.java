/*
 * Returns a per-install id: a random UUID without dashes, 32 hex characters, created on the first
 * call and stored in private preferences.
 */
package com.base.id;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One id per device: made once, kept in the application's preferences, and the same for every
 * context passed.
 */
public class Puid {
    private static final String PREFS = "com.base.id";
    private static final String KEY = "puid";

    /**
     * synchronized, so two first calls cannot each create and store a different id.
     */
    public static synchronized String getPuid(Context context) {
        Context app = context.getApplicationContext();
        SharedPreferences prefs = (app != null ? app : context)
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String puid = prefs.getString(KEY, null);
        if (puid == null) {
            puid = UUID.randomUUID().toString().replace("-", "");
            // commit writes before returning, so the next call finds the id.
            prefs.edit().putString(KEY, puid).commit();
        }
        return puid;
    }
}
