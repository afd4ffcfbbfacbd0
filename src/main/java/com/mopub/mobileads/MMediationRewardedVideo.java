/*
 * Loads and shows one rewarded video per placement through the mediation SDK's TTRewardAd, and
 * forwards its events to LansaNiaRewardedVideoManager. If the SDK is not yet up,
 * checkAndInitializeSdk initializes it through MMediationAdapterConfiguration.
 * loadWithSdkInitialized then checks placement_id, stores the activity and extras, and calls
 * loadAdWithCallback, which loads at once or waits for the config callback. The load callbacks set
 * the hasVideo flag, hasVideoAvailable and showVideo read it, and most show-time events clear it.
 * onInvalidate undoes the load: it clears the shared top activity, unregisters the config callback
 * and destroys the ad.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.reward.TTRewardAd;
import com.bytedance.msdk.api.reward.TTRewardedAdListener;
import com.bytedance.msdk.api.reward.TTRewardedAdLoadCallback;
import com.lansania.common.LansaNiaReward;
import com.lansania.common.LifecycleListener;
import com.lansania.common.logging.LansaNiaLog;
import com.lansania.mobileads.CustomEventRewardedVideo;
import com.lansania.mobileads.LansaNiaErrorCode;
import com.lansania.mobileads.LansaNiaRewardedVideoManager;
import com.jlog.JDThirdPartyAdInfo;

import java.util.Map;

/**
 * Rewarded-video adapter that loads through TTRewardAd once the mediation config is ready. It
 * relays load, start, click, reward and close events to LansaNiaRewardedVideoManager, always keyed
 * by this class and codeID.
 */
public class MMediationRewardedVideo extends CustomEventRewardedVideo {

    /**
     * Replaced by each loadAd call and read by showVideo and by the event callbacks to look up the
     * serving network. It is destroyed in onInvalidate.
     */
    private TTRewardAd mttRewardAd;

    /**
     * True after either load callback fires. False after a load failure and after the show, click,
     * reward, close, completion or video-error events. A show failure or a skip leaves it
     * unchanged.
     */
    private boolean hasVideo = false;
    /**
     * Stored only after placement_id passes its checks, so it stays null if loading never reached
     * loadAdWithCallback. The reward and skip callbacks read guideRate from it.
     */
    Map<String, String> serverExtras;

    /**
     * 广告位id,取自serverExtras中的placement_id
     * Ad unit id, taken from placement_id in serverExtras
     * **/
    private String codeID;


    /**
     * Set from the load call and used to build the ad, to show it, and as the host passed to
     * showMissBlock.
     */
    private Activity mActivity = null;

    /**
     * Unregistering matters when the config has not arrived yet; otherwise configLoad could still
     * call loadAd after the adapter was invalidated.
     */
    @Override
    protected void onInvalidate() {
        MMediationAdapterConfiguration.topActivityRef = null;
        /**
         * 释放mSettingConfigCallback对象
         * Release mSettingConfigCallback object
         * **/
        TTMediationAdSdk.unregisterConfigCallback(mSettingConfigCallback);

        // mttRewardAd is null when no load has reached loadAd, for example while still waiting for
        // the config.
        if(mttRewardAd != null) {
            mttRewardAd.destroy();
        }
    }

