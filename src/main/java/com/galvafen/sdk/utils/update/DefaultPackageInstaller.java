/*
 * Static helpers for upgrade installs: comparing a new version code against the installed one,
 * launching the system installer for a downloaded APK, and launching the uninstall screen for a
 * package.
 */
package com.galvafen.sdk.utils.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.utils.permission.FileProvider7;

import java.io.File;

public class DefaultPackageInstaller {
    private DefaultPackageInstaller() {
    }

    //比较当前 已安装的APK 版本与即将安装的apk版本
    public static boolean compareAPKVersionCode(Context context, int newAPKVersion) {
        // A version of -1 always yields false without querying the package manager.
        if (newAPKVersion == -1) {
            return false;
        }
        int currentVersionCode = getCurrentVersionCode(context);
        return newAPKVersion > currentVersionCode;
    }

    /**
     * Falls back to 0 on any failure, so any positive new version then compares as newer.
     */
    private static int getCurrentVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return null != packageInfo ? packageInfo.versionCode : 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return 0;
    }

    //安装APK
    public static void installApk(Context context, String filePath) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK lets startActivity work when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The content URI for the file comes from FileProvider7, and permissions for it are
            // granted on the intent before the installer is launched.
            Uri apkUri = FileProvider7.getUriForFile(context, new File(filePath));
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            FileProvider7.grantPermissions(context, intent, apkUri, true);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "安装失败，请手动安装：" + filePath);
        }
    }

    //卸载App
    public static void uninstallApk(Context context, String packageName) {
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        context.startActivity(uninstallIntent);
    }

}
