/*
 * Holds the login data for tracking: account id, login method and whether the login succeeded.
 * Method and result are fixed when the object is built, because their setters are private. The
 * account id is the only field a caller can set afterwards, and it is the only field legal()
 * checks.
 */
package com.galvafen.sdk.plugins.trackingio.pojo;

import com.galvafen.sdk.common.utils.LogUtils;

public class TrackingUser {
    private String accountId;
    private String loginMethod;
    private boolean success;//登录结果


    /**
     * The no-argument form records a successful mobile login.
     */
    public TrackingUser() {
        setLoginMethod(LoginMethod.Mobile);
        setSuccess(true);
    }

    /**
     * Any string is accepted as the method, including null; nothing checks it against LoginMethod.
     */
    public TrackingUser(String loginMethod,boolean success) {
        setLoginMethod(loginMethod);
        setSuccess(success);
    }

    private void setLoginMethod(String loginMethod) {
        this.loginMethod = loginMethod;
    }
    private void setSuccess(boolean success) {
        this.success = success;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getLoginMethod() {
        return loginMethod;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The log line is written before the check, so invalid users are still recorded.
     */
    public boolean legal(){
        LogUtils.i("TrackingUser: "+toString());
        // Only a null or empty account id is rejected. The login method and result are not
        // checked.
        return getAccountId() != null && !"".equals(getAccountId());
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Method names used by the default constructor and intended for the two-argument one.
     */
    public interface LoginMethod {
        String Mobile = "mobile";
        String QQ = "qq";
        String WeiXin = "weixin";
    }

    private String formatKey(String key){
        return key+":";
    }
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(formatKey("accountId")).append(getAccountId()).append(", ");
        builder.append(formatKey("loginMethod")).append(getLoginMethod()).append(", ");
        builder.append(formatKey("success")).append(isSuccess());
        // For example "[ accountId:u1, loginMethod:mobile, success:true ]"; an unset account id
        // prints as "null".
        builder.insert(0,"[ ").append(" ]");
        return builder.toString();
    }
}
