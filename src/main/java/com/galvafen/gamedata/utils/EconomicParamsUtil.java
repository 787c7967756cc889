/*
 * Assembles flat String maps of report fields, drawing device, app and channel values from the
 * shared DataBaseParam. The install, reinstall, update, upgrade and ad builders write their event
 * tags into the caller's map, merge in the common ids from immediateBaseParam, and add url and
 * galvafen_data_type to pick the endpoint and mark the report as immediate; the caller's map is
 * changed in place and returned. assemblyGameReportData instead builds a fresh map from a
 * UserExtraData aimed at the timely URL. The batch helpers only tag a map as batch or add the OS
 * name to the common ids.
 */
package com.galvafen.gamedata.utils;

import com.galvafen.gamedata.GalvaFenGameData;
import com.galvafen.gamedata.model.DataBaseParam;
import com.galvafen.gamedata.model.DataType;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.bean.UserExtraData;
import com.galvafen.sdk.common.utils.DataFormatUtils;

import java.util.HashMap;
import java.util.Map;

public class EconomicParamsUtil {

    /**
     * Only tags the given map with the batch type and returns the same map; no base fields are
     * added.
     */
    public static Map<String, String> assemblyBatchReportData(Map<String, String> params) {

        params.put("galvafen_data_type", DataType.BATCH.getKey());
        return params;
    }

    /**
     * Each call builds a fresh copy of the common ids, then adds osn.
     */
    public static Map<String, String> batchBaseParam() {
        Map<String, String> params = immediateBaseParam();
        params.put("osn", "android");
        return params;
    }

    /**
     * Builds a new map from data and DataBaseParam; type and the two role times go through
     * obj2Basis with an empty default, the other getters are put as returned. Several keys are put
     * twice and HashMap keeps the last put, e.g. version_code and version_name are set again below
     * with the same values.
     */
    public static Map<String, String> assemblyGameReportData(UserExtraData data) {
        DataBaseParam dataBaseParam = DataBaseParam.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("type", DataFormatUtils.obj2Basis(data.getDataType(), ""));
        params.put("sid", data.getServerID());
        params.put("sname", data.getServerName());
        params.put("rid", data.getRoleID());
        params.put("rname", data.getRoleName());
        params.put("rlevel", data.getRoleLevel());
        params.put("money", data.getMoneyNum());
        params.put("rctime", DataFormatUtils.obj2Basis(data.getRoleCTime(), ""));
        params.put("rltime", DataFormatUtils.obj2Basis(data.getRoleLevelIMTime(), ""));
        params.put("pfid", data.getProfessionID());
        params.put("pfname", data.getProfession());
        params.put("gender", data.getGender());
        params.put("power", data.getPower());
        params.put("vip", data.getVip());
        params.put("partyid", data.getPartyID());
        params.put("partyname", data.getPartyName());
        params.put("partyrid", data.getPartyRoleID());
        params.put("partyrname", data.getPartyRoleName());
        params.put("openid", data.getOpenId());
        // ts and time each take their own now() call, so they can differ by the time between the
        // two calls.
        params.put("ts", GalvaFenGameData.getInstance().now() + "");
        params.put("pn", dataBaseParam.getString(DataBaseParam.DATA_KEY_PACKAGE_NAME, ""));

        params.put("openudido", dataBaseParam.getString(DataBaseParam.DATA_KEY_DEVICES_ID, ""));
        params.put("version_code", dataBaseParam.getString(DataBaseParam.DATA_KEY_VERSION_CODE, ""));
        // sdk_version is put here from the version code, then put again further down from the SDK
        // version key; the map keeps that later value.
        params.put("version_name", dataBaseParam.getString(DataBaseParam.DATA_KEY_VERSION_NAME, ""));        params.put("sdk_version",dataBaseParam.getString(DataBaseParam.DATA_KEY_VERSION_CODE, ""));

        //tracker
        params.put("app_id", dataBaseParam.getString(DataBaseParam.DATA_KEY_GAME_APP_ID, ""));
        // channel and gcid both carry the channel id, while chid below carries the master channel
        // id.
        params.put("channel", dataBaseParam.getString(DataBaseParam.DATA_KEY_CHANNEL_ID, ""));
        params.put("package_id", dataBaseParam.getString(DataBaseParam.DATA_KEY_PACKAGE_ID, ""));
        params.put("api_version",dataBaseParam.getString(DataBaseParam.DATA_KEY_API_VERSION, ""));
        params.put("sdk_version",dataBaseParam.getString(DataBaseParam.DATA_KEY_SDK_VERSION, ""));

        params.put("mac", dataBaseParam.getString(DataBaseParam.DATA_KEY_MAC, ""));
        params.put("device_id", dataBaseParam.getString(DataBaseParam.DATA_KEY_DEVICES_ID, ""));
        params.put("time", GalvaFenGameData.getInstance().now() + "");
        params.put("osn", "android");
        params.put("iemio", dataBaseParam.getString(DataBaseParam.DATA_KEY_IMEI, ""));
        params.put("udid", dataBaseParam.getString(DataBaseParam.DATA_KEY_ANDROID_ID, ""));
        params.put("gcid", dataBaseParam.getString(DataBaseParam.DATA_KEY_CHANNEL_ID, ""));
        //media
        params.put("aid", dataBaseParam.getString(DataBaseParam.DATA_KEY_AID, ""));
        params.put("mid", dataBaseParam.getString(DataBaseParam.DATA_KEY_MID, ""));
        params.put("tid", dataBaseParam.getString(DataBaseParam.DATA_KEY_TID, ""));
        params.put("mn", dataBaseParam.getString(DataBaseParam.DATA_KEY_MN, ""));
        params.put("deb", dataBaseParam.getString(DataBaseParam.DATA_KEY_DEVICE_DEB, ""));
        params.put("det", dataBaseParam.getString(DataBaseParam.DATA_KEY_DEVICE_DET, ""));
        params.put("osv", dataBaseParam.getString(DataBaseParam.DATA_KEY_DEVICE_OS, ""));
        params.put("chid", dataBaseParam.getString(DataBaseParam.DATA_KEY_CHANNEL_MASTER_ID, ""));

        params.put("package_name", dataBaseParam.getString(DataBaseParam.DATA_KEY_PACKAGE_NAME, ""));
        params.put("version_code", dataBaseParam.getString(DataBaseParam.DATA_KEY_VERSION_CODE, ""));
        params.put("version_name", dataBaseParam.getString(DataBaseParam.DATA_KEY_VERSION_NAME, ""));

        // url and galvafen_data_type sit in the same map as the report fields, so no report field may
        // reuse these names.
        params.put("url", Constant.DATA.URL.REPORT_TIMELY);

        // Marks the map as an immediate report to the timely URL, not the generous one the event
        // builders use.
        params.put("galvafen_data_type", DataType.IMMEDIATE.getKey());
        return params;
    }

