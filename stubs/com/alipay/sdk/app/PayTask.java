/*
 * Stand-in for the Alipay client library's com.alipay.sdk.app.PayTask (billing stand-in).
 * The Alipay client is not served here, and there is no Alipay cashier to pay in. It has only the
 * member AliPay calls (payV2) and always answers unpaid: the user cancelled the cashier
 * (resultStatus "6001", memo "用户取消"), in the result map the real client returns.
 * Nothing in the main code changes that answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /**
     * The cashier's outcome: "6001" = the user cancelled. Only tests (package com.alipay.sdk.app)
     * may set another status and memo; the main code never does.
     */
    static String resultStatus = "6001";
    static String memo = "用户取消";

    public PayTask(Activity activity) {
    }

    /**
     * Like the real client: blocks until the cashier closes and returns resultStatus, result and
     * memo. Not to be called on the main thread.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", memo);
        return result;
    }
}
