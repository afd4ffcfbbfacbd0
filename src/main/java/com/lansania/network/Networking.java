/*
 * Every caller shares one queue: the synchronized check-then-create in getRequestQueue stops two
 * first calls on different threads from each building a queue, and the context passed on later
 * calls is ignored.
 */
package com.lansania.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the SDK's one Volley request queue, built on the application context at first use.
 */
public class Networking {

    private static RequestQueue requestQueue;

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
