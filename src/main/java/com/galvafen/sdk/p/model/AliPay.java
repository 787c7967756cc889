/*
 * Starts an Alipay app payment and maps the cashier's resultStatus to SDK result codes. Each pay
 * call either fails fast or starts one worker thread, and both paths end in postResult.
 */
package com.galvafen.sdk.p.model;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.p.common.IGalvaFenPayResult;

import java.util.Map;

/**
 * 支付宝 App 支付
 */
public class AliPay {

    private static AliPay instance = null;

    private AliPay() {

    }

    public static AliPay getInstance() {
        if (null == instance) {
            instance = new AliPay();
        }
        return instance;
    }

    /**
     * 支付宝支付。PayTask.payV2 blocks until the cashier closes, so it runs on a background
     * thread; the result is reported on the main thread to the IGalvaFenPayResult listeners.
     *
     * @param orderInfo 订单信息 "k=v&k2=v2" (values URL-encoded); null when the order has no param
     */
    public void pay(final String orderInfo) {
        if (TextUtils.isEmpty(orderInfo)) {
            LogUtils.e("alipay: no order info");
            // Reported with the same fail code as a cashier failure and also on the main thread,
            // so listeners see a single path.
            postResult(1000010, "pay fail!");
            return;
        }
        // Read on the calling thread before the worker starts; the PayTask is built from this
        // Activity.
        final Activity activity = GalvaFenGameSDK.getInstance().getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                try {
                    Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                    LogUtils.d("alipay result:" + result);
                    // A null map or missing key falls to the final else and counts as failure.
                    String resultStatus = result == null ? null : result.get("resultStatus");
                    if ("9000".equals(resultStatus)) {
                        code = 100009;
                        msg = "pay success!";
                    } else if ("8000".equals(resultStatus) || "6004".equals(resultStatus)) {
                        code = 1000011;
                        msg = "pay wait!";
                    } else if ("6001".equals(resultStatus)) {
                        code = 1000012;
                        msg = "pay cancel!";
                    } else {
                        code = 1000010;
                        msg = "pay fail!";
                    }
                } catch (Exception e) {
                    LogUtils.e("alipay error", e);
                    code = 1000010;
                    msg = "pay fail!";
                }
                // Outside the try, so every branch above reports through this one call.
                postResult(code, msg);
            }
        }).start();
    }

    /**
     * 在主线程通知支付界面(onPayResult 会弹出结果对话框)
     */
    private void postResult(final int code, final String msg) {
        GalvaFenGameSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The listener list is looked up on the main thread at delivery time, not when pay
                // was called.
                for (IGalvaFenPayResult payResult : GalvaFenGameSDK.getInstance().getOrCreateListeners(IGalvaFenPayResult.class)) {
                    payResult.onPayResult(code, msg);
                }
            }
        });
    }
}
