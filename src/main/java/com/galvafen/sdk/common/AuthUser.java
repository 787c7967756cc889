package com.galvafen.sdk.common;

/**
 * 用户认证(手机号、身份证)相关回调。
 */
public class AuthUser {

    /**
     * 认证状态查询回调：2097154 已绑定，2097153 未绑定或查询失败
     */
    public interface IAuthQueryListener {
        void onQuery(int status);
    }

    /**
     * 认证绑定回调：2097155 绑定成功(或已绑定)，2097156 绑定失败
     */
    public interface IAuthBindListener {
        void onBind(int status);
    }
}
