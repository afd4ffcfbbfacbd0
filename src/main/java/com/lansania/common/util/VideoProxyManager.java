/*
 * Singleton that turns video URLs into local proxy URLs so playback goes through an on-disk cache.
 * init must run before getProxyUrl or shutdown, which both use the server it creates.
 */
package com.lansania.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.danikula.videocache.HttpProxyCacheServer;

public class VideoProxyManager {

    // 缓存文件数量
    public static int DEFAULT_MAX_FILE_COUNT = 50;

    // 是否缓存在本地
    public static boolean isUseCache = true;

    private static class InstanceHolder {
        private static VideoProxyManager instance = new VideoProxyManager();
    }

    private HttpProxyCacheServer proxyServer;

    private VideoProxyManager() {
    }

    public static VideoProxyManager getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context) {
        proxyServer = new HttpProxyCacheServer.Builder(context)
                .maxCacheSize(629145600L)
                .maxCacheFilesCount(DEFAULT_MAX_FILE_COUNT)
                .build();
    }

    public String getProxyUrl(String url) {
        // A null or empty URL, or isUseCache set to false, returns the input unchanged without
        // touching the server.
        if (!TextUtils.isEmpty(url) && isUseCache) {
            return proxyServer.getProxyUrl(url);
        } else {
            return url;
        }
    }

    public void shutdown() {
        proxyServer.shutdown();
    }
}
