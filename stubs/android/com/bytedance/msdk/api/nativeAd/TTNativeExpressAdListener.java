// Stand-in for the mediation ad SDK (com.bytedance.msdk, not served): hears a rendered (express)
// native ad's rendering, showing and clicks.
package com.bytedance.msdk.api.nativeAd;

import android.view.View;

public interface TTNativeExpressAdListener {
    void onAdShow();

    void onAdClick();

    void onRenderSuccess(float width, float height);

    void onRenderFail(View view, String msg, int code);
}
