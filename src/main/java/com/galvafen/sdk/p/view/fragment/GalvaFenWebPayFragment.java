/*
 * Hosts a payment page in a WebView inside the pay activity and passes its outcome to the SDK's
 * pay-result listeners. newInstance fills the URL, parameters, HTTP method and pay type; after the
 * system recreates the fragment, onAttach fills them instead. onCreateView then configures the
 * WebView and loads the page, choosing the load path by method and pay type. The page talks back
 * through a JavaScript object that can report a JSON status, close the activity or pop this
 * fragment, while the WebViewClient hands wallet-app URL schemes to other apps. Back presses go
 * through a confirmation dialog whose confirm action pops the fragment and reports a pending
 * result.
 */
package com.galvafen.sdk.p.view.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.common.IGalvaFenJsCallback;
import com.galvafen.sdk.p.common.IGalvaFenPayResult;
import com.galvafen.sdk.p.model.PayMethodType;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.activity.GalvaFenPayActivity;
import com.galvafen.sdk.proxy.GameDataProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持Webview的支付方式（微信，支付宝）
 */
public class GalvaFenWebPayFragment extends GalvaFenBaseFragment {
    /**
     * Created from the inflated layout in onCreateView; every load and bridge call assumes it is
     * set by then.
     */
    private WebView mWebView;

    /**
     * Host activity; its mFragments list is the back stack that closeSelf walks, and it supplies
     * the context for resources and the dialog.
     */
    private GalvaFenPayActivity mActivity;
    private String mParamStr;

    private String mUrl;
    /**
     * Only "POST" in that exact case selects postUrl; any other value, including null, loads with
     * GET.
     */
    private String mMethod;
    private AlertDialog cancelDialog;

    /**
     * WXWEBPAY takes precedence over mMethod in loadUrl, and on 4.4.2 to 4.4.4 it also changes how
     * links are handled.
     */
    private PayMethodType payMethod;

