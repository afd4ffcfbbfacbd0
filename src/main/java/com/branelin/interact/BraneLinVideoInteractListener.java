/*
 * Callbacks the game gets for a "videoInteract" ad, each with the entrance it was shown for and
 * its ad info: playback start and end, a tap, and a playback error.
 */
package com.branelin.interact;

import com.branelin.BranelinAdInfo;

/**
 * What the game hears of a "videoInteract" ad.
 */
public interface BraneLinVideoInteractListener extends com.base.IPublic {
    void videoInteractAdDidStartPlayingVideo(String gameEntry, BranelinAdInfo adInfo);

    void videoInteractAdDidEndPlayingVideo(String gameEntry, BranelinAdInfo adInfo);

    /**
     * The video was tapped; the ad page opens.
     */
    void videoInteractDidTap(String gameEntry, BranelinAdInfo adInfo);

    void videoInteractDidPlayError(String gameEntry, BranelinAdInfo adInfo);
}
