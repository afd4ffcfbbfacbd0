/*
 * Base of a real-name endpoint: its path under HttpUtil.baseUrl and a hook to add its own
 * parameters. Subclasses need a no-argument constructor, since RealNameClient instantiates them
 * reflectively.
 */
package com.branelin.sdk.g;

/**
 * 实名服务的一个接口：HttpUtil.baseUrl 下的路径，和它自己的参数
 */
public abstract class Api {

    public abstract String path();

    public void addParams(RequestParams params) {
    }
}
