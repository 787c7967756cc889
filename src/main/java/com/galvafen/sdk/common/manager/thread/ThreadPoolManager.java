/*
 * Runs immediate and repeating tasks on one lazily created four-thread pool, held by a
 * process-wide singleton. Every task is wrapped by safe, so failures are logged instead of
 * reaching the executor. onDestroy shuts the pool down, and the next submission builds a fresh
 * pool without restarting earlier tasks.
 */
package com.galvafen.sdk.common.manager.thread;

import com.galvafen.sdk.common.utils.LogUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 线程池管理：立即执行的任务和定时任务共用一个 ScheduledExecutorService
 */
public class ThreadPoolManager {

    private static final int POOL_SIZE = 4;
    // scheduleWithFixedDelayCloseAble 的间隔
    private static final long CLOSE_ABLE_DELAY_MS = 1000;

    /**
     * volatile, so the double-checked locking in getInstance never hands out a reference to a
     * partly constructed instance.
     */
    private static volatile ThreadPoolManager instance;
    private ScheduledExecutorService executor;

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    /**
     * Shares the instance lock with onDestroy, so the null-or-shutdown check and the replacement
     * happen as one step.
     */
    private synchronized ScheduledExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newScheduledThreadPool(POOL_SIZE);
        }
        return executor;
    }

    public void executeRunnable(Runnable runnable) {
        getExecutor().execute(safe(runnable));
    }

    public void scheduleAtFixedRate(Runnable runnable, long initialDelay, long period, TimeUnit unit) {
        // No future is returned, so a task repeated here only stops when the pool is shut down.
        getExecutor().scheduleAtFixedRate(safe(runnable), initialDelay, period, unit);
    }

    public void scheduleWithFixedDelay(Runnable runnable, long initialDelay, long delay, TimeUnit unit) {
        getExecutor().scheduleWithFixedDelay(safe(runnable), initialDelay, delay, unit);
    }

    /**
     * 每隔 1 秒执行一次，直到任务调用 turnOff()
     */
    public void scheduleWithFixedDelayCloseAble(final CloseAbleRunnable runnable) {
        final AtomicReference<ScheduledFuture<?>> futureRef = new AtomicReference<>();
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                if (!runnable.isOff()) {
                    safe(runnable).run();
                }
                // Checked again after the run, so a task that turns off during this run stops
                // without waiting another second; if the first run ends before futureRef is set,
                // the next run cancels instead.
                if (runnable.isOff()) {
                    ScheduledFuture<?> future = futureRef.get();
                    if (future != null) {
                        // Called from inside the run itself; false avoids interrupting the thread
                        // that is executing it.
                        future.cancel(false);
                    }
                }
            }
        };
        futureRef.set(getExecutor().scheduleWithFixedDelay(wrapper, 0, CLOSE_ABLE_DELAY_MS, TimeUnit.MILLISECONDS));
    }

    public synchronized void onDestroy() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * 捕获异常，避免周期任务因异常被取消
     */
    private static Runnable safe(final Runnable runnable) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    LogUtils.e("thread pool task error", e);
                }
            }
        };
    }
}
