/*
 * Builds one process-wide map of device, app and channel values that the report builders read by
 * key. getInstance fills it on the first call from Build fields, DeviceUtils lookups on the
 * context held by GalvaFenGameData, two fixed version strings and the configured app id, and later
 * calls return that same object. Values are of mixed types, so readers go through getString or
 * getLong, which pass the stored object and a default to DataFormatUtils.obj2Basis.
 */
package com.galvafen.gamedata.model;

import android.os.Build;

import com.galvafen.gamedata.GalvaFenGameData;
import com.galvafen.sdk.common.utils.DataFormatUtils;
import com.galvafen.sdk.common.utils.DeviceUtils;

import java.util.HashMap;

/**
 * Extends the raw HashMap, so keys and values are plain Objects; the DATA_KEY constants below are
 * the keys the map is filled and read with.
 */
public class DataBaseParam extends HashMap {

    public final static String DATA_KEY_GAME_APP_ID = "data_key_game_app_id";
    public final static String DATA_KEY_CHANNEL_ID = "data_key_channel_id";
    public final static String DATA_KEY_CHANNEL_MASTER_ID = "data_key_channel_master_id";
    public final static String DATA_KEY_PACKAGE_ID = "data_key_package_id";
    public final static String DATA_KEY_IMEI = "data_key_imei";
    public final static String DATA_KEY_MAC = "data_key_mac";
    public final static String DATA_KEY_ANDROID_ID = "data_key_android_id";
    public final static String DATA_KEY_IP_ADDRESS = "data_key_ipa_address";
    public final static String DATA_KEY_PACKAGE_NAME = "data_key_package_name";
    public final static String DATA_KEY_DEVICES_ID = "data_key_devices_id";
    public final static String DATA_KEY_VERSION_NAME = "data_key_version_name";
    public final static String DATA_KEY_VERSION_CODE = "data_key_version_code";
    public final static String DATA_KEY_SDK_VERSION = "data_key_sdk_version";
    public final static String DATA_KEY_GPU_VENDOR = "data_key_gpu_vendor";
    public final static String DATA_KEY_GPU_RENDER = "data_key_gpu_render";
    public final static String DATA_KEY_TIME_OFFSET = "data_key_time_offset";
    public final static String DATA_KEY_AID = "data_key_aid";
    public final static String DATA_KEY_MID = "data_key_mid";
    public final static String DATA_KEY_TID = "data_key_tid";
    public final static String DATA_KEY_MN = "data_key_mn";
    public final static String DATA_KEY_DEVICE_DEB = "data_key_device_manufacturer";
    public final static String DATA_KEY_DEVICE_DET = "data_key_device_det";
    public final static String DATA_KEY_DEVICE_OS = "data_key_device_os";
    public final static String DATA_KEY_API_VERSION = "data_key_api_version";



    /**
     * Null until the first getInstance call, then the filled map for the rest of the process.
     */
    private static DataBaseParam mDataBaseParam;

    /**
     * Fills the map once, on the first call, and returns that same map afterwards, so values such
     * as the version name are captured then and never refreshed. GalvaFenGameData must already hold
     * its context and config params before the first call, since nearly every put reads them.
     */
    public static DataBaseParam getInstance() {
        if (mDataBaseParam == null) {
            // Assigned before the puts run, so if any lookup below throws, later calls get back
            // this partly filled map and do not fill it again.
            mDataBaseParam = new DataBaseParam();

            //media tag
            mDataBaseParam.put(DATA_KEY_DEVICE_DEB,Build.MANUFACTURER);  //手机生产商
            mDataBaseParam.put(DATA_KEY_DEVICE_DET, Build.MODEL);   //设备类型
            mDataBaseParam.put(DATA_KEY_DEVICE_OS, Build.VERSION.RELEASE);  //系统版本
            mDataBaseParam.put(DATA_KEY_AID, DeviceUtils.App.AssetPropConfig.A_ID(GalvaFenGameData.getInstance().getContext()));
            mDataBaseParam.put(DATA_KEY_MID, DeviceUtils.App.AssetPropConfig.M_ID(GalvaFenGameData.getInstance().getContext()));
            mDataBaseParam.put(DATA_KEY_TID,DeviceUtils.App.AssetPropConfig.T_ID(GalvaFenGameData.getInstance().getContext()));
            mDataBaseParam.put(DATA_KEY_MN, DeviceUtils.App.AssetPropConfig.MN(GalvaFenGameData.getInstance().getContext()));
            //galvafen data SDK VERSION
            mDataBaseParam.put(DATA_KEY_SDK_VERSION, "1.9.2");
            // Both version strings are literals, so they are stored as Strings, unlike the version
            // code below, whose type is whatever DeviceUtils returns.
            mDataBaseParam.put(DATA_KEY_API_VERSION, "1.4");
            //app version
            mDataBaseParam.put(DATA_KEY_VERSION_CODE, DeviceUtils.App.getVersionCode(GalvaFenGameData.getInstance().getContext()));
            mDataBaseParam.put(DATA_KEY_VERSION_NAME, DeviceUtils.App.getVersionName(GalvaFenGameData.getInstance().getContext()));
            //game app包名
            mDataBaseParam.put(DATA_KEY_PACKAGE_NAME, DeviceUtils.App.getPackageName(GalvaFenGameData.getInstance().getContext()));
            //devices id
            mDataBaseParam.put(DATA_KEY_DEVICES_ID, DeviceUtils.getUniqueID(GalvaFenGameData.getInstance().getContext()));
            mDataBaseParam.put(DATA_KEY_ANDROID_ID, DeviceUtils.getAndroidID(GalvaFenGameData.getInstance().getContext()));
            // The MAC is stored upper-cased, so the mac and maco report fields carry it in that
            // form.
            mDataBaseParam.put(DATA_KEY_MAC, DeviceUtils.getLocalMac(GalvaFenGameData.getInstance().getContext()).toUpperCase());
            mDataBaseParam.put(DATA_KEY_IMEI, DeviceUtils.getIMEI(GalvaFenGameData.getInstance().getContext()));

            // Package, channel and master ids come from the app's asset config via DeviceUtils;
            // only the game app id below comes from getConfigParams.
            mDataBaseParam.put(DATA_KEY_PACKAGE_ID, DeviceUtils.App.AssetPropConfig.PACKAGE_ID(GalvaFenGameData.getInstance().getContext()));
            //渠道id
            mDataBaseParam.put(DATA_KEY_CHANNEL_ID, DeviceUtils.App.AssetPropConfig.CHANNEL_ID(GalvaFenGameData.getInstance().getContext()));
            mDataBaseParam.put(DATA_KEY_CHANNEL_MASTER_ID, DeviceUtils.App.AssetPropConfig.MASTER_ID(GalvaFenGameData.getInstance().getContext()));
            //游戏的app id
            mDataBaseParam.put(DATA_KEY_GAME_APP_ID, GalvaFenGameData.getInstance().getConfigParams().getAppId());
        }
        return mDataBaseParam;
    }

    /**
     * Fetches the raw value and hands it with defaultVal to the long overload of
     * DataFormatUtils.obj2Basis, which does the conversion; any key may be asked for, including
     * ones never put.
     */
    public long getLong(String key, long defaultVal) {
        Object val = get(key);
        return DataFormatUtils.obj2Basis(val, defaultVal);
    }

    /**
     * Same as getLong through the String overload; EconomicParamsUtil reads every field it takes
     * from this map this way, with an empty-string default.
     */
    public String getString(String key, String defaultVal) {
        Object val = get(key);
        return DataFormatUtils.obj2Basis(val, defaultVal);
    }


}