    /**
     * Builds a new TTRewardAd for codeID with a muted video option and starts an asynchronous
     * load. Results come back through the anonymous callback, which updates hasVideo and reports
     * to the manager; orientation goes straight into the slot.
     */
    private void loadAd(int orientation) {
        mttRewardAd = new TTRewardAd(mActivity, codeID);
        //创建TT广告请求类AdSlot
        TTVideoOption videoOption = new TTVideoOption.Builder().setMuted(true)
                .setAdmobAppVolume(0f).build();
        // The reward name and amount set here go into the SDK request; the reward reported to the
        // manager is the one the SDK verifies in onRewardVerify. The user id is codeID, so every
        // request for one placement carries the same value.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setTTVideoOption(videoOption)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setAdCount(1)
                .setUserID(codeID)//用户id,必传参数
                .setImageAdSize(1080, 1920)//根据广告平台选择的尺寸，传相应广告的大小
                .setOrientation(orientation);//设置期望视频播放的方向，为TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL

        //请求广告，调用激励视频广告异步请求接口
        mttRewardAd.loadRewardAd(builder.build(), new TTRewardedAdLoadCallback() {

            // Sets the flag but does not notify the manager; load success is reported only from
            // onRewardVideoCached.
            @Override
            public void onRewardVideoAdLoad() {
                hasVideo = true;
                Log.e("LManager", "load RewardVideo ad success !");
            }

            @Override
            public void onRewardVideoCached() {
                hasVideo = true;
                Log.d("LManager", "onRewardVideoCached....缓存成功");
                // Network name and placement come from the platform and rit ids of the ad that
                // filled. If the ad is null, the info object is sent without these fields set.
                JDThirdPartyAdInfo jdThirdPartyAdInfo = new JDThirdPartyAdInfo();
                if (mttRewardAd !=null){
                    String mMediationAdNetWork = jdThirdPartyAdInfo.getMMediationAdNetWork(mttRewardAd.getAdNetworkPlatformId());
                    String mMediationAdPlacementId = jdThirdPartyAdInfo.getMMediationAdPlacementId(mttRewardAd.getAdNetworkRitId());
                    jdThirdPartyAdInfo.setNetworkName(mMediationAdNetWork);
                    jdThirdPartyAdInfo.setPlacementId(mMediationAdPlacementId);
                    jdThirdPartyAdInfo.setAdUnitId(codeID);
                }

                LansaNiaRewardedVideoManager.onRewardedVideoLoadSuccess(MMediationRewardedVideo.class, codeID, jdThirdPartyAdInfo);

            }

            @Override
            public void onRewardVideoLoadFail(AdError loadAdError) {
                hasVideo = false;
                Log.e("LManager", "load RewardVideo ad error : " + loadAdError.code + ", " + loadAdError.message);
                // Every SDK load error is reported as NETWORK_NO_FILL; the SDK code and message
                // reach only the log.
                LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(MMediationRewardedVideo.class, codeID, LansaNiaErrorCode.NETWORK_NO_FILL);
            }


        });

    }





    /**
     * config拉取成功后加载激励视频广告
     * load rewarded video ad once the config has been fetched
     * **/
    private TTSettingConfigCallback mSettingConfigCallback = new TTSettingConfigCallback() {
        // Runs when the config arrives after loadAdWithCallback registered this callback.
        // Orientation is fixed to 1 here, not taken from the earlier call.
        @Override
        public void configLoad() {
            /**
             * 加载广告
             * load ad
             */
            loadAd(1);
        }
    };

    /**
     * 加载激励视频广告
     * load rewarded video ad
     * **/
    private void loadAdWithCallback(int orientation) {
        //判断config模板拉取成功,直接loadAd
        //否则注册回调,等待config拉取完成后再加载
        //If the config has been fetched, load the ad directly
        //Otherwise register a callback and load once the config arrives
        if (TTMediationAdSdk.configLoadSuccess()) {
            // The config is ready, so the orientation passed in is used.
            loadAd(orientation);
        } else {
            // On this path the orientation argument is dropped, because configLoad later loads
            // with 1.
            TTMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }
    }


    @Override
    protected boolean hasVideoAvailable() {
        return hasVideo;
    }

    /**
     * Shows only if a load succeeded, the ad exists and the SDK reports it ready. Otherwise it
     * logs the three conditions and returns without reporting anything to the manager.
     */
    @Override
    protected void showVideo() {

        if (hasVideo && mttRewardAd != null && mttRewardAd.isReady()) {
            //设置展示监听回调
            mttRewardAd.showRewardAd(mActivity, mTTRewardedAdListener);
            Log.e("LManager", "adNetworkPlatformId: " + mttRewardAd.getAdNetworkPlatformId() + "   adNetworkRitId：" + mttRewardAd.getAdNetworkRitId() + "   preEcpm: " + mttRewardAd.getPreEcpm());

        } else {
            Log.d("LManager", "loadSuccess=" + hasVideo + ",mttRewardAd=" + mttRewardAd + ", mttRewardAd.isReady():" + (mttRewardAd != null && mttRewardAd.isReady()));
        }

    }

