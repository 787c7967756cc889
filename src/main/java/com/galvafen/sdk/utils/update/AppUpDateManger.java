/*
 * Runs the in-app upgrade flow for one Upgrade. init stores the Upgrade, builds the DownloadDialog
 * wired to a confirm callback, prepares the shared download manager and hooks activity pause and
 * resume. updateApp shows that dialog when file permission is held. Otherwise it shows a
 * non-cancelable alert that sends the user to the settings page, and on resume it swaps the alert
 * for the dialog once permission exists. Confirming starts the download and routes progress to the
 * dialog for forced upgrades or to a notification otherwise. init must run before updateApp or
 * startDownloadUpdateApp, since both read mUpgrade and downloadDialog.
 */
package com.galvafen.sdk.utils.update;

import android.app.AlertDialog;
import android.view.View;

import com.galvafen.sdk.ActivityCallbackAdapter;
import com.galvafen.sdk.IActivityCallback;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.manager.download.DownLoadConfig;
import com.galvafen.sdk.common.manager.download.FileDownLoadManager;
import com.galvafen.sdk.common.permission.PermissionManager;
import com.galvafen.sdk.common.utils.FileUtils;
import com.galvafen.sdk.model.bean.Upgrade;

import java.io.File;

public class AppUpDateManger {
    private AlertDialog askFileDialog;
    private DownloadDialog downloadDialog;
    private static AppUpDateManger mAppUpDateManger;

    /**
     * Lazily creates the shared instance on the first call and returns the same one afterwards.
     */
    public static AppUpDateManger getInstance() {
        if (mAppUpDateManger == null) {
            mAppUpDateManger = new AppUpDateManger();
        }
        return mAppUpDateManger;
    }


    private Upgrade mUpgrade;
    /**
     * Called when the dialog's confirm button is pressed: the download starts first, then the
     * dialog switches to its downloading layout with zeroed progress.
     */
    private DownloadDialog.IButtonClick buttonClickCallback = new DownloadDialog.IButtonClick() {
        @Override
        public void onPositive() {
            startDownloadUpdateApp();
            downloadDialog.statusCalculatedData();
        }
    };

    /**
     * For a versionCode of 105 this yields the download directory plus "game_105.apk", so each
     * version code gets its own file.
     */
    private String getSavePathBySetting() {
        return FileUtils.getDownloadDir(GalvaFenGameSDK.getInstance().getContext()) + File.separator + "game_"
                + mUpgrade.getVersionCode() + ".apk";
    }


    /**
     * Registers a new listener on every call, and init calls it each time it runs.
     */
    private void iniActivityLife() {
        GalvaFenGameSDK.getInstance().addListener(IActivityCallback.class, new ActivityCallbackAdapter() {
            @Override
            public void onPause() {
                super.onPause();
                FileDownLoadManager.getInstance().onPause();
            }

            @Override
            public void onResume() {
                super.onResume();
                FileDownLoadManager.getInstance().onResume();

                // Handles the return from the settings page: the permission alert is closed and
                // the download dialog shown only if permission is now granted; otherwise the alert
                // stays up.
                if (null != askFileDialog && askFileDialog.isShowing()) {
                    if (!PermissionManager.getInstance().hasFilePermission())
                        return;
                    askFileDialog.dismiss();

                    if (null != downloadDialog && !downloadDialog.isShowing()) {
                        downloadDialog.show();
                    }
                }
            }
        });
    }


    public void init(Upgrade upgrade) {
        this.mUpgrade = upgrade;
        downloadDialog = new DownloadDialog(GalvaFenGameSDK.getInstance().getContext(), upgrade, buttonClickCallback);
        FileDownLoadManager.getInstance().init(GalvaFenGameSDK.getInstance().getContext());
        iniActivityLife();
    }

    //开始下载升级Apk
    public void startDownloadUpdateApp() {
        DownLoadConfig config = new DownLoadConfig();
        config.setSavePath(getSavePathBySetting());
        config.setDownloadUrl(mUpgrade.getDownload());
        // An isForce of 1 sends progress to the dialog, which cannot be cancelled; any other value
        // posts a notification at 0% here, before the download starts, and reports progress there.
        if (mUpgrade.getIsForce() == 1) {
            config.setCallback(downloadDialog.getDownloadCallback());
        } else {
            DownloadNotificationManager.getInstance().init();
            config.setCallback(DownloadNotificationManager.getInstance().getDownloadCallback());
        }
        FileDownLoadManager.getInstance().startDownload(config);
    }

    //显示升级对话框，没有存储权限时引导到应用设置页
    public void updateApp() {
        if (PermissionManager.getInstance().hasFilePermission()) {
            downloadDialog.show();
        } else {
            // The positive button gets a null listener and is replaced after show(), because
            // getButton only returns the button once the dialog is shown. The replacement listener
            // does not dismiss, so the alert stays open while the user visits settings.
            askFileDialog = new AlertDialog.Builder(GalvaFenGameSDK.getInstance().getContext()).setTitle("更新提示").
                    setMessage("游戏已更新版本，更新应用需要存储权限，请跳转到应用设置页面进行设置")
                    .setCancelable(false).setPositiveButton(android.R.string.ok, null).show();
            askFileDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionManager.getInstance().goToAppSettingPage();
                }
            });
        }
    }
}
