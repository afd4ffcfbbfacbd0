package com.branelin.sdk.b.a;

import android.content.Context;

import com.branelin.sdk.g.b;

/**
 * 实名认证参数：真实姓名和身份证号
 */
public class h extends b {

    public h(Context context, String userName, String card) {
        super(context);
        a("name", userName);
        a("card", card);
    }
}
