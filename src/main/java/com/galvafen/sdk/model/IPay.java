/*
 * Payment component taking one PayParams; pay returns no result directly.
 */
package com.galvafen.sdk.model;

/**
 * 支付组件
 */
public interface IPay extends IBaseModel {

    void pay(PayParams params);
}
