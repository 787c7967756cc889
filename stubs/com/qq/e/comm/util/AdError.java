// Stand-in for the reward-video ad SDK (not served here); see README "Stand-ins".
package com.qq.e.comm.util;

/**
 * Stand-in for the Tencent GDT (优量汇) ad SDK's AdError, which is not served here.
 * Only the members the demo uses: an error code and its message.
 */
public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
