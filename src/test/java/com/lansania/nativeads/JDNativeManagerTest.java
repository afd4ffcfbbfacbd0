/*
 * Exercises JDNativeManager's window-based native ads and its custom-style native ads under
 * Robolectric, with both static game listeners on LansaNiaNative replaced in setUp so they log
 * callbacks into heard. Fixed ads are loaded with LoadNative, shown with showTargetAdUnit as
 * separate windows through the activity's WindowManager, and closed with closeTargetAdUnit by
 * entry. windows() lists those windows by reading the shadow window manager and dropping the
 * activity's own decor view. Custom ads are handed to the game as a view it places itself, and
 * window changes settle only on the main looper, so the helpers idle it before reading.
 */
package com.lansania.nativeads;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.base.log.config.ApplicationContextHolder;
import com.branelin.BraneLinCustomNativeAdListener;
import com.branelin.BraneLinNativeAdListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JDNativeManagerTest {
    private final List<String> heard = new ArrayList<>();
    /**
     * Holds views from onNativeAdLoadSuccess in load order; onNativeAdDismissed compares its view
     * with the first one to show that the same view comes back.
     */
    private final List<View> adViews = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        ApplicationContextHolder.holdContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Static listeners, so each test replaces those left by an earlier one.
        LansaNiaNative.mGameListener = new BraneLinNativeAdListener() {
            public void onNativeAdDidShown(String entry) { heard.add("shown " + entry); }
            public void onNativeAdClicked(String entry) { heard.add("clicked " + entry); }
            public void onNativeAdDismissed(String entry) { heard.add("dismissed " + entry); }
        };
        LansaNiaNative.mGameListenerCustom = new BraneLinCustomNativeAdListener() {
            public void onNativeAdLoadSuccess(String entry, View view, String style) {
                adViews.add(view);
                heard.add("loaded " + entry + " " + style);
            }
            public void onNativeAdLoadFail(String entry, String msg, int code) { heard.add(entry + " " + msg + " " + code); }
            public void onNativeAdDidShown(String entry, String style) { heard.add("shown " + entry + " " + style); }
            public void onNativeAdClicked(String entry, String style) { heard.add("clicked " + entry + " " + style); }
            public void onNativeAdDismissed(String entry, View view, String style) {
                heard.add("dismissed " + entry + " " + style + " " + (view == adViews.get(0)));
            }
        };
    }

    /** Lets the windows closed by a test leave before the next test. */
    @After
    public void tearDown() {
        shadowOf(getMainLooper()).idle();
    }

    private List<View> windows() {
        shadowOf(getMainLooper()).idle();
        // Copies the shadow's list so that removing the decor view leaves the shadow untouched,
        // keeping only the windows the ads added.
        List<View> windows = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews());
        windows.remove(activity.getWindow().getDecorView());
        return windows;
    }

    /**
     * Shows the unit under entry e and returns the layout params of the first ad window, so tests
     * can check gravity and y.
     */
    private WindowManager.LayoutParams shownAt(String unit, int gravityType, int y) {
        shadowOf(getMainLooper()).idle();
        JDNativeManager.showTargetAdUnit("e", unit, null, activity, gravityType, y);
        return (WindowManager.LayoutParams) windows().get(0).getLayoutParams();
    }

    private void load(String unit) {
        JDNativeManager.LoadNative(unit, activity);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void plainAdShowsInItsWindowAndCloses() {
        load("n_plain");
        // gravityType 0 gives Gravity.BOTTOM and keeps the y offset of 20.
        JDNativeManager.showTargetAdUnit("level1", "n_plain", null, activity, 0, 20);
        List<View> windows = windows();
        assertEquals(1, windows.size());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) windows.get(0).getLayoutParams();
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(20, params.y);
        ((ViewGroup) windows.get(0)).getChildAt(0).performClick();
        JDNativeManager.closeTargetAdUnit("level1", false);
        assertTrue(windows().isEmpty());
        assertEquals(asList("shown level1", "clicked level1", "dismissed level1"), heard);
    }

    @Test
    public void customStyleAdGoesToTheGameWithTheWidthOfItsLoad() {
        // The width applies to the next load only: afterwards getNativeWidth reads 0, while the
        // loaded view keeps 300 as its minimum width.
        JDNativeManager.setNativeWidth(300);
        JDNativeManager.showTargetAdUnit("shop", "", "banner", activity, 0, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(0f, JDNativeManager.getNativeWidth(), 0f);
        View ad = adViews.get(0);
        assertEquals(300, ad.getMinimumWidth());
        // The game must attach the view itself; here it goes into the activity's content before
        // the click and close.
        activity.addContentView(ad, new ViewGroup.LayoutParams(-2, -2));
        ad.performClick();
        JDNativeManager.closeCustomAdUnit("shop", false, "banner");
        assertEquals(asList("loaded shop banner", "shown shop banner", "clicked shop banner",
                "dismissed shop banner true"), heard);
    }

    @Test
    public void configurationErrorsAndUnknownStylesFailTheLoad() {
        // Each style also serves as the entry, so every failure line shows which input produced
        // it; notemplate fails as UNSPECIFIED 3 rather than as a configuration error, and round is
        // rejected with code -1.
        for (String style : new String[] {"none", "noextras", "noplacement", "notemplate", "round"}) {
            JDNativeManager.loadCustomNative(style, activity, style);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(asList("none NATIVE_ADAPTER_CONFIGURATION_ERROR 1",
                "noextras NATIVE_ADAPTER_CONFIGURATION_ERROR 1",
                "noplacement NATIVE_ADAPTER_CONFIGURATION_ERROR 1",
                "notemplate UNSPECIFIED 3", "round style is incorrect -1"), heard);
    }

    @Test
    public void gravityTopSetsYAndOtherCentersResettingY() {
        load("n_gravity");
        // gravityType 1 gives Gravity.TOP with the given y, while 7 centers the window and resets
        // y to 0 even though 99 was passed.
        WindowManager.LayoutParams params = shownAt("n_gravity", 1, 30);
        assertEquals(Gravity.TOP, params.gravity);
        assertEquals(30, params.y);
        JDNativeManager.closeTargetAdUnit("e", false);
        params = shownAt("n_gravity", 7, 99);
        assertEquals(Gravity.CENTER, params.gravity);
        assertEquals(0, params.y);
        JDNativeManager.closeTargetAdUnit("e", false);
    }

    @Test
    public void showsBeforeLoadAndOfAVisibleUnitAreRefused() {
        // Showing a unit that was never loaded adds no window and logs the No cache message under
        // tag AdLogger.
        JDNativeManager.showTargetAdUnit("e", "n_never", null, activity, 0, 0);
        assertTrue(windows().isEmpty());
        load("n_twice");
        assertEquals(Gravity.BOTTOM, shownAt("n_twice", 0, 0).gravity);
        // A second show of a unit that is already visible is refused: one window remains and its
        // gravity stays BOTTOM instead of becoming TOP.
        JDNativeManager.showTargetAdUnit("e", "n_twice", null, activity, 1, 0);
        assertEquals(1, windows().size());
        assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) windows().get(0).getLayoutParams()).gravity);
        String log = ShadowLog.getLogsForTag("AdLogger").toString();
        assertTrue(log.contains("n_never---Fail to showNativeAdFixed---No cache"));
        assertTrue(log.contains("n_twice---The container is attached to window"));
        JDNativeManager.closeTargetAdUnit("e", false);
    }

    @Test
    public void showsGoThroughTheLatestActivityAndALoadWithoutOneIsIgnored() throws Exception {
        // The first activity is destroyed right after its load; the window token matching the live
        // activity shows that the show goes through the latest one.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        JDNativeManager.LoadNative("n_plain", first.get());
        first.destroy();
        load("n_plain");
        WindowManager.LayoutParams params = shownAt("n_plain", 0, 0);
        assertSame(activity.getWindow().getAttributes().token, params.token);
        JDNativeManager.closeTargetAdUnit("e", false);
        // After the private static windowManager is cleared by reflection, a load with a null
        // activity must return without throwing.
        Field windowManager = JDNativeManager.class.getDeclaredField("windowManager");
        windowManager.setAccessible(true);
        windowManager.set(null, null);
        JDNativeManager.LoadNative("n_plain", null);
    }

    @Test
    public void closeControlClosesItsOwnUnit() {
        load("n_plain");
        load("n_gravity");
        JDNativeManager.showTargetAdUnit("first", "n_plain", null, activity, 0, 0);
        JDNativeManager.showTargetAdUnit("second", "n_gravity", null, activity, 1, 0);
        List<View> shown = windows();
        // Here the close control is found by its visible text rather than by content description.
        ArrayList<View> close = new ArrayList<>();
        shown.get(0).findViewsWithText(close, "x", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        // Only the first entry's window goes; the second stays until it is closed by entry, and
        // each dismissal reports its own entry.
        assertEquals(asList(shown.get(1)), windows());
        JDNativeManager.closeTargetAdUnit("second", false);
        assertEquals(asList("shown first", "shown second", "dismissed first", "dismissed second"), heard);
    }

    @Test
    public void eachCustomLoadReportsItsOwnEntryAndUnit() {
        // The first argument is the style and the third is the entry reported to the game.
        JDNativeManager.loadCustomNative("banner", activity, "shop");
        // another style before the first load completes
        JDNativeManager.loadCustomNative("round", activity, "bag");
        shadowOf(getMainLooper()).idle();
        JDNativeManager.loadCustomNative("banner", activity, "menu");
        shadowOf(getMainLooper()).idle();
        // The second view belongs to the menu load, so its click must carry menu rather than the
        // earlier shop entry.
        adViews.get(1).performClick();
        assertEquals(asList("bag style is incorrect -1", "loaded shop banner", "loaded menu banner",
                "clicked menu banner"), heard);
    }
}
