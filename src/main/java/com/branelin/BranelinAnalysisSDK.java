/*
 * Static entry point that sets up a JMData analytics pipeline and reports SDK events through it.
 * The host stores a Context through onCreate, then calls init or an initSDK overload. Each initSDK
 * overload leads into the eight-argument one, which checks the upload path and settles a device
 * id. It then remembers the sub-channel, sets request headers and starts JMData with an sdk_init
 * event. The event helpers then share the static subChannel and add it to an event's parameters
 * whenever it was set.
 */
package com.branelin;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.base.device.FingerInfo;
import com.base.id.Puid;
import com.base.log.JMData;
import com.base.log.config.ApplicationContextHolder;
import com.base.log.config.JMConfiguration;
import com.base.network.HeaderManager;
import com.base.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class BranelinAnalysisSDK implements com.base.IPublic{
    /**
     * Set by the eight-argument initSDK and read by the event helpers; null means no subChannel
     * key is added.
     */
    private static String subChannel;
    /**
     * Assigned only by onCreate; both init methods refuse to start while it is still null.
     */
    public static Context mContext;
    /**
     * Requires onCreate to have run first, otherwise it only logs an error and nothing is
     * initialized. It uses the built-in log endpoint and a generated device id.
     */
    public static void init(String distributor, String subChannel,String appkey,String appSecret){
        if(mContext == null){
            Log.e("BranelinAnalysisSDK", "Init Error---Context is null");
        }else{
            initSDK(mContext,distributor, subChannel,appkey,appSecret);
        }
    }

    /**
     * Same as above, but with a log host and upload path chosen by the caller; the path must
     * contain a slash.
     */
    public static void init(String distributor, String subChannel,String appkey,String appSecret,String postUrl, String requestLogPath){
        if(mContext == null){
            Log.e("BranelinAnalysisSDK", "Init Error---Context is null");
        }else{
            initSDK(mContext,distributor, subChannel,appkey,appSecret,postUrl,requestLogPath);
        }
    }

    /**
     * The header manager is keyed by appkey and appSecret joined with an underscore. The idfa
     * header is written only from the FingerInfo completion callback, so it is absent until that
     * callback runs.
     */
    private static void initHeaderInfo(Context context,String appkey,String appSecret, String puid) {
        HeaderManager.getInstance().init(context, appkey + "_" + appSecret);
        HeaderManager.getInstance().putHeader("sdk_version", "1.9.4");
        HeaderManager.getInstance().putHeader("device-id", puid);
        FingerInfo.getFinger(context).complete(context, new FingerInfo.CompleteListener() {
            @Override
            public void onFinish(FingerInfo fingerInfo) {
                HeaderManager.getInstance().putHeader("idfa", fingerInfo.getIdfa());
            }
        });
    }

    private static void innerInit(Context context, String distributor,String appkey,String appSecret,String logStartUrl,String logStartPath, String puid) {

        // The event upload URL is logStartUrl plus "/" plus logStartPath, and the server time URL
        // is logStartUrl plus "/time". For example, the path clientlog/flow_name gives
        // logStartUrl/clientlog/flow_name.
        JMData.init(context, JMConfiguration.init(appkey, appSecret).
                setPostUrl(logStartUrl + "/" + logStartPath).
                setTimeUrl(logStartUrl + "/time").
                setPostMaskKey("YOUR_POST_MASK_KEY").
                setPUID(puid));

        // 上报初始化事件
        Map<String, Object> params = new HashMap<>();
        params.put("distributor", distributor);
        // Reads the static subChannel, which initSDK assigns before calling here, so the sdk_init
        // event carries the caller's value.
        if(subChannel != null) {
            params.put("subChannel", subChannel);
        }
        params.put("system_vn", Build.VERSION.RELEASE);
        params.put("device_type", FingerInfo.getFinger(context).isPad(context) ? "Pad" : "Phone");

        JMData.onEvent("sdk_init", params);
        Log.i("BranelinAnalysisSDK", "init success with params: " + params);
    }

    public static void logCustomEvent(String eventName, Map params) {
        Log.i("BranelinAnalysisSDK", "BranelinAnalysisSDK---logCustomEvent:" + eventName);
        if(subChannel != null) {
            // The sub-channel is written into the caller's own map. A null map is replaced by a
            // new one only when there is a sub-channel to add; otherwise null is passed on
            // unchanged.
            if (params == null) {
                params = new HashMap<String, Object>();
            }
            params.put("subChannel", subChannel);
        }
        JMData.onEvent(eventName, params);
    }

    public static void onCreate(Context context){
        mContext = context;
    }

    public static void onResume(){
        JMData.onResume();
    }

    public static void onPause(){
        JMData.onPause();
    }

    /**
     * 设置imei号
     * @param imei
     */
    public static void setImeiData(String imei){
        // Uses the Context stored by onCreate, not the one given to initSDK.
        FingerInfo.getFinger(mContext).setImei(imei);
        Log.i("BranelinAnalysisSDK", "BranelinAnalysisSDK---logSetImeiSuccess");
        Map<String, Object> params = new HashMap<>();
        if (subChannel != null) {
            params.put("subChannel", subChannel);
        }
        JMData.onEvent("set_imei_success", params);
    }

    /**
     * 设置oaid号
     * @param oaid
     */
    public static void setOaid(String oaid){
        // Unlike setImeiData, no event is reported here.
        FingerInfo.getFinger(mContext).setOAID(oaid);
        Log.i("BranelinAnalysisSDK", "BranelinAnalysisSDK---logSetOaidSuccess");
    }

    /**
     * Topon的渠道广告api展示
     * @param adSource 广告源
     * @param adType 广告类型
     * @param adPlacementId 广告位ID
     * @param adUnitId 广告单元ID
     * @param AdEntrance 广告入口
     * @param placementPrice 广告单价
     */
    public static void logStartPlayAd(String adSource, String adType, String adPlacementId, String adUnitId, String AdEntrance, double placementPrice){
        Log.i("BranelinAnalysisSDK", "BranelinAnalysisSDK---logStartPlayAd:" + adSource+"--"+adType+"--"+adPlacementId+"--"+adUnitId+"--"+AdEntrance+"--"+placementPrice);
        Map<String, Object> params = new HashMap<>();
        params.put("adSource", adSource);
        params.put("adType", adType);
        params.put("adPlacementId", adPlacementId);
        params.put("adUnitId", adUnitId);
        params.put("AdEntrance", AdEntrance);
        // The price is stored as a boxed Double, not as a string.
        params.put("placementPrice", placementPrice);
        if(subChannel != null) {
            params.put("subChannel", subChannel);
        }
        JMData.onEvent("ToponStartPlayAd", params);
    }

    /**
     * Uses the built-in log host and upload path and passes a null device id, so one is generated.
     */
    public static void initSDK(Context context, String distributor, String subChannel,String appkey,String appSecret) {
        initSDK(context, distributor, subChannel,appkey,appSecret,"https://client-log.example",
                "clientlog/light_client_log", null);
    }

    public static void initSDK(Context context, String distributor, String subChannel,String appkey,String appSecret, String puid) {
        initSDK(context, distributor, subChannel,appkey,appSecret,"https://client-log.example",
                "clientlog/light_client_log", puid);
    }

    public static void initSDK(Context context, String distributor, String subChannel,String appkey,String appSecret,String logStartUrl,String logStartPath) {
        initSDK(context, distributor, subChannel,appkey,appSecret,logStartUrl,logStartPath, null);
    }

    public static void initSDK(Context context, String distributor, String subChannel,String appkey,String appSecret, String logStartUrl,String logStartPath, String puid) {
        // The path must split on slashes into at least two parts. "clientlog/flow_name" gives 2
        // and passes, while "clientlog" or "clientlog/" gives 1 and throws.
        if (logStartPath.split("/").length <= 1)
            throw new IllegalArgumentException("The format of uploadPath is similar to \"clientlog/flow_name\"");
        String puidNew;
        // When StringUtil.isBlank reports the supplied puid blank (the shorter overloads pass
        // null), an id is obtained from Puid using the application context.
        if (StringUtil.isBlank(puid)) {
            puidNew = Puid.getPuid(context.getApplicationContext());
        } else {
            puidNew = puid;
        }
        // Must be assigned before innerInit, because its sdk_init event reads this static field.
        BranelinAnalysisSDK.subChannel = subChannel;
        Log.i("BranelinAnalysisSDK", "BranelinAnalysisSDK---Puid:" + puidNew);
        ApplicationContextHolder.holdContext(context);
        initHeaderInfo(context.getApplicationContext(), appkey, appSecret, puidNew);
        // Headers are set before JMData starts, and both steps receive the application context and
        // the same resolved id.
        innerInit(context.getApplicationContext(), distributor, appkey, appSecret, logStartUrl, logStartPath, puidNew);
    }
}
