package com.galvafen.sdk.common;

/**
 * 所有SDK监听接口的标记接口，作为GalvaFenGameSDK.addListener/removeListener的类型约束。
 */
public interface IBaseListener {
}
