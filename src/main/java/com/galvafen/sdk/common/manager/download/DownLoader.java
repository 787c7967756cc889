/*
 * Runs one file download on its own thread and reports to a DownLoadCallback through the given
 * Handler. start and resume both spawn a thread via startThread. run loops over download, which
 * writes into a .tmp file beside the target, and then posts at most one final onSuccess, onStop or
 * onFail. The flags running, stopped, lastResult and resumeNext are shared between the caller and
 * worker threads, guarded by this object's monitor. stop only raises a flag that the copy loop
 * polls between chunks.
 */
package com.galvafen.sdk.common.manager.download;

import android.os.Handler;

import com.galvafen.sdk.common.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 单个文件的HTTP下载任务：在后台线程下载到 savePath + ".tmp"，完成后重命名为 savePath。
 * 所有回调都通过 mainHandler 在主线程执行。
 * stop() 在下一块数据写入前停止并回调 onStop；resume() 用 Range 从已写入的字节续传
 * （服务器不支持 Range 时从头下载）。
 */
public class DownLoader implements Runnable {

    public interface DownLoadCallback {
        void onStart(long totalSize);

        //percent 为 0..1 的比例
        void onProgress(float percent, long downloadSize);

        void onSuccess(String savePath);

        void onFail();

        void onStop();
    }

    /**
     * Outcome codes of one download attempt. A lastResult of 0 means no attempt has finished yet.
     */
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAIL = 2;
    private static final int RESULT_STOP = 3;

    private final DownLoadConfig mConfig;
    /**
     * Every callback is posted here, so callbacks run on whichever looper this Handler belongs to.
     */
    private final Handler mainHandler;

    //以下状态只在 synchronized(this) 中读写
    private boolean running = false;
    private boolean stopped = false;
    private int lastResult = 0;
    /**
     * Read by the new thread at the top of run to decide whether to keep the existing temp file.
     */
    private boolean resumeNext = false;

    public DownLoader(DownLoadConfig config, Handler mainHandler) {
        this.mConfig = config;
        this.mainHandler = mainHandler;
    }

