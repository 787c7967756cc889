/*
 * Runnable base with a volatile stop flag that ThreadPoolManager's close-able schedule checks
 * around each run to cancel further repetition.
 */
package com.galvafen.sdk.common.manager.thread;

/**
 * 可关闭的循环任务：在 run() 中调用 turnOff() 后不再被调度
 */
public abstract class CloseAbleRunnable implements Runnable {

    private volatile boolean off = false;

    public void turnOff() {
        off = true;
    }

    public boolean isOff() {
        return off;
    }
}
