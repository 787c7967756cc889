/*
 * A lazily created singleton that runs the default login, guest login, logout, payment, exit,
 * float menu and real-name flows against the SDK's current activity. initSDK must run first. It
 * reads the orientation and debug flags that invokeActivity copies onto each activity it launches.
 * It registers a lifecycle listener that re-shows the float menu on resume and tears down on
 * destroy, adds this object as an SDK result listener, and then reports 100001. LoginCallback
 * reports a guest login as 100003 or 100004, and onResult answers 100003 by showing the float
 * menu.
 */
package com.galvafen.sdk.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.ActivityCallbackAdapter;
import com.galvafen.sdk.IActivityCallback;
import com.galvafen.sdk.IGalvaFenSDKListener;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.GalvaFenSDKParams;
import com.galvafen.sdk.common.AuthUser;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.bean.UserExtraData;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.common.utils.GalvaFenSharedPUtils;
import com.galvafen.sdk.model.PayParams;
import com.galvafen.sdk.model.bean.SDKSetting;
import com.galvafen.sdk.p.common.GalvaFenDialogUtil;
import com.galvafen.sdk.p.controller.AntiAddictionCtrl;
import com.galvafen.sdk.p.controller.AuthCtrl;
import com.galvafen.sdk.p.model.PayMethodType;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.p.view.activity.GalvaFenPayActivity;
import com.galvafen.sdk.p.view.widget.FloatPresentImpl;
import com.galvafen.sdk.p.view.widget.IViewMenuItem;
import com.galvafen.sdk.p.view.widget.LocalBuffer;
import com.galvafen.sdk.p.view.widget.Tencent;
import com.galvafen.sdk.proxy.GameDataProxy;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;
import com.galvafen.sdk.widget.SDKSettingMgr;

import java.util.ArrayList;

public class DefaultSDKHandler implements IGalvaFenSDKListener {

    /**
     * Set from key_isLandScape in parseSDKParams and stays false if initSDK never ran.
     */
    private                 boolean          isLandScape    = false;//是否横屏 true：横屏;false：竖屏
    /**
     * Read from key_isDebugState. Like isLandScape, it is only forwarded to launched activities as
     * an intent extra.
     */
    private boolean isDebugState = false;//是否打印调试
    /**
     * Created on the first getInstance call and not reset anywhere in this class.
     */
    private static          DefaultSDKHandler instance       = null;
    /**
     * Filled lazily by getPayMethods and only ever added to here. Once it is non-empty, later
     * calls return it as is.
     */
    private         ArrayList<PayMethodType> payMethods     = new ArrayList<PayMethodType>();
    /**
     * Built on the first show and reused afterwards, so the listeners and the cancelable flag set
     * at that first build stay in place.
     */
    private Dialog mExitDialog;

    private DefaultSDKHandler() {

    }

    public static DefaultSDKHandler getInstance() {
        if (instance == null) {
            instance = new DefaultSDKHandler();
        }
        return instance;
    }

    /**
     * Called from DefaultUserModel's constructor. The flags are parsed before listeners are
     * registered, so activities launched after init carry the configured values.
     */
    void initSDK(GalvaFenSDKParams sdkParams) {
        parseSDKParams(sdkParams);
        initSDK();
    }

    private void parseSDKParams(GalvaFenSDKParams sdkParams) {
        isLandScape = sdkParams.getBoolean("key_isLandScape");
        isDebugState = sdkParams.getBoolean("key_isDebugState");
    }

