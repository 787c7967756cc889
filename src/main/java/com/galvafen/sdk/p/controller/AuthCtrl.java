/*
 * Eager singleton that handles the user's phone and ID-card binding. queryAuthStatus posts the uid
 * and a query type to the auth-info endpoint and answers the given listener with 2097154 when the
 * matching field in the reply is non-empty. Every other outcome, including request failure,
 * answers 2097153. userAuth reads the locally buffered user object and answers 2097155 at once
 * when the requested binding already exists. Otherwise it launches GalvaFenMainActivity with the
 * binding still missing, and the stored listener is later fired once through postUserBindListener.
 */
package com.galvafen.sdk.p.controller;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.AuthUser;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.p.DefaultSDKHandler;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.p.view.fragment.identity.IdentityAuthFragment;
import com.galvafen.sdk.p.view.widget.LocalBuffer;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

public class AuthCtrl {

    /**
     * Eager singleton. The bind listener is a shared field, so a new userAuth replaces the listener
     * of a bind still in progress.
     */
    private static AuthCtrl instance = new AuthCtrl();

    private AuthUser.IAuthQueryListener userAuthListener;
    private AuthUser.IAuthBindListener userBindListener;

    /**
     * These are the values sent as the type parameter: "1" for a phone query, "2" for an ID-card
     * query.
     */
    private static final String QUERY_TYPE_PHONE = "1";

    private static final String QUERY_TYPE_ID = "2";

    private AuthCtrl() {}

    public static AuthCtrl getInstance() {
        return instance;
    }

