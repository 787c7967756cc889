/*
 * Lazily created singleton that holds the PUSH-type components registered in PluginFactory at the
 * moment of its construction. Components registered after the first newInstance call are not
 * picked up.
 */
package com.galvafen.sdk.plugins.push;

import com.galvafen.sdk.plugins.IPlugins;
import com.galvafen.sdk.plugins.Plugins;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 推送组件
 * </p>
 *
 */
public class GalvaFenPush implements IPlugins {

    private static GalvaFenPush instance;
    private List<IPush> components = new ArrayList<>();

    private GalvaFenPush() {

        // A copy of the list from Plugins.getComponent, taken once.
        components.addAll(Plugins.getComponent(Plugins.Types.PUSH, IPush.class));
    }


    public static synchronized GalvaFenPush newInstance() {

        if (instance == null) {
            synchronized (GalvaFenPush.class) {
                if (instance == null) {
                    instance = new GalvaFenPush();
                }
            }
        }
        return instance;
    }

    @Override
    public String getName() {
        return GalvaFenPush.class.getName();
    }
}
