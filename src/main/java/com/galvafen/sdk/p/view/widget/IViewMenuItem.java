/*
 * Callbacks that FloatView's menu invokes for its hidden, customer and user buttons.
 */
package com.galvafen.sdk.p.view.widget;

public interface IViewMenuItem {

    /**
     * 隐藏
     */
    void onHidden();

    /**
     * 客服
     */
    void onCustomer();

    /**
     * 用户
     */
    void onUser();
}
