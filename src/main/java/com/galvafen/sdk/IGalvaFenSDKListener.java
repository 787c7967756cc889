/*
 * One callback that receives a numeric result code together with its string result.
 */
package com.galvafen.sdk;

import com.galvafen.sdk.common.IBaseListener;

/**
 * SDK内部结果监听，每个交给GalvaFenGameSDK.onResult的结果码都会通知。
 */
public interface IGalvaFenSDKListener extends IBaseListener {

    void onResult(int code, String result);
}
