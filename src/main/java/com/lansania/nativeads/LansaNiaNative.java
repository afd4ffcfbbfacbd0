/*
 * Each makeRequest reads the unit's class name for reporting, creates a fresh adapter through
 * AdUnitConfig and starts the mediation SDK. It then gives the adapter a listener that wraps a
 * loaded BaseNativeAd in a NativeAd tied to this object. Configuration failures reach the network
 * listener synchronously, while load results arrive whenever the adapter reports them.
 * getAdResponse later builds a report from the recorded class name, the game entry set by the
 * caller and the network that filled the ad.
 */
package com.lansania.nativeads;

import android.app.Activity;
import android.content.Context;

import com.branelin.BraneLinCustomNativeAdListener;
import com.branelin.BraneLinNativeAdListener;
import com.jlog.AdLogger;
import com.jlog.JDAdMasterManager;
import com.jlog.JDThirdPartyAdInfo;
import com.lansania.common.AdUnitConfig;
import com.lansania.network.AdResponse;
import com.mopub.mobileads.MMediationAdapterConfiguration;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Loads the native ads of one ad unit: the unit's configuration (sdkinfo.res "adUnits") names the
 * adapter class and its serverExtras; each request creates that adapter and asks it for one ad.
 */
public class LansaNiaNative {

    public interface LansaNiaNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd, JDThirdPartyAdInfo adInfo);

        void onNativeFail(NativeErrorCode errorCode);
    }

    /**
     * The game's listeners, for plain native ads and for those in a custom style.
     */
    public static BraneLinNativeAdListener mGameListener;
    public static BraneLinCustomNativeAdListener mGameListenerCustom;

    private final Context mContext;
    private final String mAdUnitId;
    private final LansaNiaNativeNetworkListener mNetworkListener;
    /**
     * Set by each makeRequest, even a failing one, and read by getAdResponse; null when the unit
     * or its key is missing.
     */
    private String mCustomEventClassName;
    /**
     * Set by the caller before a report is built; getAdResponse copies whatever value it holds at
     * that moment.
     */
    private String mCurrentTryToShowGameEntry;

    public LansaNiaNative(Context context, String adUnitId, LansaNiaNativeNetworkListener networkListener) {
        mContext = context;
        mAdUnitId = adUnitId;
        mNetworkListener = networkListener;
    }

    /**
     * Requests one ad. A unit without configuration, an adapter class that cannot be created, or a
     * mediation SDK that cannot start fails with NATIVE_ADAPTER_CONFIGURATION_ERROR.
     */
    public void makeRequest() {
        JSONObject adUnit = JDAdMasterManager.getAdUnit(mAdUnitId);
        // Read separately with a null default, so a report shows null rather than "" when the key
        // is absent.
        mCustomEventClassName = adUnit == null ? null : adUnit.optString("customEventClassName", null);
        // A new adapter is created for each request; earlier adapters are not kept or reused here.
        CustomEventNative customEventNative = AdUnitConfig.createAdapter(mAdUnitId, CustomEventNative.class);
        if (customEventNative == null) {
            AdLogger.logError("LansaNiaNative---adUnitID:" + mAdUnitId + "---no usable configuration");
            mNetworkListener.onNativeFail(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        // Unlike the interstitial path, the SDK start runs for any context, passing null when the
        // context is not an Activity.
        try {
            // The mediation adapters wait for the mediation SDK's configuration, which loads once
            // the SDK is initialized; this is the one place that starts it for native ads.
            MMediationAdapterConfiguration.initMMediationSDK(
                    mContext instanceof Activity ? (Activity) mContext : null,
                    MMediationAdapterConfiguration.AppID, MMediationAdapterConfiguration.AppName);
        } catch (Exception e) {
            // Any exception from the SDK start stops the request before the adapter loads.
            AdLogger.logError("LansaNiaNative---adUnitID:" + mAdUnitId + "---" + e);
            mNetworkListener.onNativeFail(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        customEventNative.loadNativeAd(mContext, new CustomEventNative.CustomEventNativeListener() {
            @Override
            public void onNativeAdLoaded(BaseNativeAd nativeAd, JDThirdPartyAdInfo adInfo) {
                // Each loaded ad is wrapped anew and reports through this object, so its reports
                // follow this object's later game entry.
                mNetworkListener.onNativeLoad(new NativeAd(LansaNiaNative.this, nativeAd), adInfo);
            }

            @Override
            public void onNativeAdFailed(NativeErrorCode errorCode) {
                mNetworkListener.onNativeFail(errorCode);
            }
        }, new HashMap<String, Object>(), AdUnitConfig.getExtras(mAdUnitId, "serverExtras"));
    }

    public String getCurrentTryToShowGameEntry() {
        return mCurrentTryToShowGameEntry;
    }

    public void setCurrentTryToShowGameEntry(String gameEntry) {
        mCurrentTryToShowGameEntry = gameEntry;
    }

    /**
     * What a report about this unit's ad says: the unit, its adapter class, the entrance it is
     * shown for and, when known, the network that filled it.
     */
    public AdResponse getAdResponse(JDThirdPartyAdInfo adInfo) {
        // adInfo may be null, which leaves the network type null; the ad type is always "native".
        return new AdResponse.Builder()
                .setAdType("native")
                .setAdUnitId(mAdUnitId)
                .setCustomEventClassName(mCustomEventClassName)
                .setGameEntry(mCurrentTryToShowGameEntry)
                .setNetworkType(adInfo == null ? null : adInfo.getNetworkName())
                .build();
    }
}
