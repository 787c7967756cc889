/*
 * Four hooks that mirror the Application callbacks attachBaseContext, onConfigurationChanged,
 * onCreate and onTerminate, so a proxy object can receive each of them.
 */
package com.galvafen.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application代理监听。实现类在meta-data GALVAFEN_APPLICATION_PROXY_NAME中声明，
 * 由GalvaFenApplication通过无参构造创建。
 */
public interface IApplicationListener {

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration config);

    void onProxyCreate();

    void onProxyTerminate();
}
