/*
 * Mutable settings for one download: where the finished file goes, which URL to fetch, and the
 * callback to report to. DownLoader reads these each time it needs them, including on its worker
 * thread.
 */
package com.galvafen.sdk.common.manager.download;

/**
 * 下载任务配置：保存路径、下载地址、回调（回调在主线程执行）
 */
public class DownLoadConfig {

    private String savePath;

    private String downloadUrl;

    private DownLoader.DownLoadCallback callback;

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public DownLoader.DownLoadCallback getCallback() {
        return callback;
    }

    /**
     * A null callback is allowed. DownLoader then skips every notification.
     */
    public void setCallback(DownLoader.DownLoadCallback callback) {
        this.callback = callback;
    }
}
