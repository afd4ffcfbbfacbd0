// Stand-in for the mediation ad SDK (com.bytedance.msdk, not served): its entry point. Ads may be
// requested once the SDK's configuration has loaded; here it loads when the SDK is initialized,
// and the callbacks registered while waiting run then, once each.
package com.bytedance.msdk.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TTMediationAdSdk {
    private static final List<TTSettingConfigCallback> sConfigCallbacks = new ArrayList<>();
    private static boolean sConfigLoaded;

    /**
     * Starts the SDK for the app registered under appId; later calls change nothing.
     *
     * @throws IllegalArgumentException when there is no context or no app id
     */
    public static void initialize(Context context, String appId, String appName) {
        if (context == null || appId == null || appId.length() == 0) {
            throw new IllegalArgumentException("mediation SDK needs a context and an app id");
        }
        List<TTSettingConfigCallback> callbacks;
        synchronized (TTMediationAdSdk.class) {
            if (sConfigLoaded) {
                return;
            }
            // In this stub the configuration counts as loaded inside initialize, and waiting
            // callbacks run on the caller's thread before it returns. The SDK instead fetches its
            // configuration in the background, so right after its initialize configLoadSuccess can
            // still be false.
            sConfigLoaded = true;
            callbacks = new ArrayList<>(sConfigCallbacks);
            sConfigCallbacks.clear();
        }
        for (TTSettingConfigCallback callback : callbacks) {
            callback.configLoad();
        }
    }

    public static synchronized boolean configLoadSuccess() {
        return sConfigLoaded;
    }

    /**
     * The callback runs once: when the configuration loads, or at once if it already has.
     */
    public static void registerConfigCallback(TTSettingConfigCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (TTMediationAdSdk.class) {
            if (!sConfigLoaded) {
                if (!sConfigCallbacks.contains(callback)) {
                    sConfigCallbacks.add(callback);
                }
                return;
            }
        }
        callback.configLoad();
    }

    public static synchronized void unregisterConfigCallback(TTSettingConfigCallback callback) {
        sConfigCallbacks.remove(callback);
    }
}
