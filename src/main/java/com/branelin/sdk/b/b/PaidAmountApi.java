/*
 * Paid-amount endpoint at path "paid_amount", which adds the current payment amount to every
 * request.
 */
package com.branelin.sdk.b.b;

import com.branelin.sdk.g.Api;
import com.branelin.sdk.g.RequestParams;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;

/**
 * 获取已充值金额（带本次支付金额）
 */
public class PaidAmountApi extends Api {

    @Override
    public String path() {
        return "paid_amount";
    }

    /**
     * Runs inside RealNameClient.url before the query is built, so "amount" replaces any value the
     * caller put under that key.
     */
    @Override
    public void addParams(RequestParams params) {
        params.put("amount", BranelinSDKRealNameManager.getAmount());
    }
}
