// Stand-in for the mediation ad SDK (com.bytedance.msdk, not served): hears how an interstitial
// load ended.
package com.bytedance.msdk.api.interstitial;

import com.bytedance.msdk.api.AdError;

public interface TTInterstitialAdLoadCallback {
    void onInterstitialLoad();

    void onInterstitialLoadFail(AdError adError);
}
