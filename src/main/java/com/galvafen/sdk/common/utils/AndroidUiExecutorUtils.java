/*
 * Queues runnables on a main-looper Handler; they run later, even when posted from the main
 * thread.
 */
package com.galvafen.sdk.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 把任务切到主线程执行
 */
public class AndroidUiExecutorUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void execute(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }
}
