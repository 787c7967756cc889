/*
 * Common parent of the component interfaces, with a single string-keyed capability check.
 */
package com.galvafen.sdk.model;

/**
 * 渠道组件的基础接口。实现类需提供(Activity)构造方法，由ComponentFactory反射创建。
 */
public interface IBaseModel {

    boolean isSupportMethod(String method);
}
