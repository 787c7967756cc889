/*
 * Maps the user-facing SDK calls onto the DefaultSDKHandler singleton. Constructing the model runs
 * the handler's initSDK with the SDK's params, so the handler's flags and listeners are set up
 * from that point on. Most overrides call the GalvaFenUserAdapter version first and then forward
 * to the handler, but userAuth and queryUserAuthStatus forward directly without a super call.
 * isSupportMethod checks the requested name against a fixed list.
 */
package com.galvafen.sdk.p;

import android.app.Activity;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.AuthUser;
import com.galvafen.sdk.common.bean.UserExtraData;
import com.galvafen.sdk.model.GalvaFenUserAdapter;
import com.galvafen.sdk.utils.ArraysUtil;

public class DefaultUserModel extends GalvaFenUserAdapter {


    /**
     * Exact names matched by isSupportMethod. showAccountCenter, showFloatMenu and hideFloatMenu
     * have overrides below but are not in this list.
     */
    private String []supportedMethods = {
         "login","silenceLogin","switchLogin","logout",
         "exit","submitExtraData","realNameRegister",
         "queryAntiAddiction","userAuth","queryUserAuthStatus"
    };


    public DefaultUserModel(Activity activity) {
        // Each construction calls initSDK again on the same singleton handler, which re-reads the
        // flags and repeats the listener registration and the 100001 report.
        DefaultSDKHandler.getInstance().initSDK(GalvaFenGameSDK.getInstance().getSdkParams());
    }

    @Override
    public boolean isSupportMethod(String method) {
        // A method counts as supported only when its name appears in supportedMethods.
        return ArraysUtil.contain(supportedMethods, method);
    }

    @Override
    public void submitExtraData(UserExtraData extraData) {
        DefaultSDKHandler.getInstance().submitExtraData(extraData);
    }

    @Override
    public void login() {
        super.login();
        DefaultSDKHandler.getInstance().login();
    }

    @Override
    public void silenceLogin() {
        super.silenceLogin();
        DefaultSDKHandler.getInstance().silenceLogin();
    }

    @Override
    public void switchLogin() {
        super.switchLogin();
        DefaultSDKHandler.getInstance().switchLogin();
    }

    @Override
    public void logout() {
        super.logout();
        DefaultSDKHandler.getInstance().logout();
    }

    @Override
    public void exit() {
        super.exit();
        DefaultSDKHandler.getInstance().exit();
    }

    @Override
    public boolean showAccountCenter() {
        super.showAccountCenter();
       // The super call's result is discarded. The value returned is the handler's, which in its
       // shown code is always false.
       return  DefaultSDKHandler.getInstance().showAccountCenter();
    }

    @Override
    public void showFloatMenu() {
        super.showFloatMenu();
        DefaultSDKHandler.getInstance().showFloatMenu();
    }

    @Override
    public void hideFloatMenu() {
        super.hideFloatMenu();
        DefaultSDKHandler.getInstance().hideFloatMenu();
    }

    @Override
    public void realNameRegister() {
        super.realNameRegister();
        DefaultSDKHandler.getInstance().realNameRegister();
    }

    @Override
    public void queryAntiAddiction(boolean isSwitch) {
        super.queryAntiAddiction(isSwitch);
        DefaultSDKHandler.getInstance().queryAntiAddiction(isSwitch);

    }

    @Override
    public void queryAntiAddiction() {
        super.queryAntiAddiction();
        DefaultSDKHandler.getInstance().queryAntiAddiction();
    }

    @Override
    public void queryUserAuthStatus(int authQueryType, AuthUser.IAuthQueryListener authListener) {
        // Forwarded without a super call, so adapter behaviour for this method does not run.
        DefaultSDKHandler.getInstance().queryUserAuthStatus(authQueryType,authListener);
    }

    @Override
    public void userAuth(int authType, AuthUser.IAuthBindListener authBindListener) {
        DefaultSDKHandler.getInstance().userAuth(authType,authBindListener);
    }

}
