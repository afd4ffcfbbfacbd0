/*
 * Lazily builds one process-wide HttpProxyCacheServer and deletes its cached video files, either
 * all of them or those for one URL. Both clear methods call getProxy first so the server, and with
 * it the cache root, exists before files are removed.
 */
package com.lansania.common.util;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.StorageUtils;

import java.io.File;

public class ProxyVideoCacheManager {

    private static HttpProxyCacheServer proxyServer;

    private ProxyVideoCacheManager() {
    }

    private static HttpProxyCacheServer createProxy(Context context) {
        return new HttpProxyCacheServer.Builder(context)
                .maxCacheSize(536870912L)
                .build();
    }

    /**
     * 清空所有
     */
    public static boolean clearAllCache(Context context) {
        getProxy(context);
        return StorageUtils.deleteFiles(proxyServer.getCacheRoot());
    }

    /**
     * 删除指定的url下的Cache
     */
    public static boolean clearDefaultCache(Context context, String url) {
        getProxy(context);
        File tempCacheFile = proxyServer.getTempCacheFile(url);
        File cacheFile = proxyServer.getCacheFile(url);
        // The partial temp file is deleted first; && stops at a failed deletion, so the complete
        // file is then left in place.
        return StorageUtils.deleteFile(tempCacheFile.getAbsolutePath())
                && StorageUtils.deleteFile(cacheFile.getAbsolutePath());
    }

    public static HttpProxyCacheServer getProxy(Context context) {
        // Only the first Context passed is used; later calls return the existing server.
        if (proxyServer == null) {
            proxyServer = createProxy(context);
        }
        return proxyServer;
    }


}
