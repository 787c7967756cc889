/*
 * Fronts a user component that ComponentFactory creates in init, guarding each use of it with a
 * null check so that a missing component means features are skipped or reported as unsupported.
 * Login, silent login, logout, exit, the account centre and user auth are posted to the activity's
 * UI thread, and several of them first record a numeric event with GameDataProxy. loginBySID turns
 * a session id into a token through getToken and reports the outcome to the proxy callback
 * together with the switch flag. submitExtraData caches server and role data in TinyDataCache and
 * overwrites several fields with fixed defaults before passing the data on.
 */
package com.galvafen.sdk.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.AuthUser;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.ProxyCallbackHandler;
import com.galvafen.sdk.common.bean.UserExtraData;
import com.galvafen.sdk.common.utils.ApkInstallStateUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;
import com.galvafen.sdk.common.utils.GalvaFenSharedPUtils;
import com.galvafen.sdk.model.bean.AccessToken;
import com.galvafen.sdk.model.bean.GalvaFenUserModel;
import com.galvafen.sdk.proxy.GameDataProxy;
import com.galvafen.sdk.utils.ComponentFactory;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

public class GalvaFenUser {
    
    private static GalvaFenUser instance;
    /**
     * Null until init runs.
     */
    private IUser userComponent;
    
    private GalvaFenUser() {}
    
    public static GalvaFenUser getInstance() {
        if(instance == null) {
            instance = new GalvaFenUser();
        }
        return instance;
    }
    
    /**
     * The has* queries ask the component by method name, so these strings must match what its
     * isSupportMethod recognises; with no component every answer is false.
     */
    public boolean hasAccountCenter() {
        if(userComponent == null) {
            return false;
        }
        return userComponent.isSupportMethod("showAccountCenter");
    }
    
    public boolean hasLogout() {
        if(userComponent == null) {
            return false;
        }
        return userComponent.isSupportMethod("logout");
    }
    
    public boolean hasSwitchLogin() {
        if(userComponent == null) {
            return false;
        }
        return userComponent.isSupportMethod("switchLogin");
    }
    
    public boolean hasQueryUserAuthStatus() {
        if(userComponent == null) {
            return false;
        }
        return userComponent.isSupportMethod("queryUserAuthStatus");
    }
    
    public boolean hasUserAuth() {
        if(userComponent == null) {
            return false;
        }
        return userComponent.isSupportMethod("userAuth");
    }
    
    public void hideFloatMenu() {
        if(userComponent == null) {
            return;
        }
        userComponent.hideFloatMenu();
    }
    
    public void init() {
        userComponent = (IUser) ComponentFactory.getInstance().initComponent(GalvaFenGameSDK.TYPE_USER);
    }
    
