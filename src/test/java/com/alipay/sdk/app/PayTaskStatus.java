package com.alipay.sdk.app;

/** Tests only: what the Alipay stand-in's cashier answers (its status is package-private). */
public final class PayTaskStatus {

    private PayTaskStatus() {
    }

    public static void set(String resultStatus, String memo) {
        PayTask.resultStatus = resultStatus;
        PayTask.memo = memo;
    }
}
