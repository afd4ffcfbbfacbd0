/*
 * Result callback for authentication and real-name queries: success with the info, or failure with
 * an error.
 */
package com.branelin.sdk.realname;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

/**
 * 实名认证和实名查询的结果回调
 */
public interface BranelinSDKRealNameInfoCallback extends IPublic {

    void onSuccess(BranelinSDKRealNameInfo info);

    void onFail(BranelinSDKError error);
}
