/*
 * Only the message has a getter here; the SDK's AdError also offers getErrorCode.
 */
package com.qq.e.comm.util;

/**
 * Stand-in for the Tencent GDT ad SDK's AdError: why a request got no ad.
 */
public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
