/*
 * Classifies the current launch by comparing the installed version code and last update time with
 * a JSON record stored under spKey, then overwrites that record with the current values.
 */
package com.galvafen.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.gamedata.constant.InstallStatus;
import com.galvafen.sdk.common.Constant;

/**
 * 安装状态工具类：在指定的 SP key 下保存当前包信息 {pid, ver_name, ver_code}，
 * 及安装时间，与上次保存的记录比较得出安装类型（见 InstallStatus）
 */
public class ApkInstallStateUtils {

    /**
     * @return 1 NEW：没有记录；2 COVER：版本号相同但重新安装过；3 UPGRADE：版本号变大；0 DEFAULT：其他情况（普通启动）
     */
    public static int getInstallStatusByKey(String spKey, Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From Android P the long version code is used; older releases only expose the int
            // versionCode.
            long verCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;

            int status;
            String record = GalvaFenSharedPUtils.getString(context, spKey, "");
            if (StringUtils.isEmpty(record)) {
                status = InstallStatus.NEW;
            } else {
                JSONObject old = JSONObject.parseObject(record);
                long oldVerCode = old.getLongValue(Constant.INSTALL.J_KEY_VER_CODE);
                // Example: record {ver_code 5, update_time 100}; installed 5 with time 200 gives
                // COVER, 6 gives UPGRADE, and 5 with time 100 or 4 gives DEFAULT.
                if (verCode == oldVerCode && info.lastUpdateTime != old.getLongValue("update_time")) {
                    status = InstallStatus.COVER;
                } else if (verCode > oldVerCode) {
                    status = InstallStatus.UPGRADE;
                } else {
                    status = InstallStatus.DEFAULT;
                }
            }

            // The record is rewritten on every call, so a second call within the same install
            // returns DEFAULT instead of NEW or UPGRADE.
            JSONObject current = new JSONObject();
            current.put(Constant.INSTALL.J_KEY_PID, info.packageName);
            current.put(Constant.INSTALL.J_KEY_VER_NAME, info.versionName);
            current.put(Constant.INSTALL.J_KEY_VER_CODE, verCode);
            current.put("update_time", info.lastUpdateTime);
            GalvaFenSharedPUtils.putString(context, spKey, current.toJSONString());
            LogUtils.d("install status " + spKey + ": " + status + " " + current.toJSONString());
            return status;
        } catch (Exception e) {
            // Any failure, such as a stored record that cannot be parsed, yields DEFAULT.
            LogUtils.e("get install status fail!", e);
            return InstallStatus.DEFAULT;
        }
    }
}
