/*
 * Shows interstitials from the bytedance mediation SDK through the `CustomEventInterstitial`
 * contract. `loadInterstitial` requires an `Activity` context and a non-empty `placement_id`, then
 * loads right away or once the SDK config callback fires. On success it sets `isLoadSuccess` and
 * reports the load. `showInterstitial` shows the ad only when that flag and `isReady()` are both
 * true, on the activity from `getShowActivity` if it returns one and on the load activity
 * otherwise. Clicks, dismissals, the shown event and failures are posted to the main looper
 * through the static `sHandler`. `onInvalidate` cancels a pending config wait and destroys the ad.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.interstitial.TTInterstitialAd;
import com.bytedance.msdk.api.interstitial.TTInterstitialAdListener;
import com.bytedance.msdk.api.interstitial.TTInterstitialAdLoadCallback;
import com.lansania.common.logging.LansaNiaLog;
import com.lansania.mobileads.CustomEventInterstitial;
import com.lansania.mobileads.LansaNiaErrorCode;
import com.jlog.JDThirdPartyAdInfo;

import java.lang.reflect.Method;
import java.util.Map;

import util.VideoOptionUtil;

public class MMediationInterstitial extends CustomEventInterstitial {


    /**
     * Null until `loadInteractionAd` runs; each load replaces it with a new instance.
     */
    private TTInterstitialAd mInterstitialAd;

    private Activity context;
    /**
     * Set only by the load callbacks, and checked in `showInterstitial` together with `isReady()`
     * before anything is shown.
     */
    private boolean isLoadSuccess;
    private CustomEventInterstitialListener instanceCustomEventInterstitialListener;
    /**
     * The placement id from the server extras. It is also passed as the user id in the ad slot and
     * reported as the ad unit id in every `JDThirdPartyAdInfo`.
     */
    private String codeID ;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> map, Map<String, String> serverExtras) {
        Log.e("LManager", "mmediation--loadinterstital");
        // The listener is stored in a field because load, show, click and close results all arrive
        // later in callbacks.
        this.instanceCustomEventInterstitialListener = customEventInterstitialListener;
        // Main-looper handler used to post failures, clicks, dismissals and shown events. It is
        // created before any early return because sendLansaNiaInterstitialFailed posts through it.
        sHandler = new Handler(Looper.getMainLooper());
        //context必须为Activity
        if (!(context instanceof Activity)) {
            // A non-Activity context is reported asynchronously through the handler with a
            // `LOAD_FAILED` log event; the extras errors below call the listener directly instead.
            sendLansaNiaInterstitialFailed(LansaNiaErrorCode.INTERNAL_ERROR,customEventInterstitialListener);
            return;
        }
        this.context = (Activity)context;

        // A null map, an empty map, a missing key and a null or empty value all fail with
        // INTERNAL_ERROR.
        if(serverExtras==null||serverExtras.size()==0){
            Log.e("LManager","MMediation--loadInterstitial--Error-1--null serverExtras");
            customEventInterstitialListener.onInterstitialFailed(LansaNiaErrorCode.INTERNAL_ERROR);
            return ;
        }

        if(serverExtras.containsKey("placement_id")){
            codeID = serverExtras.get("placement_id");
            if(codeID==null||codeID.length()==0){
                Log.e("LManager","MMediation--loadInterstitial--Error-0 codeid is null");
                customEventInterstitialListener.onInterstitialFailed(LansaNiaErrorCode.INTERNAL_ERROR);
                return ;
            }
        }else{
            Log.e("LManager","MMediation--loadInterstitial--Error-2--serverExtras not contain codeid");
            customEventInterstitialListener.onInterstitialFailed(LansaNiaErrorCode.INTERNAL_ERROR);
            return;
        }

        // Without the SDK config the ad request waits for `mSettingConfigCallback`, which
        // `onInvalidate` unregisters.
        if (TTMediationAdSdk.configLoadSuccess()) {
            Log.e("LManager", "load ad 当前config配置存在，直接加载广告");
            loadInteractionAd();
        } else {
            Log.e("LManager", "load ad 当前config配置不存在，正在请求config配置....");
            TTMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }


    }

    @Override
    protected void onInvalidate() {

        Log.e("LManager","loadInterstitial---onInvalidate");
        TTMediationAdSdk.unregisterConfigCallback(mSettingConfigCallback);
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }

    }


    /**
     * Builds a fixed slot with a 600 by 600 image size and the shared video options, then loads
     * into a new `TTInterstitialAd`; no show listener is attached yet.
     */
    private void loadInteractionAd() {
        Log.e("LManager","MMediation---Interstitial--begin");
        mInterstitialAd = new TTInterstitialAd(context, codeID);
        TTVideoOption options = VideoOptionUtil.getTTVideoOption();
        AdSlot adSlot = new AdSlot.Builder()
                .setAdStyleType(1)
                .setTTVideoOption(options)
                .setOrientation(1)
                .setUserID(codeID)
                .setDownloadType(1)
                .setSplashButtonType(1)
                .setImageAdSize(600, 600)
                .build();

        mInterstitialAd.loadAd(adSlot, new TTInterstitialAdLoadCallback() {
            @Override
            public void onInterstitialLoad() {
                isLoadSuccess = true;
                Log.e("LManager", "load interaction ad success ! ");

                // The network name and network placement id come from the mediation SDK's platform
                // and rit ids for the ad that won.
                if (instanceCustomEventInterstitialListener != null && mInterstitialAd != null) {
                    JDThirdPartyAdInfo jdThirdPartyAdInfo = new JDThirdPartyAdInfo();
                    String networkName = jdThirdPartyAdInfo.getMMediationAdNetWork(mInterstitialAd.getAdNetworkPlatformId());
                    String placementId = jdThirdPartyAdInfo.getMMediationAdPlacementId(mInterstitialAd.getAdNetworkRitId());
                    jdThirdPartyAdInfo.setNetworkName(networkName);
                    jdThirdPartyAdInfo.setPlacementId(placementId);
                    jdThirdPartyAdInfo.setAdUnitId(codeID);
                    instanceCustomEventInterstitialListener.onInterstitialLoaded(jdThirdPartyAdInfo);
                }
            }

            @Override
            public void onInterstitialLoadFail(AdError adError) {
                // A load failure clears the flag, so a later `showInterstitial` does nothing, and
                // is reported as NETWORK_NO_FILL.
                isLoadSuccess = false;
                Log.e("LManager", "MMediation---loadInterstitial--codeID:"+adError.code+"-onError---message:"+adError.message);
                sendLansaNiaInterstitialFailed(LansaNiaErrorCode.NETWORK_NO_FILL,instanceCustomEventInterstitialListener);
            }
        });
    }

    /**
     * Attached only in `showInterstitial`, right before `showAd`, so these events arrive only for
     * an ad that has started showing.
     */
    TTInterstitialAdListener interstitialListener = new TTInterstitialAdListener() {

        @Override
        public void onInterstitialShow() {
            Log.d("LManager", "onInterstitialShow");
        }

        @Override
        public void onInterstitialShowFail(AdError adError) {
            // A show failure is reported through the same posted failure path used for load
            // failures.
            sendLansaNiaInterstitialFailed(LansaNiaErrorCode.INTERNAL_ERROR, instanceCustomEventInterstitialListener);
        }

        @Override
        public void onInterstitialAdClick() {
            Log.d("LManager", "onInterstitialAdClick");
            // The ad info is built in the SDK callback, and the listener is checked again inside
            // the runnable when the main looper runs it.
            if (instanceCustomEventInterstitialListener != null && mInterstitialAd != null) {
                final JDThirdPartyAdInfo jdThirdPartyAdInfo = new JDThirdPartyAdInfo();
                String networkName = jdThirdPartyAdInfo.getMMediationAdNetWork(mInterstitialAd.getAdNetworkPlatformId());
                String placementId = jdThirdPartyAdInfo.getMMediationAdPlacementId(mInterstitialAd.getAdNetworkRitId());
                jdThirdPartyAdInfo.setNetworkName(networkName);
                jdThirdPartyAdInfo.setPlacementId(placementId);
                jdThirdPartyAdInfo.setAdUnitId(codeID);
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (instanceCustomEventInterstitialListener != null) {
                            instanceCustomEventInterstitialListener.onInterstitialClicked(jdThirdPartyAdInfo);
                        }
                    }

                });

            }

        }

        @Override
        public void onInterstitialClosed() {
            Log.d("LManager", "onInterstitialClosed");
            // A dismissal is forwarded with the same ad info as a click, also posted to the main
            // looper.
            if (instanceCustomEventInterstitialListener != null && mInterstitialAd != null) {
                final JDThirdPartyAdInfo jdThirdPartyAdInfo = new JDThirdPartyAdInfo();
                String networkName = jdThirdPartyAdInfo.getMMediationAdNetWork(mInterstitialAd.getAdNetworkPlatformId());
                String placementId = jdThirdPartyAdInfo.getMMediationAdPlacementId(mInterstitialAd.getAdNetworkRitId());
                jdThirdPartyAdInfo.setNetworkName(networkName);
                jdThirdPartyAdInfo.setPlacementId(placementId);
                jdThirdPartyAdInfo.setAdUnitId(codeID);

                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (instanceCustomEventInterstitialListener != null) {
                            instanceCustomEventInterstitialListener.onInterstitialDismissed(jdThirdPartyAdInfo);
                        }
                    }
                });
            }

        }

        // Opening and leaving the app are only logged and are not forwarded to the listener.
        @Override
        public void onAdOpened() {
            Log.d("LManager", "onAdOpened");
        }

        @Override
        public void onAdLeftApplication() {
            Log.d("LManager", "onAdLeftApplication");
        }
    };


    /**
     * Shows only when loaded, ready and with a listener; if any of these is missing, nothing is
     * shown and no failure is reported. Exceptions outside the activity lookup are reported as
     * INTERNAL_ERROR.
     */
    @Override
    protected void showInterstitial() {
        try {
           Activity activity = null;
            //reflect getShowActivity
            Activity show =context;


            try {
                // `getMethod` finds public methods, including inherited ones. If the lookup or the
                // call throws, the catch logs it and `show` keeps the Activity from load time.
                Method method = MMediationInterstitial.class.getMethod("getShowActivity");
                if(method!=null){
                    activity = getShowActivity();
                    if(activity==null){
                        Log.e("LManager","MMediation ins show  mRealTrigerActivity is null");
                    }else{
                        show = activity;
                        Log.e("LManager","MMediation ins show replace"+show.getLocalClassName());
                    }
                }
            }catch (Exception e){
                Log.e("LManager","MMediation ins show  mRealTrigerActivity ---error");
            }




            Log.i("LManager", "MMediation full video show-1:" + codeID);
            if (mInterstitialAd != null) {
                Log.e("LManager", "isLoadSuccess=" + isLoadSuccess + ",mInterstitialAd.isload=" + mInterstitialAd.isReady());
            }

            if (isLoadSuccess) {
                if (mInterstitialAd != null) {
                    if (mInterstitialAd.isReady()) {
                        if (instanceCustomEventInterstitialListener != null) {
                            final JDThirdPartyAdInfo jdThirdPartyAdInfo = new JDThirdPartyAdInfo();
                            String networkName = jdThirdPartyAdInfo.getMMediationAdNetWork(mInterstitialAd.getAdNetworkPlatformId());
                            String placementId = jdThirdPartyAdInfo.getMMediationAdPlacementId(mInterstitialAd.getAdNetworkRitId());
                            jdThirdPartyAdInfo.setNetworkName(networkName);
                            jdThirdPartyAdInfo.setPlacementId(placementId);
                            jdThirdPartyAdInfo.setAdUnitId(codeID);
                            // The load event is sent again with the current network info
                            // immediately before the ad is shown.
                            instanceCustomEventInterstitialListener.onInterstitialLoaded(jdThirdPartyAdInfo);
                            // The show listener must be attached before `showAd` so click, close
                            // and show-failure events reach it.
                            mInterstitialAd.setTTAdInterstitialListener(interstitialListener);
                            mInterstitialAd.showAd(show);
                            // The shown event is posted after `showAd` returns, so it reaches the
                            // listener on the main looper after this method ends.
                            sHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (instanceCustomEventInterstitialListener != null) {
                                        instanceCustomEventInterstitialListener.onInterstitialShown(jdThirdPartyAdInfo);
                                    }
                                }
                            });


                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.i("LManager", "MMediation full video show-error");
            e.printStackTrace();
            sendLansaNiaInterstitialFailed(LansaNiaErrorCode.INTERNAL_ERROR,instanceCustomEventInterstitialListener);
        }
    }


    /**
     * Fires once the SDK config is available and starts the same request that `loadInterstitial`
     * would have made directly.
     */
    private TTSettingConfigCallback mSettingConfigCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            Log.e("LManager", "load ad 在config 回调中加载广告");
            loadInteractionAd();

        }
    };


    /**
     * Static, so every instance shares one handler, and each `loadInterstitial` call replaces it;
     * all of them post to the main looper.
     */
    private static Handler sHandler ;



    /**
     * Logs `LOAD_FAILED` with the error's int code and calls `onInterstitialFailed` on the main
     * looper. It relies on `sHandler` having been set by `loadInterstitial`.
     */
    private void sendLansaNiaInterstitialFailed(final LansaNiaErrorCode errorCode, final CustomEventInterstitialListener listener){

        sHandler.post(new Runnable() {
            @Override
            public void run() {

                LansaNiaLog.log(LansaNiaLog.AdapterLogEvent.LOAD_FAILED, errorCode.getIntCode(),errorCode);
                if(listener!=null){
                    listener.onInterstitialFailed(errorCode);
                }

            }
        });

    }




    /**
     * Converts the pixel width to density-independent units by dividing by the density, truncating
     * the result. For example, 1080 px at density 3.0 gives 360.
     */
    private int getAndroidScreenWidth() {
        // 这三行代码用来获取屏幕密度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        float density = dm.density; // 屏幕密度
        // 根据上面的数据计算一下屏幕的实际大小，这里要分别除以屏幕宽度和高度的密度
        return (int) (screenWidth / density);
    }

    /**
     * Same conversion for the height. For example, 2340 px at density 3.0 gives 780.
     */
    private int getAndroidScreenHeight() {
        // 这三行代码用来获取屏幕密度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        float density = dm.density; // 屏幕密度
        // 根据上面的数据计算一下屏幕的实际大小，这里要分别除以屏幕宽度和高度的密度
        return (int) (screenHeight / density);
    }

}
