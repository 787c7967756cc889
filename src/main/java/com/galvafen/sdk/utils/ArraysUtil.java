/*
 * Linear membership test for a string in an array.
 */
package com.galvafen.sdk.utils;

/**
 * 数组工具类
 */
public class ArraysUtil {

    /**
     * 数组中是否包含该字符串，数组或字符串为 null 时返回 false
     */
    public static boolean contain(String[] arr, String s) {
        if (arr == null || s == null) {
            return false;
        }
        for (String item : arr) {
            // Calling equals on s, not on item, lets null entries in the array pass without an
            // exception.
            if (s.equals(item)) {
                return true;
            }
        }
        return false;
    }
}
