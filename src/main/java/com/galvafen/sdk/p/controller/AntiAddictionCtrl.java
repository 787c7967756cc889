/*
 * Eager singleton that asks the server for the anti-addiction status of the SDK user and reports
 * it through GalvaFenGameSDK.onResult. Results go out under code 1000014, or under 1000015 when
 * the request fails. Local checks run first: without a user id nothing happens, and when the
 * global SDK setting turns the check off, a result is sent at once with no request. Otherwise the
 * uid and the setting's flag are posted, and the fcm value in the reply picks a result code or,
 * when asked, opens real-name registration.
 */
package com.galvafen.sdk.p.controller;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.model.bean.SDKSetting;
import com.galvafen.sdk.p.DefaultSDKHandler;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;
import com.galvafen.sdk.widget.SDKSettingMgr;

public class AntiAddictionCtrl {

    private static AntiAddictionCtrl instance = new AntiAddictionCtrl();

    private AntiAddictionCtrl() {}

    public static AntiAddictionCtrl getInstance() {
        return instance;
    }

    /**
     * 防沉迷查询
     *
     * @param showRealNameRegister 是否打开实名
     */
    public void queryAntiAddiction(final boolean showRealNameRegister) {
        // Without a user id the method returns without calling onResult at all.
        if (GalvaFenGameSDK.getInstance().getSdkUserId() == null) {
            LogUtils.d("uid is null");
            return;
        }
        SDKSetting set = SDKSettingMgr.getInstance().getGlobalSDKSetting();
        // A setting of 0 skips the request and reports 1000021, the same code a server fcm of 2
        // produces.
        if (set != null && set.getAntiAddiction() == 0) {
            GalvaFenGameSDK.getInstance().onResult(1000014, String.valueOf(1000021));
            return;
        }
        BLRequestParam<String, Object> params = new BLRequestParam<>();
        params.put("uid",GalvaFenGameSDK.getInstance().getSdkUserId());
        // When no setting is loaded, 1 is sent as server_open_fcm.
        if (null == set) {
            LogUtils.d("set is null , set default SDK_SET_ANTI_ADDICTION_OPEN");
            params.put("server_open_fcm", 1);
        } else {
            params.put("server_open_fcm", set.getAntiAddiction());
        }
        HttpUtil.getInstance().httpPost(Constant.SDK.URL.Universal.ANTI_ADDICTION, params, new SDKCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    int fcm;
                    // A missing fcm becomes -1, so it takes the same branches as any value other
                    // than 1 or 2, such as 0.
                    if (result.containsKey("fcm")) {
                        fcm = result.getIntValue("fcm");
                    } else {
                        fcm = -1;
                    }
                    // Example: fcm 1 reports "1000020" and fcm 2 reports "1000021". Any other
                    // value either opens real-name registration, with no onResult, when
                    // showRealNameRegister is true, or reports "1000019".
                    if (fcm == 1 || fcm == 2) {
                        int fcmCode = (fcm == 1) ? 1000020 : 1000021;
                        GalvaFenGameSDK.getInstance().onResult(1000014, String.valueOf(fcmCode));
                    } else if (showRealNameRegister) {
                        DefaultSDKHandler.getInstance().realNameRegister();
                    } else {
                        GalvaFenGameSDK.getInstance().onResult(1000014,
                                String.valueOf(1000019));
                    }
                } catch (JSONException e) {
                    LogUtils.e("queryAntiAddiction error", e);
                }
            }

            @Override
            public void onFail(int code, String message) {
                // Both the log and the 1000015 result carry the HTTP callback's code and message
                // in the same text.
                LogUtils.e("queryAntiAddiction fail!code="+code+",message="+message);
                GalvaFenGameSDK.getInstance().onResult(1000015,
                        "queryAntiAddiction fail!code="+code+",message="+message);
            }
        });
    }

}
