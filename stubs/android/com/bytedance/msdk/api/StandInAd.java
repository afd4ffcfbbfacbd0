// Stand-in for the mediation ad SDK (com.bytedance.msdk, not served): what its interstitial,
// rewarded-video and splash ads share. Not an ad network: a load fills on the main thread with a
// plain View ad (a solid panel saying "Ad" with its controls), filled by the stand-in itself under
// no network: platform id 0, rit id = the ad unit id, no price. Its own settings, for runs that
// want a load to fail or to be slow: noFill and loadDelayMillis.
package com.bytedance.msdk.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class StandInAd {
    public static final int ERROR_NO_FILL = 20005;
    public static final int ERROR_NOT_READY = 40003;

    /**
     * When true, every load fails with ERROR_NO_FILL.
     */
    public static boolean noFill;
    /**
     * How long a load takes to fill; a load whose timeout is shorter times out instead.
     */
    public static long loadDelayMillis;

    protected interface LoadResult {
        void onFilled();

        void onFailed(AdError error);

        void onTimeout();
    }

    protected final Activity activity;
    protected final String adUnitId;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;
    private FrameLayout adView;

    protected StandInAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public int getAdNetworkPlatformId() {
        return 0;
    }

    public String getAdNetworkRitId() {
        return adUnitId;
    }

    public String getPreEcpm() {
        return "0";
    }

    /**
     * True from a fill until the ad is shown or destroyed: one load backs one show.
     */
    public boolean isReady() {
        return ready;
    }

    public void destroy() {
        ready = false;
        handler.removeCallbacksAndMessages(null);
        removeAdView();
    }

    /**
     * Fills after loadDelayMillis, or fails when noFill is set; with a timeout above 0 that is
     * shorter than the delay, it times out instead.
     */
    protected void load(long timeoutMillis, final LoadResult result) {
        if (timeoutMillis > 0 && loadDelayMillis > timeoutMillis) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    result.onTimeout();
                }
            }, timeoutMillis);
            return;
        }
        final boolean fill = !noFill;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!fill) {
                    result.onFailed(new AdError(ERROR_NO_FILL, "no ad to fill " + adUnitId));
                    return;
                }
                ready = true;
                result.onFilled();
            }
        }, loadDelayMillis);
    }

    /**
     * Takes the readiness of this load and builds the ad's view: a click on it runs onClick.
     */
    protected FrameLayout newAdView(final Runnable onClick) {
        ready = false;
        adView = new FrameLayout(activity);
        adView.setBackgroundColor(Color.LTGRAY);
        TextView label = new TextView(activity);
        label.setText("Ad");
        adView.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        return adView;
    }

    /**
     * A control on the ad's view (close "x", "skip"), found by its content description.
     */
    protected void addControl(FrameLayout view, String text, int gravity, final Runnable onClick) {
        TextView control = new TextView(activity);
        control.setText(text);
        control.setContentDescription(text);
        control.setPadding(16, 8, 16, 8);
        control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        view.addView(control, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
    }

    /**
     * Puts the ad's view over the whole Activity.
     */
    protected void addToActivity(Activity target, View view) {
        target.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void removeAdView() {
        handler.removeCallbacksAndMessages(null);
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }
}
