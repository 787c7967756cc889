/*
 * Lazily created singleton that gathers the SDK-type components registered in PluginFactory when
 * it is first built. Components registered after the first newInstance call never reach it.
 */
package com.galvafen.sdk.plugins.sdk;

import com.galvafen.sdk.plugins.IPlugins;
import com.galvafen.sdk.plugins.Plugins;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 通用扩展组件
 * </p>
 *
 */
public class GalvaFenSDK implements IPlugins {

    private static GalvaFenSDK instance;
    private List<ISDK> components = new ArrayList<>();

    private GalvaFenSDK() {

        // Unregistered entities are skipped, so this list can be empty.
        components.addAll(Plugins.getComponent(Plugins.Types.SDK, ISDK.class));
    }


    public static synchronized GalvaFenSDK newInstance() {

        if (instance == null) {
            synchronized (GalvaFenSDK.class) {
                if (instance == null) {
                    instance = new GalvaFenSDK();
                }
            }
        }
        return instance;
    }


    @Override
    public String getName() {
        return GalvaFenSDK.class.getName();
    }
}