    //从头开始下载（丢弃之前的临时文件）
    public synchronized void start() {
        // A second start while a thread is active is ignored, so each instance has at most one
        // worker.
        if (running) {
            return;
        }
        startThread(false);
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized void stop() {
        // Stopping an idle loader does nothing. The flag is only raised while a thread runs, and
        // the worker notices it at its next chunk.
        if (running) {
            stopped = true;
        }
    }

    //继续被 stop() 停止的下载
    public synchronized void resume() {
        if (running) {
            //任务线程还没退出：取消停止，线程会继续（或按已写入的字节续传）
            stopped = false;
        } else if (lastResult == RESULT_STOP) {
            // Only a stopped run can be restarted this way. After success or failure, resume does
            // nothing and start is needed.
            startThread(true);
        }
    }

    /**
     * Always called with the monitor held (start and resume are synchronized), so the flags are
     * set before the new thread can read them.
     */
    private void startThread(boolean resume) {
        running = true;
        stopped = false;
        resumeNext = resume;
        new Thread(this, "GalvaFenDownLoader").start();
    }

    /**
     * Synchronized so the worker sees a stop or a resume made on another thread.
     */
    private synchronized boolean isStopped() {
        return stopped;
    }

    @Override
    public void run() {
        boolean resume;
        synchronized (this) {
            // Copied once under the lock. Later retries inside the loop set resume locally
            // instead.
            resume = resumeNext;
        }
        int result;
        while (true) {
            result = download(resume);
            synchronized (this) {
                // If resume() undid a stop before this point, the loop retries with resume true
                // instead of reporting. For example, stopping at 40% and resuming before the
                // thread exits continues from the bytes already in the temp file.
                if (result == RESULT_STOP && !stopped) {
                    //停止后又被 resume()，继续下载
                    resume = true;
                    continue;
                }
                // running is cleared and lastResult recorded under one lock, so a concurrent
                // resume() sees either a live thread or the final result.
                running = false;
                lastResult = result;
            }
            break;
        }
        final DownLoadCallback callback = mConfig.getCallback();
        if (callback == null) {
            return;
        }
        // Resolved on the worker thread and captured for the posted runnable.
        final String savePath = new File(mConfig.getSavePath()).getAbsolutePath();
        final int finalResult = result;
        // Posted after running is already false, so a callback may call start again.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finalResult == RESULT_SUCCESS) {
                    callback.onSuccess(savePath);
                } else if (finalResult == RESULT_STOP) {
                    callback.onStop();
                } else {
                    callback.onFail();
                }
            }
        });
    }

    /**
     * Returns one of the RESULT codes instead of throwing. Every exception is mapped in the catch.
     */
    private int download(boolean resume) {
        File saveFile = new File(mConfig.getSavePath());
        File tempFile = new File(saveFile.getPath() + ".tmp");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            File parent = saveFile.getAbsoluteFile().getParentFile();
            // Creates missing parent directories. If mkdirs fails and the directory is still
            // absent, the attempt fails.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("can not create dir " + parent);
            }
            // A fresh start discards any partial temp file. A resume keeps it, so its length
            // becomes the Range offset.
            if (!resume && tempFile.exists()) {
                tempFile.delete();
            }
            // For example, a 3000-byte temp file makes the request carry Range: bytes=3000-.
            long downloaded = tempFile.exists() ? tempFile.length() : 0;
            LogUtils.d("DownLoader start url:" + mConfig.getDownloadUrl() + " from:" + downloaded);
            connection = (HttpURLConnection) new URL(mConfig.getDownloadUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (downloaded > 0) {
                connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
            }
            int code = connection.getResponseCode();
            // 206 means the server honoured the Range, so bytes are appended. A 200 carries the
            // whole file, so the count restarts at 0 and the temp file is overwritten.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                if (code != HttpURLConnection.HTTP_OK) {
                    //416 等：丢弃临时文件，下次从头下载
                    tempFile.delete();
                    throw new IOException("http response code " + code);
                }
                downloaded = 0;
            }
            // getContentLength returns -1 when the length is unknown or exceeds Integer.MAX_VALUE.
            long length = connection.getContentLength();
            // For a partial response, the remaining length is added to the bytes already on disk:
            // 3000 kept plus 7000 remaining gives 10000. An unknown length gives -1.
            final long totalSize = length < 0 ? -1 : downloaded + length;
            postStart(totalSize);

            in = connection.getInputStream();
            out = new FileOutputStream(tempFile, append);
            byte[] buffer = new byte[8192];
            int lastPercent = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Checked after a read and before writing, so the chunk just read is dropped. The
                // temp file holds only earlier whole chunks, and its length is the offset for a
                // later resume.
                if (isStopped()) {
                    return RESULT_STOP;
                }
                out.write(buffer, 0, len);
                downloaded += len;
                if (totalSize > 0) {
                    // Progress is posted only when the whole-number percentage changes. With a
                    // total of 10000, bytes 3000 to 3099 all map to 30, which limits the posts to
                    // about 101.
                    int percent = (int) (downloaded * 100 / totalSize);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        postProgress((float) downloaded / totalSize, downloaded);
                    }
                }
            }
            // Closed and nulled before the rename, so the data is flushed and the finally block
            // does not close it a second time.
            out.close();
            out = null;
            // With a known size, a short stream is treated as a failure, and the temp file is left
            // on disk.
            if (totalSize > 0 && downloaded != totalSize) {
                throw new IOException("incomplete download " + downloaded + "/" + totalSize);
            }
            // The old target is deleted first, because renameTo may not replace an existing file.
            if (saveFile.exists()) {
                saveFile.delete();
            }
            if (!tempFile.renameTo(saveFile)) {
                throw new IOException("rename failed " + tempFile);
            }
            // With an unknown size, no progress was posted during the loop, so one final 100%
            // update is sent.
            if (totalSize <= 0) {
                postProgress(1f, downloaded);
            }
            LogUtils.d("DownLoader success:" + saveFile.getAbsolutePath() + " size:" + downloaded);
            return RESULT_SUCCESS;
        } catch (Exception e) {
            LogUtils.e("DownLoader fail:" + mConfig.getDownloadUrl(), e);
            //停止时的异常按停止处理，之后可续传
            return isStopped() ? RESULT_STOP : RESULT_FAIL;
        } finally {
            // Streams are closed and the connection dropped on every path, including the early
            // RESULT_STOP return.
            close(out);
            close(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the callback from the config on each call. A null callback means no notification.
     */
    private void postStart(final long totalSize) {
        final DownLoadCallback callback = mConfig.getCallback();
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(totalSize);
            }
        });
    }

    private void postProgress(final float percent, final long downloadSize) {
        final DownLoadCallback callback = mConfig.getCallback();
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(percent, downloadSize);
            }
        });
    }

    /**
     * Close errors are printed and swallowed, so cleanup never changes the returned result.
     */
    private void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
