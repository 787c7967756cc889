/*
 * A single shared full-screen PopupWindow that hosts a web view for a payment page. Callers chain
 * setActivity, setJobWebUrl and setJobWebListener. prepare() then measures the display, inflates
 * the layout, starts loading the URL and builds the progress dialog, and showRootView() displays
 * the window. Each navigation passes through filterURLByJS. URLs with the first scheme and the
 * "pay" authority are parsed into what/where values and acted on by doWhatWhere; two other schemes
 * are handed to the system; every other URL loads in place. Results reach the listener through
 * h5ResultRouter, and bPressBackCode decides whether dismiss() really closes the window.
 */
package com.galvafen.sdk.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;

public class HTML5RootView extends PopupWindow {

    private static final String TAG = "HTML5RootView";

    private Activity activity;
    private AlertDialog.Builder confirmDialog;
    private AlertDialog.Builder errorDialog;
    private ProgressDialog progressDialog;
    private OnH5RootViewListener onH5RootViewListener;
    /**
     * Replaced on each prepare() through initGraphical. dismiss() destroys the current view, and
     * the next prepare() inflates a new one.
     */
    private SafeWebView fuckWebView;
    private ImageButton btnBack;
    private String h5WebViewBaseUrl;
    /**
     * 窗口显示初始参数
     */
    private int mRootViewHeight;
    /**
     * Both fields come from the full display size in initDevicesInfo. They serve as the popup size
     * and also as the x and y offsets in showRootView.
     */
    private int mRootViewWidth;

    private View h5ContentView;
    /**
     * While true, dismiss() does nothing, so a dismissal requested through dismiss() leaves the
     * window open. The flag is cleared only by a reported result, a confirmed cancel or
     * closeWindow(), each just before it calls dismiss().
     */
    private boolean bPressBackCode = true;

    /**
     * Created eagerly. The constructor is private, and every chained setter, prepare() and
     * newH5RootViewInstance() return this object.
     */
    private static HTML5RootView h5RootView = new HTML5RootView();
    /**
     * Internal codes that doWhatWhere maps the page's "what" strings onto, numbered 0 to 8.
     */
    private static final int WHAT_LOADING_SHOW = 0;
    private static final int WHAT_LOADING_DISMISS = 1;
    private static final int WHAT_PAY_CANCEL = 2;
    private static final int WHAT_PAY_SUCCESS = 3;
    private static final int WHAT_PAY_FAIL = 4;
    private static final int WHAT_PAY_WAIT = 5;
    private static final int WHAT_KEY_BACK = 6;
    private static final int WHAT_ENABLE_BACK = 7;
    private static final int WHAT_DISABLE_BACK = 8;

    private HTML5RootView() {
    }

    private void createH5PayRootView() {
        setWidth(mRootViewWidth);
        setHeight(mRootViewHeight);
        initGraphical();
        setContentView(h5ContentView);
        // 设置动画效果
        setAnimationStyle(android.R.style.Animation_Dialog);
        setOutsideTouchable(false);
        setFocusable(true);
        // Reset on each prepare(), so the new window ignores dismiss() until a result or
        // closeWindow clears it again.
        bPressBackCode = true;
    }

