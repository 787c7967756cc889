/*
 * Converts loosely typed values to the type of a caller-given default, and tests whether a string
 * parses as JSON. Both methods swallow parse errors and answer with the default or false.
 */
package com.galvafen.sdk.common.utils;

import com.alibaba.fastjson.JSON;

/**
 * 数据类型转换工具类
 */
public class DataFormatUtils {

    /**
     * 按默认值的类型转换 value（String、数字、Boolean 之间互转），
     * value 为 null 或无法转换时返回默认值
     */
    @SuppressWarnings("unchecked")
    public static <T> T obj2Basis(Object value, T defaultValue) {
        // With a null default there is no target type, so a non-null value is returned unchanged
        // and the unchecked cast leaves any mismatch to surface at the caller.
        if (value == null || defaultValue == null) {
            return value == null ? defaultValue : (T) value;
        }
        // Exact type match short-circuits, e.g. an Integer value with an Integer default; an
        // Integer with a Long default still goes through conversion.
        if (defaultValue.getClass().isInstance(value)) {
            return (T) value;
        }
        try {
            Object result;
            if (defaultValue instanceof String) {
                result = String.valueOf(value);
            } else if (defaultValue instanceof Boolean) {
                if (value instanceof Number) {
                    // Nonzero means true after truncating to int, so 0.5 becomes false.
                    result = ((Number) value).intValue() != 0;
                } else {
                    String s = String.valueOf(value).trim();
                    if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
                        result = Boolean.TRUE;
                    } else if ("false".equalsIgnoreCase(s) || "0".equals(s)) {
                        result = Boolean.FALSE;
                    } else {
                        return defaultValue;
                    }
                }
            } else if (defaultValue instanceof Number) {
                Number number;
                if (value instanceof Number) {
                    number = (Number) value;
                } else if (value instanceof Boolean) {
                    number = ((Boolean) value) ? 1 : 0;
                } else {
                    String s = String.valueOf(value).trim();
                    if (defaultValue instanceof Double || defaultValue instanceof Float) {
                        number = Double.parseDouble(s);
                    } else if (s.indexOf('.') >= 0 || s.indexOf('e') >= 0 || s.indexOf('E') >= 0) {
                        number = Double.parseDouble(s);
                    } else {
                        number = Long.parseLong(s);
                    }
                }
                // Narrowing wraps silently: "9999999999" parses as long, and an Integer default
                // yields 1410065407.
                if (defaultValue instanceof Integer) {
                    result = number.intValue();
                } else if (defaultValue instanceof Long) {
                    result = number.longValue();
                } else if (defaultValue instanceof Double) {
                    result = number.doubleValue();
                } else if (defaultValue instanceof Float) {
                    result = number.floatValue();
                } else if (defaultValue instanceof Short) {
                    result = number.shortValue();
                } else if (defaultValue instanceof Byte) {
                    result = number.byteValue();
                } else {
                    // Other Number subclasses, such as BigDecimal, are not converted and get the
                    // default.
                    return defaultValue;
                }
            } else {
                return defaultValue;
            }
            return (T) result;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 判断字符串能否解析为 JSON
     */
    public static boolean isParesJSON(String str) {
        if (str == null || str.trim().length() == 0) {
            return false;
        }
        try {
            // True for anything JSON.parse accepts without throwing, not only objects or arrays.
            JSON.parse(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
