/*
 * Null-or-empty check over several strings at once.
 */
package com.galvafen.sdk.common.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 任意一个参数为 null 或 "" 时返回 true
     */
    public static boolean isEmpty(String... strs) {
        if (strs == null || strs.length == 0) {
            return true;
        }
        for (String s : strs) {
            // Whitespace counts as non-empty; a call with no arguments returns true.
            if (s == null || s.length() == 0) {
                return true;
            }
        }
        return false;
    }
}