    /**
     * Keeps the values in fields for immediate use and also copies them into the arguments; the
     * dialog is built here because it needs the activity just assigned.
     */
    public static GalvaFenWebPayFragment newInstance(final GalvaFenPayActivity activity, final String url, final String paramStr, final String method, final PayMethodType payMethod) {
        GalvaFenWebPayFragment webPayFragment = new GalvaFenWebPayFragment();
        webPayFragment.mActivity = activity;
        webPayFragment.mParamStr = paramStr;
        webPayFragment.mUrl = url;
        webPayFragment.mMethod = method;
        webPayFragment.payMethod = payMethod;
        webPayFragment.createCancelDialog();
        // 系统重建时只调用无参构造，参数放进 arguments 由 onAttach 取回
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("paramStr", paramStr);
        args.putString("method", method);
        args.putSerializable("payMethod", payMethod);
        webPayFragment.setArguments(args);
        return webPayFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A null activity means this instance did not come through newInstance, so the fields are
        // rebuilt from the arguments newInstance stored; getArguments is non-null only on that
        // path.
        if (mActivity == null) {
            mActivity = (GalvaFenPayActivity) context;
            mUrl = getArguments().getString("url");
            mParamStr = getArguments().getString("paramStr");
            mMethod = getArguments().getString("method");
            payMethod = (PayMethodType) getArguments().getSerializable("payMethod");
            createCancelDialog();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(GalvaFenResourceUtils.getLayout(mActivity, "xy_fragment_web_pay_layout"), container, false);
        mWebView = (WebView) view.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_pay_webview"));

        GameDataProxy.getInstance().add(614);

        // Settings, bridge and client must be in place before loadUrl, so the first page already
        // has JavaScript and the custom URL handling.
        initWebView();

        loadUrl();
        return view;
    }

    /**
     * Picks one of six load paths: WXWEBPAY on 4.4.2 to 4.4.4, WXWEBPAY elsewhere, POST with or
     * without a body, and GET with or without a query string.
     */
    private void loadUrl() {
        if (payMethod == PayMethodType.WXWEBPAY) {
            if (isKitKat()) {
                // On these releases the page starts as a one-line HTML document whose script
                // redirects to mUrl, so navigation begins from the fixed base page instead of
                // relying on an added header.
                mWebView.loadDataWithBaseURL("http://pay.sdk-vendor.example/mobile/mobilesdk.html",
                        "<script>window.location.href=\"" + mUrl + "\";</script>", "text/html", "utf-8", null);
            } else {
                // On other releases the same base page is sent directly as the Referer header.
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", "http://pay.sdk-vendor.example/mobile/mobilesdk.html");
                mWebView.loadUrl(mUrl, extraHeaders);
            }
        } else if ("POST".equals(mMethod)) {
            if (StringUtils.isEmpty(mParamStr)) {
                mWebView.postUrl(mUrl, null);
            } else {
                // getBytes uses the platform default charset, so the body is encoded with that
                // charset and not with the UTF-8 set for the page.
                mWebView.postUrl(mUrl, mParamStr.getBytes());
            }
        } else {
            if (StringUtils.isEmpty(mParamStr)) {
                mWebView.loadUrl(mUrl);
            } else {
                mWebView.loadUrl(mUrl + "?" + mParamStr);
            }
        }

    }

    public void initWebView() {

        // 启用Javascript： 支持JS
        mWebView.getSettings().setJavaScriptEnabled(true);
        //Set the encoding format
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // 设置支持Dom Storage
        mWebView.getSettings().setDomStorageEnabled(true);
        //在JS中调用window.open()就需要设置WebChromeClient同时支持多窗口，否则窗口不会弹出
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置支持插件
        mWebView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.ON);
        // 设置支持多窗口
        mWebView.getSettings().setSupportMultipleWindows(true);
        // 设置允许访问文件
        mWebView.getSettings().setAllowFileAccess(true);
        // 设置webview布局模型
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        // API 19 and later use a cached resource whenever one exists, even a stale one, and go to
        // the network only on a miss.
        if (Build.VERSION.SDK_INT >= 19) {
            // 设置支持自动加载图片
            mWebView.getSettings().setLoadsImagesAutomatically(true);
            // 加载缓存否则网络
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            // 设置不支持自动加载图片
            mWebView.getSettings().setLoadsImagesAutomatically(false);
        }

        // Exposed to page script as window.xiyousdk; the page can call only the methods marked
        // with JavascriptInterface.
        mWebView.addJavascriptInterface(new IGalvaFenJsCallback() {

            @Override
            @JavascriptInterface
            public void payCallback(final String paramStr) {
                // 结果对话框须在UI线程显示
                mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                // 使用支持Webview网银支付后 的回调函数
                LogUtils.d("webpay payCallback====" + paramStr);

                // A null or empty payload counts as a failure, code 1000010.
                if (TextUtils.isEmpty(paramStr)) {
                    setResult(1000010, "pay fail!");
                    return;
                }
                try {
                    // Status mapping: "success" gives 100009, "wait" gives 1000011, and any other
                    // value gives 1000010. A payload that is not JSON or has no status throws
                    // JSONException and also gives 1000010. Example: {"status":"wait"} reports
                    // 1000011 with "pay wait!".
                    JSONObject jsonObject = new JSONObject(paramStr);
                    String status = jsonObject.getString("status");
                    if ("success".equals(status)) {
                        setResult(100009, "pay success!");
                    } else if ("wait".equals(status)) {
                        setResult(1000011, "pay wait!");
                    } else {
                        setResult(1000010, "pay fail!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setResult(1000010, "pay fail!");
                }

                }
                });
            }

            @JavascriptInterface
            public void finish() {
                // 桥接方法在 WebView 的线程上调用，页面栈须在UI线程改动
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ends the whole pay activity, not just this fragment.
                        mActivity.finish();
                    }
                });
            }

            @JavascriptInterface
            public void back() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Pops only this fragment and reports no result.
                        closeSelf();
                    }
                });
            }

        }, "xiyousdk");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // Returning true tells WebView the URL was handled here, so it does not navigate
                // on its own. Only the branch for WXWEBPAY on 4.4.2 to 4.4.4 returns false, which
                // lets WebView load the link itself.
                boolean continueLoad = true;
                LogUtils.d("shouldOverrideUrlLoading:" + url);
                // If no installed app handles the scheme, startActivity throws
                // ActivityNotFoundException, which is caught and turned into a prompt to install
                // the app.
                if (url.startsWith("weixin://wap/pay")) {
                    try {
                        //打开微信客户端
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        GalvaFenToast.showToastLong(getActivity(), "请安装微信客户端");
                    }
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    // A failure to open the app is only logged, and the page stays as it is.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (isKitKat() && payMethod == PayMethodType.WXWEBPAY) {
                        continueLoad = false;
                    } else {
                        // Ordinary links are loaded again into the same view, which keeps
                        // navigation inside the fragment instead of handing it to a browser.
                        view.loadUrl(url);
                    }
                }
                return continueLoad;
            }
        });
    }

    public boolean isKitKat() {
        // Exact string match: 4.4.2, 4.4.3 and 4.4.4 count, while 4.4, 4.4.1 and every other
        // release do not.
        return "4.4.3".equals(Build.VERSION.RELEASE)
                || "4.4.4".equals(Build.VERSION.RELEASE)
                || "4.4.2".equals(Build.VERSION.RELEASE);
    }

    /**
     * Built once per instance, after mActivity is known; each later show reuses the same dialog
     * and buttons.
     */
    public void createCancelDialog() {
        cancelDialog = new AlertDialog.Builder(mActivity)
                .setMessage("您是否要离开？")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaving mid-payment pops this fragment and reports 1000011, the same
                        // pending code the page uses for "wait", so listeners see an unfinished
                        // payment rather than a failure.
                        dialog.dismiss();
                        closeSelf();
                        setResult(1000011, "pay wait...!");
                    }

                })
                .create();
        // Only the two buttons dismiss it; taps outside the dialog are ignored.
        cancelDialog.setCanceledOnTouchOutside(false);
    }

    private void setResult(int statusCode, String msg) {
        // Every registered pay-result listener receives the same code and message, in the order
        // the SDK returns them.
        for (IGalvaFenPayResult payResult : GalvaFenGameSDK.getInstance().getOrCreateListeners(IGalvaFenPayResult.class)) {
            payResult.onPayResult(statusCode, msg);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Every back press opens the leave confirmation instead of navigating, and true is
        // returned on every call.
        cancelDialog.show();
        return true;
    }

    public void closeSelf() {
        // Uses the second-to-last entry of mFragments as the page to return to, so the list must
        // end with this fragment and hold at least one entry before it. With fewer than two
        // entries, get throws IndexOutOfBoundsException.
        Fragment lastFragment = mActivity.mFragments.get(mActivity.mFragments.size() - 2);
        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state, though such a change may be lost if the activity is recreated.
        mActivity
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(GalvaFenResourceUtils.getId(mActivity, "xy_main_view"), lastFragment)
                .commitAllowingStateLoss();
        // Removed after the replace so the list again ends with the fragment now shown.
        mActivity.mFragments.remove(this);
    }

}
