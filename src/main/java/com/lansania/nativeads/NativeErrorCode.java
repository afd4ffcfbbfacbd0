/*
 * Numbers native load failures from 1 to 4; only NATIVE_ADAPTER_CONFIGURATION_ERROR is raised by
 * LansaNiaNative itself.
 */
package com.lansania.nativeads;

/**
 * Why a native ad failed to load.
 */
public enum NativeErrorCode {
    NATIVE_ADAPTER_CONFIGURATION_ERROR(1),
    SERVER_ERROR_RESPONSE_CODE(2),
    UNSPECIFIED(3),
    NETWORK_NO_FILL(4);

    private final int intCode;

    NativeErrorCode(int intCode) {
        this.intCode = intCode;
    }

    public int getIntCode() {
        return intCode;
    }
}