    /**
     * Two steps: strings become ints, then the ints choose an action. Only "WHERE_PAY" is
     * recognized; any other where value just logs. An unknown what leaves iWHAT at -1, which
     * matches no case and is ignored. Example: what=WHAT_PAY_FAIL with where=WHERE_PAY gives
     * iWHERE 0 and iWHAT 4. That sends the failure text to the listener and closes the window.
     */
    private void doWhatWhere(String what, String where) {
        int iWHERE = -1;
        switch (where) {
            case "WHERE_PAY":
                iWHERE = 0;
                break;
        }

        switch (iWHERE) {
            case 0: {
                int iWHAT = -1;
                switch (what) {
                    case "WHAT_LOADING_SHOW":
                        iWHAT = WHAT_LOADING_SHOW;
                        break;
                    case "WHAT_LOADING_DISMISS":
                        iWHAT = WHAT_LOADING_DISMISS;
                        break;
                    case "WHAT_PAY_CANCEL":
                        iWHAT = WHAT_PAY_CANCEL;
                        break;
                    case "WHAT_PAY_SUCCESS":
                        iWHAT = WHAT_PAY_SUCCESS;
                        break;
                    case "WHAT_PAY_FAIL":
                        iWHAT = WHAT_PAY_FAIL;
                        break;
                    case "WHAT_PAY_WAIT":
                        iWHAT = WHAT_PAY_WAIT;
                        break;
                    case "WHAT_KEY_BACK":
                        iWHAT = WHAT_KEY_BACK;
                        break;
                    case "WHAT_ENABLE_BACK":
                        iWHAT = WHAT_ENABLE_BACK;
                        break;
                    case "WHAT_DISABLE_BACK":
                        iWHAT = WHAT_DISABLE_BACK;
                        break;
                }

                // A page-side cancel and a back request both only open the confirmation prompt;
                // the listener hears WHAT_PAY_CANCEL only if the user confirms there.
                switch (iWHAT) {
                    case WHAT_LOADING_SHOW:
                        progressDialog.show();
                        break;
                    case WHAT_LOADING_DISMISS:
                        progressDialog.dismiss();
                        break;
                    case WHAT_PAY_CANCEL:
                        showConfirmDialog();
                        break;
                    case WHAT_PAY_SUCCESS:
                        h5ResultRouter("WHAT_PAY_SUCCESS", "支付成功");
                        break;
                    case WHAT_PAY_FAIL:
                        h5ResultRouter("WHAT_PAY_FAIL", "支付失败");
                        break;
                    case WHAT_PAY_WAIT:
                        h5ResultRouter("WHAT_PAY_WAIT", "支付结果等待中");
                        break;
                    case WHAT_KEY_BACK:
                        showConfirmDialog();
                        break;
                    case WHAT_ENABLE_BACK:
                        btnBack.setVisibility(View.VISIBLE);
                        break;
                    case WHAT_DISABLE_BACK:
                        btnBack.setVisibility(View.GONE);
                        break;
                }
                break;
            }
            default:
                Log.d(TAG, "Unknown page callback");
                break;
        }
    }

    /**
     * Returns true when the URL was consumed and the web view should not load it. Every URL with
     * the first scheme is consumed, even if its authority is not "pay", in which case nothing
     * happens. Example: that scheme with authority pay and query
     * what=WHAT_LOADING_SHOW&where=WHERE_PAY shows the progress dialog.
     */
    private boolean filterURLByJS(String url) {
        LogUtils.d("filterURLByJS#" + url);
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("galvafen".equals(scheme)) {
            String authority = uri.getAuthority();
            if ("pay".equals(authority)) {
                String what = "";
                String where = "";
                // A missing parameter stays "", so a URL without where reaches the default branch
                // and only logs.
                for (String name : uri.getQueryParameterNames()) {
                    if (name.equals("what")) {
                        what = uri.getQueryParameter(name);
                    }

                    if (name.equals("where")) {
                        where = uri.getQueryParameter(name);
                    }

                }
                doWhatWhere(what, where);
            }
            return true;
        } else if ("weixin".equals(scheme) || "alipays".equals(scheme)) {
            // The two external schemes open through an ACTION_VIEW intent for whatever app handles
            // them. If none does, startActivity throws, and the try in shouldOverrideUrlLoading
            // catches and prints the exception.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
            return true;
        }

        return false;
    }

    /**
     * Throws if no listener was set. Otherwise it reports the result, then clears the flag before
     * dismiss(); in the other order, dismiss() would ignore the call and the window would stay
     * open.
     */
    private void h5ResultRouter(String result, String desc) {
        if (onH5RootViewListener == null) {
            throw new NullPointerException("onH5RootViewListener is null , please setOnH5RootViewListener before show popup window");
        }
        onH5RootViewListener.onResult(result, desc);
        bPressBackCode = false;
        dismiss();
    }

    /**
     * Uses the full display metrics in pixels, so the window covers the whole screen.
     */
    private void initDevicesInfo() {
        WindowManager wm = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        mRootViewWidth = metrics.widthPixels;
        mRootViewHeight = metrics.heightPixels;
    }

