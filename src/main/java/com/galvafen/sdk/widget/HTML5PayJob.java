/*
 * Opens a payment web page in a full-screen dialog and turns the page's result into a numeric code
 * for the SDK. Callers fill a PayJobParams with an activity and a URL, wrap it in a job and call
 * callJob. The job then acts as the dialog's listener, so onResult runs when the page reports
 * cancel, success, failure or pending.
 */
package com.galvafen.sdk.widget;

import android.app.Activity;

import com.galvafen.sdk.GalvaFenGameSDK;

/**
 * 打开HTML5支付页面，并把支付结果回调给SDK
 */
public class HTML5PayJob implements OnH5RootViewListener {

    private PayJobParams payJobParams;

    public HTML5PayJob(PayJobParams payJobParams) {
        this.payJobParams = payJobParams;
    }

    /**
     * 创建HTML5支付任务的参数
     */
    public static PayJobParams newPayJob() {

        return new PayJobParams();
    }

    /**
     * setContentView must come before createDialog, because createDialog loads the stored URL. The
     * listener is set before the dialog exists, so a result from the page always finds a target.
     */
    public void callJob() {
        HTML5RootViewDialog.Builder builder = new HTML5RootViewDialog.Builder(payJobParams.getActivity());
        builder.setContentView(payJobParams.getWebUrl());
        builder.setListener(this);
        HTML5RootViewDialog jobDialog = builder.createDialog();
        jobDialog.show();
    }

    @Override
    public void onResult(String what, String msg) {
        // The mapping takes two steps: the what string is first reduced to an index 0..3, and that
        // index is then replaced by the code passed to the SDK. For example, WHAT_PAY_FAIL becomes
        // 2 and then 1000010.
        int code = -1;
        switch (what) {
            case JavaScript.What.WHAT_PAY_CANCEL:
                code = 0;
                break;
            case JavaScript.What.WHAT_PAY_SUCCESS:
                code = 1;
                break;
            case JavaScript.What.WHAT_PAY_FAIL:
                code = 2;
                break;
            case JavaScript.What.WHAT_PAY_WAIT:
                code = 3;
                break;
        }
        switch (code) {
            case 0:
                code = 1000012;
                break;
            case 1:
                code = 100009;
                break;
            case 2:
                code = 1000010;
                break;
            case 3:
                code = 1000011;
                break;
            default:
                code = 100009;
                break;
        }
        GalvaFenGameSDK.getInstance().onResult(code, msg);
    }

    static public class PayJobParams {

        private Activity activity;
        private String webUrl;

        private PayJobParams() {
        }

        public Activity getActivity() {
            return activity;
        }

        public String getWebUrl() {
            return webUrl;
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        public void setWebUrl(String webUrl) {
            this.webUrl = webUrl;
        }
    }

}
