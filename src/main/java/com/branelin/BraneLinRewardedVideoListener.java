package com.branelin;

import androidx.annotation.NonNull;

public interface BraneLinRewardedVideoListener extends com.base.IPublic{
    /**
     * Callback for rewarded video placement request result. when Placement video is loaded.
     * This callback will be triggered when placement ad is loaded successfully.
     *
     * @param adInfo - the BranelinAdInfo obj of rewarded video ad.
     */
    void onRewardedVideoLoadSuccess(@NonNull String placementId, BranelinAdInfo adInfo);

    /**
     * Callback for rewarded video placement request result. when Placement failures.
     * This callback will be triggered when placement ad request result is failure.
     */
    void onRewardedVideoLoadFailure(@NonNull String placementId, int errorCode, String errorMsg);

    /**
     * Callback for rewarded video starts playing.
     * This callback will be triggered when placement ad starts playing succeed.
     *
     * @param adInfo - the BranelinAdInfo obj of rewarded video ad.
     */
    void onRewardedVideoStarted(@NonNull String placementId, BranelinAdInfo adInfo);

    /**
     * Callback for rewarded video can not be playing.
     * This callback will be triggered when placement ad can not playing.
     */
    void onRewardedVideoPlaybackError(@NonNull String placementId, int errorCode, String errorMsg);

    /**
     * Callback for rewarded video ad click.
     * This callback will be triggered when placement ad is clicked.
     *
     * @param adInfo - the BranelinAdInfo obj of rewarded video ad.
     */
    void onRewardedVideoClicked(@NonNull String placementId, BranelinAdInfo adInfo);

    /**
     * Callback for rewarded video has completed its playback and can be closed.
     *
     * @param adInfo - the BranelinAdInfo obj of rewarded video ad.
     */
    void onRewardedVideoCompleted(@NonNull String placementId, BranelinAdInfo adInfo);

    /**
     * Callback for rewarded video closed.
     * This callback will be triggered when placement ad is closed by user.
     *
     * @param adInfo - the BranelinAdInfo obj of rewarded video ad.
     */
    void onRewardedVideoClosed(@NonNull String placementId, BranelinAdInfo adInfo);

}