    /**
     * Receives show-time events for the ad shown in showVideo. It forwards reward, start, click,
     * close and playback errors to the manager, each with network info rebuilt from mttRewardAd.
     */
    private TTRewardedAdListener mTTRewardedAdListener = new TTRewardedAdListener() {
        @Override
        public void onRewardVerify(RewardItem rewardItem) {
            Log.d("LManager","onRewardVerify");
            hasVideo = false;
            JDThirdPartyAdInfo jdThirdPartyAdInfo = new JDThirdPartyAdInfo();
            if (mttRewardAd !=null){
                String mMediationAdNetWork = jdThirdPartyAdInfo.getMMediationAdNetWork(mttRewardAd.getAdNetworkPlatformId());
                String mMediationAdPlacementId = jdThirdPartyAdInfo.getMMediationAdPlacementId(mttRewardAd.getAdNetworkRitId());
                jdThirdPartyAdInfo.setNetworkName(mMediationAdNetWork);
                jdThirdPartyAdInfo.setPlacementId(mMediationAdPlacementId);
                jdThirdPartyAdInfo.setAdUnitId(codeID);
            }
            // The reward passed on is the name and amount from the SDK's RewardItem, not the
            // values set on the request.
            LansaNiaRewardedVideoManager.onRewardedVideoCompleted(MMediationRewardedVideo.class, codeID, LansaNiaReward.success(rewardItem.getRewardName(), rewardItem.getRewardAmount()), jdThirdPartyAdInfo);
            // After the reward is reported, showMissBlock gets the guideRate server extra and the
            // activity; onSkippedVideo makes the same call.
            MMediationAdapterConfiguration.showMissBlock(serverExtras.get("guideRate"),mActivity);
        }

        @Override
        public void onRewardedAdShowFail(AdError adError) {
            // Unlike onVideoError, this path does not clear hasVideo.
            LansaNiaRewardedVideoManager.onRewardedVideoPlaybackError(MMediationRewardedVideo.class, codeID, LansaNiaErrorCode.VIDEO_PLAYBACK_ERROR);
        }

        @Override
        public void onRewardedAdShow() {
            // Clearing the flag here means hasVideoAvailable turns false as soon as the video
            // starts, before it is closed.
            hasVideo = false;
            Log.d("LManager","onRewardedAdShow");
            JDThirdPartyAdInfo jdThirdPartyAdInfo = new JDThirdPartyAdInfo();
            if (mttRewardAd !=null){
                String mMediationAdNetWork = jdThirdPartyAdInfo.getMMediationAdNetWork(mttRewardAd.getAdNetworkPlatformId());
                String mMediationAdPlacementId = jdThirdPartyAdInfo.getMMediationAdPlacementId(mttRewardAd.getAdNetworkRitId());
                jdThirdPartyAdInfo.setNetworkName(mMediationAdNetWork);
                jdThirdPartyAdInfo.setPlacementId(mMediationAdPlacementId);
                jdThirdPartyAdInfo.setAdUnitId(codeID);
            }
            LansaNiaRewardedVideoManager.onRewardedVideoStarted(MMediationRewardedVideo.class, codeID, jdThirdPartyAdInfo);
        }

        @Override
        public void onRewardClick() {
            Log.d("LManager","onRewardClick");
            hasVideo = false;
            JDThirdPartyAdInfo jdThirdPartyAdInfo = new JDThirdPartyAdInfo();
            if (mttRewardAd !=null){
                String mMediationAdNetWork = jdThirdPartyAdInfo.getMMediationAdNetWork(mttRewardAd.getAdNetworkPlatformId());
                String mMediationAdPlacementId = jdThirdPartyAdInfo.getMMediationAdPlacementId(mttRewardAd.getAdNetworkRitId());
                jdThirdPartyAdInfo.setNetworkName(mMediationAdNetWork);
                jdThirdPartyAdInfo.setPlacementId(mMediationAdPlacementId);
                jdThirdPartyAdInfo.setAdUnitId(codeID);
            }
            LansaNiaRewardedVideoManager.onRewardedVideoClicked(MMediationRewardedVideo.class, codeID,jdThirdPartyAdInfo);
        }

        @Override
        public void onRewardedAdClosed() {
            Log.d("LManager","onRewardedAdClosed");
            hasVideo = false;
            JDThirdPartyAdInfo jdThirdPartyAdInfo = new JDThirdPartyAdInfo();
            if (mttRewardAd !=null){
                String mMediationAdNetWork = jdThirdPartyAdInfo.getMMediationAdNetWork(mttRewardAd.getAdNetworkPlatformId());
                String mMediationAdPlacementId = jdThirdPartyAdInfo.getMMediationAdPlacementId(mttRewardAd.getAdNetworkRitId());
                jdThirdPartyAdInfo.setNetworkName(mMediationAdNetWork);
                jdThirdPartyAdInfo.setPlacementId(mMediationAdPlacementId);
                jdThirdPartyAdInfo.setAdUnitId(codeID);
            }
            LansaNiaRewardedVideoManager.onRewardedVideoClosed(MMediationRewardedVideo.class, codeID,jdThirdPartyAdInfo);
        }

        // Completion only clears the flag; the manager learns of the reward through
        // onRewardVerify.
        @Override
        public void onVideoComplete() {
            Log.d("LManager","onVideoComplete");
            hasVideo = false;
        }

        @Override
        public void onVideoError() {
            Log.d("LManager","onVideoError");
            hasVideo = false;
            // Reported with the same error code as a show failure.
            LansaNiaRewardedVideoManager.onRewardedVideoPlaybackError(MMediationRewardedVideo.class, codeID, LansaNiaErrorCode.VIDEO_PLAYBACK_ERROR);
        }

        // A skip neither clears hasVideo nor reports anything to the manager; it only calls
        // showMissBlock.
        @Override
        public void onSkippedVideo() {
            MMediationAdapterConfiguration.showMissBlock(serverExtras.get("guideRate"),mActivity);
        }


    };

