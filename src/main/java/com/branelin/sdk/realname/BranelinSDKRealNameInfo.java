/*
 * Immutable result of a real-name query or authentication, pairing a status from the nested enum
 * with either a birthday or a wait time and message. The manager uses the birthday constructor for
 * verified and ID-exists results and the wait constructor for every other status.
 */
package com.branelin.sdk.realname;

import com.base.IPublic;

/**
 * 用户信息
 */
public class BranelinSDKRealNameInfo implements IPublic {

    private String birthday;
    private BranelinSDKRealNameStatus status;
    private int waitSec;
    private String msg;

    /**
     * Birthday form: waitSec is 0 and msg stays null.
     */
    public BranelinSDKRealNameInfo(BranelinSDKRealNameStatus status, String birthday) {
        this.status = status;
        this.birthday = birthday;
        waitSec = 0;
    }

    /**
     * Wait form: birthday is set to the empty string rather than null.
     */
    public BranelinSDKRealNameInfo(BranelinSDKRealNameStatus status, int waitSec, String msg) {
        this.status = status;
        this.birthday = "";
        this.waitSec = waitSec;
        this.msg = msg;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getMsg() {
        return msg;
    }

    public BranelinSDKRealNameStatus getStatus() {
        return status;
    }

    public int getWaitSec() {
        return waitSec;
    }

    public enum BranelinSDKRealNameStatus implements IPublic {
        Verified,
        NotAuthentication,
        IDIllegal,
        IDExist,
        VerifyFailed,
        SysBusy,
        Verifying,
        VerifyFailedOverTimes,
        UnDefined
    }

    @Override
    public String toString() {
        return "BranelinSDKRealNameInfo{" +
                "status=" + status +
                ", birthday='" + birthday + '\'' +
                ", waitSec=" + waitSec +
                ", msg='" + msg + '\'' +
                '}';
    }
}
