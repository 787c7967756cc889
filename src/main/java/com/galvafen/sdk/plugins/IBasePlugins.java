/*
 * Declares the one initialization call that the plugin interfaces share.
 */
package com.galvafen.sdk.plugins;

import android.app.Activity;

/**
 * <p>插件组件的基础接口。实现类需提供静态无参getInstance()，由PluginFactory反射创建后调用init。</p>
 */
public interface IBasePlugins {

    void init(Activity activity);
}
