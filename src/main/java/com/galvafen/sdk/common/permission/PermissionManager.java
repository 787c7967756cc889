/*
 * Keeps one shared instance that holds a weakly referenced Activity and a callback, and drives a
 * single runtime permission request. init stores both, reads the app's targetSdkVersion and starts
 * the request. Below 23 the callback fires at once. Otherwise the manifest's requested
 * permissions, or a fixed default set, are requested with code 123219 after INTERNET is removed.
 * The host Activity must forward its onRequestPermissionsResult here so the callback runs when
 * that code comes back. The has*Permission checks and the settings shortcut all read the same
 * stored Activity, so init or setContext must run before them.
 */
package com.galvafen.sdk.common.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class PermissionManager {

    /**
     * Created on the first getInstance call and kept for the life of the process, so every caller
     * shares the same Activity, callback and target SDK value.
     */
    private static PermissionManager mPermissionManager;

    /**
     * Weak so the manager does not keep a finished Activity alive; setContext replaces it when the
     * Activity is recreated.
     */
    private WeakReference<Activity> weakActivity;

    /**
     * Stays 21 until init overwrites it with the app's real value; while it is 21,
     * hasPhonePermission returns true without asking the system.
     */
    private int targetSdkVersion = 21;

    /**
     * Compared in onRequestPermissionsResult so that results of the app's own requests made with
     * other codes do not trigger the callback.
     */
    private final int requestPermissionCode = 123219;

    private RequestPermissionCallback permissionCallback;


    private void Log(String str) {
        Log.d("galvafen_log", str);
    }

    /**
     * Copies into an ArrayList because the list from Arrays.asList is fixed-size and cannot
     * remove. Each unnecessary entry removes only its first occurrence, e.g. {INTERNET,
     * READ_PHONE_STATE} becomes {READ_PHONE_STATE}.
     */
    private String[] filterNecessaryPermission(String[] filterdPermissions) {
        ArrayList<String> list = new ArrayList(Arrays.asList(filterdPermissions));
        String[] unneccessary = getUnnecessaryRequestPermissions();
        for (String item : unneccessary) {
            list.remove(item);
        }
        return list.toArray(new String[list.size()]);

    }

    private RequestPermissionCallback getCallback() {
        if (permissionCallback == null) {
            throw new RuntimeException("please set RequestPermissionCallback!");
        }
        return permissionCallback;
    }

    /**
     * If no Activity was ever set, or it has been garbage collected, the process exits here
     * instead of returning null.
     */
    private Activity getContext() {
        if (weakActivity == null || weakActivity.get() == null) {
            System.exit(0);
        }

        return weakActivity.get();
    }

    public static PermissionManager getInstance() {
        if (mPermissionManager == null) {
            mPermissionManager = new PermissionManager();
        }
        return mPermissionManager;
    }

    /**
     * Asks for GET_PERMISSIONS to get the manifest's requested list. Any lookup failure leaves the
     * result null, and an app that declares no permissions can also give null; requestPermission
     * then falls back to the defaults.
     */
    private String[] getManifestDefinitionPermission() {
        String[] permissions = null;
        try {
            PackageManager pm = this.getContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(this.getContext().getPackageName(), PackageManager.GET_PERMISSIONS);
            permissions = packageInfo.requestedPermissions;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return permissions;
    }

    /**
     * INTERNET is a normal permission granted at install time, so it is stripped before the
     * runtime request.
     */
    private String[] getUnnecessaryRequestPermissions() {
        String[] permissions = {
                "android.permission.INTERNET"
        };

        return permissions;
    }

    private String[] getXyDefaultPermissions() {

        String[] permissions = {
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.READ_PHONE_STATE,
                "android.permission.DOWNLOAD_WITHOUT_NOTIFICATION"
        };

        return permissions;

    }

    /**
     * Runtime permissions exist only from API 23, so older targets skip the dialog and report
     * completion straight away.
     */
    private void requestPermission() {
        if (targetSdkVersion >= 23) {
            String[] permissions = this.getManifestDefinitionPermission();

            if (permissions == null || permissions.length == 0) {
                permissions = this.getXyDefaultPermissions();
            }
            permissions = filterNecessaryPermission(permissions);
            // The user's answer arrives later in the Activity, which must pass it on to
            // onRequestPermissionsResult below.
            ActivityCompat.requestPermissions(this.getContext(), permissions, requestPermissionCode);
        } else {
            permissionCallback.onRequestFinish();
        }
    }


    /**
     * Opens the system app-details page for this package, where the user can grant permissions
     * that were denied in the dialog.
     */
    public void goToAppSettingPage() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getContext().getPackageName(), null);
        intent.setData(uri);
        this.getContext().startActivity(intent);
    }

    public boolean hasFilePermission() {
        return this.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

    }


    public boolean hasPermission(String permission) {
        return ActivityCompat.checkSelfPermission(this.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Below target 23, permissions are granted at install, so the answer is true without a system
     * check.
     */
    public boolean hasPhonePermission() {
        if (targetSdkVersion < 23) {
            return true;
        }
        return this.hasPermission(Manifest.permission.READ_PHONE_STATE);

    }

    public boolean hasWifiPermission() {
        return this.hasPermission(Manifest.permission.ACCESS_WIFI_STATE);
    }

    /*
     * 传入activity并调用requestPermission
     * */
    public void init(Activity activity, RequestPermissionCallback permissionCallback) {
        // The Activity must be stored first, because getContext on the next line reads it and
        // exits the process if it is missing.
        weakActivity = new WeakReference<Activity>(activity);
        ApplicationInfo applicationInfo = this.getContext().getApplicationInfo();
        targetSdkVersion = applicationInfo.targetSdkVersion;
        this.permissionCallback = permissionCallback;
        requestPermission();
    }

    /*
     * activity申请权限回调方法
     * 请求码匹配时调用callback.onRequestFinish()
     **/
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Grant results are not inspected: the callback only learns that the request finished, and
        // callers recheck with hasPermission.
        if (requestCode == requestPermissionCode) {
            permissionCallback.onRequestFinish();
        }
        Log("call onRequestPermissionsResult");
    }

    /**
     * 刷新持有的Activity
     **/
    public void setContext(Activity activity) {
        // Call this after the Activity is recreated so that later checks and the settings page use
        // a live Activity.
        weakActivity = new WeakReference<Activity>(activity);
    }

}
