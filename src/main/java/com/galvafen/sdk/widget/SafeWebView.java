package com.galvafen.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView without the risky system JS bridges and without file access.
 * Inflated from layout xy_h5_root_view (id xy_h5_web_view).
 */
public class SafeWebView extends WebView {

    public SafeWebView(Context context) {
        super(context);
        removeRiskyInterfaces();
    }

    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        removeRiskyInterfaces();
    }

    /**
     * 默认设置: 开启 JS 与 DOM Storage, 按 wideViewPort 决定是否按页面 viewport 自适应屏幕,
     * 禁止访问本地文件。
     */
    public void autoSettingWebViewDefaultByWideViewPort(Context context, boolean wideViewPort) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(wideViewPort);
        settings.setLoadWithOverviewMode(wideViewPort);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
    }

    /**
     * 移除系统注入的可被 JS 利用的接口
     */
    private void removeRiskyInterfaces() {
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }
}
