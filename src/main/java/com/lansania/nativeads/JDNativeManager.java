/*
 * Keeps static, process-wide caches of native ads keyed by ad unit id, and runs two paths over
 * them. LoadNative requests a regular ad, and its load callback caches the ad's view.
 * showTargetAdUnit then wraps that view in the unit's FrameLayout and adds it to the window with
 * shared layout params, and closeTargetAdUnit removes it. A non-empty style instead maps the style
 * to a unit through the style config list and loads a custom ad, whose view goes to the custom
 * game listener rather than into a window; closeCustomAdUnit reports its dismissal. LoadNative
 * must first run with an activity, since it sets the WindowManager and params that showing and
 * closing use.
 */
package com.lansania.nativeads;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.base.util.StringUtil;
import com.base.util.ThreadUtil;
import com.lansania.common.util.ReflectionTarget;
import com.jlog.AdLogger;
import com.jlog.JDAdMasterManager;
import com.jlog.JDThirdPartyAdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// Manages loading and showing of native ads
public class JDNativeManager {
    /**
     * Regular ad loaders by unit id; an entry is reused by later LoadNative calls and read by
     * event listeners to find the game entry being shown.
     */
    private static Map<String, LansaNiaNative> nativeAds = new HashMap<>();
    /**
     * Custom ad loaders by unit id; each loadCustomNative call replaces the entry for its unit.
     */
    private static Map<String, LansaNiaNative> customNativeAds = new HashMap<>();
    /**
     * Latest loaded regular ad view per unit, written by the load callback and read by
     * showTargetAdUnit; a new load overwrites it.
     */
    private static Map<String, View> nativeAdViews = new HashMap<>();
    /**
     * Latest loaded custom ad view per unit, dropped again in closeCustomAdUnit.
     */
    private static Map<String, View> customAdViews = new HashMap<>();
    /**
     * One container per regular unit, created on its first LoadNative with that call's activity;
     * this container, not the ad view, is what gets added to and removed from the window.
     */
    private static Map<String, FrameLayout> adContainers = new HashMap<>();
    /**
     * Shared by every regular unit, so each show rewrites its gravity and y before adding a
     * container.
     */
    private static WindowManager.LayoutParams layoutParams;
    private static WindowManager windowManager;
    private static Context currentContext;
    /**
     * Set to 1 by every LoadNative call, and otherwise changed only through setNativeWidth.
     */
    private static float nativeWidth = 0;
    /**
     * Scratch result of the style lookup in loadCustomNative and closeCustomAdUnit, reset to null
     * at the start of each lookup.
     */
    private static String customAdUnitId;
    /**
     * Unit that closeTargetAdUnit removes, set by each show attempt when its runnable runs.
     */
    private static String targetAdUnitId;
    /**
     * Load info per unit, shared by the regular and custom paths, and passed to getAdResponse when
     * a close is reported.
     */
    private static Map<String, JDThirdPartyAdInfo> adInfos = new HashMap<>();
    /**
     * Entries are maps read by the keys "adStyle" and "adUnitId"; filled on first use in
     * loadCustomNative.
     */
    private static ArrayList<Map<String, String>> adStyleConfigs = new ArrayList<>();