    /**
     * Inflates a fresh layout on each prepare(). setViewParamsBindEvents must run after both views
     * are found, because it uses btnBack and the web view. It also starts loading
     * h5WebViewBaseUrl, so setJobWebUrl must be called before prepare().
     */
    private void initGraphical() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        h5ContentView = inflater.inflate(GalvaFenResourceUtils.getLayout(activity, "xy_h5_root_view"), null,
                false);
        btnBack = (ImageButton) h5ContentView.findViewById(GalvaFenResourceUtils.getId(activity,
                "xy_ic_nav_back"));
        fuckWebView = (SafeWebView) h5ContentView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_h5_web_view"));
        setViewParamsBindEvents();
    }

    /**
     * Built only once per instance and reused across prepares, bound to whichever activity was set
     * at that first call.
     */
    private void initProgressDialog() {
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
     * Always returns the same shared instance, not a new one.
     */
    public static HTML5RootView newH5RootViewInstance() {
        return h5RootView;
    }

    private void setViewParamsBindEvents() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });

        fuckWebView.loadUrl(h5WebViewBaseUrl);
        WebSettings webSettings = fuckWebView.getSettings();
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        //允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //触摸焦点起作用
        fuckWebView.setFocusable(true);
        fuckWebView.setFocusableInTouchMode(true);
        //设置自适应屏幕
        fuckWebView.autoSettingWebViewDefaultByWideViewPort(activity, false);
        // This client sees every navigation, so page links and the page's callback URLs all pass
        // through filterURLByJS.
        fuckWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.d(failingUrl);
                // Failures for the page's own pay callback URLs are ignored. Any other failure
                // clears the web view's child views and offers to cancel or reload.
                if (!failingUrl.contains("galvafen://pay")) {
                    view.removeAllViews();
                    showErrorDialog(failingUrl);
                }
            }


            // Always returns true. URLs that are not consumed are loaded here through
            // view.loadUrl, and an exception is printed while the navigation still counts as
            // handled.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (filterURLByJS(url)) {
                        return true;
                    }
                    view.loadUrl(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * The builder is created once, with the activity current at that time; each call shows a new
     * dialog from it. Confirming reports WHAT_PAY_CANCEL with an empty description and closes the
     * window through h5ResultRouter. Choosing to continue only closes the prompt.
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new AlertDialog.Builder(activity);
            confirmDialog.setTitle("提示");
            confirmDialog.setMessage("您的订单尚未支付，是否取消支付");
            confirmDialog.setCancelable(false);
            confirmDialog.setPositiveButton("取消支付", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    h5ResultRouter("WHAT_PAY_CANCEL", "");
                    bPressBackCode = false;
                    dismiss();
                }
            });
            confirmDialog.setNegativeButton("继续支付", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        confirmDialog.show();
    }

    /**
     * Cached like the confirmation builder. Cancelling reports WHAT_PAY_CANCEL and closes the
     * window; refreshing reloads a stored failing URL in the same web view.
     */
    private void showErrorDialog(final String failingUrl) {
        if (errorDialog == null) {
            errorDialog = new AlertDialog.Builder(activity);
            errorDialog.setTitle("错误提示");
            errorDialog.setMessage("打开支付失败");
            errorDialog.setCancelable(false);
            errorDialog.setPositiveButton("取消支付", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    h5ResultRouter("WHAT_PAY_CANCEL", "支付取消");
                    bPressBackCode = false;
                    dismiss();
                }
            });
            errorDialog.setNegativeButton("刷新页面", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    fuckWebView.loadUrl(failingUrl);
                }
            });
        }
        errorDialog.show();
    }

    /**
     * Has effect only while showing. It closes the window without sending any result to the
     * listener.
     */
    public void closeWindow() {
        if (isShowing()) {
            bPressBackCode = false;
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        Log.d(TAG, "dismiss#bPressBackCode-->" + bPressBackCode);
        if (!bPressBackCode) {
            super.dismiss();
            fuckWebView.setVisibility(View.GONE);
            fuckWebView.removeAllViews();
            fuckWebView.destroy();
        }
    }

    /**
     * setActivity and setJobWebUrl must already have run. The display must be measured first,
     * because createH5PayRootView sizes the window from those values.
     */
    HTML5RootView prepare() {
        initDevicesInfo();
        createH5PayRootView();
        initProgressDialog();
        return h5RootView;
    }

    HTML5RootView setActivity(Activity activity) {
        this.activity = activity;
        return h5RootView;
    }

    HTML5RootView setJobWebListener(OnH5RootViewListener onH5RootViewListener) {
        this.onH5RootViewListener = onH5RootViewListener;
        return h5RootView;
    }

    HTML5RootView setJobWebUrl(String h5WebViewBaseUrl) {
        this.h5WebViewBaseUrl = h5WebViewBaseUrl;
        return h5RootView;
    }

    /**
     * h5窗口实现弹出
     */
    void showRootView() {
        // A null web view means prepare() has not been called yet.
        if (fuckWebView == null) {
            throw new NullPointerException("the fucking webview object is null , what happen!");
        }
        // Repeated calls while the window is showing do nothing.
        if (isShowing()) {
            return;
        }
        /* 以窗口宽高为偏移显示PopupWindow */
        showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, mRootViewWidth, mRootViewHeight);
    }
}
