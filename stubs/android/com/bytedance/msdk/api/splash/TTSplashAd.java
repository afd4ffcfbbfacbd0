// Stand-in for the mediation ad SDK (com.bytedance.msdk, not served): a splash ad (see StandInAd).
// A load without the network's app id or slot id fails. showAd puts the plain View ad into the
// container and reports onAdShow; after DISPLAY_MILLIS it removes itself and reports onAdDismiss.
// A click on it reports onAdClicked, its skip control ("skip") removes it and reports onAdSkip.
package com.bytedance.msdk.api.splash;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.StandInAd;

public class TTSplashAd extends StandInAd {
    public static final int ERROR_NO_NETWORK_IDS = 40004;
    public static final long DISPLAY_MILLIS = 5000;

    private TTSplashAdListener listener;

    public TTSplashAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setTTAdSplashListener(TTSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdSlot adSlot, PangleNetworkRequestInfo requestInfo,
                       final TTSplashAdLoadCallback callback, int timeoutMillis) {
        // In this stub a missing network app id or slot id fails the load. The SDK uses this info
        // only as a fallback for when its configuration has not loaded, and loads without it.
        if (requestInfo == null || isEmpty(requestInfo.getAppId()) || isEmpty(requestInfo.getSlotId())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSplashAdLoadFail(new AdError(ERROR_NO_NETWORK_IDS, "splash needs an app id and a slot id"));
                }
            });
            return;
        }
        load(timeoutMillis, new LoadResult() {
            @Override
            public void onFilled() {
                callback.onSplashAdLoadSuccess();
            }

            @Override
            public void onFailed(AdError error) {
                callback.onSplashAdLoadFail(error);
            }

            @Override
            public void onTimeout() {
                callback.onAdLoadTimeout();
            }
        });
    }

    public void showAd(ViewGroup container) {
        if (!isReady()) {
            if (listener != null) {
                listener.onAdShowFail(new AdError(ERROR_NOT_READY, "splash not ready"));
            }
            return;
        }
        FrameLayout view = newAdView(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        addControl(view, "skip", Gravity.TOP | Gravity.END, new Runnable() {
            @Override
            public void run() {
                removeAdView();
                if (listener != null) {
                    listener.onAdSkip();
                }
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onAdShow();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeAdView();
                if (listener != null) {
                    listener.onAdDismiss();
                }
            }
        }, DISPLAY_MILLIS);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
