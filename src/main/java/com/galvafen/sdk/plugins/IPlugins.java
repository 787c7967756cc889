package com.galvafen.sdk.plugins;

/**
 * <p>All installed plugin components must implement this interface.</p>
 *
 */
public interface IPlugins {

    /**
     * PluginLocator compares this value against the simple class names of cached plugins when
     * adding to its cache.
     */
    public String getName();

}
