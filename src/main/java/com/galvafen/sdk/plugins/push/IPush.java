package com.galvafen.sdk.plugins.push;

import com.galvafen.sdk.plugins.IBasePlugins;

/**
 * <p>推送插件</p>
 */
public interface IPush extends IBasePlugins {
}
