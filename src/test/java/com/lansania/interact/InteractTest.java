/*
 * Robolectric tests of the interact ads: full-page web ads shown through preloaded loading and
 * reload pages, image ads fetched one after another, video ads played from a local cache and
 * followed by their page, the WebView preloader, the video caches and the event tracking calls.
 * Every listener callback is recorded by name in heard, so a test checks the exact callback order
 * and then clears it. Class-wide servers serve events and media, and helpers drive the main
 * looper, fire WebViewClient callbacks by hand and read private fields.
 */
package com.lansania.interact;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.branelin.BranelinAnalysisSDK;
import com.branelin.interact.BraneLinImageInteractAdListener;
import com.branelin.interact.BraneLinInteractAdListener;
import com.branelin.interact.BraneLinVideoInteractListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.jlog.AdLogger;
import com.jlog.EventTracker;
import com.jlog.JDAdMasterManager;
import com.lansania.ads.R;
import com.lansania.common.util.PreloadManager;
import com.lansania.common.util.PreloadWebView;
import com.lansania.common.util.ProxyVideoCacheManager;
import com.lansania.common.util.VideoProxyManager;
import com.lansania.nativeads.NativeErrorCode;
import com.lansania.network.AdResponse;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * Shared setup of the interact tests: the event log stand-in, and a media host (media.test in the
 * test sdkinfo.res) served from 127.0.0.1 through a proxy selector.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractTest {
    /**
     * Started once in servers() and shared by all tests; its events pile up across tests, so event
     * checks filter by name or by field.
     */
    static StubServer log;
    static HttpServer media;
    /**
     * The paths the media server was asked for, in order; the list is synchronized because the
     * server's handler thread adds to it.
     */
    static final List<String> fetched = Collections.synchronizedList(new ArrayList<String>());
    static ProxySelector systemSelector;
    Application app;
    final List<String> heard = new ArrayList<>();
    ImageView image;
    /**
     * One dynamic proxy serves as all three listener types: each call adds its method name to
     * heard, and an ImageView first argument is kept in image so a test can tap the shown picture.
     */
    final Object listener = java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[]{BraneLinInteractAdListener.class, BraneLinImageInteractAdListener.class, BraneLinVideoInteractListener.class},
            (p, m, a) -> {
                heard.add(m.getName());
                if (a[0] instanceof ImageView) {
                    image = (ImageView) a[0];
                }
                return null;
            });

    @BeforeClass
    public static void servers() throws IOException {
        log = StubServer.start(0);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 PNG served as a.png, so image ads get real image bytes to decode.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        media = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        media.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            fetched.add(path);
            // a.png gets the PNG, any .mp4 gets its own path as bytes so a cached file shows which
            // URL it came from, and everything else gets a 404.
            byte[] body = path.endsWith("a.png") ? png.toByteArray() : path.endsWith(".mp4") ? path.getBytes() : null;
            // A length of -1 sends no body, which is what the 404 needs.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        media.start();
        // Requests to media.test go as proxy requests to the local server, which still sees the
        // requested path; all other hosts connect directly.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, media.getAddress());
        // Saved so that stop() can put the default selector back after the class has run.
        systemSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("media.test".equals(uri.getHost()) ? proxy : Proxy.NO_PROXY);
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    @AfterClass
    public static void stop() {
        ProxySelector.setDefault(systemSelector);
        media.stop(0);
        log.stop();
    }

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        // Each test initializes the analytics SDK against the class's event server and reattaches
        // the recording listener to the singleton manager.
        BranelinAnalysisSDK.initSDK(app, "d", "s", "key", "secret", log.url(), "log/events");
        JDInteractManager.getInstance().setInteractAdListener((BraneLinInteractAdListener) listener);
        JDInteractManager.getInstance().setImageInteractAdListener((BraneLinImageInteractAdListener) listener);
        JDInteractManager.getInstance().setVideoInteractListener((BraneLinVideoInteractListener) listener);
    }

    /**
     * Runs the main looper's messages due within ms; a posted message first lets the idle handlers
     * (the preloads) run.
     */
    static void idle(long ms) {
        new android.os.Handler(Looper.getMainLooper()).post(() -> { });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Idles the main looper until the condition holds, at most about 5 s.
     */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    <T extends Activity> ActivityController<T> started(Class<T> type) {
        // Takes the next Activity the app started, checks its class, and builds it from that
        // Intent up to resumed.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static View shown(Activity activity, int index) {
        // Children of the content frame: in the web page tests, index 0 is the page in front and
        // index 1 is the close control.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(index);
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the owner's own class, so the field must be declared
        // there and not inherited.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Plays a failed request of the WebView: of the page itself, or of an image or script in it.
     */
    static void error(WebView view, boolean page) {
        // getUrl answers the view's current URL, isForMainFrame is true only for a page error, and
        // other boolean queries answer false.
        WebResourceRequest request = (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(
                WebResourceRequest.class.getClassLoader(), new Class[]{WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(view.getUrl())
                        : page && m.getName().equals("isForMainFrame"));
        shadowOf(view).getWebViewClient().onReceivedError(view, request, new WebResourceError() {
            public int getErrorCode() {
                return -2;
            }

            public CharSequence getDescription() {
                // This description is what reaches a preload listener's failed call, as the
                // preload test checks.
                return "offline";
            }
        });
    }

    /**
     * Plays a page load of the WebView: finished, or failed first; the preloader judges it 2 s
     * after creation.
     */
    static void load(WebView view, boolean ok) {
        if (!ok) {
            error(view, true);
        }
        // The page always finishes; only a main-frame error played before it makes the load count
        // as failed.
        shadowOf(view).getWebViewClient().onPageFinished(view, view.getUrl());
        // 2100 ms passes the 2 s after which the preloader judges the page.
        idle(2100);
    }

    /**
     * Empties the preloaded pages, then preloads the loading and reload pages as a closed page does.
     */
    static void resetPages() {
        JDAdMasterManager.getAdStyleConfigs();
        idle(0);
        // Clearing after the first idle drops whatever earlier steps preloaded, so only the pages
        // onInteractClose preloads remain.
        PreloadWebView.getCachedWebViewStack().clear();
        JDAdMasterManager.onInteractClose();
        idle(0);
    }

    void assertHeard(String... names) {
        // Compares the full callback list and then clears it, so the next assertHeard sees only
        // later callbacks.
        assertEquals(Arrays.asList(names), heard);
        heard.clear();
    }

    @Test
    public void interactShowsThePageThroughTheLoadingAndReloadPages() throws Exception {
        // The flow runs as follows: the loading page shows first and the ad page is preloaded onto
        // the stack. A failed load swaps in the reload page, and onReload brings back the loading
        // page with a new ad WebView. That view loads and is shown, and the close control ends the
        // Activity.
        resetPages();
        JDInteractManager.getInstance().showInteract("shop", "interact", null);
        ActivityController<JDInteractWebView> page = started(JDInteractWebView.class);
        WebView loading = (WebView) shown(page.get(), 0);
        assertEquals("http://ad.test/loading", loading.getOriginalUrl());
        idle(0);
        WebView ad = PreloadWebView.getCachedWebViewStack().peek();
        assertTrue(ad.getOriginalUrl().startsWith("http://ad.test/page?"));
        // The to parameter keeps "a&b=1" whole, so the value must be URL-encoded in the page
        // address.
        assertEquals("a&b=1", Uri.parse(ad.getOriginalUrl()).getQueryParameter("to"));
        load(ad, false);
        WebView reload = (WebView) shown(page.get(), 0);
        assertEquals("http://ad.test/reload", reload.getOriginalUrl());
        ((JSCallAndroid) shadowOf(reload).getJavascriptInterface("customer")).onReload(null);
        // Runs what the onReload call posted; the bridge is called through the "customer" object
        // the reload page registered, as the page's script would.
        idle(0);
        assertSame(loading, shown(page.get(), 0));
        // The retried ad page is not on the stack; the Activity holds it in its private field.
        WebView again = (WebView) field(page.get(), "interactAdWebView");
        load(again, true);
        assertSame(again, shown(page.get(), 0));
        shown(page.get(), 1).performClick();
        assertTrue(page.get().isFinishing());
        page.destroy();
        // Each attempt begins with interactAdStartLoading; the failed first load gives
        // interactAdDidFailToShow, and the retry gives interactAdReload before the second load
        // succeeds.
        assertHeard("interactAdDidAppear", "interactAdStartLoading", "interactAdDidFailToShow", "interactAdReload",
                "interactAdStartLoading", "interactAdDidShow", "interactAdDidClose");
    }

    @Test
    public void interactFallsBackToTheNativeLoadingAndReloadViews() throws Exception {
        resetPages();
        // With the stack empty there is no preloaded loading or reload page, so the Activity falls
        // back to its own layout views.
        PreloadWebView.getCachedWebViewStack().clear();
        JDInteractManager.getInstance().showInteract("shop", "interact", null);
        ActivityController<JDInteractWebView> page = started(JDInteractWebView.class);
        View loading = shown(page.get(), 0);
        assertFalse(loading instanceof WebView);
        load((WebView) field(page.get(), "interactAdWebView"), false);
        View reload = shown(page.get(), 0);
        reload.findViewById(R.id.btn_reload).performClick();
        // The retry button puts the same loading view back rather than a new one.
        assertSame(loading, shown(page.get(), 0));
        load((WebView) field(page.get(), "interactAdWebView"), false);
        // A second failure reuses the reload view made the first time.
        assertSame(reload, shown(page.get(), 0));
        reload.findViewById(R.id.iv_close).performClick();
        assertTrue(page.get().isFinishing());
        page.destroy();
        assertHeard("interactAdDidAppear", "interactAdStartLoading", "interactAdDidFailToShow", "interactAdReload",
                "interactAdStartLoading", "interactAdDidFailToShow", "interactAdDidClose");
    }

    @Test
    public void hasInteractFollowsTheConfiguration() {
        JDInteractManager manager = JDInteractManager.getInstance();
        // By configuration, shop has a plain interact and home does not; home's image interact
        // accepts a 100 by 50 slot but not a 10 by 10 one; blocked has none.
        assertTrue(manager.hasInteract("shop", "interact", null));
        assertFalse(manager.hasInteract("home", "interact", null));
        assertTrue(manager.hasInteract("home", "imageInteract", new Size(100, 50)));
        assertFalse(manager.hasInteract("home", "imageInteract", new Size(10, 10)));
        assertFalse(manager.hasInteract("blocked", "imageInteract", null));
        // the item of "old" has only a past show day
        manager.showInteract("old", "interact", null);
        // The show call starts no Activity for that item.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void imageInteractFetchesItsImagesInTurn() throws Exception {
        JDAdMasterManager.putString("imageInteract_p3", "");
        fetched.clear();
        // Three shows in a row use the unit's images in turn: the first loads, the second points
        // at a missing image and fails, and the third loads the first image again.
        for (String expected : new String[]{"imageInteractDidLoad", "imageInteractDidLoadFailedForEntry", "imageInteractDidLoad"}) {
            JDInteractManager.getInstance().showInteract("home", "imageInteract", new Size(100, 50));
            // Image loading is asynchronous, so each show waits for its one callback before the
            // next.
            await(() -> !heard.isEmpty());
            assertHeard(expected);
        }
        assertEquals(Arrays.asList("/a.png", "/none.png", "/a.png"), fetched);
        // image is the ImageView the listener received with imageInteractDidLoad.
        image.performClick();
        assertHeard("imageInteractDidTap");
        Intent page = shadowOf(app).getNextStartedActivity();
        // The tap opens the web page Activity with the ad's response, whose URL is the image ad's
        // page.
        assertEquals("http://ad.test/image", ((AdResponse) page.getSerializableExtra("adResponse")).getUrl());
    }

    @Test
    public void videoInteractPlaysThePreloadedVideosThenOpensThePage() throws Exception {
        String v1 = "http://media.test/v1.mp4";
        String v2 = "http://media.test/v2.mp4";
        JDInteractManager manager = JDInteractManager.getInstance();
        PreloadManager preloads = PreloadManager.getInstance(app);
        // v1 is cached ahead of time, and preLoadVideoUrl is cleared so the manager chooses the
        // next video itself; the test then waits until hasInteract reports the video interact as
        // available.
        preloads.addPreloadTask(v1, 0);
        JDAdMasterManager.putString("videoInteract_p4", "");
        JDInteractManager.preLoadVideoUrl = null;
        await(() -> manager.hasInteract("any", "videoInteract", null));
        // Gives the shadow player a 5 s clip at the cached play URL, so playback can start and end
        // on fake time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preloads.getPlayUrl(v1)), new MediaInfo(5000, 0));
        resetPages();
        manager.showInteract("any", "videoInteract", null);
        ActivityController<LansaNiaVideoInteract> video = started(LansaNiaVideoInteract.class);
        idle(0);
        // Starting v1 sets v2 as the next video to preload.
        assertEquals(v2, JDInteractManager.preLoadVideoUrl);
        // 6 s of fake time passes the 5 s clip, which gives the start and end callbacks and opens
        // the page.
        idle(6000);
        assertHeard("videoInteractAdDidStartPlayingVideo", "videoInteractAdDidEndPlayingVideo");
        // the page preloaded while the video played is shown at once
        ActivityController<JDInteractWebView> page = started(JDInteractWebView.class);
        String shownUrl = ((WebView) shown(page.get(), 0)).getOriginalUrl();
        // The video unit's page carries the same encoded to parameter as the plain interact.
        assertTrue(shownUrl.startsWith("http://ad.test/video?"));
        assertEquals("a&b=1", Uri.parse(shownUrl).getQueryParameter("to"));
        page.destroy();
        video.destroy();
        assertHeard("interactAdDidAppear", "interactAdDidShow", "interactAdDidClose");

        // v2 fails while playing; the next show starts over with v1, and a tap opens the page
        await(() -> manager.hasInteract("any", "videoInteract", null));
        MediaInfo broken = new MediaInfo(5000, 0);
        // This clip reports an error 1 s in, so within 2 s of idling v2 fails during play.
        broken.scheduleErrorAtOffset(1000, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preloads.getPlayUrl(v2)), broken);
        manager.showInteract("any", "videoInteract", null);
        video = started(LansaNiaVideoInteract.class);
        idle(2000);
        video.destroy();
        // After the failure, the next show plays v1 again; tapping the video view reports
        // videoInteractDidTap and opens the web page Activity.
        manager.showInteract("any", "videoInteract", null);
        started(LansaNiaVideoInteract.class).get().findViewById(R.id.videoView).performClick();
        assertHeard("videoInteractAdDidStartPlayingVideo", "videoInteractDidPlayError",
                "videoInteractAdDidStartPlayingVideo", "videoInteractDidTap");
        assertEquals(JDInteractWebView.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void preloadStacksThreePagesAndJudgesEachLoadOnce() {
        // The stack is shared static state, so it is emptied first.
        Stack<WebView> stack = PreloadWebView.getCachedWebViewStack();
        stack.clear();
        PreloadWebView preloader = PreloadWebView.getInstance();
        List<String> results = new ArrayList<>();
        PreloadWebView.LoadWebView judged = new PreloadWebView.LoadWebView() {
            public void successful(String time) {
                results.add("ok");
            }

            public void failed(String time, String error) {
                results.add(error);
            }
        };
        preloader.setLoadWebViewList(judged);
        // Four preloads leave three pages on the stack; the page for 2 is then not found, and
        // asking for 3 twice returns the same view.
        for (int i = 1; i <= 4; i++) {
            preloader.preload("http://ad.test/" + i, judged, app);
        }
        idle(0);
        assertEquals(3, stack.size());
        assertNull(preloader.getWebView("http://ad.test/2", app, true));
        WebView top = preloader.getWebView("http://ad.test/3", app, false);
        assertSame(top, preloader.getWebView("http://ad.test/3", app, true));
        // Each page is judged once, on its first load: top reports ok, and its later failed load
        // adds nothing.
        load(top, true);
        load(top, false);
        WebView second = stack.pop();
        // second fails first, giving "offline", and its later good load is ignored.
        load(second, false);
        load(second, true);
        // a failed image or script leaves the page loaded
        preloader.preload("http://ad.test/5", judged, app);
        idle(0);
        WebView fifth = stack.pop();
        // error(..., false) makes isForMainFrame false, which is what lets this page still report
        // ok.
        error(fifth, false);
        load(fifth, true);
        // an error before a later page start does not count
        WebView first = stack.pop();
        shadowOf(first).getWebViewClient().onPageStarted(first, "http://ad.test/1", null);
        // With the listener removed before the load, first adds no result.
        preloader.removeLoadWebViewListener(judged);
        load(first, true);
        // There are only three results: the repeated loads and the load after removal add nothing.
        assertEquals(Arrays.asList("ok", "offline", "ok"), results);
    }

    @Test
    public void videoCachesKeepAndDeleteTheirFiles() throws Exception {
        PreloadManager preloads = PreloadManager.getInstance(app);
        String[] urls = {"http://media.test/c1.mp4", "http://media.test/c2.mp4", "http://media.test/c3.mp4"};
        // Before any preload, the play URL is the remote URL itself.
        assertEquals(urls[0], preloads.getPlayUrl(urls[0]));
        for (String url : urls) {
            preloads.addPreloadTask(url, 0);
            // Each preload finishes asynchronously, so the test waits for isPreloaded.
            await(() -> preloads.isPreloaded(url));
        }
        File cached = ProxyVideoCacheManager.getProxy(app).getCacheFile(urls[0]);
        // Once cached, the play URL is a file URI, and the file holds the media server's body,
        // which is the request path.
        assertEquals(Uri.fromFile(cached).toString(), preloads.getPlayUrl(urls[0]));
        assertEquals("/c1.mp4", new String(Files.readAllBytes(cached.toPath())));
        // Clearing one URL's cache leaves the others preloaded; clearing all removes them as well.
        assertTrue(ProxyVideoCacheManager.clearDefaultCache(app, urls[0]));
        assertFalse(preloads.isPreloaded(urls[0]));
        assertTrue(preloads.isPreloaded(urls[1]));
        assertTrue(ProxyVideoCacheManager.clearAllCache(app));
        assertFalse(preloads.isPreloaded(urls[1]));

        // the file-count limit drops the least recently used files
        HttpProxyCacheServer server = new HttpProxyCacheServer.Builder(app).build();
        for (int i = 0; i < 3; i++) {
            Files.write(server.getCacheFile(urls[i]).toPath(), new byte[1]);
            // Gives the files ages: c1 is newest at 3 000 000 ms, c2 is at 2 000 000, and c3 is
            // oldest at 1 000 000.
            server.getCacheFile(urls[i]).setLastModified(1000000L * (3 - i));
        }
        // The limit is read during init, so lowering it to 2 around init drops c3, the oldest; the
        // value goes back to 50 for the other tests.
        VideoProxyManager.DEFAULT_MAX_FILE_COUNT = 2;
        VideoProxyManager.getInstance().init(app);
        VideoProxyManager.DEFAULT_MAX_FILE_COUNT = 50;
        assertFalse(server.getCacheFile(urls[2]).exists());
        // A URL with no cache file gets its remote URL back, while a kept one gets its file URI.
        assertEquals(urls[2], VideoProxyManager.getInstance().getProxyUrl(urls[2]));
        assertEquals(Uri.fromFile(server.getCacheFile(urls[1])).toString(), VideoProxyManager.getInstance().getProxyUrl(urls[1]));
        VideoProxyManager.getInstance().shutdown();
        // After shutdown, even the cached URL comes back as the remote URL.
        assertEquals(urls[1], VideoProxyManager.getInstance().getProxyUrl(urls[1]));
    }

    @Test
    public void eachTrackReachesTheEventLog() throws Exception {
        // One response with unit tu and entrance te, so the events from these calls can be told
        // apart from other tests' events in the shared log.
        AdResponse ad = new AdResponse.Builder().setAdType("t").setAdUnitId("tu").setGameEntry("te")
                .setNetworkType("n").setCustomEventClassName("p").build();
        EventTracker.trackRequest("t", "tu", "r", ad);
        EventTracker.trackShow("t", "tu", ad);
        EventTracker.trackClick("t", "tu", "te", ad);
        EventTracker.trackFailure(ad, "f");
        EventTracker.trackLoadError(ad, "f", 1);
        EventTracker.trackVideoStart("t", "tu", "te", ad);
        EventTracker.trackVideoComplete("t", "tu", "te", ad);
        EventTracker.trackWebPreloadSuccess("t", "tu", "te", ad, "r");
        EventTracker.trackWebPreloadFailed("t", "tu", "te", ad, "r", "f");
        EventTracker.trackWebNavigation("t", "tu", "te", ad, "u", "origin", "r");
        EventTracker.trackEvent("t", "tu", "te", ad, "step");
        EventTracker.trackInteractOpen("te", "p");
        AdLogger.reportLoadSuccess("t", "tu", ad);
        AdLogger.reportLoadFailed("t", "tu", NativeErrorCode.NETWORK_NO_FILL, 1);
        AdLogger.reportClose("t", "tu", "te", ad);
        Set<String> names = new HashSet<>();
        // Fifteen calls must give fifteen distinct event names, each event carrying unit tu or
        // entrance te in its params.
        await(() -> {
            for (JSONObject event : log.events()) {
                JSONObject params = event.optJSONObject("params");
                if ("tu".equals(params.optString("adUnitId")) || "te".equals(params.optString("entrance"))) {
                    names.add(event.optString("event"));
                }
            }
            return names.size() == 15;
        });
    }
}
