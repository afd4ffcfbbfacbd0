/*
 * Real-name authentication endpoint, requested at HttpUtil.baseUrl plus "authenticate".
 */
package com.branelin.sdk.b.b;

import com.branelin.sdk.g.Api;

/**
 * 实名认证
 */
public class AuthenticateApi extends Api {

    @Override
    public String path() {
        return "authenticate";
    }
}