    /**
     * Unlike the other event builders, this one also adds osn, device make, model, OS version and
     * the two GPU fields before merging the common ids.
     */
    public static Map<String, String> assemblyInstallReportData(Map<String, String> params) {
        DataBaseParam dataBaseParam = DataBaseParam.getInstance();

        params.put("cat", "App");
        params.put("act", "Install");
        params.put("osn", "android");
        params.put("ic", "TrackEvent");
        params.put("des", "install");
        params.put("deb", dataBaseParam.getString(DataBaseParam.DATA_KEY_DEVICE_DEB, ""));
        params.put("det", dataBaseParam.getString(DataBaseParam.DATA_KEY_DEVICE_DET, ""));
        params.put("osv", dataBaseParam.getString(DataBaseParam.DATA_KEY_DEVICE_OS, ""));
        //TODO GPU
        params.put("gr", dataBaseParam.getString(DataBaseParam.DATA_KEY_GPU_RENDER, ""));
        params.put("gv", dataBaseParam.getString(DataBaseParam.DATA_KEY_GPU_VENDOR, ""));

        params.put("ts", GalvaFenGameData.getInstance().now() + "");
        params.put("url", Constant.DATA.URL.REPORT_GENEROUS);
        params.put("galvafen_data_type", DataType.IMMEDIATE.getKey());

        // Merged last; none of its keys clash with those set above, so the order here changes
        // nothing, but any caller entry under a base key such as pn is replaced.
        params.putAll(immediateBaseParam());
        return params;
    }

    /**
     * Reinstall adds only its event tags and the common ids; it puts no osn or device fields,
     * unlike install.
     */
    public static Map<String, String> assemblyReinstallReportData(Map<String, String> params) {
        params.put("cat", "App");
        params.put("act", "ReInstall");
        params.put("ic", "TrackEvent");
        params.put("des", "ReInstall");
        // Base keys overwrite caller entries. url and galvafen_data_type, set afterwards, are not
        // among the base keys.
        params.putAll(immediateBaseParam());
        params.put("url", Constant.DATA.URL.REPORT_GENEROUS);
        params.put("galvafen_data_type", DataType.IMMEDIATE.getKey());
        return params;

    }

