/*
 * Holds all its state statically: one game listener and a map from ad unit id to adapter. Loading
 * creates and caches the adapter, then runs the SDK check and load. hasVideo and showRewardedVideo
 * only consult the cached adapter. The onRewardedVideo* methods, called by the adapters, forward
 * to the listener either the error code's number and message or the ad info converted to
 * BranelinAdInfo.
 */
package com.lansania.mobileads;

import android.app.Activity;
import android.util.Log;

import com.branelin.BraneLinRewardedVideoListener;
import com.branelin.BranelinAdInfo;
import com.jlog.JDThirdPartyAdInfo;
import com.lansania.common.AdUnitConfig;
import com.lansania.common.LansaNiaReward;
import com.lansania.common.logging.LansaNiaLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Drives rewarded videos for the game: one adapter per ad unit, created from the unit's
 * customEventClassName with its serverExtras, and relays what the adapters report to the game's
 * BraneLinRewardedVideoListener.
 */
public class LansaNiaRewardedVideoManager {
    private static final String TAG = "LansaNiaRewardedVideo";

    /**
     * While this is null every event below is dropped, so events sent before
     * setRewardedVideoListener are lost.
     */
    private static BraneLinRewardedVideoListener sListener;
    /**
     * A plain HashMap keyed by ad unit id; an adapter stays here after failed loads and is reused
     * by the next load.
     */
    private static final Map<String, CustomEventRewardedVideo> sAdapters = new HashMap<>();

    public static void setRewardedVideoListener(BraneLinRewardedVideoListener listener) {
        sListener = listener;
    }

    /**
     * Loads a video for the ad unit. The unit's adapter is created on first use and asked again
     * on later loads.
     */
    public static void loadRewardedVideo(Activity activity, String adUnitId) {
        CustomEventRewardedVideo adapter = sAdapters.get(adUnitId);
        if (adapter == null) {
            adapter = AdUnitConfig.createAdapter(adUnitId, CustomEventRewardedVideo.class);
            if (adapter == null) {
                // A failed creation is not cached, so the next load tries to create the adapter
                // again; the listener receives code 4 with its message.
                onRewardedVideoLoadFailure(null, adUnitId, LansaNiaErrorCode.ADAPTER_CONFIGURATION_ERROR);
                return;
            }
            sAdapters.put(adUnitId, adapter);
        }
        // Both maps are built anew on every load, so the configured serverExtras are reread each
        // time.
        Map<String, Object> localExtras = new HashMap<>();
        Map<String, String> serverExtras = AdUnitConfig.getExtras(adUnitId, "serverExtras");
        try {
            if (adapter.checkAndInitializeSdk(activity, localExtras, serverExtras)) {
                adapter.loadWithSdkInitialized(activity, localExtras, serverExtras);
            }
        } catch (Exception e) {
            LansaNiaLog.log(LansaNiaLog.AdapterLogEvent.CUSTOM_WITH_THROWABLE, e);
            onRewardedVideoLoadFailure(adapter.getClass(), adUnitId, LansaNiaErrorCode.INTERNAL_ERROR);
        }
    }

    public static boolean hasVideo(String adUnitId) {
        CustomEventRewardedVideo adapter = sAdapters.get(adUnitId);
        // False for a unit that was never loaded or whose adapter could not be created.
        return adapter != null && adapter.hasVideoAvailable();
    }

    /**
     * Asks the unit's adapter to show its video; the adapter refuses when it has none.
     */
    public static void showRewardedVideo(String adUnitId) {
        CustomEventRewardedVideo adapter = sAdapters.get(adUnitId);
        if (adapter != null) {
            // An unknown unit does nothing and sends no callback.
            adapter.showVideo();
        }
    }

    public static void onRewardedVideoLoadSuccess(Class<?> adapterClass, String adUnitId, JDThirdPartyAdInfo info) {
        if (sListener != null) {
            sListener.onRewardedVideoLoadSuccess(adUnitId, toAdInfo(info));
        }
    }

    public static void onRewardedVideoLoadFailure(Class<?> adapterClass, String adUnitId, LansaNiaErrorCode errorCode) {
        if (sListener != null) {
            sListener.onRewardedVideoLoadFailure(adUnitId, errorCode.getIntCode(), errorCode.toString());
        }
    }

    public static void onRewardedVideoStarted(Class<?> adapterClass, String adUnitId, JDThirdPartyAdInfo info) {
        if (sListener != null) {
            sListener.onRewardedVideoStarted(adUnitId, toAdInfo(info));
        }
    }

    public static void onRewardedVideoClicked(Class<?> adapterClass, String adUnitId, JDThirdPartyAdInfo info) {
        if (sListener != null) {
            sListener.onRewardedVideoClicked(adUnitId, toAdInfo(info));
        }
    }

    public static void onRewardedVideoCompleted(Class<?> adapterClass, String adUnitId, LansaNiaReward reward, JDThirdPartyAdInfo info) {
        // The reward is only logged; the game's listener receives the ad info alone.
        Log.d(TAG, adUnitId + " rewarded with " + reward);
        if (sListener != null) {
            sListener.onRewardedVideoCompleted(adUnitId, toAdInfo(info));
        }
    }

    public static void onRewardedVideoClosed(Class<?> adapterClass, String adUnitId, JDThirdPartyAdInfo info) {
        if (sListener != null) {
            sListener.onRewardedVideoClosed(adUnitId, toAdInfo(info));
        }
    }

    public static void onRewardedVideoPlaybackError(Class<?> adapterClass, String adUnitId, LansaNiaErrorCode errorCode) {
        if (sListener != null) {
            sListener.onRewardedVideoPlaybackError(adUnitId, errorCode.getIntCode(), errorCode.toString());
        }
    }

    private static BranelinAdInfo toAdInfo(JDThirdPartyAdInfo info) {
        // info must not be null, or the callbacks that pass it here throw NullPointerException.
        return new BranelinAdInfo(info.getNetworkName(), info.getPlacementId(), info.getAdUnitId());
    }
}
