package com.galvafen.sdk.widget;

/**
 *
 * H5支付页面的结果回调接口
 */
public interface OnH5RootViewListener {


    /**
     * 返回H5页面的支付结果
     */
    void onResult(String what, String msg);
}
