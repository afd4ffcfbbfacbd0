/*
 * Lets an adapter's ad store its view and raise impression, click and close through final notify
 * methods. These reach at most one listener, which NativeAd installs from the same package;
 * prepare, clear and destroy are left to each adapter.
 */
package com.lansania.nativeads;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * One native ad as an adapter loaded it: its view, and its impression, click and close, which the
 * adapter reports through the notify methods.
 */
public abstract class BaseNativeAd {

    interface NativeEventListener {
        void onAdImpressed();

        void onAdClicked();

        void onAdClosed();
    }

    private View mNativeAdView;
    /**
     * Null until NativeAd wraps the ad; notifications raised before then are dropped.
     */
    private NativeEventListener mNativeEventListener;

    public View getNativeAdView() {
        return mNativeAdView;
    }

    public void setNativeAdView(View nativeAdView) {
        mNativeAdView = nativeAdView;
    }

    /**
     * Package-private and replacing, so only code in this package can attach the single listener.
     */
    void setNativeEventListener(NativeEventListener listener) {
        mNativeEventListener = listener;
    }

    protected final void notifyAdImpressed() {
        if (mNativeEventListener != null) {
            mNativeEventListener.onAdImpressed();
        }
    }

    protected final void notifyAdClicked() {
        if (mNativeEventListener != null) {
            mNativeEventListener.onAdClicked();
        }
    }

    protected final void notifyAdClosed() {
        if (mNativeEventListener != null) {
            mNativeEventListener.onAdClosed();
        }
    }

    public abstract void destroy();

    public abstract void prepare(@NonNull View view);

    public abstract void clear(@NonNull View view);
}
