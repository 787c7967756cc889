/*
 * Bean holding the openid and token from a login response, with a public no-argument constructor
 * and bean-style accessors.
 */
package com.galvafen.sdk.model.bean;

/**
 * 登录token(oauth/token返回的data)
 */
public class AccessToken {

    /**
     * 用户openid
     */
    private String openid;

    /**
     * 用户token
     */
    private String token;

    public AccessToken() {
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
