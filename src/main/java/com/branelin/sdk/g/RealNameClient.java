/*
 * Sends real-name service requests: request() builds the URL on the caller's thread, fetches it
 * with HttpUtil.httpGet on one background thread, and posts the parsed answer to the main thread.
 * The endpoint class is instantiated to give its path and extra parameters; the puid comes first
 * in the query, then the params in insertion order. An empty body becomes a network error and a
 * non-JSON body a response error; a parsed body counts as success whatever its own state code.
 */
package com.branelin.sdk.g;

import android.os.Handler;
import android.os.Looper;

import com.base.id.Puid;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.b.a.ResponseBody;
import com.sdk.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 实名服务请求：在后台线程用 HttpUtil.httpGet 请求 HttpUtil.baseUrl + 接口路径，在主线程回调结果
 */
public class RealNameClient {

    public static final int CODE_NETWORK_ERROR = 10060;
    public static final int CODE_RESPONSE_ERROR = 10061;

    // 单线程，应答按请求顺序回调
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public interface Callback<T> {
        void onResponse(RealNameResponse<T> response);
    }

    /**
     * Throws IllegalArgumentException at once, on the calling thread, when api cannot be
     * instantiated as an Api.
     */
    public static void request(Class<?> api, RequestParams params, final Callback<ResponseBody> callback) {
        final String url = url(api, params);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final RealNameResponse<ResponseBody> response = parse(HttpUtil.httpGet(url));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
    }

    private static String url(Class<?> api, RequestParams params) {
        Api endpoint;
        try {
            endpoint = (Api) api.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("not a real-name api: " + api, e);
        }
        endpoint.addParams(params);
        // For HeartBeatApi with time 30000 this gives baseUrl + "heartbeat?puid=" + the encoded
        // puid + "&time=30000".
        StringBuilder url = new StringBuilder(HttpUtil.baseUrl).append(endpoint.path())
                .append("?puid=").append(encode(Puid.getPuid(params.getContext())));
        for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
            url.append('&').append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            // A null value is sent as an empty string; UTF-8 is a required charset on the
            // platform, so the catch does not run in practice.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RealNameResponse<ResponseBody> parse(String body) {
        // HttpUtil.httpGet 在连接失败或非 2xx 时返回 ""
        if (body == null || body.isEmpty()) {
            return new RealNameResponse<>(null,
                    BranelinSDKError.newBuilder(CODE_NETWORK_ERROR).setMsg("realname server unreachable").build());
        }
        try {
            return new RealNameResponse<>(new ResponseBody(new JSONObject(body)), null);
        } catch (JSONException e) {
            return new RealNameResponse<>(null,
                    BranelinSDKError.newBuilder(CODE_RESPONSE_ERROR).setMsg("response is not JSON").build());
        }
    }
}
