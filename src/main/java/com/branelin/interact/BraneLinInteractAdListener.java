package com.branelin.interact;

import com.branelin.BranelinAdInfo;

/**
 * What the game hears of an "interact" ad (a web page shown by JDInteractWebView).
 */
public interface BraneLinInteractAdListener extends com.base.IPublic {
    /**
     * The interact page opened for the entrance.
     */
    void interactAdDidAppear(String gameEntry, BranelinAdInfo adInfo);

    /**
     * The ad page is shown.
     */
    void interactAdDidShow(String gameEntry, BranelinAdInfo adInfo);

    /**
     * A loading screen is shown while the ad page loads.
     */
    void interactAdStartLoading(String gameEntry, BranelinAdInfo adInfo);

    /**
     * The ad page failed to load; a reload screen follows.
     */
    void interactAdDidFailToShow(String gameEntry, BranelinAdInfo adInfo);

    /**
     * The user asked to load the ad page again.
     */
    void interactAdReload(String gameEntry, BranelinAdInfo adInfo);

    /**
     * The interact page closed.
     */
    void interactAdDidClose(String gameEntry, BranelinAdInfo adInfo);
}
