/*
 * Resolves SDK directory paths, preferring external storage and falling back to the app's internal
 * files directory, and reads a whole text file into a string.
 */
package com.galvafen.sdk.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 外部存储上的 SDK 安全目录：<外部存储>/GalvaFen/<dirName>，外部存储不可用时用应用内部目录
     */
    public static String getSecurityPath(Context context, String dirName) {
        File root;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = new File(Environment.getExternalStorageDirectory(), "GalvaFen");
        } else {
            root = new File(context.getFilesDir(), "GalvaFen");
        }
        // Only builds the path; unlike getDownloadDir it creates no directory.
        return new File(root, dirName).getAbsolutePath();
    }

    /**
     * 读取文本文件（UTF-8），文件不存在或读取失败时返回 ""
     */
    public static String fileReadToStr(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            // Decodes explicitly as UTF-8 rather than the platform default, reading 1024 chars at
            // a time.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            char[] buffer = new char[1024];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, len);
            }
        } catch (Exception e) {
            LogUtils.e(e);
            // Any content read before the error is discarded; finally still closes the reader.
            return "";
        } finally {
            IOUtils.close(reader);
        }
        return builder.toString();
    }

    /**
     * 下载目录：应用外部私有目录 Download（FileProvider external-files-path "Download/"），
     * 不可用时为内部目录 files/download（FileProvider files-path "download/"）
     */
    public static String getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Falls back when external storage is unavailable or its Download folder cannot be
        // created.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            dir = new File(context.getFilesDir(), "download");
            if (!dir.exists()) {
                // The mkdirs result is ignored here, so the returned path is not guaranteed to
                // exist.
                dir.mkdirs();
            }
        }
        return dir.getAbsolutePath();
    }
}
