package com.galvafen.sdk;

/**
 * SDK对游戏的回调接口，由游戏实现并在init时传入。
 */
public interface IGalvaFenSDKCallBack {

    /**
     * 初始化结果
     *
     * @param code 1 成功，0 失败
     */
    void onInitResult(int code, String msg);

    /**
     * 登录结果
     *
     * @param code            1 成功，0 失败或取消
     * @param openId          用户openid
     * @param token           用户token
     * @param isSwitchAccount 是否为切换账号
     */
    void onLoginResult(int code, String msg, String openId, String token, boolean isSwitchAccount);

    /**
     * 支付结果：100009 成功，1000010 失败，1000011 等待，1000012 取消
     */
    void onPayResult(int code, String msg);

    void onLogoutResult(int code, String msg);

    void onExitResult(int code);

    /**
     * 防沉迷查询结果
     *
     * @param result 1 查询成功，0 查询失败
     * @param code   1000019、1000020 或 1000021
     */
    void onAntiAddictionResult(int result, String msg, int code);

    /**
     * 服务器列表结果
     */
    void onServerListResult(int code, String msg, String json);
}
