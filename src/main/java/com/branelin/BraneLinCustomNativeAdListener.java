package com.branelin;

import android.view.View;

/**
 * The game's listener for native ads in a custom style (showTargetAdUnit with a style, or
 * loadCustomNative): the game gets the ad's view and places it itself. Set it as
 * LansaNiaNative.mGameListenerCustom.
 */
public interface BraneLinCustomNativeAdListener extends com.base.IPublic {
    /**
     * The ad of the style is loaded; adView is to be placed by the game.
     */
    void onNativeAdLoadSuccess(String gameEntry, View adView, String style);

    /**
     * No ad could be loaded: msg and code say why (msg "style is incorrect" for an unknown style).
     */
    void onNativeAdLoadFail(String gameEntry, String msg, int code);

    /**
     * The ad's view has appeared on screen.
     */
    void onNativeAdDidShown(String gameEntry, String style);

    /**
     * The ad was clicked.
     */
    void onNativeAdClicked(String gameEntry, String style);

    /**
     * The ad was closed; the game removes adView.
     */
    void onNativeAdDismissed(String gameEntry, View adView, String style);
}
