/*
 * Exposes the shared data-tracking plugin instance through a single static getter.
 */
package com.galvafen.sdk;

import com.galvafen.sdk.plugins.trackingio.GalvaFenTrackingIO;

/**
 * @desc 插件入口类
 * */
public class GalvaFenPlugins {

    public static GalvaFenTrackingIO getData(){
        return GalvaFenTrackingIO.getInstance();
    }

}
