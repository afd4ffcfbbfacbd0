package com.branelin.sdk.g;

import android.os.Handler;
import android.os.Looper;

import com.base.id.Puid;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.b.a.m;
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
public class a {

    public static final int CODE_NETWORK_ERROR = 10060;
    public static final int CODE_RESPONSE_ERROR = 10061;

    // 单线程，应答按请求顺序回调
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public interface d<T> {
        void a(com.branelin.sdk.g.d<T> response);
    }

    public static void a(Class<?> api, b params, final d<m> callback) {
        final String url = url(api, params);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final com.branelin.sdk.g.d<m> response = parse(HttpUtil.httpGet(url));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.a(response);
                    }
                });
            }
        });
    }

    private static String url(Class<?> api, b params) {
        Api endpoint;
        try {
            endpoint = (Api) api.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("not a real-name api: " + api, e);
        }
        endpoint.addParams(params);
        StringBuilder url = new StringBuilder(HttpUtil.baseUrl).append(endpoint.path())
                .append("?puid=").append(encode(Puid.getPuid(params.b())));
        for (Map.Entry<String, String> entry : params.c().entrySet()) {
            url.append('&').append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static com.branelin.sdk.g.d<m> parse(String body) {
        // HttpUtil.httpGet 在连接失败或非 2xx 时返回 ""
        if (body == null || body.isEmpty()) {
            return new com.branelin.sdk.g.d<>(null,
                    BranelinSDKError.newBuilder(CODE_NETWORK_ERROR).a("realname server unreachable").a());
        }
        try {
            return new com.branelin.sdk.g.d<>(new m(new JSONObject(body)), null);
        } catch (JSONException e) {
            return new com.branelin.sdk.g.d<>(null,
                    BranelinSDKError.newBuilder(CODE_RESPONSE_ERROR).a("response is not JSON").a());
        }
    }
}
