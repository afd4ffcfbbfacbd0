/*
 * Holds the parsed JSON object of a real-name service answer; RealNameClient builds it only when
 * the body parses as JSON.
 */
package com.branelin.sdk.b.a;

import org.json.JSONObject;

/**
 * 实名服务的应答体
 */
public class ResponseBody {

    private final JSONObject json;

    public ResponseBody(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
