package com.branelin.sdk.g;

import com.branelin.core.info.BranelinSDKError;

/**
 * 实名服务的应答：成功时带应答体，失败时带错误
 */
public class d<T> {

    private final T body;
    private final BranelinSDKError error;

    d(T body, BranelinSDKError error) {
        this.body = body;
        this.error = error;
    }

    /**
     * @return 请求是否成功
     */
    public boolean d() {
        return error == null;
    }

    public T b() {
        return body;
    }

    public BranelinSDKError a() {
        return error;
    }
}
