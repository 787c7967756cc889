/*
 * Closes several resources in one call, skipping nulls.
 */
package com.galvafen.sdk.common.utils;

import java.io.Closeable;

/**
 * IO 工具类
 */
public class IOUtils {

    /**
     * 静默关闭，忽略 null 和关闭时的异常
     */
    public static void close(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            // The per-item try keeps one failing close from skipping the remaining resources.
            try {
                closeable.close();
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }
}
