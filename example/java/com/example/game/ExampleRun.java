/*
 * Runs the example game end to end inside one Robolectric test, doing the work the Android system
 * and the network would do. It starts the event log server and a loopback media server, then
 * builds GameActivity with the event server's url as an extra. It then advances the main looper,
 * first in plain idle rounds and then in host() rounds that also launch started Activities and
 * feed preloaded WebViews their pages. After pausing the game it prints the events the server
 * collected, and it stops both servers in finally.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.lansania.common.util.PreloadManager;
import com.lansania.common.util.PreloadWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * Runs the example game under Robolectric (mvn -B -Pexample test), playing the host: starts the
 * stand-in servers and the example's media server on 127.0.0.1, drives GameActivity, launches the
 * Activities the SDK starts and loads its pages, then prints each event the event log received.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /** The media server's port and the video, as in example/assets/sdkinfo.res. */
    private static final int MEDIA_PORT = 18090;
    private static final String VIDEO = "http://127.0.0.1:18090/ads/v1.mp4";

    /**
     * WebViews already given their page, compared by identity, so each WebView object is fetched
     * and finished once even though it stays on the cached stack across rounds.
     */
    private final Set<WebView> loaded = Collections.newSetFromMap(new IdentityHashMap<WebView, Boolean>());

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(0);
        // Started before the Activity exists, so the game's first media and page requests find it
        // listening.
        HttpServer media = serveMedia();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                    .putExtra("server", server.url());
            ActivityController<GameActivity> game =
                    Robolectric.buildActivity(GameActivity.class, intent).setup();
            // 50 rounds of due work at 20 ms real sleep each, about one second, let worker threads
            // answer before the looper clock is moved.
            idle(50);
            // The ads' own time: the splash's display, the rewarded and interact videos' play.
            host(150);
            // pause() drives onPause, and the 10 idle rounds after it give any resulting work time
            // to finish before the event list is read.
            game.pause();
            idle(10);
            for (Object event : server.events()) {
                System.out.println("example: event log received " + event);
            }
        } finally {
            // In finally, so a failing step does not leave MEDIA_PORT bound for the next run.
            media.stop(0);
            server.stop();
        }
    }

    /**
     * The media and pages: a PNG made here, a few bytes for a video file, plain html for the rest.
     */
    private static HttpServer serveMedia() throws IOException {
        // A 300 by 150 solid orange image, encoded to PNG once and served for every path ending in
        // .png.
        BufferedImage image = new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.ORANGE);
        graphics.fillRect(0, 0, 300, 150);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Bound to the loopback address only; backlog 0 leaves the queue length to the system, and
        // create throws if the port is already taken.
        HttpServer media = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), MEDIA_PORT), 0);
        media.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The path's ending picks the body: .png gets the image, .mp4 gets eight fixed bytes,
            // and any other path gets html echoing it, e.g. /x gives <html><body>/x</body></html>.
            byte[] body = path.endsWith(".png") ? png.toByteArray() : path.endsWith(".mp4") ? new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'}
                    : ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8);
            // The length is known before writing, so the response carries a fixed Content-Length;
            // close ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        media.start();
        return media;
    }

    /**
     * Runs rounds of 100 ms of the main looper's time as the host: launches each Activity the SDK
     * started, and loads each page the SDK preloads as a browser would: Robolectric's WebView
     * fetches nothing, so the host fetches the page and tells the SDK's WebViewClient it finished.
     */
    private void host(int rounds) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < rounds; i++) {
            // getNextStartedActivity removes each intent it returns, so the loop drains every
            // Activity started since the last round and launches none twice.
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Robolectric plays no media: the video is made known at its play url (the cached file)
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PreloadManager.getInstance(app).getPlayUrl(VIDEO)),
                        new ShadowMediaPlayer.MediaInfo(5000, 0));
                // The media info is registered before each launch, with 5000 ms length and no
                // prepare delay, so a player the new Activity opens finds it; setup() then takes
                // the Activity through create, start and resume.
                Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            }
            for (WebView page : PreloadWebView.getCachedWebViewStack()) {
                if (loaded.add(page)) {
                    // A real fetch, so the media server sees the request as it would from a
                    // browser; the body is read to the end and discarded.
                    try (InputStream in = new URL(page.getUrl()).openStream()) {
                        in.readAllBytes();
                    }
                    // Calls the SDK's own client the way a WebView does after a load, with the
                    // same url.
                    shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
                }
            }
            // a posted message lets the idle handlers (the SDK's page preloads) run
            new Handler(Looper.getMainLooper()).post(() -> { });
            // Moves the looper clock 100 ms and runs delayed posts that fall due in it; 150 rounds
            // give 15 s of looper time.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Real time for background threads such as downloads and event posts between rounds.
            Thread.sleep(20);
        }
    }

    /**
     * Runs only what is due now, without moving the looper clock.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
