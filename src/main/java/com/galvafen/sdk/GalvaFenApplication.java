/*
 * Application entry point that records startup progress as numeric markers through GameDataProxy,
 * installs MultiDex, initialises the SDK configuration, and forwards lifecycle events to listener
 * classes. In attachBaseContext it reads a '#'-separated class list under the PROXY_NAME key,
 * creates each class by reflection and keeps the instances in mListeners. Later callbacks call the
 * matching proxy method on each listener, in list order. Listeners get attachBaseContext only
 * after MultiDex and the SDK config are ready.
 */
package com.galvafen.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.proxy.GameDataProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Application
 */
public class GalvaFenApplication extends Application {
    /**
     * 代理Application
     */
    private static final String PROXY_NAME = "GALVAFEN_APPLICATION_PROXY_NAME";
    /**
     * 默认包名
     */
    private static final String DEFAULT_PKG_NAME = "com.galvafen.sdk";
    /**
     * Application 回调接口
     */
    private List<IApplicationListener> mListeners = new ArrayList<>();

    /**
     * 格式化类名
     *
     * @param className 类名
     * @return {@link String}
     */
    private String formatClass(String className) {
        // Names starting with "." get the default package, so ".Foo" becomes "com.galvafen.sdk.Foo".
        // Other names are unchanged.
        if (className.startsWith(".")) {
            className = DEFAULT_PKG_NAME + className;
        }
        return className;
    }

    /**
     * 初始化代理Application
     * 配置到AndroidManifest.xml中
     *
     * @return {@link IApplicationListener}
     */
    private List<IApplicationListener> initProxyApplication() {
        //添加打点数据 application开始加载
        GameDataProxy.getInstance().add(111);
        // 读取游戏配置参数
        String proxyName = DeviceUtils.App.getMateData(this, PROXY_NAME);
        // When no value is configured, the list stays empty and the 112 end marker is not
        // recorded.
        if (TextUtils.isEmpty(proxyName)) {
            return mListeners;
        }
        try {
            // Example: ".A#x.B" splits into ".A" and "x.B", which become com.galvafen.sdk.A and
            // x.B; an empty segment such as in "a##b" fails in Class.forName.
            String[] classArray = proxyName.split("#");
            for (String className : classArray) {
                Log.d("XiApplication", className);
                className = formatClass(className);
                Class clazz = Class.forName(className);
                // newInstance needs an accessible no-argument constructor, and the class must
                // implement IApplicationListener or the cast fails.
                IApplicationListener listener = (IApplicationListener) clazz.newInstance();
                mListeners.add(listener);
            }
        } catch (ClassNotFoundException e) {
            // One failing class ends the loop: listeners added before it are kept, later names are
            // skipped, and startup goes on to record 112.
            LogUtils.e("initProxyApplication", e);
        } catch (InstantiationException e) {
            LogUtils.e("initProxyApplication", e);
        } catch (IllegalAccessException e) {
            LogUtils.e("initProxyApplication", e);
        }
        //添加打点数据 application加载结束  与上面的开始构成一个完整application加载过程
        GameDataProxy.getInstance().add(112);
        // Returns the same list it filled, so the assignment in attachBaseContext keeps the same
        // instance.
        return mListeners;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //添加打点数据 attachBaseContext开始加载
        GameDataProxy.getInstance().add(100);
        //enable multi dex
        //添加打点数据 MultiDex安装开始
        GameDataProxy.getInstance().add(101);
        // This must run before any code that may load classes from secondary dex files, so it
        // comes before the SDK config and the reflective loading below.
        MultiDex.install(this);
        //添加打点数据 MultiDex安装结束
        GameDataProxy.getInstance().add(102);
        //init galvafen config
        GalvaFenGameSDK.getInstance().initAllConfigs(base);
        //init proxy application
        mListeners = initProxyApplication();
        // Listeners receive the base context passed in, not this Application.
        if (mListeners != null && !mListeners.isEmpty()) {
            for (IApplicationListener listener : mListeners) {
                listener.onProxyAttachBaseContext(base);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mListeners != null && !mListeners.isEmpty()) {
            for (IApplicationListener listener : mListeners) {
                listener.onProxyConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //添加打点数据 Application onCreate开始
        GameDataProxy.getInstance().add(113);
        // The SDK receives this Application before any listener's onProxyCreate runs.
        GalvaFenGameSDK.getInstance().setApplication(this);
        //添加打点数据 Application onCreate加载结束  与上面Application onCreate开始构成完整加载过程
        GameDataProxy.getInstance().add(114);
        if (mListeners != null && !mListeners.isEmpty()) {
            for (IApplicationListener listener : mListeners) {
                listener.onProxyCreate();
            }
        }

        LogUtils.d("galvafen application call");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (mListeners != null && !mListeners.isEmpty()) {
            for (IApplicationListener listener : mListeners) {
                // Android calls onTerminate only in emulated processes, so on real devices this
                // dispatch normally does not happen.
                listener.onProxyTerminate();
            }
        }
    }
}
