/*
 * Starts a WeChat app payment from a JSON object of signed order fields. One lazily created
 * instance holds the WeChat API handle. It also remembers the app id of the last payment that
 * passed the installed-app check. pay shows a toast if WeChat is missing; otherwise it registers
 * the app id and sends a PayReq built from the fields.
 */
package com.galvafen.sdk.p.model;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.GalvaFenToast;

public class WXPay {

    private static WXPay instance = null;

    /**
     * Built when the instance is created, using whatever context GalvaFenGameSDK holds at that
     * moment.
     */
    private final IWXAPI msgApi = WXAPIFactory
            .createWXAPI(GalvaFenGameSDK.getInstance().getContext(), null);

    private String mAppId = null;

    private WXPay() {

    }

    public static WXPay getInstance() {
        if (null == instance) {
            instance = new WXPay();
        }
        return instance;
    }


    /**
     * WX支付
     *
     * @param param 支付参数
     */
    public void pay(JSONObject param) throws JSONException {
        if (!msgApi.isWXAppInstalled()) {
            GalvaFenToast.showToastLong(GalvaFenGameSDK.getInstance().getContext(), "您尚未安装\"微信App\",请先安装后再返回支付");
        } else {
            String appId = param.getString("appid");
            // Saved so getAppId can return it later. It stays null until a payment runs with
            // WeChat installed.
            mAppId = appId;
            String partnerId = param.getString("partnerid");
            String prepayId = param.getString("prepayid");
            String packageValue = param.getString("package");
            String nonceStr = param.getString("noncestr");
            String timeStamp = param.getString("timestamp");
            String sign = param.getString("sign");
            // The app id is registered on the handle before the request is sent with it.
            msgApi.registerApp(appId);
            PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = partnerId;
            req.prepayId = prepayId;
            req.packageValue = packageValue;
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.sign = sign;
            msgApi.sendReq(req);
        }
    }

    public String getAppId() {
        return mAppId;
    }
}
