/*
 * Flattens an object's instance fields into a name-to-string map by reflection, walking from its
 * own class up through its superclasses.
 */
package com.galvafen.sdk.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Map 工具类
 */
public class MapUtils {

    /**
     * 把对象的字段（含父类字段）转成 字段名 -> 字符串值 的可修改 Map，值为 null 的字段不放入
     */
    public static Map<String, String> obj2map(Object bean) {
        Map<String, String> map = new HashMap<>();
        if (bean == null) {
            return map;
        }
        for (Class<?> clazz = bean.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Static, transient and compiler-generated fields are skipped, so only
                // per-instance state is exported.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                // 子类字段优先
                if (map.containsKey(field.getName())) {
                    // The first name seen wins, but a null subclass field is never put, so a
                    // same-named non-null superclass field fills that entry.
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(bean);
                    if (value != null) {
                        // Values are rendered with String.valueOf, so nested objects appear as
                        // their toString.
                        map.put(field.getName(), String.valueOf(value));
                    }
                } catch (IllegalAccessException e) {
                    LogUtils.e(e);
                }
            }
        }
        return map;
    }
}
