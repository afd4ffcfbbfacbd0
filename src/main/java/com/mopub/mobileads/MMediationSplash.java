/*
 * Loads a splash ad for the codeid placement through TTSplashAd, passing appid and revealid as a
 * PangleNetworkRequestInfo with a 2000 ms load timeout. Events are relayed to the
 * CustomEventSplashListener given to loadSplash. show only stores the container; the load-success
 * callback displays the ad in it, so the container must be set before the load finishes or the
 * load is reported as failed. On load failure, timeout, dismiss and skip, the listener is told
 * first and the ad is destroyed afterwards. Show, click, dismiss and skip events carry a
 * JDThirdPartyAdInfo built from the serving network's ids and adUnitId.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.splash.TTSplashAd;
import com.bytedance.msdk.api.splash.TTSplashAdListener;
import com.bytedance.msdk.api.splash.TTSplashAdLoadCallback;
import com.lansania.mobileads.LansaNiaErrorCode;
import com.lansania.splashads.CustomEventSplash;
import com.jlog.JDThirdPartyAdInfo;

import java.util.Map;

public class MMediationSplash extends CustomEventSplash {
    /**
     * Log tag used by every message in this class.
     */
    private String TAG = "LManager";
    // 开屏广告加载超时时间(毫秒)
    private static final int AD_TIME_OUT = 2000;

    /**
     * Set on load failure and on timeout; the success path leaves it unchanged.
     */
    private boolean mHasLoaded;
    /**
     * Filled only by show. It is null until then, and a load that succeeds while it is null is
     * reported as failed.
     */
    private FrameLayout mSplashContainer;
    private TTSplashAd mTTSplashAd;
    /**
     * Placement id taken from codeid. It is also sent as the request's user id and as the ad unit
     * id in every reported info.
     */
    private String adUnitId;
    private String appid;
    private String revealid;

    /**
     * Checks the extras in order: a non-empty map, codeid present and non-empty, then appid and
     * revealid not null. Each failure calls onSplashFailed with -1 and returns without creating an
     * ad.
     */
    @Override
    protected void loadSplash(Context context, Map<String, String> localExtras, CustomEventSplashListener customEventSplashListener) {
        Log.d(TAG,"MMediationSplash--localExtras--"+localExtras);
        if (localExtras.size()==0){
            customEventSplashListener.onSplashFailed(-1,"server msg is null");
            Log.e(TAG,"MMediationSplash--loadSplash--Error-1--null localExtras");
            return;
        }
        if (localExtras.containsKey("codeid")){
            adUnitId = localExtras.get("codeid");
            if (adUnitId == null || adUnitId.length() == 0) {
                Log.e(TAG,"MMediationSplash--loadSplash--Error-0 codeid is null");
                customEventSplashListener.onSplashFailed(-1,"server placementId is empty or null");
                return;
            }
            // context must be an Activity; any other Context makes this cast throw
            // ClassCastException.
            Activity activity = (Activity) context;

            appid = localExtras.get("appid");
            revealid = localExtras.get("revealid");

            // Only null is rejected here, so empty appid or revealid strings are passed on to the
            // request.
            if(appid!=null&&revealid!=null){
                mTTSplashAd = new TTSplashAd(activity,adUnitId);
                // Show and click are forwarded with network info, a show failure forwards the SDK
                // code and message, and dismiss and skip both end in onSplashDismissed.
                mTTSplashAd.setTTAdSplashListener(new TTSplashAdListener() {
                    @Override
                    public void onAdShow() {
                        Log.d(TAG,"onAdShow");
                        JDThirdPartyAdInfo jdThirdPartyAdInfo = new JDThirdPartyAdInfo();
                        if (mTTSplashAd !=null){
                            String mMediationAdNetWork = jdThirdPartyAdInfo.getMMediationAdNetWork(mTTSplashAd.getAdNetworkPlatformId());
                            String mMediationAdPlacementId = jdThirdPartyAdInfo.getMMediationAdPlacementId(mTTSplashAd.getAdNetworkRitId());
                            jdThirdPartyAdInfo.setNetworkName(mMediationAdNetWork);
                            jdThirdPartyAdInfo.setPlacementId(mMediationAdPlacementId);
                            jdThirdPartyAdInfo.setAdUnitId(adUnitId);
                        }
                        customEventSplashListener.onSplashShow(jdThirdPartyAdInfo);
                    }

                    @Override
                    public void onAdShowFail(AdError adError) {
                        customEventSplashListener.onSplashFailed(adError.code,adError.message);
                    }


                    @Override
                    public void onAdClicked() {
                        Log.d(TAG,"onAdClicked");
                        JDThirdPartyAdInfo jdThirdPartyAdInfo = new JDThirdPartyAdInfo();
                        if (mTTSplashAd !=null){
                            String mMediationAdNetWork = jdThirdPartyAdInfo.getMMediationAdNetWork(mTTSplashAd.getAdNetworkPlatformId());
                            String mMediationAdPlacementId = jdThirdPartyAdInfo.getMMediationAdPlacementId(mTTSplashAd.getAdNetworkRitId());
                            jdThirdPartyAdInfo.setNetworkName(mMediationAdNetWork);
                            jdThirdPartyAdInfo.setPlacementId(mMediationAdPlacementId);
                            jdThirdPartyAdInfo.setAdUnitId(adUnitId);
                        }
                        customEventSplashListener.onSplashClicked(jdThirdPartyAdInfo);
                    }

                    @Override
                    public void onAdDismiss() {
                        Log.d(TAG,"onAdDismiss");
                        JDThirdPartyAdInfo jdThirdPartyAdInfo = new JDThirdPartyAdInfo();
                        if (mTTSplashAd !=null){
                            String mMediationAdNetWork = jdThirdPartyAdInfo.getMMediationAdNetWork(mTTSplashAd.getAdNetworkPlatformId());
                            String mMediationAdPlacementId = jdThirdPartyAdInfo.getMMediationAdPlacementId(mTTSplashAd.getAdNetworkRitId());
                            jdThirdPartyAdInfo.setNetworkName(mMediationAdNetWork);
                            jdThirdPartyAdInfo.setPlacementId(mMediationAdPlacementId);
                            jdThirdPartyAdInfo.setAdUnitId(adUnitId);
                        }
                        // The listener hears of the dismissal first; the ad is destroyed only
                        // after its ids have been read above.
                        customEventSplashListener.onSplashDismissed(jdThirdPartyAdInfo);
                        mTTSplashAd.destroy();
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(TAG,"onAdSkip");
                        JDThirdPartyAdInfo jdThirdPartyAdInfo = new JDThirdPartyAdInfo();
                        if (mTTSplashAd !=null){
                            String mMediationAdNetWork = jdThirdPartyAdInfo.getMMediationAdNetWork(mTTSplashAd.getAdNetworkPlatformId());
                            String mMediationAdPlacementId = jdThirdPartyAdInfo.getMMediationAdPlacementId(mTTSplashAd.getAdNetworkRitId());
                            jdThirdPartyAdInfo.setNetworkName(mMediationAdNetWork);
                            jdThirdPartyAdInfo.setPlacementId(mMediationAdPlacementId);
                            jdThirdPartyAdInfo.setAdUnitId(adUnitId);
                        }
                        // A skip is reported the same way as a dismissal, so the listener cannot
                        // tell the two apart.
                        customEventSplashListener.onSplashDismissed(jdThirdPartyAdInfo);
                        mTTSplashAd.destroy();
                    }


                });

                // Requests a 1080x1920 image with deep links allowed, using the placement id as
                // the user id.
                AdSlot adSlot = new AdSlot.Builder()
                        .setUserID(adUnitId)
                        //支持跳转深度链接
                        .setSupportDeepLink(true)
                        .setImageAdSize(1080,1920)
                        .build();

                PangleNetworkRequestInfo mPangleNetworkRequestInfo;
                mPangleNetworkRequestInfo =  new PangleNetworkRequestInfo(appid,revealid);
                // AD_TIME_OUT bounds the load; if it runs out, onAdLoadTimeout reports
                // NETWORK_TIMEOUT.
                mTTSplashAd.loadAd(adSlot, mPangleNetworkRequestInfo, new TTSplashAdLoadCallback() {
                    @Override
                    public void onSplashAdLoadFail(AdError adError) {
                        mHasLoaded = true;
                        Log.e(TAG,"MMediationSplash--load splash ad error : " + adError.code + ", " + adError.message);
                        // The SDK's own code and message are passed through unchanged.
                        customEventSplashListener.onSplashFailed(adError.code,adError.message);
                        mTTSplashAd.destroy();
                    }

                    @Override
                    public void onSplashAdLoadSuccess() {
                        // The ad is shown here, right on load, in the container from show. If show
                        // has not been called yet, the load counts as failed and the ad is
                        // destroyed.
                        if (mTTSplashAd != null && mSplashContainer != null){

                            //在show()传入的容器中展示开屏广告
                            mTTSplashAd.showAd(mSplashContainer);

                            JDThirdPartyAdInfo jdThirdPartyAdInfo = new JDThirdPartyAdInfo();
                            String mMediationAdNetWork = jdThirdPartyAdInfo.getMMediationAdNetWork(mTTSplashAd.getAdNetworkPlatformId());
                            String mMediationAdPlacementId = jdThirdPartyAdInfo.getMMediationAdPlacementId(mTTSplashAd.getAdNetworkRitId());
                            jdThirdPartyAdInfo.setNetworkName(mMediationAdNetWork);
                            jdThirdPartyAdInfo.setPlacementId(mMediationAdPlacementId);
                            jdThirdPartyAdInfo.setAdUnitId(adUnitId);
                            // onSplashLoaded is called after showAd, together with the container
                            // the ad was placed in.
                            customEventSplashListener.onSplashLoaded(mSplashContainer,jdThirdPartyAdInfo);
                        }else {
                            customEventSplashListener.onSplashFailed(-1,"inner error mTTSplashAd or view container is null ");
                            if (mTTSplashAd != null) {
                                mTTSplashAd.destroy();
                            }
                        }


                    }

                    @Override
                    public void onAdLoadTimeout() {
                        mHasLoaded = true;
                        Log.i(TAG,"MMediationSplash--开屏广告加载超时.......");
                        // A timeout is reported with the library's NETWORK_TIMEOUT code and its
                        // string form rather than an SDK code.
                        customEventSplashListener.onSplashFailed(LansaNiaErrorCode.NETWORK_TIMEOUT.getIntCode(),LansaNiaErrorCode.NETWORK_TIMEOUT.toString());
                        mTTSplashAd.destroy();

                    }


                },AD_TIME_OUT);

            }else {
                // Reported with the same -1 code as the other setup failures.
                customEventSplashListener.onSplashFailed(-1,"server appid or revealid is empty or null");
                Log.e(TAG,"MMediationSplash--error");
            }
        }else {
            customEventSplashListener.onSplashFailed(-1,"server placementId is empty or null");
            Log.e(TAG,"MMediationSplash--loadSplash--Error-2--localExtras not contain codeid");
        }
    }

    /**
     * Only stores the container for the load callback; nothing is displayed here.
     */
    @Override
    protected void show(FrameLayout splashContainer) {
        mSplashContainer = splashContainer;
    }
}
