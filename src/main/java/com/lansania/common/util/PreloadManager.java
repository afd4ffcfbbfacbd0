/*
 * Keeps one process-wide instance bound to the application context, with a single worker thread
 * and a set of urls that are waiting or in progress. addPreloadTask skips urls already cached or
 * pending, then queues download. download streams the response into the proxy server's temp cache
 * file and renames it to the cache file on success. isPreloaded looks only at that final cache
 * file, so a half-written temp file never counts. getPlayUrl hands the player the proxy url
 * whether or not the download has finished.
 */
package com.lansania.common.util;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.jlog.EventTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads videos into the video cache of ProxyVideoCacheManager ahead of play, one at a time
 * off the main thread.
 */
public class PreloadManager {

    private static PreloadManager instance;

    private final Context context;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Set<String> pending = Collections.synchronizedSet(new HashSet<String>());

    private PreloadManager(Context context) {
        this.context = context;
    }

    public static synchronized PreloadManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so an Activity passed in is
            // not held for the life of the process.
            instance = new PreloadManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Queues the download of url unless it is cached or queued already. position is the video's
     * place in its play list; tasks run in the order they were added.
     */
    public void addPreloadTask(final String url, int position) {
        // pending.add returns false for a url already queued, which keeps duplicates out; position
        // is only logged.
        if (isPreloaded(url) || !pending.add(url)) {
            return;
        }
        EventTracker.debug("PreloadManager addPreloadTask position:" + position + " url:" + url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url);
                } finally {
                    // The url is removed even when download throws, so a failed url can be queued
                    // again later.
                    pending.remove(url);
                }
            }
        });
    }

    /**
     * Writes the video into the server's temp cache file and, once complete, moves it to the
     * cache file.
     */
    private void download(String url) {
        HttpProxyCacheServer server = ProxyVideoCacheManager.getProxy(context);
        File tempFile = server.getTempCacheFile(url);
        // The cache directory may not exist yet, and without it FileOutputStream would fail.
        tempFile.getParentFile().mkdirs();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200, including a partial 206, counts as a failure and removes
            // the temp file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("response code " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // This runs after try-with-resources has closed the stream, so the cache file appears
            // only once it is fully written.
            if (!tempFile.renameTo(server.getCacheFile(url))) {
                throw new IOException("cannot move " + tempFile);
            }
        } catch (IOException e) {
            EventTracker.error("PreloadManager preload failed " + url + ": " + e);
            // Dropping the partial file makes the next attempt start from the beginning.
            tempFile.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public boolean isPreloaded(String url) {
        return ProxyVideoCacheManager.getProxy(context).getCacheFile(url).exists();
    }

    public String getPlayUrl(String url) {
        return ProxyVideoCacheManager.getProxy(context).getProxyUrl(url);
    }
}
