/*
 * Immutable pair of the month's paid total and whether the current payment is allowed, built with
 * both values at once and never changed.
 */
package com.branelin.sdk.realname;

import com.base.IPublic;

/**
 * 本月已充值金额和本次支付是否允许
 */
public class BranelinSDKRealnamePaidAmountInfo implements IPublic {

    private final int amount;
    private final Status status;

    public BranelinSDKRealnamePaidAmountInfo(int amount, Status status) {
        this.amount = amount;
        this.status = status;
    }

    /**
     * @return 本月已充值总额
     */
    public int getAmount() {
        return amount;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Only NORMAL allows the payment; each other value names the rule that forbids it.
     */
    public enum Status implements IPublic {
        /**
         * 允许支付
         */
        NORMAL,
        /**
         * 未满8周岁或未实名，不能支付
         */
        FORBIDDEN_USER_UNDER_EIGHT,
        /**
         * 超过每月充值上限
         */
        FORBIDDEN_AMOUNT_EXCEED_LIMIT,
        /**
         * 超过单次充值上限
         */
        FORBIDDEN_ONCE_EXCEED_LIMIT
    }
}
