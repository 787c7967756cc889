/*
 * One-method callback. As an IBaseListener it fits the SDK's generic listener type.
 */
package com.galvafen.sdk;

import com.galvafen.sdk.common.IBaseListener;

/**
 * 用户token监听，参数为用户信息(GalvaFenUserModel)的JSON字符串。
 */
public interface IGalvaFenTokenListener extends IBaseListener {

    void onTokenCallback(String userModelJson);
}
