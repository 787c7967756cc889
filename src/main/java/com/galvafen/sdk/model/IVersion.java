/*
 * Update-check component whose checkUpdate takes no input and returns nothing.
 */
package com.galvafen.sdk.model;

/**
 * 版本更新组件
 */
public interface IVersion extends IBaseModel {

    void checkUpdate();
}
