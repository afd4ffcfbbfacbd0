/*
 * Result of one real-name request: success depends only on the absence of an error, and the body
 * is null on failure. The package-private constructor means only classes in this package build
 * them.
 */
package com.branelin.sdk.g;

import com.branelin.core.info.BranelinSDKError;

/**
 * 实名服务的应答：成功时带应答体，失败时带错误
 */
public class RealNameResponse<T> {

    private final T body;
    private final BranelinSDKError error;

    RealNameResponse(T body, BranelinSDKError error) {
        this.body = body;
        this.error = error;
    }

    /**
     * @return 请求是否成功
     */
    public boolean isSuccess() {
        return error == null;
    }

    public T getBody() {
        return body;
    }

    public BranelinSDKError getError() {
        return error;
    }
}
