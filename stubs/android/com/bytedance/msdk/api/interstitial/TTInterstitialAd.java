// Stand-in for the mediation ad SDK (com.bytedance.msdk, not served): an interstitial ad (see
// StandInAd). showAd puts the plain View ad over the Activity and reports onInterstitialShow; a
// click on it reports onInterstitialAdClick, its close control ("x") removes it and reports
// onInterstitialClosed.
package com.bytedance.msdk.api.interstitial;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.StandInAd;

public class TTInterstitialAd extends StandInAd {

    private TTInterstitialAdListener listener;

    public TTInterstitialAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void loadAd(AdSlot adSlot, final TTInterstitialAdLoadCallback callback) {
        // The AdSlot is ignored and the timeout is 0, so this load never times out and fills after
        // StandInAd.loadDelayMillis. The real SDK builds its request from the slot.
        load(0, new LoadResult() {
            @Override
            public void onFilled() {
                callback.onInterstitialLoad();
            }

            @Override
            public void onFailed(AdError error) {
                callback.onInterstitialLoadFail(error);
            }

            @Override
            public void onTimeout() {
            }
        });
    }

    public void setTTAdInterstitialListener(TTInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity target) {
        if (!isReady()) {
            if (listener != null) {
                listener.onInterstitialShowFail(new AdError(ERROR_NOT_READY, "interstitial not ready"));
            }
            return;
        }
        FrameLayout view = newAdView(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialAdClick();
                }
            }
        });
        addControl(view, "x", Gravity.TOP | Gravity.END, new Runnable() {
            @Override
            public void run() {
                removeAdView();
                if (listener != null) {
                    listener.onInterstitialClosed();
                }
            }
        });
        addToActivity(target, view);
        if (listener != null) {
            listener.onInterstitialShow();
        }
    }
}
