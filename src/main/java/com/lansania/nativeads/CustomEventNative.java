/*
 * Declares the one step LansaNiaNative.makeRequest drives, passing a fresh empty localExtras and
 * the unit's serverExtras. The adapter answers with one listener call: either a loaded
 * BaseNativeAd, which LansaNiaNative wraps in a NativeAd, or an error code.
 */
package com.lansania.nativeads;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jlog.JDThirdPartyAdInfo;

import java.util.Map;

/**
 * A native ad adapter. LansaNiaNative creates it from the class name its ad unit configures and
 * asks it for one ad; the adapter answers through the listener.
 */
public abstract class CustomEventNative {

    public interface CustomEventNativeListener {
        void onNativeAdLoaded(BaseNativeAd nativeAd, JDThirdPartyAdInfo adInfo);

        void onNativeAdFailed(NativeErrorCode errorCode);
    }

    protected abstract void loadNativeAd(@NonNull Context context,
                                         @NonNull CustomEventNativeListener customEventNativeListener,
                                         @NonNull Map<String, Object> localExtras,
                                         @NonNull Map<String, String> serverExtras);
}
