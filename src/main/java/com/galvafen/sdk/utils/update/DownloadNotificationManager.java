/*
 * Shows upgrade download progress in a status-bar notification and installs the APK when done.
 * init builds a NotificationCompat from app name, icon, colour and a fixed id and channel, then
 * posts it at 0%. The callback from getDownloadCallback updates that same notification, cancels it
 * on fail, stop or success, and on success launches the installer. init must be called before the
 * callback receives any event, since mNotificationCompat is null until then.
 */
package com.galvafen.sdk.utils.update;

import android.app.Activity;
import android.graphics.Color;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.manager.download.DownLoader;
import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;

//在通知栏显示升级包下载进度，下载完成后启动安装
public class DownloadNotificationManager {
    private static DownloadNotificationManager mDownloadNotificationManager;
    /**
     * One fixed id, so progress updates replace the same notification and cancel removes it.
     */
    private final int XY_DOWNLOAD_NOTIFICATION_ID = 1000026;

    public static DownloadNotificationManager getInstance() {
        if (mDownloadNotificationManager == null) {
            mDownloadNotificationManager = new DownloadNotificationManager();
        }
        return mDownloadNotificationManager;
    }

    private com.galvafen.sdk.utils.update.NotificationCompat mNotificationCompat;

    private Activity getActivity() {
        return GalvaFenGameSDK.getInstance().getContext();
    }

    /**
     * A lookup result of 0 or less means the drawable was not found, so the platform default app
     * icon is used.
     */
    private int getSmallIcon() {
        int xy_download_notification_icon = GalvaFenResourceUtils.getDrawable(getActivity(), "xy_download_notification_icon");
        if (xy_download_notification_icon > 0)
            return xy_download_notification_icon;
        return android.R.drawable.sym_def_app_icon;
    }

    /**
     * Channel id and name are only used when a notification channel is created, on Android 8.0 and
     * later.
     */
    private final String CHANNEL_ID = "25";
    private final String CHANNEL_NAME = "galvafen";

    public DownLoader.DownLoadCallback getDownloadCallback() {
        return new DownLoader.DownLoadCallback() {
            @Override
            public void onFail() {
                LogUtils.i("SilentDownloadCallback onFail");
                // Failure and stop both remove the notification without further notice to the
                // user.
                mNotificationCompat.cancel();
            }

            @Override
            public void onProgress(float percent, long downloadSize) {
                LogUtils.i("SilentDownloadCallback onProgress:" + percent + "  downloadSpeed:" + downloadSize);
                // Scales the fraction to the 0 to 100 range set in init; 0.62 becomes 62.
                mNotificationCompat.updateProgress(100, (int) (percent * 100), false);
            }

            @Override
            public void onStart(long totalSize) {
                LogUtils.i("SilentDownloadCallback onStart size:" + totalSize);
            }

            @Override
            public void onStop() {
                LogUtils.i("SilentDownloadCallback onStop");
                mNotificationCompat.cancel();
            }

            @Override
            public void onSuccess(String savePath) {
                LogUtils.i("SilentDownloadCallback onSuccess path:" + savePath);
                // The notification is removed before the installer is launched with the saved
                // file.
                mNotificationCompat.cancel();
                DefaultPackageInstaller.installApk(getActivity(), savePath);
            }
        };
    }

    public void init() {
        mNotificationCompat = new com.galvafen.sdk.utils.update.NotificationCompat.Builder()
                .setSmallIcon(getSmallIcon())
                .setContextTitle(DeviceUtils.App.getName(getActivity()) + "更新")
                .setColor(Color.parseColor("#04acff"))
                .setContextText(DeviceUtils.App.getName(getActivity()) + "正在更新")
                .setNotificationID(XY_DOWNLOAD_NOTIFICATION_ID)
                .setChannelID(CHANNEL_ID)
                .setChannelName(CHANNEL_NAME)
                .setProgress(100, 0, false)
                .build();
        // Posts the notification right away, so it shows at 0% before the download starts.
        mNotificationCompat.notifyNotification();
    }
}