    // Load regular Ads
    @ReflectionTarget
    public static void LoadNative(final String adUnitId, Activity activity)
    {
        // Set even when activity is null, so a null call clears the context that the custom path
        // falls back on.
        currentContext = activity;
        // Every call resets the width to 1, overwriting any value given to setNativeWidth.
        nativeWidth = 1;
        // The WindowManager and layout params are taken anew from each activity given, and shared
        // by every unit, so later shows go through the window of the latest activity.
        if (activity != null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();
            // An application-level window attached to the given activity's token space, laid out
            // full width and as tall as its content.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            layoutParams.format = PixelFormat.RGBA_8888;
            // Receive the screen outside the event, focus will not occupy
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            }
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        // With no activity nothing is cached or requested; the window fields keep their values
        // from the last non-null call.
        if (activity == null) {
            return;
        }

        // The container is created only once, so it keeps the context of the first activity that
        // loaded this unit.
        if (!adContainers.containsKey(adUnitId)) {
            adContainers.put(adUnitId, new FrameLayout(activity));
        }

        LansaNiaNative mLansaNiaNative;
        if (nativeAds == null) {
            nativeAds = new HashMap<String, LansaNiaNative>();
        }
        // A loader that already exists is reused and asked for a new ad; its listener from the
        // first call stays in place.
        if (nativeAds.containsKey(adUnitId)) {
            AdLogger.logError("JDNativeManager--Load mLansaNiaNative exist");
            mLansaNiaNative = nativeAds.get(adUnitId);
        } else {

            mLansaNiaNative = new LansaNiaNative(activity, adUnitId, new LansaNiaNative.LansaNiaNativeNetworkListener() {
                @Override
                public void onNativeLoad(NativeAd nativeAd, final JDThirdPartyAdInfo adInfo)
                {

                    // Without a view there is nothing to show, so the ad is not cached and no load
                    // success is reported.
                    View adView = nativeAd.getBaseNativeAd().getNativeAdView();
                    if(adView == null)
                    {
                        AdLogger.logError("JDNativeManager---Fail to loadNativeAd---NativeAdView is not cached");
                        return;
                    }
                    nativeAdViews.put(adUnitId, adView);
                    AdLogger.logInfo("JDNativeManager--cacheMap--request");
                    if (adInfos == null) {
                        adInfos = new HashMap<String, JDThirdPartyAdInfo>();
                    }
                    adInfos.put(adUnitId, adInfo);
                    AdLogger.reportLoadSuccess("native", adUnitId,nativeAd.getAdResponse(adInfo));
                    // The event listeners look up the loader again by unit id when they fire, so
                    // they report the game entry that the latest showTargetAdUnit set on it.
                    nativeAd.setLansaNiaNativeEventListener(new NativeAd.LansaNiaNativeEventListener() {
                        @Override
                        public void onImpression(View view) {
                            final LansaNiaNative mLansaNiaNative = nativeAds.get(adUnitId);
                            if (LansaNiaNative.mGameListener != null && mLansaNiaNative != null) {
                                LansaNiaNative.mGameListener.onNativeAdDidShown(mLansaNiaNative.getCurrentTryToShowGameEntry());
                            }
                        }
                        @Override
                        public void onClick(View view) {
                            final LansaNiaNative mLansaNiaNative = nativeAds.get(adUnitId);
                            if (LansaNiaNative.mGameListener != null && mLansaNiaNative != null) {
                                LansaNiaNative.mGameListener.onNativeAdClicked(mLansaNiaNative.getCurrentTryToShowGameEntry());
                            }

                        }

                        @Override
                        public void onClose(View view)
                        {
                            LansaNiaNative mLansaNiaNative = nativeAds.get(adUnitId);
                            if (mLansaNiaNative != null) {
                                // selfClose is false so the dismissal is reported.
                                // closeTargetAdUnit acts on targetAdUnitId, so it points at this
                                // unit for this close (run at once on the main thread), then back
                                // at the unit last shown.
                                String shownAdUnitId = targetAdUnitId;
                                targetAdUnitId = adUnitId;
                                closeTargetAdUnit(mLansaNiaNative.getCurrentTryToShowGameEntry(), false);
                                targetAdUnitId = shownAdUnitId;
                            }
                        }

                    });
                }

                @Override
                public void onNativeFail(NativeErrorCode errorCode)
                {
                    // Failures are only reported and logged; any view cached by an earlier load
                    // stays available to show.
                    AdLogger.reportLoadFailed("native",adUnitId,errorCode,1);
                }
            });
            // Stored before makeRequest so that callbacks fired by the request can find the loader
            // by unit id.
            nativeAds.put(adUnitId, mLansaNiaNative);
        }
        // make resquest regular Ads
        mLansaNiaNative.makeRequest();
        AdLogger.logInfo("JDNativeManager---LoadNative");

    }