    @NonNull
    @Override
    protected String getAdNetworkId() {
        return codeID;
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        // No lifecycle listener is supplied for this adapter.
        return null;
    }

    /**
     * Returns true at once if the shared initialization flag is already set. Otherwise it runs the
     * SDK init with the configured app id and name and returns the flag as it stands right after
     * that call. An exception is logged and reported as a load failure with an empty ad unit id,
     * because codeID is not known yet, and the method returns false.
     */
    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        try {
            if (MMediationAdapterConfiguration.networkInitializationSucceeded){
                return true;
            }else {
                MMediationAdapterConfiguration.initMMediationSDK(activity,MMediationAdapterConfiguration.AppID,MMediationAdapterConfiguration.AppName);
               return MMediationAdapterConfiguration.networkInitializationSucceeded;
            }
        } catch (Exception e) {
            LansaNiaLog.log(LansaNiaLog.AdapterLogEvent.CUSTOM_WITH_THROWABLE, e);
            LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(MMediationRewardedVideo.class, "", LansaNiaErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
        return false;
    }

    /**
     * The parameter mActivity shadows the field, so storing it needs the explicit this.
     */
    @Override
    protected void loadWithSdkInitialized(@NonNull Activity mActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {

        // A null or empty extras map, a missing placement_id and an empty id all end in
        // INTERNAL_ERROR. On the first two paths codeID still holds whatever an earlier load set,
        // or null.
        if (serverExtras != null && serverExtras.size() != 0){
            if (serverExtras.containsKey("placement_id")) {
                codeID = serverExtras.get("placement_id");
                if (codeID == null || codeID.length() == 0) {
                    LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(MMediationRewardedVideo.class, codeID, LansaNiaErrorCode.INTERNAL_ERROR);
                    return;
                }
                // Activity and extras are stored only after the id is valid, so a failed check
                // leaves the earlier values in place.
                this.mActivity = mActivity;
                this.serverExtras=serverExtras;
                /**
                 * 加载广告
                 * load ad
                 * **/
                loadAdWithCallback(1);
            }else {
                LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(MMediationRewardedVideo.class, codeID, LansaNiaErrorCode.INTERNAL_ERROR);
            }
        }else {
            LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(MMediationRewardedVideo.class, codeID, LansaNiaErrorCode.INTERNAL_ERROR);
        }
    }
}
