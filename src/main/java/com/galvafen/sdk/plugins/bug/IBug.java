package com.galvafen.sdk.plugins.bug;

import com.galvafen.sdk.plugins.IBasePlugins;

/**
 * <p>异常收集插件</p>
 */
public interface IBug extends IBasePlugins {
}