    /**
     * Runs on the main thread, maps adStyle back to its unit the same way loadCustomNative does,
     * and reports a close only when selfClose is false and a loader exists; it never removes a
     * view from a window.
     */
    public static void closeCustomAdUnit(final String gameEntry, final boolean selfClose, final String adStyle) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                customAdUnitId = null;
                // Scans every entry, so when several entries share a style, the last one's unit id
                // wins.
                for (Map<String, String> adUnitIdStyle : adStyleConfigs) {
                    if(adUnitIdStyle.get("adStyle").equals(adStyle))
                    {
                        customAdUnitId = adUnitIdStyle.get("adUnitId");
                    }
                }
                if(customAdUnitId != null)
                {
                    if (customAdViews.containsKey(customAdUnitId)) {
                        View customView = customAdViews.get(customAdUnitId);
                        final LansaNiaNative mLansaNiaNative = customNativeAds.get(customAdUnitId);
                        if (!selfClose && mLansaNiaNative != null) {
                            AdLogger.reportClose("native", customAdUnitId,mLansaNiaNative.getCurrentTryToShowGameEntry(),mLansaNiaNative.getAdResponse(adInfos.get(customAdUnitId)));
                            if (LansaNiaNative.mGameListenerCustom != null) {
                                // The cached custom view is handed back with the dismissal so the
                                // caller can detach it from its own layout.
                                LansaNiaNative.mGameListenerCustom.onNativeAdDismissed(mLansaNiaNative.getCurrentTryToShowGameEntry(), customView, adStyle);
                                // The view is removed from the cache only when a custom game
                                // listener is set; otherwise it stays cached.
                                customAdViews.remove(customAdUnitId);
                                AdLogger.logInfo("JDNativeManager--cacheCustomView remove");
                            }
                        }
                    } else {
                        AdLogger.logError("JDNativeManager---gameEntry:" + gameEntry + "---adUnitID:" + customAdUnitId + "---cacheCustomView don't containsKey adUnitId");
                    }
                }
                else{
                    AdLogger.logError("JDNativeManager---gameEntry:" + gameEntry + "---adUnitID:null");
                }
            }
        });
    }

    // Hide Ads
    public static void closeTargetAdUnit(final String gameEntry, final boolean selfClose) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout mAdContainer = adContainers.get(targetAdUnitId);
                if(mAdContainer !=null) {
                    // A container that is not attached was never shown or is already removed, and
                    // removeView would fail on it, so nothing is reported.
                    if (!ViewCompat.isAttachedToWindow(mAdContainer)) {
                        AdLogger.logError("JDNativeManager---gameEntry:" + gameEntry + "---adUnitID:" + targetAdUnitId + "---The container is not attached to window");
                        return;
                    }
                    try {
                        // Removal comes first; if it throws, the catch skips the close report and
                        // the listener call.
                        windowManager.removeView(mAdContainer);
                        // The game entry reported is the one the last show stored on this loader,
                        // not the gameEntry argument, which is used only in the logs.
                        final LansaNiaNative mLansaNiaNative = nativeAds.get(targetAdUnitId);
                        if (!selfClose) {
                            if (mLansaNiaNative != null) {
                                AdLogger.reportClose("native", targetAdUnitId, mLansaNiaNative.getCurrentTryToShowGameEntry(),mLansaNiaNative.getAdResponse(adInfos.get(targetAdUnitId)));
                                if (LansaNiaNative.mGameListener != null) {
                                    LansaNiaNative.mGameListener.onNativeAdDismissed(mLansaNiaNative.getCurrentTryToShowGameEntry());
                                }
                            }
                        }
                        AdLogger.logInfo("JDNativeManager---gameEntry:" + gameEntry + "---adUnitID:" + targetAdUnitId + "---ad window removed");
                    } catch (Exception e) {
                        AdLogger.logError("JDNativeManager---gameEntry:" + gameEntry + "---adUnitID:" + targetAdUnitId + "---closeException:" + e.toString());
                    }
                }else{
                    AdLogger.logError("JDNativeManager---gameEntry:" + gameEntry + "---adUnitID:" + targetAdUnitId + "---The "+targetAdUnitId +" Container is cached");
                }
            }
        });
    }


    // Show Ads in fixed location: Top, Bottom, Center
    // Top: gravityType = 1
    // Bottom: gravityType = 0
    // Other value is center
    // With a style, a custom native ad is loaded instead, using the last Activity if context is null
    public static void showTargetAdUnit(final String gameEntry,final String adUnitId, String style, Context context, final int gravityType, final int y)
    {
        AdLogger.logInfo("JDNativeManager--style--"+style);
        // The style branch posts nothing to the main thread; loadCustomNative runs on the calling
        // thread.
        if(StringUtil.isNullOrEmpty(style)) {// No custom style: show the cached native view in its own window
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Set before any of the checks below, so a failed show still changes which
                        // unit closeTargetAdUnit removes.
                        targetAdUnitId = adUnitId;
                        View nativeAdView = nativeAdViews.get(adUnitId);

                        if (nativeAdView != null) {
                            FrameLayout mAdContainer = adContainers.get(adUnitId);
                            if(mAdContainer == null)
                            {
                                AdLogger.logError("JDNativeManager---gameEntry:" + gameEntry + "---adUnitID:" + adUnitId + "---The container is not cached");
                                return;
                            }
                            // Adding a view that is already in the window makes WindowManager
                            // throw, so a second show of the same unit is only logged.
                            if (ViewCompat.isAttachedToWindow(mAdContainer)) {
                                AdLogger.logError("JDNativeManager---gameEntry:" + gameEntry + "---adUnitID:" + adUnitId + "---The container is attached to window");
                                return;
                            }
                            LansaNiaNative mLansaNiaNative = nativeAds.get(adUnitId);
                            if (mLansaNiaNative != null) {
                                // Remember which game entry is being shown
                                mLansaNiaNative.setCurrentTryToShowGameEntry(gameEntry);
                            }
                            // The ad view fills the container's width and keeps its own height,
                            // matching the MATCH_PARENT by WRAP_CONTENT window.
                            FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                            try {
                                // Gravity and y go into the shared layout params; CENTER resets y
                                // so an earlier top or bottom offset does not shift it.
                                if (gravityType == 0) {
                                    layoutParams.gravity = Gravity.BOTTOM;
                                    layoutParams.y = y;
                                } else if (gravityType == 1) {
                                    layoutParams.gravity = Gravity.TOP;
                                    layoutParams.y = y;
                                } else {
                                    layoutParams.gravity = Gravity.CENTER;
                                    layoutParams.y = 0;
                                }
                                // Clears the previous content of this container so it holds one ad
                                // view; if the ad view still has another parent, addView throws
                                // and the catch only logs it.
                                mAdContainer.removeAllViews();
                                mAdContainer.addView(nativeAdView, mLayoutParams);
                                // Uses the WindowManager and params from the latest LoadNative
                                // with an activity; before any such call they are null, and the
                                // resulting exception is caught and logged.
                                windowManager.addView(mAdContainer, layoutParams);
                                AdLogger.logInfo("JDNativeManager---gameEntry:" + gameEntry + "---adUnitID:" + adUnitId + "---showNativeAdFixed---ad window added");
                            } catch (Exception e) {
                                AdLogger.logError("JDNativeManager---gameEntry:" + gameEntry + "---adUnitID:" + adUnitId + "---showException:" + e.toString());
                            }
                        } else {
                            AdLogger.logError("JDNativeManager---gameEntry:" + gameEntry + "---adUnitID:" + adUnitId + "---Fail to showNativeAdFixed---No cache");
                        }
                    }
                });
        }else {
            AdLogger.logInfo("JDNativeManager--loadCustomNative--Activity--"+context);
            // A null context falls back to the activity from the last LoadNative call; if that was
            // null too, the load fails with code -1.
            if(context==null)
            {
                context = currentContext;
                if(context==null) {
                    if (LansaNiaNative.mGameListenerCustom != null) {
                        LansaNiaNative.mGameListenerCustom.onNativeAdLoadFail(gameEntry, "context is null ", -1);
                    }
                    return;
                }
            }
            loadCustomNative(style, context, gameEntry);
        }
    }

    /**
     * Converts dp to pixels by rounding half up. Example: 10 dp at density 2.75 gives 27.5 + 0.5 =
     * 28.0, cast to 28.
     */
    @ReflectionTarget
    public static int dp2px(final Context context, final float dp)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static float getNativeWidth() {
        return nativeWidth;
    }

    public static void setNativeWidth(final float nativeWidth) {
        JDNativeManager.nativeWidth = nativeWidth;
    }

    // Customize the display ads
    public static void loadCustomNative(final String style, Context context, final String gameEntry)
    {
        // The configs are fetched only while the list is empty, so a non-empty result is kept for
        // all later calls.
        if(adStyleConfigs.isEmpty()) {
            adStyleConfigs = JDAdMasterManager.getAdStyleConfigs();
        }
        // This field is static and may change before the load listeners below fire, so they keep
        // the unit of the call that built them in adUnitId.
        customAdUnitId = null;
        for (Map<String, String> adUnitIdStyle : adStyleConfigs) {
            if(adUnitIdStyle.get("adStyle").equals(style))
            {
                customAdUnitId = adUnitIdStyle.get("adUnitId");
            }
            }
        AdLogger.logInfo("JDNativeManager--adUnitIdAdnStyle="+adStyleConfigs);
        // An unknown style reports a failure with code -1 and makes no request.
        if(customAdUnitId==null)
        {
            AdLogger.logInfo("JDNativeManager--adUnitID--null");
            if(LansaNiaNative.mGameListenerCustom!=null) {
                LansaNiaNative.mGameListenerCustom.onNativeAdLoadFail(gameEntry, "style is incorrect", -1);
            }
            return;
        }
        LansaNiaNative mLansaNiaNative;
        // Copied into a final local so that each listener keeps the unit of its own call.
        final String adUnitId = customAdUnitId;

        if (customNativeAds == null) {
            customNativeAds = new HashMap<String, LansaNiaNative>();
        }
        // Each call builds its own instance, so its listener reports this call's gameEntry and
        // style.
            mLansaNiaNative = new LansaNiaNative(context, adUnitId, new LansaNiaNative.LansaNiaNativeNetworkListener() {
                @Override
                public void onNativeLoad(NativeAd nativeAd,final JDThirdPartyAdInfo adInfo)
                {
                    // With no view, the load is reported to the game as a failure with code -1 and
                    // nothing is cached.
                    View adView = nativeAd.getBaseNativeAd().getNativeAdView();
                    if(adView == null)
                    {
                        AdLogger.logError("JDNativeManager---Fail to loadNativeAd---NativeAdView is not cached");
                        if(LansaNiaNative.mGameListenerCustom!=null)
                        {
                            LansaNiaNative.mGameListenerCustom.onNativeAdLoadFail(gameEntry,"view is empty",-1);
                        }
                        return;
                    }
                    // Caches the view so closeCustomAdUnit can find it and hand it back with the
                    // dismissal.
                    customAdViews.put(adUnitId, adView);
                    if (adInfos == null) {
                        adInfos = new HashMap<String, JDThirdPartyAdInfo>();
                    }
                    adInfos.put(adUnitId, adInfo);
                    AdLogger.reportLoadSuccess("native", adUnitId,nativeAd.getAdResponse(adInfo));
                    // The event listeners look up the loader by unit id when they fire, but report
                    // the style captured by this call.
                    nativeAd.setLansaNiaNativeEventListener(new NativeAd.LansaNiaNativeEventListener() {
                        @Override
                        public void onImpression(View view) {
                            final LansaNiaNative mLansaNiaNative = customNativeAds.get(adUnitId);
                            if (LansaNiaNative.mGameListenerCustom != null && mLansaNiaNative != null) {
                                LansaNiaNative.mGameListenerCustom.onNativeAdDidShown(mLansaNiaNative.getCurrentTryToShowGameEntry(), style);
                                }
                                }
                        @Override
                        public void onClick(View view) {
                            final LansaNiaNative mLansaNiaNative = customNativeAds.get(adUnitId);
                            if (LansaNiaNative.mGameListenerCustom != null && mLansaNiaNative != null) {
                                LansaNiaNative.mGameListenerCustom.onNativeAdClicked(mLansaNiaNative.getCurrentTryToShowGameEntry(), style);
                                }
                                }

                        @Override
                        public void onClose(View view) {
                            LansaNiaNative mLansaNiaNative = customNativeAds.get(adUnitId);
                                    if (mLansaNiaNative != null) {
                                        // Passes this call's style, which closeCustomAdUnit maps
                                        // back to a unit id, and false so the close is reported.
                                        closeCustomAdUnit(mLansaNiaNative.getCurrentTryToShowGameEntry(), false, style);
                            }
                        }
                    });
                    // Takes the loader from the map instead of this call's own instance, so if a
                    // later call already replaced the entry, the game entry is set on that newer
                    // loader.
                    LansaNiaNative mLansaNiaNative = customNativeAds.get(adUnitId);
                    if(mLansaNiaNative != null)
                    {
                        mLansaNiaNative.setCurrentTryToShowGameEntry(gameEntry);
                    }
                    if(LansaNiaNative.mGameListenerCustom!=null)
                    {
                        // Success hands the raw ad view to the custom listener, which is
                        // responsible for placing it; nothing here adds it to a window.
                        LansaNiaNative.mGameListenerCustom.onNativeAdLoadSuccess(gameEntry, adView, style);
                    }
                }
                @Override
                public void onNativeFail(NativeErrorCode errorCode)
                {
                    AdLogger.reportLoadFailed("native",adUnitId,errorCode,1);
                    if(LansaNiaNative.mGameListenerCustom!=null)
                    {
                        // The error's string and int code are passed through to the game listener
                        // as they are.
                        LansaNiaNative.mGameListenerCustom.onNativeAdLoadFail(gameEntry,errorCode.toString(),errorCode.getIntCode());
                    }
                    AdLogger.logError("JDNativeManager--customLoad failed");
                }
            });
        // The put replaces an earlier instance of this unit, and it runs before the request so the
        // listeners can find the instance.
        customNativeAds.put(adUnitId, mLansaNiaNative);
        // Each call sends a new request, even when a view for this unit is already cached.
        mLansaNiaNative.makeRequest();
        AdLogger.logInfo("JDNativeManager---customLoadNative");

    }
}
