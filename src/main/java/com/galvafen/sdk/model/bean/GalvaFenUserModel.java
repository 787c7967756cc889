/*
 * Extends AccessToken, so one user object carries openid and token together with the SDK user id,
 * extension text and white-list flag.
 */
package com.galvafen.sdk.model.bean;

/**
 * 用户信息(oauth/token返回的data)
 */
public class GalvaFenUserModel extends AccessToken {

    /**
     * SDK用户ID(uid)
     */
    private String sdkUserID;

    /**
     * 用户扩展信息
     */
    private String userExt;

    /**
     * 是否白名单IP
     */
    private boolean whiteIP;

    public GalvaFenUserModel() {
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public String getUserExt() {
        return userExt;
    }

    public void setUserExt(String userExt) {
        this.userExt = userExt;
    }

    public boolean isWhiteIP() {
        return whiteIP;
    }

    /**
     * whiteIP is a primitive, so an absent value reads as false.
     */
    public void setWhiteIP(boolean whiteIP) {
        this.whiteIP = whiteIP;
    }
}
