/*
 * Receives numeric result codes from the SDK's internal flows and routes them to the game's
 * IGalvaFenSDKCallBack, which must be set first. It tracks the init result and an account-switch
 * flag shared with the login flow. Login codes are handled on a new thread, while the other groups
 * call the game on the caller's thread. Codes outside the listed groups are ignored.
 */
package com.galvafen.sdk.common;

import android.util.Log;

import com.galvafen.sdk.IGalvaFenSDKCallBack;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.encryption.Base64;
import com.galvafen.sdk.model.GalvaFenUser;
import com.galvafen.sdk.plugins.trackingio.GalvaFenData;
import com.galvafen.sdk.proxy.GameDataProxy;
import com.galvafen.sdk.widget.HTML5RootView;
import com.galvafen.sdk.widget.SDKSettingMgr;

/**
 * Singleton that turns numeric response codes into calls on the game's IGalvaFenSDKCallBack.
 */
public class ProxyCallbackHandler {


    /**
     * Volatile because the login worker thread writes it while other threads read it.
     */
    private volatile boolean bSwitchAccount = false; // 是否切换了登录

    private SDKSettingMgr.APIResponseStatus apiResponseStatus = SDKSettingMgr.APIResponseStatus.RESPONSE_NO;

    private static ProxyCallbackHandler _INSTANCE = null;
    private IGalvaFenSDKCallBack targetCallBack;

    private ProxyCallbackHandler() {
    }

    /**
     * Reports only once SDKSettingMgr has a response of its own. Success needs both that status
     * and this handler's status to be RESPONSE_SUCCESS; any other mix reports failure with 0.
     */
    private void apiResponse() {
        SDKSettingMgr settingMgr = SDKSettingMgr.getInstance();
        if (settingMgr.getApiResponseStatus() != SDKSettingMgr.APIResponseStatus.RESPONSE_NO) {
            Log.d("apiResponse", "ProxyCallbackHandler");
            GameDataProxy.getInstance().add(226);

            if (settingMgr.getApiResponseStatus() == SDKSettingMgr.APIResponseStatus.RESPONSE_SUCCESS
                    && apiResponseStatus == SDKSettingMgr.APIResponseStatus.RESPONSE_SUCCESS) {

                targetCallBack.onInitResult(1, "初始化成功");
            } else {
                targetCallBack.onInitResult(0, "初始化失败");
            }
        }
    }

    /**
     * Only code 100003 counts as success: respMsg, encoded to bytes with the platform charset and
     * then in Base64, becomes the SID to log in with. Codes 100004 and 100005 report failure with
     * the current switch flag, and the game is called on this worker thread.
     */
    private void callbackLogin(final int respCode, final String respMsg) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (respCode == 100003) {
                    String sid = Base64.encode(respMsg.getBytes());
                    GameDataProxy.getInstance().add(307);
                    GalvaFenUser.getInstance().loginBySID(sid);

                    bSwitchAccount = true;
                } else {
                    String errorString = "Login fail or cancel!->" + respMsg;
                    targetCallBack.onLoginResult(0, errorString, "", "", bSwitchAccount);
                }
            }
        }).start();
    }

    /**
     * The outer synchronized already serialises callers, so a single instance is created lazily on
     * first use.
     */
    public static synchronized ProxyCallbackHandler getInstance() {
        if (_INSTANCE == null) {
            synchronized (Object.class) {
                if (_INSTANCE == null)
                    _INSTANCE = new ProxyCallbackHandler();
            }
        }
        return _INSTANCE;
    }

    public SDKSettingMgr.APIResponseStatus getApiResponseStatus() {
        return apiResponseStatus;
    }

    public boolean getSwitch() {
        return bSwitchAccount;
    }

    public IGalvaFenSDKCallBack getTargetCallBack() {
        return targetCallBack;
    }

    /**
     * Example: code 1000014 with respMsg "3" reports (1, success, 3); code 1000015 reports (0,
     * fail, 1000019). For 1000014, respMsg must parse as an integer, or Integer.valueOf throws.
     */
    public void handleMessage(int respCode, String respMsg) {
        if (this.targetCallBack == null) {
            throw new NullPointerException("The callback is null ,please invoke setTargetCallBack");
        }
        if (respCode == 100001 || respCode == 100002) {
            // 初始化响应码
            GalvaFenGameSDK.getInstance().onStart();
            GalvaFenGameSDK.getInstance().onResume();
            // Stored before apiResponse runs, because apiResponse reads this field to decide
            // success.
            apiResponseStatus =
                            (respCode == 100001) ? SDKSettingMgr.APIResponseStatus.RESPONSE_SUCCESS : SDKSettingMgr.APIResponseStatus.RESPONSE_FAIL;
            apiResponse();
        } else if (respCode == 100004
                || respCode == 100003
                || respCode == 100005) {
            callbackLogin(respCode, respMsg);

        } else if (respCode == 100009
                || respCode == 1000012
                || respCode == 1000010
                || respCode == 1000011
        ) {
            // 支付响应码
            GameDataProxy.getInstance().add(617);

            targetCallBack.onPayResult(respCode, respMsg);
        } else if (respCode == 1000016) {
            HTML5RootView.newH5RootViewInstance().closeWindow();
            // A logout clears the switch flag, so the next login failure reports false unless
            // another login succeeds first.
            bSwitchAccount = false;
            // 登出响应码
            targetCallBack.onLogoutResult(1, respMsg);
        } else if (respCode == -1) {
            GalvaFenData.newInstance().setTrackingExit();
            targetCallBack.onExitResult(1);
        } else if (respCode == 1000014
                || respCode == 1000015) {

            String resultMessage = "Query anti addiction fail!";
            int resultCode = 1000019;
            int result = 0;
            if (respCode == 1000014) {
                result = 1;
                resultCode = Integer.valueOf(respMsg);
                resultMessage = "Query anti addiction success!";
            }
            targetCallBack.onAntiAddictionResult(result, resultMessage, resultCode);
        }
    }

    public void setSwitch(boolean bSwitch) {
        this.bSwitchAccount = bSwitch;
    }

    /**
     * Only the first assignment sticks: later calls are ignored while a callback is held, and an
     * initial null leaves it unset. It returns the singleton field, not this.
     */
    public ProxyCallbackHandler setTargetCallBack(IGalvaFenSDKCallBack targetCallBack) {
        if (this.targetCallBack == null) {
            this.targetCallBack = targetCallBack;
        }
        return _INSTANCE;
    }
}
