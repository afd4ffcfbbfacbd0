/*
 * Drives interstitial, rewarded-video and splash ads under Robolectric on a real Activity,
 * recording every listener callback as a string in heard and asserting on their exact order. Loads
 * complete only when the main looper is idled, so each test loads, idles, then inspects the views
 * added to the activity's content and the recorded callbacks. The rewarded listener is static and
 * is installed in setUp, while tearDown resets the static StandInAd switches so one test's no-fill
 * or delay settings cannot leak into the next.
 */
package com.lansania.mobileads;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.base.log.config.ApplicationContextHolder;
import com.branelin.BraneLinRewardedVideoListener;
import com.branelin.BranelinAdInfo;
import com.bytedance.msdk.api.StandInAd;
import com.jlog.JDThirdPartyAdInfo;
import com.lansania.splashads.CustomEventSplash;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MMediationAdsTest {
    /**
     * Shared by all three listeners; heardAndClear copies and empties it so each phase of a test
     * asserts only its own callbacks.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;
    private ViewGroup content;

    /**
     * Loaded callbacks go through info, so one assertion checks network name, placement id and ad
     * unit id together.
     */
    private final CustomEventInterstitial.CustomEventInterstitialListener interstitialListener =
            new CustomEventInterstitial.CustomEventInterstitialListener() {
        public void onInterstitialLoaded(JDThirdPartyAdInfo i) { heard.add("loaded " + info(i)); }
        public void onInterstitialFailed(LansaNiaErrorCode e) { heard.add("failed " + e.name()); }
        public void onInterstitialShown(JDThirdPartyAdInfo i) { heard.add("shown"); }
        public void onInterstitialClicked(JDThirdPartyAdInfo i) { heard.add("clicked"); }
        public void onInterstitialDismissed(JDThirdPartyAdInfo i) { heard.add("dismissed"); }
    };

    private final CustomEventSplash.CustomEventSplashListener splashListener =
            new CustomEventSplash.CustomEventSplashListener() {
        public void onSplashLoaded(FrameLayout c, JDThirdPartyAdInfo i) { heard.add("loaded " + info(i)); }
        public void onSplashFailed(int code, String msg) { heard.add(code + " " + msg); }
        public void onSplashShow(JDThirdPartyAdInfo i) { heard.add("show"); }
        public void onSplashClicked(JDThirdPartyAdInfo i) { heard.add("clicked"); }
        public void onSplashDismissed(JDThirdPartyAdInfo i) { heard.add("dismissed"); }
    };

    @Before
    public void setUp() {
        // The held application context is set before any test makes an ad call.
        ApplicationContextHolder.holdContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        // The rewarded listener lives statically on LansaNiaRewardedVideoManager, so each test
        // installs a fresh one that writes to its own heard list; the loaded entry also records
        // the text of the ad info object.
        LansaNiaRewardedVideoManager.setRewardedVideoListener(new BraneLinRewardedVideoListener() {
            public void onRewardedVideoLoadSuccess(String p, BranelinAdInfo i) { heard.add("loaded " + p + " " + i); }
            public void onRewardedVideoLoadFailure(String p, int code, String msg) { heard.add("failed " + p + " " + code); }
            public void onRewardedVideoStarted(String p, BranelinAdInfo i) { heard.add("started " + p); }
            public void onRewardedVideoPlaybackError(String p, int code, String msg) { heard.add("error " + p); }
            public void onRewardedVideoClicked(String p, BranelinAdInfo i) { heard.add("clicked " + p); }
            public void onRewardedVideoCompleted(String p, BranelinAdInfo i) { heard.add("completed " + p); }
            public void onRewardedVideoClosed(String p, BranelinAdInfo i) { heard.add("closed " + p); }
        });
    }

    @After
    public void tearDown() {
        // Static fields outlive a single test; resetting them here keeps later tests loading with
        // fill and without delay.
        StandInAd.noFill = false;
        StandInAd.loadDelayMillis = 0;
    }

    private static String info(JDThirdPartyAdInfo i) {
        return i.getNetworkName() + "/" + i.getPlacementId() + "/" + i.getAdUnitId();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, which is when pending loads finish and
        // their callbacks fire.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Matches content descriptions rather than visible text and clicks the first hit; if no view
     * matches, get(0) throws and the test fails.
     */
    private static void tap(View root, String control) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, control, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    /**
     * The view most recently added to the parent, which after a show is the ad placed over the
     * content.
     */
    private View lastChild(ViewGroup parent) {
        return parent.getChildAt(parent.getChildCount() - 1);
    }

    private List<String> heardAndClear() {
        List<String> copy = new ArrayList<>(heard);
        heard.clear();
        return copy;
    }

    @Test
    public void interstitialLoadsAndShowsInTheShowActivity() {
        // show runs before idle, while the load is still pending; the assertions below prove that
        // such an early show adds no view and is not replayed once the load completes.
        CustomEventInterstitial ad = CustomEventInterstitial.load(activity, "i_ok", interstitialListener);
        ad.show(activity);
        idle();
        assertEquals("not loaded: nothing shown", 0, content.getChildCount());
        assertEquals(asList("loaded mmediation_0/801/801"), heardAndClear());

        // A second activity proves the ad is attached to the activity handed to show, not the one
        // handed to load.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup otherContent = other.findViewById(android.R.id.content);
        ad.show(other);
        idle();
        View adView = lastChild(otherContent);
        // Clicking the ad and then its x control yields shown, clicked and dismissed in that
        // order, and removes the ad view.
        adView.performClick();
        tap(adView, "x");
        idle();
        assertEquals(asList("loaded mmediation_0/801/801", "shown", "clicked", "dismissed"), heardAndClear());
        assertEquals(0, otherContent.getChildCount());

        // Re-showing the dismissed ad adds nothing, and a fresh load destroyed before show adds
        // nothing either, though its loaded callback still fires during idle.
        ad.show(other);
        ad = CustomEventInterstitial.load(activity, "i_ok", interstitialListener);
        idle();
        ad.destroy();
        ad.show(activity);
        idle();
        assertEquals("shown once, then not ready", asList("loaded mmediation_0/801/801"), heard);
        assertEquals(0, otherContent.getChildCount() + content.getChildCount());
    }

    @Test
    public void rewardedVideoPlaysRewardsAndIsShownOnce() {
        // hasVideo stays false until idle lets the queued load finish.
        LansaNiaRewardedVideoManager.loadRewardedVideo(activity, "r_ok");
        assertFalse(LansaNiaRewardedVideoManager.hasVideo("r_ok"));
        idle();
        assertTrue(LansaNiaRewardedVideoManager.hasVideo("r_ok"));

        LansaNiaRewardedVideoManager.showRewardedVideo("r_ok");
        View adView = lastChild(content);
        adView.performClick();
        // Five seconds of looper time carry playback to its end, after which the view on top
        // carries the content description guide.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("the guide view of guideRate 1", "guide", lastChild(content).getContentDescription());
        // Closing with x on the original ad view yields closed; the second show of the same unit
        // is ignored, so a loaded video plays only once.
        tap(adView, "x");
        LansaNiaRewardedVideoManager.showRewardedVideo("r_ok");
        idle();
        assertEquals(asList("loaded 802 [networkType:mmediation_0---placementId:802---adUnitId:802]",
                "started 802", "clicked 802", "completed 802", "closed 802"), heardAndClear());
        assertFalse(LansaNiaRewardedVideoManager.hasVideo("r_ok"));
        assertEquals(1, content.getChildCount());

        LansaNiaRewardedVideoManager.loadRewardedVideo(activity, "r_ok");
        idle();
        LansaNiaRewardedVideoManager.showRewardedVideo("r_ok");
        // Skipping before the five seconds have passed gives neither completed nor closed.
        tap(lastChild(content), "skip");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("a skip earns nothing", asList("loaded 802 [networkType:mmediation_0---placementId:802---adUnitId:802]",
                "started 802"), heard);
    }

    @Test
    public void splashShowsInTheContainerHandedBeforeTheLoad() {
        // The container goes to showIn right after load and before idle, so the ad has a place
        // once loading completes; the recorded order puts show ahead of loaded.
        FrameLayout container = new FrameLayout(activity);
        CustomEventSplash.load(activity, "s_ok", splashListener).showIn(container);
        idle();
        View adView = container.getChildAt(0);
        adView.performClick();
        tap(adView, "skip");
        assertEquals(0, container.getChildCount());
        assertEquals(asList("show", "loaded mmediation_0/803/803", "clicked", "dismissed"), heardAndClear());

        // Calling showIn only after the load has completed gives error -1 and adds nothing, so the
        // container must be supplied first.
        CustomEventSplash late = CustomEventSplash.load(activity, "s_ok", splashListener);
        idle();
        late.showIn(container);
        idle();
        assertEquals(0, container.getChildCount());
        assertEquals(asList("-1 inner error mTTSplashAd or view container is null "), heard);
    }

    @Test
    public void configurationErrorsReachTheGame() {
        // Failures are recorded in call order, and an Activity-free load that passes the
        // application context also fails with INTERNAL_ERROR.
        assertNull(CustomEventInterstitial.load(activity, "nope", interstitialListener));
        CustomEventInterstitial.load(activity, "i_none", interstitialListener);
        CustomEventInterstitial.load(activity, "i_noplace", interstitialListener);
        CustomEventInterstitial.load(RuntimeEnvironment.getApplication(), "i_ok", interstitialListener);
        idle();
        assertEquals(asList("failed ADAPTER_CONFIGURATION_ERROR", "failed INTERNAL_ERROR",
                "failed INTERNAL_ERROR", "failed INTERNAL_ERROR"), heardAndClear());

        // Rewarded failures are recorded without idling; r_noplace reports a null unit with code
        // 3, while nope reports its own id with code 4.
        LansaNiaRewardedVideoManager.loadRewardedVideo(activity, "nope");
        LansaNiaRewardedVideoManager.loadRewardedVideo(activity, "r_noplace");
        assertEquals(asList("failed nope 4", "failed null 3"), heardAndClear());

        // Splash configuration errors are also recorded with no idle, each with code -1 and a
        // message naming what is missing.
        for (String unit : asList("s_none", "s_empty", "s_noreveal")) {
            CustomEventSplash.load(activity, unit, splashListener);
        }
        assertEquals(asList("-1 server msg is null", "-1 server placementId is empty or null",
                "-1 server appid or revealid is empty or null"), heard);
    }

    @Test
    public void noFillAndTimeoutFromTheStandInsSettings() {
        // With noFill set, all three formats fail after idle, and the rewarded and splash failures
        // are recorded before the interstitial one.
        StandInAd.noFill = true;
        CustomEventInterstitial.load(activity, "i_ok", interstitialListener);
        LansaNiaRewardedVideoManager.loadRewardedVideo(activity, "r_ok");
        CustomEventSplash.load(activity, "s_ok", splashListener);
        idle();
        assertEquals(asList("failed 802 1", "20005 no ad to fill 803", "failed NETWORK_NO_FILL"), heardAndClear());

        StandInAd.noFill = false;
        // With a 3000 ms load delay, three seconds of looper time end with only the timeout error
        // code 2 and no loaded callback.
        StandInAd.loadDelayMillis = 3000;
        CustomEventSplash.load(activity, "s_ok", splashListener).showIn(new FrameLayout(activity));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(asList("2 The ad request timed out."), heard);
    }
}
