/*
 * Thin wrappers that read and write one private preferences file; writes go through apply, so they
 * update memory at once and persist to disk in the background.
 */
package com.galvafen.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类，所有数据保存在同一个文件中
 */
public class GalvaFenSharedPUtils {

    private static final String FILE_NAME = "galvafen_sdk_sp";

    private static SharedPreferences getSP(Context context) {
        // Going through the application context makes every Context, Activity or Service, resolve
        // to the same file.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        String value = getSP(context).getString(key, defValue);
        // Returns defValue as well when the stored value is null.
        return value == null ? defValue : value;
    }

    public static void putString(Context context, String key, String value) {
        getSP(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSP(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSP(context).edit().putBoolean(key, value).apply();
    }

    public static void remove(Context context, String key) {
        getSP(context).edit().remove(key).apply();
    }
}
