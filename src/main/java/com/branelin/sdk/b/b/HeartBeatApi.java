/*
 * Heartbeat endpoint at path "heartbeat"; HeartBeatLooper sends the online time under "time".
 */
package com.branelin.sdk.b.b;

import com.branelin.sdk.g.Api;

/**
 * 防沉迷心跳：上报在线时长（参数 time，毫秒）
 */
public class HeartBeatApi extends Api {

    @Override
    public String path() {
        return "heartbeat";
    }
}