    /**
     * 查询是否绑定过
     */
    public void queryAuthStatus(final int queryType, final AuthUser.IAuthQueryListener uaListener) {
        // Each response goes to the listener of its own query, so overlapping queries (phone and
        // ID card asked together) each get their own result.
        userAuthListener = uaListener;
        BLRequestParam<String, String> params = new BLRequestParam<>();
        params.put("uid", GalvaFenGameSDK.getInstance().getSdkUserId());
        // Example: queryType 1048578 sends type "2", while 1048577 or any other value sends "1".
        switch (queryType) {
            case 1048577:
                params.put("type", QUERY_TYPE_PHONE);
                break;
            case 1048578:
                params.put("type", QUERY_TYPE_ID);
                break;
            default:
                params.put("type", QUERY_TYPE_PHONE);
                break;
        }
        HttpUtil.getInstance().httpPost(Constant.SDK.URL.Universal.GET_AUTH_INFO, params, new SDKCallback() {
            @Override
            public void onSuccess(Object result) {
                // A null body gets the same 2097153 answer as an empty field.
                if (result == null) {
                    uaListener.onQuery(2097153);
                } else {
                    try {
                        JSONObject response = JSON.parseObject(result.toString());
                        // A queryType other than the two cases was sent as a phone query, and is
                        // answered as one.
                        switch (queryType) {
                            default:
                            case 1048577:
                                // This counts as bound only when the key exists and its value is
                                // not the empty string.
                                if (response.containsKey("mobile") && !"".equals(response.getString("mobile"))) {
                                    uaListener.onQuery(2097154);
                                } else {
                                    uaListener.onQuery(2097153);
                                }
                                break;
                            case 1048578:
                                if (response.containsKey("idcard") && !"".equals(response.getString("idcard"))) {
                                    uaListener.onQuery(2097154);
                                } else {
                                    uaListener.onQuery(2097153);
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        uaListener.onQuery(2097153);
                    }
                }
            }

            @Override
            public void onFail(int code, String message) {
                LogUtils.d("queryUserAuthStatus#onFail->code:" + code + ",message:" + message);
                // For the listener, a request failure looks the same as an empty field; only the
                // log keeps the code and message.
                uaListener.onQuery(2097153);
            }
        });
    }

    /**
     * 用户绑定操作
     */
    public void userAuth(int authType, AuthUser.IAuthBindListener authBindListener) {
        // When LocalBuffer reports no login, the method does nothing and the listener is never
        // called.
        if (LocalBuffer.hasLogin()) {
            // The null check runs only after the login check, so a null listener passes silently
            // when not logged in.
            if (authBindListener == null) {
                throw new NullPointerException("AuthUser.IAuthBindListener  is null");
            }
            // The listener is stored before the branches, including those that answer at once, so
            // it stays set until postUserBindListener fires or the next userAuth replaces it.
            setUserBindListener(authBindListener);
            // optString returns "" for a missing key, so an absent field counts as not bound in
            // the checks below.
            org.json.JSONObject userInfo = LocalBuffer.getUserObject();
            Bundle bundle = new Bundle();

            // An authType other than 1, 2 or 3 matches no case, so the activity is still launched,
            // with no auth type entry in the bundle.
            switch (authType) {
                case 1:
                    if (!"".equals(userInfo.optString("auth_phone"))) {
                        authBindListener.onBind(2097155);
                        return;
                    } else {
                        bundle.putInt("Fragment:param:auth:type", IdentityAuthFragment.AUTH_TYPE_PHONE);
                    }
                    break;
                case 2:
                    if (!"".equals(userInfo.optString("auth_idcard"))) {
                        // An existing ID-card binding also re-runs the anti-addiction query, with
                        // real-name registration turned off.
                        authBindListener.onBind(2097155);
                        DefaultSDKHandler.getInstance().queryAntiAddiction(false);
                        return;
                    } else {
                        bundle.putInt("Fragment:param:auth:type", IdentityAuthFragment.AUTH_TYPE_ID);
                    }
                    break;

                case 3:
                    // Case 3 asks only for what is missing. With a phone only it asks for the ID,
                    // with an ID only it asks for the phone, and with neither it asks for both.
                    // When both are present it answers 2097155 at once.
                    if (!"".equals(userInfo.optString("auth_phone")) && "".equals(userInfo.optString("auth_idcard"))) {
                        bundle.putInt("Fragment:param:auth:type", IdentityAuthFragment.AUTH_TYPE_ID);
                        break;
                    } else if ("".equals(userInfo.optString("auth_phone")) && !"".equals(userInfo.optString("auth_idcard"))) {
                        bundle.putInt("Fragment:param:auth:type", IdentityAuthFragment.AUTH_TYPE_PHONE);
                        break;
                    } else if ("".equals(userInfo.optString("auth_phone")) && "".equals(userInfo.optString("auth_idcard"))) {
                        bundle.putInt("Fragment:param:auth:type", IdentityAuthFragment.AUTH_TYPE_PHONE_AND_ID);
                        break;
                    } else {
                        authBindListener.onBind(2097155);
                        return;
                    }
            }
            // Besides any auth type chosen above, the bundle carries the user id, the
            // FLAG_USER_AUTH action and source "cp". The activity is started from the SDK's stored
            // context through DefaultSDKHandler.
            Intent intent = new Intent();
            intent.setClass(GalvaFenGameSDK.getInstance().getContext(), GalvaFenMainActivity.class);
            bundle.putString("galvafen_key_user_id", GalvaFenGameSDK.getInstance().getSdkUserId());
            bundle.putInt("action", GalvaFenMainActivity.FLAG_USER_AUTH);
            bundle.putString("Fragment:param:source", "cp");
            intent.putExtras(bundle);
            DefaultSDKHandler.getInstance().invokeActivity(GalvaFenGameSDK.getInstance().getContext(), intent);
        }
    }

    /**
     * Fires only when a bind listener is set, and clears it after it is called.
     */
    public void postUserBindListener(int statusCode) {
        if (this.userBindListener != null) {
            this.userBindListener.onBind(statusCode);
            this.userBindListener = null;
        }
    }

    public void setUserBindListener(AuthUser.IAuthBindListener userBindListener) {
        this.userBindListener = userBindListener;
    }

    public AuthUser.IAuthBindListener getUserBindListener() {
        return this.userBindListener;
    }

}
