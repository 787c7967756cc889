/*
 * Lazily created singleton that collects the BUG-type components registered in PluginFactory when
 * it is first built. The list is taken once, so components registered later are never added.
 */
package com.galvafen.sdk.plugins.bug;

import com.galvafen.sdk.plugins.IPlugins;
import com.galvafen.sdk.plugins.Plugins;

import java.util.ArrayList;
import java.util.List;

public class GalvaFenBug implements IPlugins {

    private static GalvaFenBug instance;

    private List<IBug> components = new ArrayList<>();

    private GalvaFenBug() {

        // Entities whose component is not registered are skipped by Plugins.getComponent.
        components.addAll(Plugins.getComponent(Plugins.Types.BUG, IBug.class));
    }


    public static synchronized GalvaFenBug newInstance() {

        if (instance == null) {
            synchronized (GalvaFenBug.class) {
                if (instance == null) {
                    instance = new GalvaFenBug();
                }
            }
        }
        return instance;
    }

    @Override
    public String getName() {
        // Returns the fully qualified class name, not the simple name.
        return GalvaFenBug.class.getName();
    }
}
