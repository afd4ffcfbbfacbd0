/*
 * Defines the steps LansaNiaRewardedVideoManager drives: checkAndInitializeSdk and, only when it
 * returns true, loadWithSdkInitialized, both with the same extras maps. Later, hasVideoAvailable
 * answers hasVideo and showVideo answers showRewardedVideo.
 */
package com.lansania.mobileads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansania.common.LifecycleListener;

import java.util.Map;

/**
 * Base of a rewarded-video adapter. LansaNiaRewardedVideoManager creates it from the ad unit's
 * customEventClassName, loads it and shows it; the adapter reports back through the manager's
 * static onRewardedVideo* methods.
 */
public abstract class CustomEventRewardedVideo {

    /**
     * Returns true once the ad network is ready for loadWithSdkInitialized.
     */
    protected abstract boolean checkAndInitializeSdk(@NonNull Activity activity,
                                                     @NonNull Map<String, Object> localExtras,
                                                     @NonNull Map<String, String> serverExtras) throws Exception;

    /**
     * An exception thrown here or from checkAndInitializeSdk becomes an INTERNAL_ERROR load
     * failure. When checkAndInitializeSdk returns false the manager reports nothing, so any result
     * has to come from the adapter itself.
     */
    protected abstract void loadWithSdkInitialized(@NonNull Activity activity,
                                                   @NonNull Map<String, Object> localExtras,
                                                   @NonNull Map<String, String> serverExtras) throws Exception;

    protected abstract boolean hasVideoAvailable();

    protected abstract void showVideo();

    protected abstract void onInvalidate();

    @NonNull
    protected abstract String getAdNetworkId();

    @Nullable
    protected abstract LifecycleListener getLifecycleListener();
}
