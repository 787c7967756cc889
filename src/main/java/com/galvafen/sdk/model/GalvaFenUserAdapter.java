/*
 * Gives every IUser operation an empty body, with showAccountCenter returning false, so that a
 * user component overrides only what it supports. isSupportMethod stays abstract, so each subclass
 * must say which features exist, because GalvaFenUser reports support only through it.
 */
package com.galvafen.sdk.model;

import com.galvafen.sdk.common.AuthUser;
import com.galvafen.sdk.common.bean.UserExtraData;

public abstract class GalvaFenUserAdapter implements IUser {

    @Override
    public void login() {

    }

    @Override
    public void silenceLogin() {

    }

    @Override
    public void loginCustom(String custom) {

    }

    @Override
    public void switchLogin() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void exit() {

    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public void queryAntiAddiction(boolean realNameRegister) {

    }

    @Override
    public void queryAntiAddiction() {

    }

    @Override
    public void showFloatMenu() {

    }

    @Override
    public void hideFloatMenu() {

    }

    @Override
    public void submitExtraData(UserExtraData data) {

    }

    @Override
    public void queryUserAuthStatus(int type, AuthUser.IAuthQueryListener listener) {

    }

    @Override
    public void userAuth(int type, AuthUser.IAuthBindListener listener) {

    }

    @Override
    public void realNameRegister() {

    }

    /**
     * GalvaFenUser queries it with names such as logout, switchLogin, showAccountCenter, userAuth
     * and queryUserAuthStatus.
     */
    @Override
    public abstract boolean isSupportMethod(String method);
}
