/*
 * Contract for a user component: login variants, logout, exit, the account centre, anti-addiction
 * and real-name calls, float menu control and role data submission. isSupportMethod tells
 * GalvaFenUser which of these are actually available.
 */
package com.galvafen.sdk.model;

import com.galvafen.sdk.common.AuthUser;
import com.galvafen.sdk.common.bean.UserExtraData;

public interface IUser extends IBaseModel {
    
    void login();
    
    void silenceLogin();
    
    void loginCustom(String custom);
    
    void switchLogin();

    void logout();
   
    void exit();
    
    boolean showAccountCenter();

    void queryAntiAddiction(boolean realNameRegister);

    void queryAntiAddiction();
    
    void showFloatMenu();

    void hideFloatMenu();
    
    void submitExtraData(UserExtraData data);

    void queryUserAuthStatus(int type, AuthUser.IAuthQueryListener listener);
    
    void userAuth(int type, AuthUser.IAuthBindListener listener);
    
    void realNameRegister();

    @Override
    boolean isSupportMethod(String method);
}
