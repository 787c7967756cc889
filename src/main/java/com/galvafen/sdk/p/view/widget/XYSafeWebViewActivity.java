/*
 * Loads the address passed in the KEY_WEB_VIEW_URL extra in a WebView with JavaScript enabled,
 * showing a progress dialog that each finished page load hides. Links that start with http stay in
 * the view; any other link is handed to the system as an ACTION_VIEW intent, and the activity then
 * closes. onDestroy detaches and destroys the WebView, then hides the dialog before the base
 * teardown.
 */
package com.galvafen.sdk.p.view.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.GalvaFenProgressDialog;

public class XYSafeWebViewActivity extends Activity {

    public static final String KEY_WEB_VIEW_URL = "KEY_WEB_VIEW_URL";

    private GalvaFenProgressDialog mProgressDialog;
    private WebView             safeWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GalvaFenResourceUtils.getLayout(this, "xy_webview_activity"));

        // showProgressDialog
        showProgressDialog();

        // Set up after the dialog is shown, so the dialog covers the first load.
        safeWebView = (WebView) findViewById(GalvaFenResourceUtils.getId(this, "xy_web_view"));
        final WebSettings settings = safeWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        safeWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                /* 非 http(s) 链接交给系统处理 */
                Log.i("XYSafeWebViewActivity",url);
                // Both tests are prefix checks, so any link beginning with http, https included,
                // loads here, while e.g. a tel: link goes to the system.
                if(!url.startsWith("http")&&!url.startsWith("https")){
                    try{
                        final Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
                        // Throws when no activity handles the link; the toast is then posted to
                        // the SDK context's UI thread.
                        startActivity(intent);
                    }catch(final Exception e){
                        // 未安装相应的 Activity 时会抛出异常进行捕获
                        GalvaFenGameSDK.getInstance().getContext().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(GalvaFenGameSDK.getInstance().getContext(),"未知页面，打开失败",Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        });
                    }
                    // Runs whether or not the external launch worked, so a non-http link always
                    // closes this page.
                    finish();
                }else {
                    // Returning true after loading keeps every http navigation inside this
                    // WebView.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hiddenProgressDialog();
            }
        });

        // The starting address comes only from the launching intent; Tencent.openIM is one sender.
        safeWebView.loadUrl(getIntent().getStringExtra(KEY_WEB_VIEW_URL));
    }

    private void showProgressDialog() {
        // Nothing is created or shown while the activity is finishing; the dialog is created once
        // and then reused.
        if (!isFinishing()) {
            if (mProgressDialog == null) {
                mProgressDialog = GalvaFenProgressDialog.createDialog(this);
                // Cancelable, so the user can dismiss it before the page finishes.
                mProgressDialog.setCancelable(true);
            }
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    private void hiddenProgressDialog() {
        // Does nothing if no dialog exists or it is already hidden, so repeated page finishes and
        // onDestroy can all call it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (safeWebView != null) {
                // The WebView is removed from its parent before destroy; any exception is printed,
                // and finally still hides the dialog and calls super.onDestroy.
                final ViewGroup parent = (ViewGroup) safeWebView.getParent();
                if (parent != null) {
                    parent.removeView(safeWebView);
                }
                safeWebView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            hiddenProgressDialog();
            super.onDestroy();
        }
    }

}
