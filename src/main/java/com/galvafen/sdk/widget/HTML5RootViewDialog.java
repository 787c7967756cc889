/*
 * Shows a payment web page in a full-screen dialog and listens to the page through the URLs it
 * navigates to. The Builder inflates the layout, wires the back button, loads the page and
 * installs a WebViewClient whose shouldOverrideUrlLoading passes every URL to filterURLByJS.
 * Bridge URLs are parsed into what and where values and dispatched by doWhatWhere, which shows or
 * hides the spinner and back button, asks for confirmation, or reports a result through
 * h5ResultRouter. Reporting a result calls the listener and closes the dialog, and closing
 * destroys the web view. The static referer is shared by every dialog and holds the last URL
 * loaded through the override.
 */
package com.galvafen.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 支付的H5页面的Dialog，
 */
public class HTML5RootViewDialog extends Dialog {

    private static final String TAG = "HTML5RootViewDialog";

    /**
     * 上一个HTTP的地址
     */
    public static String referer = "";

    private Activity activity;

    /**
     * WEB view
     */
    private SafeWebView webView;

    private android.app.AlertDialog.Builder confirmDialog;
    private ProgressDialog progressDialog;

    private ImageButton btnBack;

    private OnH5RootViewListener onH5RootViewListener;

    public HTML5RootViewDialog(@NonNull Context context, @StyleRes int themeResId) {
        // The themeResId argument is not used; the full-screen, no-title system theme is always
        // applied.
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    /**
     * 根据WHAT WHERE 做相应的操作。
     *
     * @param what  要做什么事情
     * @param where 在哪里做
     */
    private void doWhatWhere(String what, String where) {
        // Only WHERE_PAY is acted on. Any other where, including WHERE_OTHERS or the empty value
        // left when the URL has no where parameter, is only logged. progressDialog is created in
        // show(), so the loading cases rely on the dialog having been shown.
        switch (where) {
            case JavaScript.Where.WHERE_PAY:
                switch (what) {
                    case JavaScript.What.WHAT_LOADING_SHOW:
                        progressDialog.show();
                        break;
                    case JavaScript.What.WHAT_LOADING_DISMISS:
                        progressDialog.dismiss();
                        break;
                    // A cancel from the page is not reported directly: it opens the same
                    // confirmation as the back button, and only the user's choice there reports
                    // WHAT_PAY_CANCEL.
                    case JavaScript.What.WHAT_PAY_CANCEL:
                        showConfirmDialog();
                        break;
                    case JavaScript.What.WHAT_PAY_SUCCESS:
                        h5ResultRouter(JavaScript.What.WHAT_PAY_SUCCESS, "支付成功");
                        break;
                    case JavaScript.What.WHAT_PAY_FAIL:
                        h5ResultRouter(JavaScript.What.WHAT_PAY_FAIL, "支付失败");
                        break;
                    case JavaScript.What.WHAT_PAY_WAIT:
                        h5ResultRouter(JavaScript.What.WHAT_PAY_WAIT, "支付结果等待中");
                        break;
                    case JavaScript.What.WHAT_KEY_BACK:
                        //调用安卓的 BACK 按钮效果
                        showConfirmDialog();
                        break;
                    case JavaScript.What.WHAT_ENABLE_BACK:
                        //显示导航栏返回按钮
                        btnBack.setVisibility(View.VISIBLE);
                        break;
                    case JavaScript.What.WHAT_DISABLE_BACK:
                        //隐藏导航栏返回按钮
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        btnBack.setVisibility(View.GONE);
                        break;
                    case JavaScript.What.WHAT_REFERER:

                        break;
                }
                break;
            default:
                Log.d(TAG, "Unknown page callback");
                break;
        }

    }


    /**
     * 根据JS请求URL，检查其中所指定的请求地址，并按照约定的格式进行处理，
     *
     * @param url 请求地址
     * @return 已处理返回true
     */
    private boolean filterURLByJS(String url) {
        LogUtils.d("filterURLByJS#" + url);
        Uri uri = Uri.parse(url);

        String what = "";
        String where = "";

        String scheme = uri.getScheme();

        if (JavaScript.SCHEME.equals(scheme)) {
            if (JavaScript.AUTHORITY.equals(uri.getAuthority())) {
                Set<String> paramsNames = uri.getQueryParameterNames();
                for (String p : paramsNames) {
                    if (p.equals("what"))
                        what = uri.getQueryParameter(p);
                    if (p.equals("where"))
                        where = uri.getQueryParameter(p);
                }
                doWhatWhere(what, where);
            }
            // Any galvafen URL is claimed, even when its authority is not pay and nothing is
            // dispatched, so the web view does not try to load it.
            return true;
        }

        // 微信网页微信支付需要跳转微信APP
        if (JavaScript.SCHEME_WECHAT.equals(scheme)
                // 微信网页支付宝支付需要跳转支付宝客户端
                || JavaScript.SCHEME_ALIPAY.equals(scheme)) {
            // Wallet links are handed to the system as a view intent, so the app that owns the
            // scheme opens them. If no such app is installed, startActivity throws; the exception
            // is caught in shouldOverrideUrlLoading, which still returns true.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
            return true;
        }

        // Any other URL returns false and is then loaded by shouldOverrideUrlLoading itself.
        return false;
    }

    /**
     * 回调接口。当支付操作时，会调用实现了该接口的类，向App返回支付状态
     */
    private void h5ResultRouter(String what, String msg) {
        // setJobWebListener must have been called first; without a listener, a result throws
        // instead of being dropped. The listener runs before dismiss, so it sees the result before
        // the web view is destroyed.
        if (onH5RootViewListener == null) {
            throw new NullPointerException("onH5RootViewListener is null , please setOnH5RootViewListener before show popup window");
        } else {
            onH5RootViewListener.onResult(what, msg);
            this.dismiss();
        }

    }

    /**
     * 初始化加载框
     */
    private void initProgressDialog() {
        // The spinner is created once, on the first show(), and later calls keep it. It cannot be
        // cancelled by the back key or an outside touch, so only WHAT_LOADING_DISMISS,
        // WHAT_DISABLE_BACK or dismiss() close it.
        if (progressDialog != null) {
            return;
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("加载中请稍候...");
    }

    /**
     * 显示确认框，询问是否取消支付
     */
    private void showConfirmDialog() {
        // The builder is made once and reused, and each call shows a new alert from it. The alert
        // is not cancelable, so the user must pick one of the two buttons.
        if (null == confirmDialog) {
            confirmDialog = new android.app.AlertDialog.Builder(activity);
            confirmDialog.setTitle("提示");
            confirmDialog.setMessage("您的订单尚未支付，是否取消支付");
            confirmDialog.setCancelable(false);
            confirmDialog.setPositiveButton("取消支付", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    // Choosing cancel reports WHAT_PAY_CANCEL to the listener; in HTML5PayJob this
                    // becomes code 1000012.
                    h5ResultRouter(JavaScript.What.WHAT_PAY_CANCEL, "取消支付");

                    //finish
                    HTML5RootViewDialog.this.dismiss();
                }
            });

            confirmDialog.setNegativeButton("继续支付", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        confirmDialog.show();
    }

    @Override
    public void dismiss() {
        // The web view is detached from its parent before destroy(), and a spinner the page left
        // up is closed with it. super.dismiss() sits in finally, so the dialog closes even if
        // teardown throws. The destroyed view stays in the field, so a dismissed dialog cannot
        // show a working page again.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null)
                    parent.removeView(webView);
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(TAG, "onBackPressed");
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    void setBackView(ImageButton btnBack) {
        this.btnBack = btnBack;
    }

    void setJobWebListener(OnH5RootViewListener onH5RootViewListener) {
        this.onH5RootViewListener = onH5RootViewListener;
    }

    void setWebView(SafeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void show() {
        if (isShowing())
            return;
        initProgressDialog();
        super.show();
        // The key listener consumes the back key, so the key does not close the dialog. Leaving
        // goes through the on-screen back button's confirmation or through a result from the page.
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Calls must come in order: the constructor builds the dialog and its views, setContentView
     * and setListener store the URL and the listener, and createDialog then binds events and
     * starts loading that URL.
     */
    public static class Builder {

        private HTML5RootViewDialog h5RootView;

        /**
         * WEB view
         */
        private SafeWebView webView;

        /**
         * ImageButton返回
         */
        private ImageButton btnBack;

        private android.app.AlertDialog.Builder errorDialog;

        private String contentViewUrl;
        private String failingUrl;
        private View h5ContentView;

        private Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
            h5RootView = new HTML5RootViewDialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
            h5RootView.setActivity(this.activity);
            //构建view
            h5ContentView = LayoutInflater.from(this.activity).inflate(GalvaFenResourceUtils.getLayout(this.activity, "xy_h5_root_view"), null, false);
            btnBack = (ImageButton) h5ContentView.findViewById(GalvaFenResourceUtils.getId(this.activity, "xy_ic_nav_back"));
            webView = (SafeWebView) h5ContentView.findViewById(GalvaFenResourceUtils.getId(this.activity, "xy_h5_web_view"));
            //init view
            h5RootView.setWebView(webView);
            h5RootView.setBackView(btnBack);
            h5RootView.setContentView(h5ContentView);

        }

        /**
         * 当前环境为安卓4.4.2 ~ 4.4.4版本
         *
         * @return 是安卓4.4.2 ~ 4.4.4版本，返回true
         */
        private boolean isKitKat() {
            // Only the exact release strings 4.4.2, 4.4.3 and 4.4.4 match; 4.4 and 4.4.1 do not.
            return "4.4.2".equals(android.os.Build.VERSION.RELEASE) ||
                    "4.4.3".equals(android.os.Build.VERSION.RELEASE) ||
                    "4.4.4".equals(android.os.Build.VERSION.RELEASE);
        }

        /**
         * 设置对应的控件名称，添加监听和回调
         */
        private void setViewParamsBindEvents() {
            // The on-screen back button never closes the dialog directly; it opens the cancel
            // confirmation.
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    h5RootView.showConfirmDialog();
                }
            });

            webView.loadUrl(contentViewUrl);

            //获取webView的设置，和打开浏览器的设置。
            WebSettings webSettings = webView.getSettings();
            //设置浏览器支持java Script
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);

            webView.autoSettingWebViewDefaultByWideViewPort(activity, false);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    LogUtils.d(failingUrl);
                    if (!failingUrl.contains("galvafen://pay")) {
                        view.removeAllViews();
                        showErrorDialog(failingUrl);
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    try {
                        Log.d("onReceivedSslError", "onReceivedSslError#" + view.getUrl());
                        // 默认处理会取消加载，不接受无效证书
                        super.onReceivedSslError(view, handler, error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 拦截特定URL重定向
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    Map<String, String> extraHeaders = null;
                    try {
                        // Bridge and wallet URLs are consumed here and never loaded.
                        if (h5RootView.filterURLByJS(url)) {
                            return true;
                        }

                        LogUtils.d("HTML5RootViewDialog isKitKat :" + isKitKat());

                        //判断是否是安卓的4.4.x版本，是则交给WebView自行加载，
                        // 否则带上上一个地址作为Referer加载
                        if (isKitKat()) {
                            return false;
                        } else {
                            LogUtils.d("HTML5RootViewDialog referer :" + referer);
                            // Otherwise the previous URL goes out as the Referer and the current
                            // one becomes the next Referer, so loading a and then b sends b with
                            // Referer a. The URL is loaded here, and the method returns true so
                            // the web view does not load it a second time.
                            extraHeaders = new HashMap<String, String>();
                            extraHeaders.put("Referer", referer);
                            referer = url;
                            view.loadUrl(url, extraHeaders);
                        }

                    } catch (Exception e) {
                        // Any exception, such as a wallet link with no app to open it, is logged
                        // and the URL is still reported as handled.
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }

        /**
         * 显示报错提示框
         *
         * @param failingUrl 加载失败的地址
         */
        private void showErrorDialog(final String failingUrl) {
            // The builder is created once per Builder and reused, so reload reads the latest
            // failing address from the field. The alert is not cancelable: the user either reports
            // a cancel and closes, or reloads the page.
            this.failingUrl = failingUrl;
            if (null == errorDialog) {
                errorDialog = new android.app.AlertDialog.Builder(activity);
                errorDialog.setTitle("错误提示");
                errorDialog.setMessage("打开支付失败");
                errorDialog.setCancelable(false);
                errorDialog.setPositiveButton("取消支付", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Reporting cancel also dismisses the dialog inside h5ResultRouter, which
                        // throws if no listener was set.
                        h5RootView.h5ResultRouter(JavaScript.What.WHAT_PAY_CANCEL, "支付取消");
                        //finish
                        h5RootView.dismiss();
                    }
                });

                errorDialog.setNegativeButton("刷新页面", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        webView.loadUrl(Builder.this.failingUrl);
                    }
                });
            }

            errorDialog.show();
        }


        /**
         * @return 构建HTML5RootViewDialog
         */
        public HTML5RootViewDialog createDialog() {
            setViewParamsBindEvents();
            return h5RootView;
        }

        public Builder setContentView(String contentViewUrl) {
            this.contentViewUrl = contentViewUrl;
            return this;
        }

        /**
         * Must be called before the page reports a result, because h5ResultRouter throws when no
         * listener is set.
         */
        public void setListener(OnH5RootViewListener listener) {
            h5RootView.setJobWebListener(listener);
        }
    }

}
