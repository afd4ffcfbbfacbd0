/*
 * An Activity that exercises each SDK feature from onCreate, in a fixed order: analytics with a
 * custom event, a chained real-name sequence, native ads, interactive ads, then a splash followed
 * by an interstitial and a rewarded video. Most listeners are dynamic proxies that print every
 * callback and act on a few method names. Because of that, the follow-up steps (the video
 * interact, the full-screen ads, closing native ads) happen inside callbacks, not in sequence. Two
 * flags keep those callback-driven steps to one run each, and onResume and onPause forward the
 * lifecycle to the analytics SDK.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.branelin.BraneLinCustomNativeAdListener;
import com.branelin.BraneLinNativeAdListener;
import com.branelin.BraneLinRewardedVideoListener;
import com.branelin.BranelinAnalysisSDK;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.interact.BraneLinImageInteractAdListener;
import com.branelin.interact.BraneLinInteractAdListener;
import com.branelin.interact.BraneLinVideoInteractListener;
import com.branelin.sdk.realname.BranelinSDKFetchPaidAmountCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameInfo;
import com.branelin.sdk.realname.BranelinSDKRealNameInfoCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.realname.BranelinSDKRealnamePaidAmountInfo;
import com.jlog.JDThirdPartyAdInfo;
import com.sdk.util.HttpUtil;
import com.lansania.interact.JDInteractManager;
import com.lansania.mobileads.CustomEventInterstitial;
import com.lansania.mobileads.LansaNiaRewardedVideoManager;
import com.lansania.splashads.CustomEventSplash;
import com.lansania.nativeads.JDNativeManager;
import com.lansania.nativeads.LansaNiaNative;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The game's part: an Activity that starts the SDK and calls each job, against the stand-in
 * servers whose address ExampleRun hands in as the "server" extra.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every service address below is built from this one base url.
        String server = getIntent().getStringExtra("server");
        System.out.println("example: stand-in servers at " + server);

        // Analytics: start the SDK against the event log stand-in, then report a custom event.
        BranelinAnalysisSDK.onCreate(this);
        BranelinAnalysisSDK.init("example-distributor", "example-channel", "example-appkey",
                "example-secret", server, "clientlog/light_client_log");
        BranelinAnalysisSDK.setOaid("example-oaid");
        Map<String, Object> params = new HashMap<>();
        params.put("level", 1);
        BranelinAnalysisSDK.logCustomEvent("level_start", params);

        // Real-name: authenticate against the real-name stand-in, then query, then ask to pay 30.
        HttpUtil.baseUrl = server + "/realname/";
        final BranelinSDKRealNameManager realName = BranelinSDKRealNameManager.getInstance();
        // The three calls are chained, not issued together: each RealNamePrinter runs its next
        // step only after printing its answer, success or failure, so the query follows
        // authentication and the payment follows the query.
        realName.realnameAuthentication("11010519491231002X", "Example Player",
                new RealNamePrinter("real-name authentication", new Runnable() {
                    @Override
                    public void run() {
                        realName.queryRealnameInfo(new RealNamePrinter("real-name query", new Runnable() {
                            @Override
                            public void run() {
                                // The last printer gets null as next, which ends the chain.
                                realName.fetchPaidAmount(30, new RealNamePrinter("payment of 30", null));
                            }
                        }));
                    }
                }));

        // Each of these starts its requests and returns; the results arrive through the listeners
        // set inside them.
        showNativeAds();
        showInteractAds();
        showSplashThenFullScreenAds();
    }

    /**
     * Interactive ads, one of each type in sdkinfo.res: the web page opens in its own Activity,
     * the image arrives as an ImageView the game places, the video plays once it is preloaded
     * and the page has shown (the SDK finds a preloaded page only on top of its stack, so one
     * page loads at a time).
     * The media and pages come from the host's server on 127.0.0.1:18090 (ExampleRun).
     */
    private void showInteractAds() {
        // one listener for the three kinds, printing each call
        Object printer = Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{BraneLinInteractAdListener.class,
                BraneLinImageInteractAdListener.class, BraneLinVideoInteractListener.class}, (proxy, method, args) -> {
            // The image ad's arguments are the ImageView and its Size; the view is added over the
            // content at exactly that size, e.g. a 300 by 150 Size gives a 300 by 150 px view.
            if ("imageInteractDidLoad".equals(method.getName())) {
                Size size = (Size) args[1];
                addContentView((ImageView) args[0], new FrameLayout.LayoutParams(size.getWidth(), size.getHeight()));
            }
            System.out.println("example: interact ad " + method.getName() + " " + Arrays.asList(args));
            // Only the first interactAdDidShow asks for the video; the flag stops a later show
            // from starting another series of retries.
            if ("interactAdDidShow".equals(method.getName()) && !videoInteractAsked) {
                // one page at a time: the video, which opens its own page, once the first has shown
                videoInteractAsked = true;
                // 10 tries at 500 ms allow about 5 s for the preload.
                showVideoInteract(10);
            }
            return null;
        });
        // The one proxy is registered for all three listener types, so every interact callback
        // lands in the same handler.
        JDInteractManager ads = JDInteractManager.getInstance();
        ads.setInteractAdListener((BraneLinInteractAdListener) printer);
        ads.setImageInteractAdListener((BraneLinImageInteractAdListener) printer);
        ads.setVideoInteractListener((BraneLinVideoInteractListener) printer);
        for (String type : new String[]{"interact", "imageInteract"}) {
            // Readiness is printed before showInteract, so the log shows the state at the moment
            // of asking.
            System.out.println("example: " + type + " for menu ready: " + ads.hasInteract("menu", type, null));
            ads.showInteract("menu", type, null);
        }
    }

    /**
     * False until the first page has shown and the video has been asked for; never reset.
     */
    private boolean videoInteractAsked;

    /**
     * The video is ready once preloaded, which the SDK starts on its first configuration read:
     * until then the game asks again each half second, up to tries times.
     */
    private void showVideoInteract(int tries) {
        // Counts down from tries: with 10, readiness is checked at most 11 times, and the last
        // check shows regardless.
        boolean ready = JDInteractManager.getInstance().hasInteract("menu", "videoInteract", null);
        if (!ready && tries > 0) {
            // Retries on the main looper 500 ms later, which under ExampleRun is five 100 ms
            // rounds of looper time.
            new Handler(Looper.getMainLooper()).postDelayed(() -> showVideoInteract(tries - 1), 500);
            return;
        }
        // Reached when the video is ready or the tries are spent; showInteract is called in both
        // cases.
        System.out.println("example: videoInteract for menu ready: " + ready);
        JDInteractManager.getInstance().showInteract("menu", "videoInteract", null);
    }

    /**
     * Native ads: loads a plain ad, and asks for the "banner" style, which loads a custom one. When
     * that arrives the game places its view and shows the plain ad at the bottom; each ad is
     * closed once it has shown.
     */
    private void showNativeAds() {
        // One main-thread handler for the deferred closes of both listeners.
        final Handler handler = new Handler(Looper.getMainLooper());
        // A static field, so this listener replaces any earlier plain-ad listener for the whole
        // process.
        LansaNiaNative.mGameListener = new BraneLinNativeAdListener() {
            @Override
            public void onNativeAdDidShown(final String gameEntry) {
                System.out.println("example: native ad shown for " + gameEntry);
                // Posted rather than called here, so the close runs only after this show callback
                // has returned.
                handler.post(() -> JDNativeManager.closeTargetAdUnit(gameEntry, false));
            }

            @Override
            public void onNativeAdClicked(String gameEntry) {
                System.out.println("example: native ad clicked for " + gameEntry);
            }

            @Override
            public void onNativeAdDismissed(String gameEntry) {
                System.out.println("example: native ad closed for " + gameEntry);
            }
        };
        // Also static; it receives the view answering the "banner" request below.
        LansaNiaNative.mGameListenerCustom = new BraneLinCustomNativeAdListener() {
            @Override
            public void onNativeAdLoadSuccess(String gameEntry, View adView, String style) {
                System.out.println("example: custom native ad (" + style + ") loaded for " + gameEntry);
                // Full width at the top, with height fitting the ad's content.
                addContentView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                // The plain ad loaded below is asked for only once the custom ad has arrived, so
                // both are on screen together.
                JDNativeManager.showTargetAdUnit("level_end", "example_native", null, GameActivity.this, 0, 0);
            }

            @Override
            public void onNativeAdLoadFail(String gameEntry, String msg, int code) {
                System.out.println("example: custom native ad failed for " + gameEntry + ": " + msg + " " + code);
            }

            @Override
            public void onNativeAdDidShown(final String gameEntry, final String style) {
                System.out.println("example: custom native ad (" + style + ") shown for " + gameEntry);
                // Deferred like the plain close, passing back the same style the callback named.
                handler.post(() -> JDNativeManager.closeCustomAdUnit(gameEntry, false, style));
            }

            @Override
            public void onNativeAdClicked(String gameEntry, String style) {
                System.out.println("example: custom native ad (" + style + ") clicked for " + gameEntry);
            }

            // The game placed adView itself, so it takes the view off its parent here.
            @Override
            public void onNativeAdDismissed(String gameEntry, View adView, String style) {
                ((ViewGroup) adView.getParent()).removeView(adView);
                System.out.println("example: custom native ad (" + style + ") closed for " + gameEntry);
            }
        };
        // Loads the plain unit ahead of time, so it is ready when the custom ad's arrival asks for
        // it.
        JDNativeManager.LoadNative("example_native", this);
        // An empty ad unit with a style, so the answer comes to mGameListenerCustom under the
        // "shop" entry.
        JDNativeManager.showTargetAdUnit("shop", "", "banner", this, 0, 0);
    }

    /**
     * Kept from load until the first onInterstitialLoaded, which calls show on it.
     */
    private CustomEventInterstitial interstitial;
    /**
     * Set on the first onInterstitialLoaded and never reset, so the interstitial is shown once per
     * Activity.
     */
    private boolean interstitialShown;

    /**
     * Splash, then interstitial and rewarded video: the splash shows first in a container over the
     * game; once it is gone an interstitial and a rewarded video are loaded, and each is shown when
     * it has loaded. The rewarded video's reward comes when its play ends.
     */
    private void showSplashThenFullScreenAds() {
        // Removed from the view tree when the splash is dismissed.
        final FrameLayout splashContainer = new FrameLayout(this);
        addContentView(splashContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // one listener for the three kinds, printing each call
        Object printer = Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{CustomEventSplash.CustomEventSplashListener.class,
                CustomEventInterstitial.CustomEventInterstitialListener.class, BraneLinRewardedVideoListener.class}, (proxy, method, args) -> {
            // Prints the method and each argument; ad info becomes a bracketed summary and views
            // print as (container), e.g. "example: <method> [network N, placement P, ad unit U]
            // (container)".
            StringBuilder heard = new StringBuilder("example: ").append(method.getName());
            for (Object arg : args) {
                heard.append(' ').append(arg instanceof JDThirdPartyAdInfo ? describe((JDThirdPartyAdInfo) arg)
                        : arg instanceof View ? "(container)" : arg);
            }
            System.out.println(heard);
            // Dismissal starts the next stage: the container comes off the view tree, then the
            // interstitial and the rewarded video load, both reporting to this same proxy.
            if ("onSplashDismissed".equals(method.getName())) {
                ((ViewGroup) splashContainer.getParent()).removeView(splashContainer);
                interstitial = CustomEventInterstitial.load(this, "example_interstitial",
                        (CustomEventInterstitial.CustomEventInterstitialListener) proxy);
                // Set before the load, so the results of that load come here.
                LansaNiaRewardedVideoManager.setRewardedVideoListener((BraneLinRewardedVideoListener) proxy);
                LansaNiaRewardedVideoManager.loadRewardedVideo(this, "example_rewarded");
            } else if ("onInterstitialLoaded".equals(method.getName()) && !interstitialShown) {
                // the adapter reports the load again just before it shows
                interstitialShown = true;
                interstitial.show(this);
            } else if ("onRewardedVideoLoadSuccess".equals(method.getName())
                    && LansaNiaRewardedVideoManager.hasVideo("example_rewarded")) {
                // Shown only when hasVideo also reports the unit ready; a success without it is
                // only printed.
                LansaNiaRewardedVideoManager.showRewardedVideo("example_rewarded");
            }
            return null;
        });
        // The splash goes first; when load returns null nothing is shown in the container.
        CustomEventSplash splash = CustomEventSplash.load(this, "example_splash",
                (CustomEventSplash.CustomEventSplashListener) printer);
        if (splash != null) {
            splash.showIn(splashContainer);
        }
    }

    /**
     * Ad info as one bracketed line: network, placement and ad unit.
     */
    private static String describe(JDThirdPartyAdInfo info) {
        return "[network " + info.getNetworkName() + ", placement " + info.getPlacementId()
                + ", ad unit " + info.getAdUnitId() + "]";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // super first, so the SDK is told after the Activity has resumed.
        BranelinAnalysisSDK.onResume();
    }

    @Override
    protected void onPause() {
        // The SDK is told before super.onPause, the reverse of the order in onResume.
        BranelinAnalysisSDK.onPause();
        super.onPause();
    }

    /**
     * Prints a real-name answer, then runs the next step.
     */
    private static class RealNamePrinter implements BranelinSDKRealNameInfoCallback, BranelinSDKFetchPaidAmountCallback {
        /**
         * Prefix naming the step in each printed line.
         */
        private final String label;
        /**
         * The step to run after this answer, or null at the end of the chain.
         */
        private final Runnable next;

        RealNamePrinter(String label, Runnable next) {
            this.label = label;
            this.next = next;
        }

        @Override
        public void onSuccess(BranelinSDKRealNameInfo info) {
            // Authentication and query answers both arrive here and print the info's text form.
            print(info.toString());
        }

        @Override
        public void onSuccess(BranelinSDKRealnamePaidAmountInfo info) {
            // Payment answers print the status and this month's paid amount.
            print(info.getStatus() + ", paid this month " + info.getAmount());
        }

        @Override
        public void onFail(BranelinSDKError error) {
            // A failure also goes through print, so the chain continues after a failed step.
            print("failed " + error);
        }

        /**
         * Shared tail of all three callbacks; next runs synchronously, on whatever thread
         * delivered the answer.
         */
        private void print(String result) {
            System.out.println("example: " + label + ": " + result);
            if (next != null) {
                next.run();
            }
        }
    }
}
