/*
 * Three callbacks for login, logout and exit, each passing its whole outcome as one string instead
 * of typed fields.
 */
package com.galvafen.sdk;

import com.galvafen.sdk.common.IBaseListener;

/**
 * 用户登录、登出、退出监听。参数为JSON字符串，如{"status":100003,"data":"..."}。
 */
public interface IGalvaFenUserListener extends IBaseListener {

    void onLoginResult(String result);

    void onLogoutResult(String result);

    void onExit(String result);
}
