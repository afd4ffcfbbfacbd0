package com.mopub.mobileads;

import android.app.Activity;

import com.bytedance.msdk.api.TTMediationAdSdk;
import com.jlog.JDAdMasterManager;

/**
 * The mediation SDK's app registration (sdkinfo.res keys "mmediationAppId" and
 * "mmediationAppName") and its one-time initialization.
 */
public class MMediationAdapterConfiguration {
    public static String AppID = JDAdMasterManager.getMMediationAppId();
    public static String AppName = JDAdMasterManager.getMMediationAppName();
    public static boolean networkInitializationSucceeded;

    /**
     * Initializes the mediation SDK unless that has already succeeded.
     *
     * @throws IllegalArgumentException when appId is empty; the flag then stays false
     */
    public static synchronized void initMMediationSDK(Activity activity, String appId, String appName) {
        if (networkInitializationSucceeded) {
            return;
        }
        TTMediationAdSdk.initialize(activity, appId, appName);
        networkInitializationSucceeded = true;
    }
}