    /**
     * The dialog is created and shown on the UI thread. Nothing is shown if the SDK's current
     * activity is finishing, which keeps a dialog from being attached to a closing window.
     */
    private void showExitDialog(final boolean cancelable) {

        GalvaFenGameSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!GalvaFenGameSDK.getInstance().getContext().isFinishing()) {
                    // Because the dialog is built only once, cancelable takes effect only on the
                    // first call. exit is the sole caller and passes false.
                    if (null == mExitDialog) {
                        mExitDialog = GalvaFenDialogUtil.getCustomDialog(GalvaFenGameSDK.getInstance().getContext(), GalvaFenResourceUtils.getLayout(GalvaFenGameSDK.getInstance().getContext(), "xy_dialog_exit_view"));
                        mExitDialog.findViewById(GalvaFenResourceUtils.getId(GalvaFenGameSDK.getInstance().getContext(), "xy_btn_cancel")).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideExitDialog();
                            }
                        });
                        mExitDialog.findViewById(GalvaFenResourceUtils.getId(GalvaFenGameSDK.getInstance().getContext(), "xy_btn_confirm")).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirm hides the float menu, dismisses the dialog and then
                                // reports code -1 to SDK listeners. Cancel only dismisses and
                                // reports nothing.
                                hideFloatMenu();
                                mExitDialog.dismiss();
                                GalvaFenGameSDK.getInstance().onResult(-1, "exit!");
                            }
                        });

                        mExitDialog.setCancelable(cancelable);
                    }
                    mExitDialog.show();
                }
            }
        });
    }

    /**
     * Does nothing if the dialog was never built or is not showing, so destroy can call it at any
     * time.
     */
    public void hideExitDialog(){
        if( null != mExitDialog  && mExitDialog.isShowing() )
            mExitDialog.dismiss();

    }

    /**
     * Both listeners are added before 100001 is reported, so the login result 100003 that follows
     * init reaches onResult.
     */
    private void initSDK() {


        GalvaFenGameSDK.getInstance().addListener(IActivityCallback.class, new ActivityCallbackAdapter() {
            @Override
            public void onResume() {
                super.onResume();
                Log.i("FloatView", "onResume");
                // On resume the float button is re-shown only if it was created earlier.
                // showFloatMenu then also requires a user id and checks the no-longer-display
                // flag.
                if (FloatPresentImpl.getInstance().isCreateFloat()) {
                    Log.i("FloatView", "onResume--->show");
                    showFloatMenu();
                }
            }

            @Override
            public void onPause() {
                super.onPause();
                Log.i("FloatView", "onPause");
            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                // Destroying the activity unregisters this handler from SDK results and dismisses
                // any open exit dialog.
                destroy();
            }

       });
        

        GalvaFenGameSDK.getInstance().addSDKListener(this);

        GalvaFenGameSDK.getInstance().onResult(100001, "init success!");
    }

    /**
     * 登录
     *
     */
    public void login() {
        // Starts the main activity without an action extra, whereas realNameRegister and
        // userCenter set an action on the same activity.
        Intent intent = new Intent();
        intent.setClass(GalvaFenGameSDK.getInstance().getContext(), GalvaFenMainActivity.class);
        invokeActivity(GalvaFenGameSDK.getInstance().getContext(), intent);
    }

    public void silenceLogin() {
        // Guest login sends only the device's unique ID as ssid. LoginCallback receives an empty
        // password, which it caches unless the response type is "1".
        BLRequestParam params = new BLRequestParam();
        params.put("ssid", DeviceUtils.getUniqueID(GalvaFenGameSDK.getInstance().getContext()));
        HttpUtil.getInstance().httpPost(Constant.SDK.URL.ACCOUNT_GUEST_LOGIN, params, new LoginCallback(""));
    }

    /**
     * 设置注册时间戳
     */
    public void setRegisterTime() {
        // Writes the current time in whole seconds only when no value is stored yet, so the
        // earliest time is kept. For example, 1700000000123 ms is stored as "1700000000".
        String time_v = GalvaFenSharedPUtils
                .getString(GalvaFenGameSDK.getInstance().getContext(), "galvafen_key_regist_time", "");
        if (StringUtils.isEmpty(time_v)) {
            time_v = "" + (System.currentTimeMillis() / 1000);
            GalvaFenSharedPUtils.putString(GalvaFenGameSDK.getInstance().getContext(), "galvafen_key_regist_time",
                    time_v);
        }
    }

    public void logout() {
        // Removes the cached user entity before reporting 1000016, so listeners hear the result
        // after the local data is gone.
        LocalBuffer.removeUserEntity();
        GalvaFenGameSDK.getInstance().onResult(1000016, "logout success!");
    }

    public void invokeActivity(Context context, Intent intent) {
        // Every activity started through this method receives the orientation and debug flags
        // under the same keys initSDK read them from.
        intent.putExtra("key_isLandScape", isLandScape);
        intent.putExtra("key_isDebugState", isDebugState);
        context.startActivity(intent);
    }


    public void pay(final PayParams params) {
        // With no SDK user id, checkLogin only logs and no pay screen opens.
        if (checkLogin()) {

            GameDataProxy.getInstance().add(613);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("galvafen_key_cp_order_no", params.getOrderID());
            // The currency is fixed to CNY, and the price is passed on as PayParams' int with no
            // conversion.
            bundle.putString("galvafen_key_currency", "CNY");
            bundle.putString("galvafen_key_extension", params.getExtension());
            bundle.putInt("galvafen_key_money", params.getPrice());
            bundle.putString("galvafen_key_user_id", GalvaFenGameSDK.getInstance().getSdkUserId());
            bundle.putString("galvafen_key_server_id", params.getServerID());
            bundle.putString("galvafen_key_server_name", params.getServerName());
            bundle.putString("galvafen_key_product_id", params.getProductId());
            bundle.putString("galvafen_key_product_name", params.getProductName());
            bundle.putString("galvafen_key_product_desc", params.getProductDesc());
            bundle.putBoolean("galvafen_key_is_fixed_pay", params.isFixedPay());
            // This may trigger the first load of the pay methods, and the ArrayList is stored in
            // the bundle as a Serializable.
            bundle.putSerializable("galvafen_key_pay_methods", getPayMethods());

            intent.setClass(GalvaFenGameSDK.getInstance().getContext(), GalvaFenPayActivity.class);
            intent.putExtras(bundle);
            invokeActivity(GalvaFenGameSDK.getInstance().getContext(), intent);
        }
    }

    public ArrayList<PayMethodType> getPayMethods() {
        // When empty, the list is parsed from the global setting's payType JSON and cached in
        // LocalBuffer before any defaults are added, so an empty parse caches "[]". If the list is
        // still empty, ALIPAY and EBANK are added, which makes it non-empty, and a setting that
        // appears later is not read.
        if (payMethods == null || payMethods.isEmpty()) {
            SDKSetting sdkSetting = SDKSettingMgr.getInstance().getGlobalSDKSetting();
            if (sdkSetting != null) {
                parseJson2PayMethod(sdkSetting.getPayType());
                LocalBuffer.setBuffer("galvafen_key_pay_methods", JSON.toJSONString(payMethods));//缓存
            } else {
                LogUtils.e("The SDKSetting is null!Can not get pay method config");
            }
            if (payMethods.isEmpty()) {
                payMethods.add(PayMethodType.ALIPAY);
                payMethods.add(PayMethodType.EBANK);
            }
        }

        return payMethods;
    }

    /**
     * 解析普通用户sdk支配的支付方式
     */
    private void parseJson2PayMethod(String payMthodsStr) {
        JSONObject jsonObj =null;
        // Expects a JSON array of objects that each carry a value field. An entry mapped to OTHER
        // is dropped when its value or name is empty; otherwise it takes its name and icon from
        // the entry and starts unselected. Every other type is appended as returned.
        ArrayList<JSONObject> resultObjArr = (ArrayList) JSON.parseArray(payMthodsStr, JSONObject.class);
        for (int i = 0, len = resultObjArr.size(); i < len; i++) {
            jsonObj = resultObjArr.get(i);
            PayMethodType payMethodType = PayMethodType.getTypeByValue(jsonObj.getString("value"));
            if (payMethodType == PayMethodType.OTHER) {//内装其他的支付方式
                String payValue = jsonObj.getString("value");
                String payName = jsonObj.getString("name");
                String payIcon = jsonObj.getString("icon");
                if (StringUtils.isEmpty(payValue, payName)) {
                    continue;
                }
                payMethodType.setPayValue(payValue);
                payMethodType.setShowName(payName);
                payMethodType.setIcon(PayMethodType.getIconByName(payIcon));
                payMethodType.setSelected(false);
            }
            payMethods.add(payMethodType);
        }
    }


    public void exit() {
        // Passes false, so the first-built exit dialog cannot be dismissed by back or an outside
        // touch, and the game hears about the choice only through -1 on confirm.
        showExitDialog(false);
    }



    /**
     * The extra data is only logged and then dropped.
     */
    public void submitExtraData(UserExtraData data) {
        LogUtils.i("用户数据上报，功能暂不支持");
    }

    /**
     * Returns false after logging, which DefaultUserModel passes back to its caller.
     */
    public boolean showAccountCenter() {
        LogUtils.i("用户中心，功能暂不支持");
        return false;
    }

    public void showFloatMenu() {
        Log.i("FloatView", "showFloatMenu");
        // Shown only when an SDK user id exists and the float has not been marked
        // no-longer-display. The customer and user callbacks close the big window after opening
        // their target.
        if (checkLogin() && !FloatPresentImpl.getInstance().isFloatNoLongerDisplay()) {
            FloatPresentImpl.getInstance().showFloatBtn(GalvaFenGameSDK.getInstance().getContext(), new
                    IViewMenuItem() {
                        @Override
                        public void onHidden() {
                            // Hiding from the menu destroys the float instead of just hiding it,
                            // so onResume will not bring it back unless it is created again.
                            FloatPresentImpl.getInstance().destroyFloat();
                        }

                        @Override
                        public void onCustomer() {
                            Tencent.openIM();

                            FloatPresentImpl.getInstance().closeBigWindow();
                        }

                        @Override
                        public void onUser() {
                            userCenter();
                            FloatPresentImpl.getInstance().closeBigWindow();
                        }
                    });
        }
    }

    public void hideFloatMenu() {
        Log.i("FloatView", "hideFloatMenu");
        FloatPresentImpl.getInstance().hiddenFloat();
    }

    public void realNameRegister() {
        // Opens the main activity in real-name mode with the current user id, or only logs if no
        // user id is set.
        if (checkLogin()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(GalvaFenGameSDK.getInstance().getContext(), GalvaFenMainActivity.class);
            bundle.putInt("action", GalvaFenMainActivity.FLAG_REAL_NAME_AUTH);
            bundle.putString("galvafen_key_user_id", GalvaFenGameSDK.getInstance().getSdkUserId());
            intent.putExtras(bundle);
            invokeActivity(GalvaFenGameSDK.getInstance().getContext(), intent);
        }
    }


    public void queryAntiAddiction(boolean isSwitch) {
        AntiAddictionCtrl.getInstance().queryAntiAddiction(isSwitch);
    }

    /**
     * The no-argument form is the same as passing false.
     */
    public void queryAntiAddiction() {
        AntiAddictionCtrl.getInstance().queryAntiAddiction(false);
    }


    /**
     * Exceptions from unregistering or dismissing are swallowed so that activity teardown is not
     * interrupted. instance is the same object as this.
     */
    private void destroy() {
        try {
            GalvaFenGameSDK.getInstance().removeListener(IGalvaFenSDKListener.class, instance);
            hideExitDialog();
        } catch (Exception e) {
        }
    }

    /**
     * Login is judged only by a non-null SDK user id, so an empty id still counts as logged in.
     */
    private boolean checkLogin() {
        boolean isLogin = true;
        if (GalvaFenGameSDK.getInstance().getSdkUserId() == null) {
            isLogin = false;
            LogUtils.i("请先登录！");
        }
        return isLogin;
    }

    /**
     * 登录成功后显示悬浮菜单
     */
    @Override
    public void onResult(int code, String result) {
        // Only 100003, which LoginCallback reports on success, gets a response here (the float
        // menu is shown); other codes are ignored.
        switch (code) {
            case 100003:
                showFloatMenu();
                break;
            default:
                break;
        }
    }


    /**
     * 切换账号
     */
    public void switchLogin() {
        // logout runs first, so the cached user is removed and 1000016 reported before the login
        // screen opens.
        logout();
        login();
    }

    /**
     * 用户中心
     */
    private void userCenter() {
        // Uses LocalBuffer's login state rather than checkLogin to decide between the login screen
        // and the user-center screen.
        if (!LocalBuffer.hasLogin()) {
            login();
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(GalvaFenGameSDK.getInstance().getContext(), GalvaFenMainActivity.class);
            bundle.putInt("action", GalvaFenMainActivity.FLAG_USER_CENTER);
            bundle.putString("galvafen_key_user_id", GalvaFenGameSDK.getInstance().getSdkUserId());
            intent.putExtras(bundle);
            invokeActivity(GalvaFenGameSDK.getInstance().getContext(), intent);

        }
    }


    protected void userAuth(int authType, AuthUser.IAuthBindListener authBindListener) {
        AuthCtrl.getInstance().userAuth(authType, authBindListener);
    }

    protected void queryUserAuthStatus(int authQueryType, AuthUser.IAuthQueryListener authListener) {
        AuthCtrl.getInstance().queryAuthStatus(authQueryType, authListener);
    }


    /**
     * 登录回调
     * 1,成功时，处理特殊的登录逻辑。
     * 2,失败时，提示用户登录失败。
     *
     */
    private class LoginCallback extends SDKCallback<JSONObject> {

        /**
         * Cached on success unless the response type is "1". silenceLogin passes an empty string.
         */
        private String password;

        public LoginCallback(String password) {
            this.password = password;
        }

        @Override
        public void onSuccess(JSONObject data) {
            // A null body is reported as failure 100004 and leaves the local cache untouched.
            if (data == null) {
                GalvaFenGameSDK.getInstance().onResult(100004, "data is null!");
            } else {
                try {
                    GameDataProxy.getInstance().add(306);
                    // Missing username or type fields default to empty strings, so a response
                    // without type goes to the caching branch.
                    String username = "";
                    String type = "";
                    if (data.containsKey("username")) {
                        username = data.getString("username");
                    }
                    if (data.containsKey("type")) {
                        type = data.getString("type");
                    }
                    // Type "1" records the registration time once and drops any cached username.
                    // Other types cache the password and username.
                    if ("1".equals(type)) {
                        setRegisterTime();
                        LocalBuffer.removeBuffer("galvafen_key_username");
                    } else {
                        LocalBuffer.setBuffer("galvafen_key_password", password);  //缓存密码
                        LocalBuffer.setBuffer("galvafen_key_username", username);
                    }
                    String result = data.toString();
                    // The full response JSON is stored as the user entity and sent as the 100003
                    // result, which then makes onResult show the float menu.
                    LocalBuffer.syncUserEntity(result);
                    GalvaFenGameSDK.getInstance().onResult(100003, result);
                } catch (JSONException e) {
                    LogUtils.e("", e);
                    GalvaFenGameSDK.getInstance().onResult(100004, "login fail!");
                }
            }
        }

        @Override
        public void onFail(int code, String message) {
            // Failure clears the stored user entity and reports 100004. Code 104 skips the toast,
            // and any other code also shows the message to the user.
            LocalBuffer.syncUserEntity("");
            GalvaFenGameSDK.getInstance().onResult(100004, message);
            if (code != 104) {
                GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), message);
            }
        }
    }

}
