package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import com.base.log.config.ApplicationContextHolder;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.sdk.util.SdkInfoConfig;

/**
 * The mediation SDK's app registration (sdkinfo.res keys "mmediationAppId" and
 * "mmediationAppName") and its one-time initialization.
 */
public class MMediationAdapterConfiguration {
    public static String AppID = readSetting("mmediationAppId");
    public static String AppName = readSetting("mmediationAppName");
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

    private static String readSetting(String key) {
        Context context = ApplicationContextHolder.get();
        return context == null ? null : SdkInfoConfig.getSdkInfoValue(key, null, context);
    }
}
