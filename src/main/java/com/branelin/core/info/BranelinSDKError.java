/*
 * Immutable error value of a code and an optional message, built only through newBuilder(code) and
 * Builder.build(); the private constructor keeps every instance on that path.
 */
package com.branelin.core.info;

import com.base.IPublic;

/**
 * 错误信息：错误码和说明
 */
public class BranelinSDKError implements IPublic {

    private final int code;
    private final String msg;

    private BranelinSDKError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static Builder newBuilder(int code) {
        return new Builder(code);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "BranelinSDKError{code=" + code + ", msg='" + msg + "'}";
    }

    public static class Builder {
        private final int code;
        private String msg;

        private Builder(int code) {
            this.code = code;
        }

        /**
         * 设置说明
         */
        public Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        /**
         * 生成错误
         */
        public BranelinSDKError build() {
            // The message stays null when setMsg is never called, and toString then prints
            // msg='null'.
            return new BranelinSDKError(code, msg);
        }
    }
}
