/*
 * Request parameters for real-name authentication: the base RequestParams plus the real name under
 * "name" and the ID card number under "card".
 */
package com.branelin.sdk.b.a;

import android.content.Context;

import com.branelin.sdk.g.RequestParams;

/**
 * 实名认证参数：真实姓名和身份证号
 */
public class AuthenticationParams extends RequestParams {

    public AuthenticationParams(Context context, String userName, String card) {
        super(context);
        put("name", userName);
        put("card", card);
    }
}
