/*
 * Result codes: 200 * 5 evaluates to 1000 for success, -1000 for failure.
 */
package com.galvafen.sdk.p.constant;

public class SDKConstant {
    public static final int AC_RESLUT_SUCCESS = 200 * 5;

    public static final int AC_RESLUT_FAIL = -200 * 5;
}
