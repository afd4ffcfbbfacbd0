/*
 * Wraps one BaseNativeAd together with the LansaNiaNative that loaded it. Its constructor installs
 * itself as the base ad's listener. Each event is then forwarded, with the view the base ad holds
 * at that moment, to whichever event listener was set last.
 */
package com.lansania.nativeads;

import android.view.View;

import com.jlog.JDThirdPartyAdInfo;
import com.lansania.network.AdResponse;

/**
 * A loaded native ad as the framework hands it on: relays its adapter ad's impression, click and
 * close, with the ad's view, to the event listener.
 */
public class NativeAd {

    public interface LansaNiaNativeEventListener {
        void onImpression(View view);

        void onClick(View view);

        void onClose(View view);
    }

    private final LansaNiaNative mLansaNiaNative;
    private final BaseNativeAd mBaseNativeAd;
    private LansaNiaNativeEventListener mEventListener;

    NativeAd(LansaNiaNative lansaNiaNative, BaseNativeAd baseNativeAd) {
        mLansaNiaNative = lansaNiaNative;
        mBaseNativeAd = baseNativeAd;
        mBaseNativeAd.setNativeEventListener(new BaseNativeAd.NativeEventListener() {
            @Override
            public void onAdImpressed() {
                // Events that arrive before setLansaNiaNativeEventListener is called are dropped,
                // not queued.
                if (mEventListener != null) {
                    // The view is read at event time, so a view set after wrapping is still
                    // passed.
                    mEventListener.onImpression(mBaseNativeAd.getNativeAdView());
                }
            }

            @Override
            public void onAdClicked() {
                if (mEventListener != null) {
                    mEventListener.onClick(mBaseNativeAd.getNativeAdView());
                }
            }

            @Override
            public void onAdClosed() {
                if (mEventListener != null) {
                    mEventListener.onClose(mBaseNativeAd.getNativeAdView());
                }
            }
        });
    }

    public BaseNativeAd getBaseNativeAd() {
        return mBaseNativeAd;
    }

    public AdResponse getAdResponse(JDThirdPartyAdInfo adInfo) {
        // Delegates, so the game entry and class name come from the loading LansaNiaNative as they
        // stand now.
        return mLansaNiaNative.getAdResponse(adInfo);
    }

    public void setLansaNiaNativeEventListener(LansaNiaNativeEventListener listener) {
        mEventListener = listener;
    }
}
