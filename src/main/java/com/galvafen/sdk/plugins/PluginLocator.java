package com.galvafen.sdk.plugins;

import android.support.annotation.NonNull;

import com.galvafen.sdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <tt>PluginLocator</tt> indicates that this class extend
 * <tt>JNDI</tt> layer from <tt>Java EE</tt>.
 * A buffer object has been defined into this "local jndi" server.
 *
 * <tt>PluginProvider</tt> object be invoked when this jndi server has not
 * hit buffer object.
 * </p>
 *
 */
public class PluginLocator {

    /**
     * Process-wide cache shared by every caller of get and getService.
     */
    private static List<IPlugins> buffers = new ArrayList<>();

    /**
     * This locator looks for the service by the given class {@code name}
     * in the buffers.
     *
     * @param name The name of the service to load
     * @return the service, or null if it is not buffered
     */
    public static IPlugins getService(String name) {
        // Matches by simple class name, ignoring case, so classes with the same simple name in
        // different packages are indistinguishable here.
        for (IPlugins placed : buffers) {
            if (placed.getClass().getSimpleName().equalsIgnoreCase(name)) {
                LogUtils.i("Returning cached " + name + " object");
                return placed;
            }
        }
        return null;
    }

    /**
     * <p>Locates the plugin registered under the name of the specified class in the
     * buffers. Eventually initializing the plugin and returning the reference
     * to the client.</p>
     *
     * @param pluginType the name of the plugin
     * @return the initialized plugin
     */
    public static <T extends IPlugins> T get(@NonNull Class<T> pluginType) {

        // A cache hit returns without creating a PluginProvider.
        IPlugins buffer = getService(pluginType.getSimpleName());

        if (buffer != null) {
            LogUtils.i("PluginLocator took plugins from buffer :" + buffer);
            return (T)buffer;
        }

        //  then we verify if the service is available in JNDI
        PluginProvider jndi = new PluginProvider();
        // Lookup is by simple name, e.g. GalvaFenData.class gives "GalvaFenData".
        buffer = (IPlugins)jndi.lookup(pluginType.getSimpleName());

        //  add this plugin to the buffer
        addService(buffer);
        return (T)buffer;
    }

    /**
     * <p>Add a plugin to the <code>buffers</code> so that no other
     * external components need to build a copy of the same instance.</p>
     *
     * @param plugin external plugin to be added to the buffers
     */
    public static void addService(IPlugins plugin) {

        // Duplicates are skipped rather than replaced, so the first plugin added keeps its place
        // in the cache.
        boolean exists = false;
        for (IPlugins service : buffers) {
            if (service.getClass().getSimpleName().equalsIgnoreCase(plugin.getName())) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            buffers.add(plugin);
        }
    }
}
