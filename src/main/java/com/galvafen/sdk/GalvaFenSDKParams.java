/*
 * Stores SDK settings as key-value pairs, with typed getters that convert through DataFormatUtils
 * and fall back to false, zero or an empty string. The map is static, so all instances share it.
 * put only adds a non-null value for an absent key, so the first writer wins, while mustPut
 * overwrites.
 */
package com.galvafen.sdk;

import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenGameConfig;
import com.galvafen.sdk.common.utils.DataFormatUtils;

import java.util.HashMap;
import java.util.Map;

public class GalvaFenSDKParams {

    /**
     * A constructor given a non-null map replaces this shared map for every instance; a null
     * argument keeps the current one.
     */
    private static Map<String, Object> map = new HashMap();

    public GalvaFenSDKParams(Map mapTemp) {
        if (mapTemp != null)
            this.map = mapTemp;
    }

    public void addParams(GalvaFenGameConfig config) {
        if (config == null)
            return;

        this.put("key_orientation",config.getOrientation());
        // key_isLandScape is true only when the orientation equals 1.
        this.put("key_isLandScape",config.getOrientation()==1);
        this.put("key_isDebugState",config.isDebugState());
        this.put("key_appID",config.getAppId());
        this.put("key_appKey",config.getAppKey());
        this.put("key_appSecret",config.getSecretKey());
        // Sets the global debug flag even when key_isDebugState already held a different value.
        Constant.isDebug  = config.isDebugState();
    }

    public boolean contains(String k) {
        return map.containsKey(k);
    }

    public boolean getBoolean(String k) {
        return DataFormatUtils.obj2Basis(map.get(k),false).booleanValue();
    }

    public double getDouble(String k) {
        return DataFormatUtils.obj2Basis(map.get(k),0.0).doubleValue();
    }

    public float getFloat(String k) {
        return DataFormatUtils.obj2Basis(map.get(k),0.0f).floatValue();
    }

    public int getInt(String k) {
        return DataFormatUtils.obj2Basis(map.get(k),0).intValue();
    }

    public long getLong(String k) {
        return DataFormatUtils.obj2Basis(map.get(k),0L).longValue();
    }

    public Object getObject(String k) {
        return map.get(k);
    }

    public String getString(String k) {
        return  DataFormatUtils.obj2Basis(map.get(k),"");
    }

    public void mustPut(String k, Object v) {
        map.put(k, v);
    }

    public void put(String k, Object v) {
        if ((!map.containsKey(k)) && v != null)
            map.put(k, v);
    }

    public void remove(String k) {
        map.remove(k);
    }
}
