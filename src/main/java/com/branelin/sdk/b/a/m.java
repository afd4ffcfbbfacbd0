package com.branelin.sdk.b.a;

import org.json.JSONObject;

/**
 * 实名服务的应答体
 */
public class m {

    private final JSONObject json;

    public m(JSONObject json) {
        this.json = json;
    }

    public JSONObject a() {
        return json;
    }
}