    public void login() {
        GalvaFenGameSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if(userComponent == null) {
                    return;
                }
                // Event code 303 is recorded here and also in silenceLogin.
                GameDataProxy.getInstance().add(303);
                userComponent.login();
            }
        });
    }
    
    /**
     * getToken makes a synchronous HTTP post that returns the response text, so this method waits
     * on the network on whatever thread calls it.
     */
    public void loginBySID(String sid) {
        AccessToken accessTokenModel = GalvaFenUser.getInstance().getToken(sid);
        if (accessTokenModel == null) {
            LogUtils.e("Serious error occurred !! Can not get AccessToken , please check! ");
            //login fail.
            ProxyCallbackHandler.getInstance().getTargetCallBack().onLoginResult(0, "Get accessToken error!", "",
                    "", ProxyCallbackHandler.getInstance().getSwitch());
            ProxyCallbackHandler.getInstance().setSwitch(false);
        } else {
            //set oauth.
            GameDataProxy.getInstance().add(308);

            //show float
            if (GalvaFenGameSDK.getInstance().showFloat()) {
                // Only the float menu is posted to the UI thread; the login callback below fires
                // on the calling thread right away.
                GalvaFenGameSDK.getInstance().getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GalvaFenGameSDK.getInstance().showFloatMenu();
                    }
                });
            }
            
            // On success the callback gets status 1 with the token's open id and token; the switch
            // flag passed is the old value, set to true only afterwards.
            ProxyCallbackHandler.getInstance().getTargetCallBack().onLoginResult(1, "Login success",
                    accessTokenModel.getOpenid(), accessTokenModel.getToken(),
                    ProxyCallbackHandler.getInstance().getSwitch());
            ProxyCallbackHandler.getInstance().setSwitch(true);
        }
    }
    
    public void logout() {
        GalvaFenGameSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if(userComponent == null) {
                    return;
                }
                GameDataProxy.getInstance().add(752);
                userComponent.logout();
            }
        });
    }
    
    public void exit() {
        GalvaFenGameSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if(userComponent == null) {
                    return;
                }
                GameDataProxy.getInstance().add(773);
                userComponent.exit();
            }
        });
    }
    
    /**
     * Login token.
     *
     * @return the com.galvafen.sdk.model.bean account token
     */
    AccessToken getToken(String sid) {
        // Returns null on an empty response, a non-200 status or empty data. An exception is
        // logged and tokenModel is returned, which is null unless parsing had already succeeded
        // before the throw.
        GalvaFenUserModel tokenModel = null;
        try {
            BLRequestParam params = new BLRequestParam<>();
            params.put("sid", sid);
            params.put("install_status", ApkInstallStateUtils.getInstallStatusByKey(
                    "galvafen:apk:server:status", GalvaFenGameSDK.getInstance().getContext()));
            String result = HttpUtil.getInstance().httpSynPost(Constant.SDK.URL.T_OAUTH_TOKEN, params);
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            JSONObject json = JSONObject.parseObject(result);
            String data = json.getString("data");
            int code = json.getIntValue("status");
            String message = json.getString("message");
            // Example: a body with status 200 and non-empty data takes this branch; status 200
            // with empty data, or any other status, falls to the else.
            if (code == 200 && !StringUtils.isEmpty(data)) {
                tokenModel = JSON.parseObject(data, GalvaFenUserModel.class);
                LogUtils.d("用户信息：" + JSON.toJSONString(tokenModel));
                // The user info is stored in the SDK before the anti-addiction query is started
                // with realNameRegister set to true.
                GalvaFenGameSDK.getInstance().setUserInfo(tokenModel);
                //拿到用户信息后去请求防沉迷状态
                GalvaFenUser.getInstance().queryAntiAddiction(true);
            } else {
                LogUtils.e("get token fail!" + "code:" + code + ",message:" + message);
                // A failed fetch also removes the token saved under the galvafen_key_token2 key.
                GalvaFenSharedPUtils.remove(GalvaFenGameSDK.getInstance().getContext(),
                        "galvafen_key_token2");
                return null;
            }
        } catch (JSONException e) {
            LogUtils.e("get token result json error!", e);
        } catch (Throwable e) {
            LogUtils.e("get token fail!", e);
        }
        return tokenModel;
    }

    public void queryAntiAddiction(boolean realNameRegister) {
        if(userComponent == null) {
            return;
        }
        userComponent.queryAntiAddiction(realNameRegister);
    }

    public void queryAntiAddiction() {
        if(userComponent == null) {
            return;
        }
        userComponent.queryAntiAddiction();
    }
    
    public void showAccountCenter() {
        GalvaFenGameSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if(userComponent == null) {
                    return;
                }
                userComponent.showAccountCenter();
            }
        });
    }
    
    /**
     * Here the null check runs on the calling thread, and the component call is posted through
     * GalvaFenGameSDK.runOnMainThread rather than the activity's runOnUiThread.
     */
    public void showFloatMenu() {
        if(userComponent == null) {
            return;
        }
        GalvaFenGameSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                userComponent.showFloatMenu();
            }
        });
    }
    
    public void silenceLogin() {
        GalvaFenGameSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if(userComponent == null) {
                    return;
                }
                GameDataProxy.getInstance().add(303);
                userComponent.silenceLogin();
            }
        });
    }
    
    /**
     * With no component this returns before anything is cached, so TinyDataCache keeps its
     * previous values, including the VIP level that GalvaFenPay later sends.
     */
    public void submitExtraData(final UserExtraData data) {
        if(userComponent == null) {
            return;
        }
        
        /*缓存数据*/
        TinyDataCache.getInstance().cacheGameServerAndRole(data.getServerID(), data.getServerName(),
                data.getRoleID(), data.getRoleName(), data.getRoleLevel(), data.getVip());
        /*拼装数据*/
        data.setPartyID(TinyDataCache.DEFAULT_PARTY_ID);
        // The party, profession, gender, party role and friend list fields are always overwritten
        // with TinyDataCache defaults, whatever the caller set.
        data.setPartyName(TinyDataCache.DEFAULT_PARTY_NAME);
        data.setProfessionID(TinyDataCache.DEFAULT_PROFESSION_ID);
        data.setProfession(TinyDataCache.DEFAULT_PROFESSION_NAME);
        data.setGender(TinyDataCache.DEFAULT_GENDER);
        data.setPartyRoleID(TinyDataCache.DEFAULT_PARTY_ROLE_ID);
        data.setPartyRoleName(TinyDataCache.DEFAULT_PARTY_ROLE_NAME);
        data.setFriendList(TinyDataCache.DEFAULT_FRIEND_LIST);
        
        userComponent.submitExtraData(data);

        // The open id is set only after the component call, so it appears in the log line below.
        data.setOpenId(GalvaFenGameSDK.getInstance().getOpenId());
        
        LogUtils.i("submitExtraData #" + data.toString());
        
    }

    /**
     * switchLogin, queryUserAuthStatus, realNameRegister and both queryAntiAddiction overloads
     * call the component on the calling thread; userAuth is posted to the UI thread.
     */
    public void switchLogin() {
        if(userComponent == null) {
            return;
        }
        userComponent.switchLogin();
    }
    
    public void queryUserAuthStatus(final int queryBehavior, final AuthUser.IAuthQueryListener queryListener) {
        if(userComponent == null) {
            return;
        }
        userComponent.queryUserAuthStatus(queryBehavior, queryListener);
    }
    
    public void userAuth(final int authBehavior, final AuthUser.IAuthBindListener authBindListener) {
        GalvaFenGameSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if(userComponent == null) {
                    return;
                }
                userComponent.userAuth(authBehavior, authBindListener);
            }
        });
    }
    
    public void realNameRegister() {
        if(userComponent == null) {
            return;
        }
        userComponent.realNameRegister();
    }
}
