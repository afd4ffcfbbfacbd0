/*
 * Turns an ad unit id into an adapter that is already loading, and keeps, per adapter instance,
 * the Activity of the last show request. The static load resolves the adapter through
 * AdUnitConfig, starts the mediation SDK and calls the subclass's loadInterstitial. show records
 * the Activity before calling showInterstitial, and destroy forwards to onInvalidate. Results go
 * straight from the subclass to the listener passed to load.
 */
package com.lansania.mobileads;

import android.app.Activity;
import android.content.Context;

import com.jlog.JDThirdPartyAdInfo;
import com.lansania.common.AdUnitConfig;
import com.lansania.common.logging.LansaNiaLog;
import com.mopub.mobileads.MMediationAdapterConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of an interstitial adapter, and the game's way to one: load(context, adUnitId, listener)
 * creates the adapter the unit's customEventClassName names and loads it with the unit's
 * serverExtras; show(activity) shows it from that Activity.
 */
public abstract class CustomEventInterstitial {

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded(JDThirdPartyAdInfo info);

        void onInterstitialFailed(LansaNiaErrorCode errorCode);

        void onInterstitialShown(JDThirdPartyAdInfo info);

        void onInterstitialClicked(JDThirdPartyAdInfo info);

        void onInterstitialDismissed(JDThirdPartyAdInfo info);
    }

    private Activity mShowActivity;

    /**
     * The unit's adapter, already loading; null when the unit has no usable adapter or the
     * mediation SDK cannot start, which the listener hears as ADAPTER_CONFIGURATION_ERROR. The
     * SDK is started here from an Activity; any other context is left to the adapter to refuse.
     */
    public static CustomEventInterstitial load(Context context, String adUnitId, CustomEventInterstitialListener listener) {
        CustomEventInterstitial interstitial = AdUnitConfig.createAdapter(adUnitId, CustomEventInterstitial.class);
        try {
            // The adapter is checked first, so a unit without a usable adapter never starts the
            // SDK.
            if (interstitial != null && context instanceof Activity) {
                MMediationAdapterConfiguration.initMMediationSDK((Activity) context,
                        MMediationAdapterConfiguration.AppID, MMediationAdapterConfiguration.AppName);
            }
        } catch (Exception e) {
            LansaNiaLog.log(LansaNiaLog.AdapterLogEvent.CUSTOM_WITH_THROWABLE, e);
            interstitial = null;
        }
        if (interstitial == null) {
            // The failure is reported synchronously, before load returns null, so a caller sees
            // both the callback and the null result.
            listener.onInterstitialFailed(LansaNiaErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return null;
        }
        // localExtras is a fresh empty map for each load.
        interstitial.loadInterstitial(context, listener, new HashMap<String, Object>(),
                AdUnitConfig.getExtras(adUnitId, "serverExtras"));
        return interstitial;
    }

    public void show(Activity activity) {
        // The Activity is stored first so that showInterstitial can read it through
        // getShowActivity.
        mShowActivity = activity;
        showInterstitial();
    }

    public void destroy() {
        onInvalidate();
    }

    /**
     * The Activity the last show was asked from; adapters show there instead of the load
     * context.
     */
    public Activity getShowActivity() {
        return mShowActivity;
    }

    protected abstract void loadInterstitial(Context context, CustomEventInterstitialListener listener,
                                             Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    /**
     * Called by destroy; the stored show Activity is not cleared there.
     */
    protected abstract void onInvalidate();
}
