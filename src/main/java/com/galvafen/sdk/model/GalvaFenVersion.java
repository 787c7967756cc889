/*
 * Forwards an update check to a version component created in init. If there is none, or it lacks
 * checkUpdate, it reports code 1000023 with a channel-not-supported message through both
 * GalvaFenGameConfig.buildResult and GalvaFenGameSDK.onResult.
 */
package com.galvafen.sdk.model;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.GalvaFenGameConfig;
import com.galvafen.sdk.utils.ComponentFactory;

public class GalvaFenVersion {
    
    private static GalvaFenVersion instance;
    private IVersion versionComponent;

    private GalvaFenVersion() {}
    
    public static GalvaFenVersion getInstance() {
        if(instance == null) {
            instance = new GalvaFenVersion();
        }
        return instance;
    }
    
    public void checkUpdate() {
        if(versionComponent == null) {
            GalvaFenGameConfig.buildResult(1000023, "channel not support!", null);
            GalvaFenGameSDK.getInstance().onResult(1000023, "channel not support!");
            return;
        }
        
        // A missing component and one without checkUpdate produce the same result, so callers
        // cannot tell the two apart.
        if(!versionComponent.isSupportMethod("checkUpdate")) {
            GalvaFenGameConfig.buildResult(1000023, "channel not support!", null);
            GalvaFenGameSDK.getInstance().onResult(1000023, 
                    "channel not support!");
            return;
        }
        
        versionComponent.checkUpdate();
    }
    
    public void init() {
        versionComponent = (IVersion) ComponentFactory.getInstance().initComponent(GalvaFenGameSDK.TYPE_VERSION);
    }
}
