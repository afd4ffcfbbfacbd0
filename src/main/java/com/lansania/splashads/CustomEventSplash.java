/*
 * Splash ads run in two steps: the static load resolves the unit's adapter and starts it loading,
 * and the caller later passes a container to showIn on the instance it got back, which forwards
 * straight to the subclass's show. Every outcome, a missing adapter included, reaches the caller
 * through the one listener, so a null return always comes with an onSplashFailed call.
 */
package com.lansania.splashads;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.jlog.JDThirdPartyAdInfo;
import com.lansania.common.AdUnitConfig;
import com.lansania.mobileads.LansaNiaErrorCode;

import java.util.Map;

/**
 * Base of a splash adapter, and the game's way to one: load(activity, adUnitId, listener) creates
 * the adapter the unit's customEventClassName names and loads it with the unit's localExtras
 * (codeid, appid, revealid); showIn(container) hands it the container to draw into.
 */
public abstract class CustomEventSplash {

    public interface CustomEventSplashListener {
        void onSplashLoaded(FrameLayout container, JDThirdPartyAdInfo info);

        void onSplashFailed(int code, String message);

        void onSplashShow(JDThirdPartyAdInfo info);

        void onSplashClicked(JDThirdPartyAdInfo info);

        void onSplashDismissed(JDThirdPartyAdInfo info);
    }

    /**
     * The unit's adapter, already loading; null when the unit has no usable adapter, which the
     * listener hears as ADAPTER_CONFIGURATION_ERROR.
     */
    public static CustomEventSplash load(Activity activity, String adUnitId, CustomEventSplashListener listener) {
        CustomEventSplash splash = AdUnitConfig.createAdapter(adUnitId, CustomEventSplash.class);
        if (splash == null) {
            LansaNiaErrorCode error = LansaNiaErrorCode.ADAPTER_CONFIGURATION_ERROR;
            // The failure callback fires synchronously inside load, before the null is returned to
            // the caller.
            listener.onSplashFailed(error.getIntCode(), error.toString());
            return null;
        }
        // The Activity reaches the adapter as its Context.
        splash.loadSplash(activity, AdUnitConfig.getExtras(adUnitId, "localExtras"), listener);
        return splash;
    }

    public void showIn(FrameLayout container) {
        show(container);
    }

    protected abstract void loadSplash(Context context, Map<String, String> localExtras, CustomEventSplashListener listener);

    protected abstract void show(FrameLayout container);
}
