/*
 * Mutable holder for an app id and app key. The public no-argument constructor lets an instance be
 * created empty and filled in afterwards through the two setters.
 */
package com.galvafen.gamedata.model;

/**
 * 数据统计SDK的初始化参数，由GameDataProxy反射创建并设置
 * (setAppId/setAppKey 必须在本类中声明，反射用 getDeclaredMethod 查找)
 */
public class ConfigParams {

    private String appId;

    private String appKey;

    public ConfigParams() {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
