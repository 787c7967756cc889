package com.galvafen.sdk.plugins.sdk;

import com.galvafen.sdk.plugins.IBasePlugins;

/**
 * <p>通用扩展插件</p>
 */
public interface ISDK extends IBasePlugins {
}
