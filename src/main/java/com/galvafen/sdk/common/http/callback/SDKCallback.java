package com.galvafen.sdk.common.http.callback;

import com.galvafen.sdk.common.utils.LogUtils;

/**
 * 接口请求回调，在主线程回调。
 * onSuccess 收到的是响应中 data 的内容，按 T 的类型转换（JSONObject、String 或原始对象）。
 */
public abstract class SDKCallback<T> {

    public abstract void onSuccess(T data);

    public void onFail(int code, String message) {
        LogUtils.e("request fail! code=" + code + ",message=" + message);
    }
}
