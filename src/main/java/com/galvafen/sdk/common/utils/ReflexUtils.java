/*
 * Wraps Java reflection so callers can test for a class, call a method by name or create an
 * instance from a class name without a compile-time link. Each invokeMethod looks the method up
 * with getDeclaredMethod on the object's runtime class. Only methods declared by that exact class
 * are found, not inherited ones, and since setAccessible is never called, a method that is not
 * accessible fails at invoke. Lookup and invocation failures go back to the caller as exceptions.
 */
package com.galvafen.sdk.common.utils;

import java.lang.reflect.Method;

/**
 * 反射辅助类
 */
public class ReflexUtils {

    /**
     * 检测某个类是否在当前工程中存在<br/>
     *
     * @return true：存在，false：不存在
     */
    public static boolean hasClassByName(String className) {
        boolean flag = true;
        try {
            // Class.forName also initializes the class when it finds it; only
            // ClassNotFoundException turns the answer to false.
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * 反射调用对象的无参方法并返回结果
     */
    public static <T> T invokeMethod(Object object, String methodName) throws Exception {
        Class clazz = object.getClass();
        LogUtils.i("Reflex:invokeMethod -> className:" + clazz.getName() + "  methodName:" + methodName);
        Method method = clazz.getDeclaredMethod(methodName);
        @SuppressWarnings("unchecked")
        T value = (T) method.invoke(object);
        return value;
    }

    /**
     * 按指定参数类型反射调用对象的方法并返回结果
     */
    public static <T> T invokeMethod(Object object, String methodName, Class[] paramsType, Object... params) throws Exception {
        Class clazz = object.getClass();
        LogUtils.i("Reflex:invokeMethod -> className:" + clazz.getName() + "  methodName:" + methodName);
        // paramsType must match the declared parameter types exactly, primitives included.
        Method method = clazz.getDeclaredMethod(methodName, paramsType);
        @SuppressWarnings("unchecked")
        T value = (T) method.invoke(object, params);
        return value;
    }

    /**
     * 反射调用对象的方法并返回结果，参数类型由参数推断（包装类按基本类型匹配）
     */
    @SuppressWarnings("unchecked")
    public static <T> T invokeMethod(Object object, String methodName, Object... params) throws Exception {
        Class clazz = object.getClass();
        LogUtils.i("Reflex:invokeMethod -> className:" + clazz.getName() + "  methodName:" + methodName);
        // Boxed Integer, Boolean, Float and Double map to their primitives; every other type,
        // including Long, keeps its own class. For example, arguments 5 and "a" look for f(int,
        // String), so a method taking Integer or Object would not match.
        Class[] paramTypes = new Class[params.length];
        for (int i = 0; i < params.length; i++) {
            if (Integer.class.getName().equals(params[i].getClass().getName())) {
                paramTypes[i] = int.class;
            } else if (Boolean.class.getName().equals(params[i].getClass().getName())) {
                paramTypes[i] = boolean.class;
            } else if (Float.class.getName().equals(params[i].getClass().getName())) {
                paramTypes[i] = float.class;
            } else if (Double.class.getName().equals(params[i].getClass().getName())) {
                paramTypes[i] = double.class;
            } else {
                paramTypes[i] = params[i].getClass();
            }
        }
        Method method = clazz.getDeclaredMethod(methodName, paramTypes);
        @SuppressWarnings("unchecked")
        T value = (T) method.invoke(object, params);
        return value;
    }

    public static <T> T newInstance(String name) throws Exception {
        Class clazz = Class.forName(name);
        // Needs an accessible no-argument constructor. The cast to T is unchecked, so a wrong type
        // fails only where the caller uses the result.
        return (T) clazz.getDeclaredConstructor().newInstance();
    }


}
