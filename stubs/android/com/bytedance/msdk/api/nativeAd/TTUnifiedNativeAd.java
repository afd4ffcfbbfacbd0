// Stand-in for the mediation ad SDK (com.bytedance.msdk, not served): loads native ads for one ad
// unit. Not an ad network: once the SDK's configuration has loaded, a load is filled with as many
// plain View ads (TTNativeAd) as the slot asks for; before that it fails. Results arrive on the
// main thread; a destroyed loader delivers none.
package com.bytedance.msdk.api.nativeAd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

import java.util.ArrayList;
import java.util.List;

public class TTUnifiedNativeAd {
    public static final int ERROR_CONFIG_NOT_LOADED = 40001;

    private final Context context;
    private final String adUnitId;
    private boolean destroyed;

    public TTUnifiedNativeAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void loadAd(final AdSlot adSlot, final TTNativeAdLoadCallback callback) {
        final boolean ready = TTMediationAdSdk.configLoadSuccess();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (!ready) {
                    callback.onAdLoadedFial(new AdError(ERROR_CONFIG_NOT_LOADED,
                            "mediation SDK configuration not loaded"));
                    return;
                }
                List<TTNativeAd> ads = new ArrayList<>();
                for (int i = 0; i < adSlot.getAdCount(); i++) {
                    ads.add(new TTNativeAd(context, adUnitId,
                            adSlot.getImgAcceptedWidth(), adSlot.getImgAcceptedHeight()));
                }
                callback.onAdLoaded(ads);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
