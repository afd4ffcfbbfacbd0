// Stand-in for the mediation ad SDK (com.bytedance.msdk, not served): a rewarded video (see
// StandInAd). A fill reports onRewardVideoAdLoad then onRewardVideoCached. showRewardAd puts the
// plain View ad over the Activity and reports onRewardedAdShow; its "video" plays for
// VIDEO_MILLIS, then reports onVideoComplete and onRewardVerify with the reward the load asked for. A click on it reports
// onRewardClick, its skip control ("skip") stops a play not yet ended and reports onSkippedVideo, its close
// control ("x") removes it and reports onRewardedAdClosed.
package com.bytedance.msdk.api.reward;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.StandInAd;

public class TTRewardAd extends StandInAd {
    public static final long VIDEO_MILLIS = 5000;

    private TTRewardedAdListener listener;
    private boolean playing;
    private RewardItem reward;

    public TTRewardAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void loadRewardAd(AdSlot adSlot, final TTRewardedAdLoadCallback callback) {
        reward = new RewardItem(adSlot.getRewardName(), adSlot.getRewardAmount());
        load(0, new LoadResult() {
            @Override
            public void onFilled() {
                callback.onRewardVideoAdLoad();
                callback.onRewardVideoCached();
            }

            @Override
            public void onFailed(AdError error) {
                callback.onRewardVideoLoadFail(error);
            }

            @Override
            public void onTimeout() {
            }
        });
    }

    public void showRewardAd(Activity target, TTRewardedAdListener rewardedAdListener) {
        listener = rewardedAdListener;
        if (!isReady()) {
            listener.onRewardedAdShowFail(new AdError(ERROR_NOT_READY, "rewarded video not ready"));
            return;
        }
        FrameLayout view = newAdView(new Runnable() {
            @Override
            public void run() {
                listener.onRewardClick();
            }
        });
        final Runnable playEnd = new Runnable() {
            @Override
            public void run() {
                playing = false;
                listener.onVideoComplete();
                listener.onRewardVerify(reward);
            }
        };
        addControl(view, "skip", Gravity.TOP | Gravity.START, new Runnable() {
            @Override
            public void run() {
                if (playing) {
                    playing = false;
                    handler.removeCallbacks(playEnd);
                    listener.onSkippedVideo();
                }
            }
        });
        addControl(view, "x", Gravity.TOP | Gravity.END, new Runnable() {
            @Override
            public void run() {
                removeAdView();
                listener.onRewardedAdClosed();
            }
        });
        addToActivity(target, view);
        listener.onRewardedAdShow();
        playing = true;
        handler.postDelayed(playEnd, VIDEO_MILLIS);
    }
}
