package com.galvafen.sdk.plugins;

import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.plugins.bug.GalvaFenBug;
import com.galvafen.sdk.plugins.push.GalvaFenPush;
import com.galvafen.sdk.plugins.sdk.GalvaFenSDK;
import com.galvafen.sdk.plugins.trackingio.GalvaFenData;

/**
 * <p>
 * <tt>PluginProvider</tt> Invoked by static method:
 * {@link com.galvafen.sdk.plugins.PluginLocator#get(Class)}
 * </p>
 *
 */
public class PluginProvider {

    // global registered for all plugin component
    private static final String PROVIDER_DATA  = "GalvaFenData";
    /**
     * These keys equal the simple class names below. PluginLocator.get passes
     * Class.getSimpleName(), and the comparison ignores case.
     */
    private static final String PROVIDER_PUSH  = "GalvaFenPush";
    private static final String PROVIDER_SDK   = "GalvaFenSDK";
    private static final String PROVIDER_BUG   = "GalvaFenBug";

    /**
     * get plugin object
     *
     * @param plugin plugin name
     * @return plugin object, or null if the name is unknown
     */
    public Object lookup(String plugin) {

        // Each newInstance returns that class's singleton, so repeated lookups share one object.
        if (plugin.equalsIgnoreCase(PROVIDER_DATA)) {
            return GalvaFenData.newInstance();
        } else if (plugin.equalsIgnoreCase(PROVIDER_PUSH)) {
            return GalvaFenPush.newInstance();
        } else if (plugin.equalsIgnoreCase(PROVIDER_SDK)) {
            return GalvaFenSDK.newInstance();
        } else if (plugin.equalsIgnoreCase(PROVIDER_BUG)) {
            return GalvaFenBug.newInstance();
        }

        // Unknown names return null, and callers must handle that.
        LogUtils.e("Alarm !!! unknown jndi exception#" + plugin);
        return null;
    }
}
