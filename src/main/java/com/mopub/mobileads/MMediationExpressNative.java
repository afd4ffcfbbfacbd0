/*
 * Adapts an ad from the bytedance mediation SDK (`TTMediationAdSdk`) to the `CustomEventNative`
 * contract as a rendered express view. `loadNativeAd` checks the server extras and builds one
 * `MMediationNativeAd` per request. That object waits for the SDK config if needed, then requests
 * a single ad whose width comes from `JDNativeManager` or the screen. For template ads it renders
 * the ad's express view. Every outcome reaches the caller only through the listener:
 * `onNativeAdLoaded` after a successful render, `onNativeAdFailed` on any config, load, render or
 * exception failure.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTDislikeCallback;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTNativeExpressAdListener;
import com.bytedance.msdk.api.nativeAd.TTUnifiedNativeAd;
import com.lansania.nativeads.BaseNativeAd;
import com.lansania.nativeads.CustomEventNative;
import com.lansania.nativeads.JDNativeManager;
import com.lansania.nativeads.NativeErrorCode;
import com.jlog.JDThirdPartyAdInfo;

import java.util.List;
import java.util.Map;

import util.UIUtils;
import util.VideoOptionUtil;

public class MMediationExpressNative extends CustomEventNative {
    @Override
    protected void loadNativeAd(@NonNull Context context,
                                @NonNull CustomEventNative.CustomEventNativeListener customEventNativeListener,
                                @NonNull Map<String, Object> localExtras,
                                @NonNull Map<String, String> serverExtras) {

        // An empty map fails here with a configuration error; a non-empty map without
        // `placement_id` fails further down with the same code.
        if (serverExtras.size() == 0) {
            Log.e("LManager", "MMediationNative--loadBanner--Error-1--null serverExtras");
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // The key may be present with a null or empty value, so both are rejected after the
        // lookup; the accepted id is kept in the `placement_id` field.
        if (serverExtras.containsKey("placement_id")) {
            placement_id = serverExtras.get("placement_id");
            if (placement_id == null || placement_id.length() == 0) {
                Log.e("LManager", "MMediationNative--loadBanner--Error-0 placement_id is null");
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
                return;
            }

        } else {
            Log.e("LManager", "MMediationNative--loadBanner--Error-2--serverExtras not contain placement_id");
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        // `Boolean.parseBoolean` gives true only for "true" in any letter case, so a missing or
        // null `isTemplate` yields false, and a false value makes the load fail with UNSPECIFIED
        // once ads arrive.
        boolean isTemplate = Boolean.parseBoolean(serverExtras.get("isTemplate"));


        // The ad object keeps the listener and the placement id, so every later result for this
        // request is delivered from it and not from this method.
        MMediationNativeAd feedAd = new MMediationNativeAd(context, placement_id, customEventNativeListener,isTemplate);
        Log.d("LManager", "MMediationNative--serverExtras" + serverExtras);
        // Returns before any ad exists; loading, rendering and reporting all happen in SDK
        // callbacks.
        feedAd.loadListAdWithCallback();

        return;


    }

    /**
     * Overwritten on every `loadNativeAd` call before it is passed to the ad object.
     */
    private String placement_id;


    /**
     * Owns the SDK loader and the loaded ad for one request and releases both in `destroy`; the
     * host gets this object back only through `onNativeAdLoaded`.
     */
    static class MMediationNativeAd extends BaseNativeAd {
        private Context mcontext;
        private TTUnifiedNativeAd mTTAdNative;
        private TTNativeAd mTTNativeAd;
        private String placementId;
        private CustomEventNative.CustomEventNativeListener mCustomEventNativeListener;
        private boolean isTemplate ;

        MMediationNativeAd(Context context, String placementId,
                           CustomEventNative.CustomEventNativeListener customEventNativeListener,boolean isTemplate) {
            this.mcontext = context;
            this.placementId = placementId;
            this.mCustomEventNativeListener = customEventNativeListener;
            this.isTemplate = isTemplate ;

        }


        /**
         * If the SDK config is already present the ad is requested at once; otherwise the config
         * callback starts the same request when the config arrives.
         */
        private void loadListAdWithCallback() {
            if (TTMediationAdSdk.configLoadSuccess()) {
                loadListAd();
            } else {
                TTMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
            }
        }

        private TTSettingConfigCallback mSettingConfigCallback = new TTSettingConfigCallback() {
            @Override
            public void configLoad() {
                Log.e("LManager", "MMediationNative 在config 回调中加载广告");
                loadListAd();
            }
        };

        /**
         * A width of 1 or less selects the screen width. For example 320.7 is cast to 320 and used
         * as a custom width, while 0.5 becomes 0 and falls back to the screen width.
         */
        private void loadListAd() {
            float nativeWidth = JDNativeManager.getNativeWidth();
            int localWidth;
            if (nativeWidth <=1) {
                localWidth = 0;
            } else {
                localWidth = (int) JDNativeManager.getNativeWidth();
            }

            // The shared width is consumed by this load, so a later request that sets no width of
            // its own gets the screen width.
            JDNativeManager.setNativeWidth(0);

            // A new loader replaces any earlier one in `mTTAdNative`, which `destroy` releases.
            mTTAdNative = new TTUnifiedNativeAd(mcontext, placementId);

            TTVideoOption options = VideoOptionUtil.getTTVideoOption();
            AdSlot adSlot;
            // The two slots differ only in the width passed to `setImageAdSize`; both request one
            // ad with the same video options, style type and a height of 0.
            if (localWidth == 0) {
                Log.i("MMediation", "MMediationNative--autoWidth");
                adSlot = new AdSlot.Builder()
                        .setTTVideoOption(options)
                        .setAdStyleType(1)
                        .setImageAdSize(UIUtils.getScreenWidth(mcontext), 0)
                        .setAdCount(1)
                        .build();

            } else {
                Log.i("MMediation", "MMediationNative--customWidth");
                adSlot = new AdSlot.Builder()
                        .setTTVideoOption(options)
                        .setAdStyleType(1)
                        .setImageAdSize(localWidth, 0)
                        .setAdCount(1)
                        .build();

            }


            mTTAdNative.loadAd(adSlot, new TTNativeAdLoadCallback() {
                @Override
                public void onAdLoaded(List<TTNativeAd> ads) {
                    Log.d("LManager", "MMediationNative--onAdLoaded");

                    // A null or empty list is reported as a server error, and when ads are present
                    // only the first one is used.
                    if (ads == null || ads.isEmpty()) {
                        Log.e("LManager", "MMediationNative on FeedAdLoaded: ad is null!");
                        mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.SERVER_ERROR_RESPONSE_CODE);
                        return;
                    }
                    // Only template requests continue to rendering; any other request is reported
                    // as failed with UNSPECIFIED.
                    if(isTemplate){
                        getExpressAdView(ads.get(0));
                    }else{
                        mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);

                    }


                }

                @Override
                public void onAdLoadedFial(AdError adError) {
                    // Every load error maps to NETWORK_NO_FILL; the SDK code and message appear
                    // only in the log.
                    Log.e("LManager", "MMediationNative load feed ad error : " + adError.code + ", " + adError.message);
                    mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);

                }
            });
        }

        /**
         * Keeps the ad for `destroy`, then attaches the dislike and express listeners before
         * `render()`, because the render result is reported only through `onRenderSuccess` or
         * `onRenderFail`.
         */
        private void getExpressAdView(@NonNull final TTNativeAd ad) {
            mTTNativeAd = ad;
            try {
                if (ad.hasDislike()) {
                    // The cast assumes mcontext is an Activity. Any exception thrown here or in
                    // render() fails the load in the catch below.
                    ad.setDislikeCallback((Activity) mcontext, new TTDislikeCallback() {
                        @Override
                        public void onSelected(int position, String value) {
                            Log.e("LManager", "MMediationNative---onSelected");
                            // Choosing a dislike option is reported to the host as the ad being
                            // closed.
                            notifyAdClosed();
                        }

                        @Override
                        public void onCancel() {
                            Log.e("LManager", "MMediationNative---onCancel");

                        }

                        @Override
                        public void onShow() {

                        }

                        @Override
                        public void onRefuse() {
                            Log.e("LManager", "MMediationNative---onRefuse");

                        }
                    });
                }
                ad.setTTNativeAdListener(new TTNativeExpressAdListener() {
                    @Override
                    public void onAdShow() {
                        // Impressions and clicks are forwarded through the `BaseNativeAd`
                        // notifications, independent of the load listener.
                        notifyAdImpressed();

                        Log.e("LManager", "native-onAdShow-adNetworkPlatformId: " + ad.getAdNetworkPlatformId()
                                + "   adNetworkRitId：" + ad.getAdNetworkRitId() + "   preEcpm: " + ad.getPreEcpm());
                    }

                    @Override
                    public void onAdClick() {
                        notifyAdClicked();

                        Log.e("LManager", "native-onAdClick-adNetworkPlatformId: " + ad.getAdNetworkPlatformId()
                                + "   adNetworkRitId：" + ad.getAdNetworkRitId() + "   preEcpm: " + ad.getPreEcpm());
                    }

                    @Override
                    public void onRenderSuccess(float width, float height) {
                        View expressView = ad.getExpressView();
                        Log.e("LManager", "native-onRenderSuccess-adNetworkPlatformId: " + ad.getAdNetworkPlatformId()
                                + "   adNetworkRitId：" + ad.getAdNetworkRitId() + "   preEcpm: " + ad.getPreEcpm());

                        // The express view is attached to this ad before `onNativeAdLoaded` fires,
                        // so the host receives an ad whose view is already set.
                        setNativeAdView(expressView);

                        if (mCustomEventNativeListener != null) {
                            JDThirdPartyAdInfo jdThirdPartyAdInfo = new JDThirdPartyAdInfo();
                            String networkName = jdThirdPartyAdInfo.getMMediationAdNetWork(ad.getAdNetworkPlatformId());
                            String placementId = jdThirdPartyAdInfo.getMMediationAdPlacementId(ad.getAdNetworkRitId());
                            jdThirdPartyAdInfo.setNetworkName(networkName);
                            jdThirdPartyAdInfo.setPlacementId(placementId);
                            // The local `placementId` shadows the field, so the qualified field is
                            // needed to report the adapter's own placement id as the ad unit id.
                            jdThirdPartyAdInfo.setAdUnitId(MMediationNativeAd.this.placementId);
                            mCustomEventNativeListener.onNativeAdLoaded(MMediationNativeAd.this, jdThirdPartyAdInfo);
                        }

                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.e("LManager", "MMediationNative---onRenderFail:" + msg);
                        Log.e("LManager", "native-onRenderFail-adNetworkPlatformId: " + ad.getAdNetworkPlatformId()
                                + "   adNetworkRitId：" + ad.getAdNetworkRitId() + "   preEcpm: " + ad.getPreEcpm());

                        // A render failure is reported with the same code as an empty ad list.
                        mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.SERVER_ERROR_RESPONSE_CODE);

                    }
                });
                ad.render();
            } catch (Exception e) {
                e.printStackTrace();
                mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
            }

        }

        //销毁广告
        @Override
        public void destroy() {
            // Stops a config load that arrives later from starting a request for this destroyed
            // ad, then releases the loader and the loaded ad with its express view.
            TTMediationAdSdk.unregisterConfigCallback(mSettingConfigCallback);
            if (mTTAdNative != null) {
                mTTAdNative.destroy();
            }
            if (mTTNativeAd != null) {
                mTTNativeAd.destroy();
            }
        }

        /**
         * Intentionally empty: the view is provided through `setNativeAdView` after rendering, and
         * no per-view binding is done here.
         */
        @Override
        public void prepare(@NonNull View view) {

        }

        @Override
        public void clear(@NonNull View view) {

        }


    }


}
