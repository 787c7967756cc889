/*
 * Sends all SDK logging to Android's Log under one fixed tag.
 */
package com.galvafen.sdk.common.utils;

import android.util.Log;

import com.galvafen.sdk.common.Constant;

/**
 * 日志工具类，d/i 只在调试模式（Constant.isDebug）下输出，e 总是输出
 */
public class LogUtils {

    private static final String TAG = "GalvaFenSDK";

    public static void d(String msg) {
        if (Constant.isDebug) {
            // String.valueOf turns a null message into the text "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (Constant.isDebug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg, Throwable tr) {
        if (Constant.isDebug) {
            Log.i(TAG, String.valueOf(msg), tr);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable tr) {
        // Uses the throwable's toString as the message, so the exception class and message head
        // the log line before the stack trace.
        Log.e(TAG, String.valueOf(tr), tr);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
