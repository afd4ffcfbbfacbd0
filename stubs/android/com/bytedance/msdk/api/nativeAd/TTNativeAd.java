// Stand-in for the mediation ad SDK (com.bytedance.msdk, not served): one loaded native ad of the
// rendered (express) kind. Its express view is a plain View ad: a solid panel saying "Ad" with a
// close control ("x") in its top corner. render() builds it and reports onRenderSuccess; its first
// attachment to a window reports onAdShow, a click on it onAdClick, and a click on the close control
// the dislike callback's onSelected. The stand-in fills ads itself, under no network: platform id
// 0, rit id = the ad unit id, no price. destroy() drops its view and listeners, so it reports no more.
package com.bytedance.msdk.api.nativeAd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.msdk.api.TTDislikeCallback;

public class TTNativeAd {
    public static final int ERROR_RENDER_NO_WIDTH = 40002;

    private final Context context;
    private final String adUnitId;
    private final int width;
    private final int height;
    private TTDislikeCallback dislikeCallback;
    private TTNativeExpressAdListener listener;
    private FrameLayout expressView;
    private boolean shown;

    TTNativeAd(Context context, String adUnitId, int width, int height) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.width = width;
        // A height of 0 asks for the ad's own height: a quarter of its width.
        this.height = height > 0 ? height : width / 4;
    }

    public boolean hasDislike() {
        return true;
    }

    public void setDislikeCallback(Activity activity, TTDislikeCallback callback) {
        this.dislikeCallback = callback;
    }

    public void setTTNativeAdListener(TTNativeExpressAdListener listener) {
        this.listener = listener;
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (width <= 0) {
                    listener.onRenderFail(null, "ad has no width", ERROR_RENDER_NO_WIDTH);
                    return;
                }
                expressView = buildView();
                listener.onRenderSuccess(width, height);
            }
        });
    }

    public void destroy() {
        listener = null;
        dislikeCallback = null;
        expressView = null;
    }

    public View getExpressView() {
        return expressView;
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

    private FrameLayout buildView() {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(Color.LTGRAY);
        view.setMinimumWidth(width);
        view.setMinimumHeight(height);

        TextView label = new TextView(context);
        label.setText("Ad");
        view.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView close = new TextView(context);
        close.setText("x");
        close.setContentDescription("close");
        close.setPadding(16, 8, 16, 8);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dislikeCallback != null) {
                    dislikeCallback.onSelected(0, "close");
                }
            }
        });
        view.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick();
                }
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!shown && listener != null) {
                    shown = true;
                    listener.onAdShow();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }
}
