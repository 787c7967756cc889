/*
 * Keeps a lazily created singleton that owns at most one DownLoader at a time, plus a Handler for
 * callbacks. startDownload creates a new loader only when none is running. onPause and onResume
 * forward to that loader's stop and resume.
 */
package com.galvafen.sdk.common.manager.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galvafen.sdk.common.utils.LogUtils;

/**
 * 文件下载管理：同一时间只有一个下载任务。
 * onPause/onResume 由 Activity 生命周期转发，暂停时停止下载，恢复时续传。
 */
public class FileDownLoadManager {

    private static FileDownLoadManager mFileDownLoadManager;

    private Handler mainHandler;

    private DownLoader mDownLoader;

    public static FileDownLoadManager getInstance() {
        if (mFileDownLoadManager == null) {
            mFileDownLoadManager = new FileDownLoadManager();
        }
        return mFileDownLoadManager;
    }

    public void init(Context context) {
        // Binds callbacks to the context's main looper. Calling init again replaces the Handler
        // for later loaders only.
        mainHandler = new Handler(context.getMainLooper());
    }

    public void startDownload(DownLoadConfig config) {
        // A request made while another download runs is dropped, not queued. Only its URL is
        // logged.
        if (mDownLoader != null && mDownLoader.isRunning()) {
            LogUtils.i("FileDownLoadManager: download is running, ignore " + config.getDownloadUrl());
            return;
        }
        // Falls back to the main looper when init was never called, so callbacks still reach the
        // UI thread.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // Replaces any finished or stopped previous loader, so that earlier stopped download can
        // no longer be resumed through onResume.
        mDownLoader = new DownLoader(config, mainHandler);
        mDownLoader.start();
    }

    public void onPause() {
        if (mDownLoader != null) {
            // Only sets the loader's stop flag. The worker thread exits at its next chunk and
            // posts onStop.
            mDownLoader.stop();
        }
    }

    public void onResume() {
        if (mDownLoader != null) {
            mDownLoader.resume();
        }
    }
}
