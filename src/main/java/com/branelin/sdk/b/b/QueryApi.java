/*
 * Real-name query endpoint at path "query", with no parameters of its own.
 */
package com.branelin.sdk.b.b;

import com.branelin.sdk.g.Api;

/**
 * 查询实名信息
 */
public class QueryApi extends Api {

    @Override
    public String path() {
        return "query";
    }
}
