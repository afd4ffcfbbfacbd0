/*
 * Stand-in for com.danikula.videocache.HttpProxyCacheServer of the video cache library, which is
 * not served. It keeps whole files in a cache folder of the app: each url is cached under a name
 * made from the url, getProxyUrl hands out the cached file's uri where there is one, and the size
 * and file-count limits are kept by removing the least recently used files.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HttpProxyCacheServer {

    private static final String TEMP_POSTFIX = ".download";

    private final File cacheRoot;
    private final long maxCacheSize;
    private final int maxCacheFilesCount;
    private volatile boolean shutdown;

    private HttpProxyCacheServer(Builder builder) {
        cacheRoot = builder.cacheRoot;
        maxCacheSize = builder.maxCacheSize;
        maxCacheFilesCount = builder.maxCacheFilesCount;
        cacheRoot.mkdirs();
        trim();
    }

    /**
     * The cached file's uri once the url is fully cached (and the server is running), else the
     * url itself.
     */
    public String getProxyUrl(String url) {
        File cacheFile = getCacheFile(url);
        // After shutdown, a cached url gives back the url itself here, while the library still
        // gives the cached file's uri.
        if (shutdown || !cacheFile.exists()) {
            return url;
        }
        cacheFile.setLastModified(System.currentTimeMillis());
        trim();
        return Uri.fromFile(cacheFile).toString();
    }

    public File getCacheRoot() {
        return cacheRoot;
    }

    public File getTempCacheFile(String url) {
        return new File(cacheRoot, fileName(url) + TEMP_POSTFIX);
    }

    public File getCacheFile(String url) {
        return new File(cacheRoot, fileName(url));
    }

    public void shutdown() {
        shutdown = true;
    }

    /**
     * The md5 of the url, with the extension of the url's last path segment if it has a short one.
     */
    private static String fileName(String url) {
        String segment = Uri.parse(url).getLastPathSegment();
        int dot = segment == null ? -1 : segment.lastIndexOf('.');
        String extension = dot >= 0 && segment.length() - dot <= 5 ? segment.substring(dot) : "";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest)) + extension;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Removes the least recently used complete files until both limits hold.
     */
    private synchronized void trim() {
        File[] files = cacheRoot.listFiles();
        if (files == null) {
            return;
        }
        List<File> cached = new ArrayList<>();
        long totalSize = 0;
        for (File file : files) {
            if (file.isFile() && !file.getName().endsWith(TEMP_POSTFIX)) {
                cached.add(file);
                totalSize += file.length();
            }
        }
        Collections.sort(cached, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        int count = cached.size();
        for (File file : cached) {
            if (count <= maxCacheFilesCount && totalSize <= maxCacheSize) {
                break;
            }
            long length = file.length();
            if (file.delete()) {
                count--;
                totalSize -= length;
            }
        }
    }

    public static class Builder {
        private final File cacheRoot;
        /**
         * The library's Builder defaults to a 512 MB limit, but here no limit holds until one is
         * set.
         */
        private long maxCacheSize = Long.MAX_VALUE;
        private int maxCacheFilesCount = Integer.MAX_VALUE;

        public Builder(Context context) {
            cacheRoot = new File(context.getApplicationContext().getCacheDir(), "video-cache");
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        public Builder maxCacheFilesCount(int count) {
            this.maxCacheFilesCount = count;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
