/*
 * Logs the stack trace of each uncaught exception, then hands it to the handler that was the
 * default when init ran. init saves that handler and installs the shared instance as the new
 * default, so it must run before crashes are to be logged.
 */
package com.galvafen.gamedata.utils;

import com.galvafen.sdk.common.utils.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CaughtExceptionUtil implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private static CaughtExceptionUtil caughtExceptionUtil;

    public static CaughtExceptionUtil getInstance() {
        if (caughtExceptionUtil == null) {
            caughtExceptionUtil = new CaughtExceptionUtil();
        }

        return caughtExceptionUtil;
    }

    /**
     * Prints e's trace, then each cause reached through getCause, into one string.
     */
    public static String getMessage(Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String result = writer.toString();
        printWriter.close();
        return result;
    }

    public void init() {
        // 获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该处理器为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtils.e(getMessage(ex));
        // 交给系统默认异常处理器继续处理
        mDefaultHandler.uncaughtException(thread, ex);
    }
}
