/*
 * Ordered string parameters for a real-name request, plus the context used to look up the puid.
 */
package com.branelin.sdk.g;

import android.content.Context;

import com.base.log.config.ApplicationContextHolder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 实名服务请求参数
 */
public class RequestParams {

    private final Context context;
    private final Map<String, String> params = new LinkedHashMap<>();

    /**
     * @param context 为 null 时使用 ApplicationContextHolder 保存的 context
     */
    public RequestParams(Context context) {
        this.context = context;
    }

    /**
     * 添加一个参数
     */
    public RequestParams put(String key, Object value) {
        // Stores String.valueOf(value), so a null value is sent as "null"; a repeated key replaces
        // the value but keeps its first position in the query.
        params.put(key, String.valueOf(value));
        return this;
    }

    Context getContext() {
        return context != null ? context : ApplicationContextHolder.get();
    }

    Map<String, String> getParams() {
        return params;
    }
}
