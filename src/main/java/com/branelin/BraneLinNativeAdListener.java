package com.branelin;

/**
 * The game's listener for native ads shown in their own window (JDNativeManager.LoadNative and
 * showTargetAdUnit without a style); set it as LansaNiaNative.mGameListener.
 */
public interface BraneLinNativeAdListener extends com.base.IPublic {
    /**
     * The ad shown for gameEntry has appeared on screen.
     */
    void onNativeAdDidShown(String gameEntry);

    /**
     * The ad shown for gameEntry was clicked.
     */
    void onNativeAdClicked(String gameEntry);

    /**
     * The ad shown for gameEntry was closed, by closeTargetAdUnit or by its close control.
     */
    void onNativeAdDismissed(String gameEntry);
}
