/*
 * Holds the string constants shared by the payment page and the dialog. A page signals the app by
 * navigating to a URL with scheme galvafen and authority pay, carrying what and where query values
 * drawn from What and Where. The weixin and alipays schemes mark links the dialog hands to outside
 * apps instead of loading.
 */
package com.galvafen.sdk.widget;

public final class JavaScript {

    public static final String AUTHORITY = "pay";
    public static final String SCHEME = "galvafen";
    public static final String SCHEME_WECHAT = "weixin";
    public static final String SCHEME_ALIPAY = "alipays";

    public final class Ext {

    }

    public final class What {
        public final static String WHAT_LOADING_SHOW = "WHAT_LOADING_SHOW";
        public final static String WHAT_LOADING_DISMISS = "WHAT_LOADING_DISMISS";
        public final static String WHAT_PAY_CANCEL = "WHAT_PAY_CANCEL";
        public final static String WHAT_PAY_SUCCESS = "WHAT_PAY_SUCCESS";
        public final static String WHAT_PAY_FAIL = "WHAT_PAY_FAIL";
        public final static String WHAT_PAY_WAIT = "WHAT_PAY_WAIT";
        public final static String WHAT_KEY_BACK = "WHAT_KEY_BACK";
        public final static String WHAT_ENABLE_BACK = "WHAT_ENABLE_BACK";
        public final static String WHAT_DISABLE_BACK = "WHAT_DISABLE_BACK";
        public final static String WHAT_REFERER = "WHAT_REFERER";
    }

    public final class Where {
        public final static String WHERE_PAY = "WHERE_PAY";
        public final static String WHERE_OTHERS = "WHERE_OTHERS";
    }
}