    /**
     * version is stored under nvn; a null version is put as is, since HashMap accepts null values.
     */
    public static Map<String, String> assemblyUpdateReportData(Map<String, String> params, String version) {
        params.put("cat", "App");
        params.put("act", "Update");
        params.put("ic", "TrackEvent");
        params.put("des", "Update");
        params.put("nvn", version);


        params.putAll(immediateBaseParam());
        params.put("url", Constant.DATA.URL.REPORT_GENEROUS);
        params.put("galvafen_data_type", DataType.IMMEDIATE.getKey());
        return params;
    }

    /**
     * Same shape as the update builder, but the version goes under on rather than nvn.
     */
    public static Map<String, String> assemblyUpgradeReportData(Map<String, String> params, String version) {
        params.put("cat", "App");
        params.put("act", "Upgrade");
        params.put("ic", "TrackEvent");
        params.put("des", "Upgrade");
        params.put("on", version);
        params.putAll(immediateBaseParam());
        params.put("url", Constant.DATA.URL.REPORT_GENEROUS);
        params.put("galvafen_data_type", DataType.IMMEDIATE.getKey());
        return params;
    }

    /**
     * Ad reports use the same generous URL and immediate type as the app events, tagged with cat
     * GuangGao.
     */
    public static Map<String, String> assignAD(Map<String, String> params) {
        params.put("cat", "GuangGao");
        params.put("act", "Data");
        params.put("ic", "TrackEvent");
        params.put("des", "guangao");
        params.putAll(immediateBaseParam());
        params.put("url", Constant.DATA.URL.REPORT_GENEROUS);
        params.put("galvafen_data_type", DataType.IMMEDIATE.getKey());

        return params;
    }

    /**
     * Builds a new map on each call, each value read as a String with an empty default; the first
     * call in the process triggers DataBaseParam's one-time fill.
     */
    private static Map<String, String> immediateBaseParam() {

        DataBaseParam dataBaseParam = DataBaseParam.getInstance();
        Map<String, String> params = new HashMap<>();

        // apid is the configured game app id; chid here is the master channel id and gcid the
        // plain channel id, matching their use in the game report.
        params.put("apid", dataBaseParam.getString(DataBaseParam.DATA_KEY_GAME_APP_ID, ""));
        params.put("chid", dataBaseParam.getString(DataBaseParam.DATA_KEY_CHANNEL_MASTER_ID, ""));
        params.put("paid", dataBaseParam.getString(DataBaseParam.DATA_KEY_PACKAGE_ID, ""));
        params.put("iemio", dataBaseParam.getString(DataBaseParam.DATA_KEY_IMEI, ""));
        params.put("maco", dataBaseParam.getString(DataBaseParam.DATA_KEY_MAC, ""));
        params.put("androido", dataBaseParam.getString(DataBaseParam.DATA_KEY_ANDROID_ID, ""));
        params.put("cip", dataBaseParam.getString(DataBaseParam.DATA_KEY_IP_ADDRESS, ""));
        params.put("pn", dataBaseParam.getString(DataBaseParam.DATA_KEY_PACKAGE_NAME, ""));
        params.put("openudido", dataBaseParam.getString(DataBaseParam.DATA_KEY_DEVICES_ID, ""));

        params.put("vn", dataBaseParam.getString(DataBaseParam.DATA_KEY_VERSION_NAME, ""));
        params.put("vc", dataBaseParam.getString(DataBaseParam.DATA_KEY_VERSION_CODE, ""));
        params.put("sv", dataBaseParam.getString(DataBaseParam.DATA_KEY_SDK_VERSION, ""));
        params.put("gcid", dataBaseParam.getString(DataBaseParam.DATA_KEY_CHANNEL_ID, ""));

        //media
        params.put("aid", dataBaseParam.getString(DataBaseParam.DATA_KEY_AID, ""));
        params.put("mid", dataBaseParam.getString(DataBaseParam.DATA_KEY_MID, ""));
        params.put("tid", dataBaseParam.getString(DataBaseParam.DATA_KEY_TID, ""));
        return params;
    }

}
