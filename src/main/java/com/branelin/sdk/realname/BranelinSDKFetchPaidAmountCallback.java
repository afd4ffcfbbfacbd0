/*
 * Result callback for fetching the paid amount: success with the amount info, or failure with an
 * error.
 */
package com.branelin.sdk.realname;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

/**
 * 获取已充值金额的结果回调
 */
public interface BranelinSDKFetchPaidAmountCallback extends IPublic {

    void onSuccess(BranelinSDKRealnamePaidAmountInfo info);

    void onFail(BranelinSDKError error);
}
