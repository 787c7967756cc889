/*
 * Plain mutable settings bean that a game fills in before init, with no validation in any setter.
 * It also carries a static helper that wraps a code, a message and a payload into one JSON string
 * using fastjson.
 */
package com.galvafen.sdk.common;

import com.alibaba.fastjson.JSONObject;

/**
 * 游戏传给GalvaFenGameSDK.init的配置信息
 */
public class GalvaFenGameConfig {

    private String appId;

    private String appKey;

    private String secretKey;

    /**
     * 屏幕方向，1 为横屏
     */
    private int orientation;

    private boolean debugState;

    /**
     * 登录后是否显示悬浮球，默认显示
     */
    private boolean showFloat = true;

    /**
     * 组装结果JSON字符串：{"code":code,"msg":msg,"data":data}
     */
    public static String buildResult(int code, String msg, Object data) {
        // Builds a fresh object on each call, so concurrent callers share no state.
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        // data is stored as given, and fastjson serializes a nested map or bean inside it. With
        // default settings, fastjson leaves out null entries, so buildResult(1, "ok", null) yields
        // only the code and msg keys.
        result.put("data", data);
        return result.toJSONString();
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

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Any int is stored with no range check. Only the code that reads it decides what values other
     * than 1 mean.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isDebugState() {
        return debugState;
    }

    public void setDebugState(boolean debugState) {
        this.debugState = debugState;
    }

    public boolean isShowFloat() {
        return showFloat;
    }

    public void setShowFloat(boolean showFloat) {
        this.showFloat = showFloat;
    }

    @Override
    public String toString() {
        // Dumps every field for debugging, with String values wrapped in single quotes.
        return "GalvaFenGameConfig{" +
                "appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", orientation=" + orientation +
                ", debugState=" + debugState +
                ", showFloat=" + showFloat +
                '}';
    }
}
