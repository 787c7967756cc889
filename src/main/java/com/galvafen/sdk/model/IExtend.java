package com.galvafen.sdk.model;

/**
 * 扩展组件
 */
public interface IExtend extends IBaseModel {
}
