/*
 * Upgrade dialog that shows the release description, then download progress, then an install
 * button. Its layout and view ids are looked up by name at runtime. getDownloadCallback hands the
 * download manager a callback that drives these view states: statusCalculatedData when downloading
 * starts, statusRestart on failure or stop, and the install state on success, which also launches
 * the installer. Button clicks go back to the owner through IButtonClick. For a forced upgrade
 * (isForce 1), the cancel button is hidden and the dialog cannot be cancelled.
 */
package com.galvafen.sdk.utils.update;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvafen.sdk.common.manager.download.DownLoader;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.model.bean.Upgrade;

import java.math.BigDecimal;

public class DownloadDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private Upgrade mUpgrade;

    private TextView tv_Desc, tv_downloadPercent, tv_downloadSize;

    private View downloadLayer, mContentBottomLayer;

    private ProgressBar pb_progressBar;

    private IButtonClick mButtonClick;
    private Button bt_Cancel, bt_confirm, bt_install;
    /**
     * Holds the size reported by onStart; until then it keeps the Long.MIN_VALUE placeholder.
     */
    private long totalSize = Long.MIN_VALUE;
    /**
     * Kept after success so the install button can retry the same file.
     */
    private String installApkPath;
    private ImageView iv_updateLogo;

    public DownloadDialog(Context context, Upgrade upgrade, IButtonClick iButtonClick) {
        super(context, GalvaFenResourceUtils.getStyle(context, "xy_dialog"));
        this.mContext = context;
        this.mUpgrade = upgrade;
        this.mButtonClick = iButtonClick;
        initView();
        initData();
    }

    //格式化字节单位，保留两位小数并向上取整
    private String bytes2kb(long bytes) {
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
        if (returnValue > 1)
            return returnValue + "MB";
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP).floatValue();
        return returnValue + "KB";
    }

    private void initData() {
        bt_Cancel.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
        bt_install.setOnClickListener(this);

        // Forced upgrades remove the cancel button and block back-press and outside-touch
        // dismissal, so the dialog stays until the upgrade installs.
        if (mUpgrade.getIsForce() == 1) {
            bt_Cancel.setVisibility(View.GONE);
            setCancelable(false);
        }
        tv_Desc.setText(mUpgrade.getDesc());
        pb_progressBar.setMax(100);
    }

    private void initView() {
        setContentView(GalvaFenResourceUtils.getLayout(mContext, "xy_dialog_download_view"));

        tv_Desc = (TextView) findViewById(GalvaFenResourceUtils.getId(mContext, "xy_dialog_download_view_desc"));
        downloadLayer = findViewById(GalvaFenResourceUtils.getId(mContext, "xy_dialog_download_layer_middle"));
        pb_progressBar = (ProgressBar) findViewById(GalvaFenResourceUtils.getId(mContext, "xy_dialog_download_view_progressbar"));
        tv_downloadPercent = (TextView) findViewById(GalvaFenResourceUtils.getId(mContext, "xy_dialog_download_percent"));
        tv_downloadSize = (TextView) findViewById(GalvaFenResourceUtils.getId(mContext, "xy_dialog_download_file_size"));
        bt_Cancel = (Button) findViewById(GalvaFenResourceUtils.getId(mContext, "xy_btn_cancel"));
        bt_confirm = (Button) findViewById(GalvaFenResourceUtils.getId(mContext, "xy_btn_confirm"));
        mContentBottomLayer = findViewById(GalvaFenResourceUtils.getId(mContext, "xy_dialog_download_layer_bottom"));
        bt_install = (Button) findViewById(GalvaFenResourceUtils.getId(mContext, "xy_btn_install"));
        iv_updateLogo = (ImageView) findViewById(GalvaFenResourceUtils.getId(mContext, "xy_dialog_download_layer_top"));
    }

    /**
     * No active network, a non-WiFi type or any exception all count as not WiFi, so the
     * mobile-data toast shows in those cases.
     */
    private boolean isConnectWIFI() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (null != networkInfo && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return true;
            return false;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public DownLoader.DownLoadCallback getDownloadCallback() {
        return new DownLoader.DownLoadCallback() {
            @Override
            public void onFail() {
                statusRestart();
            }

            @Override
            public void onProgress(float percent, long downloadSize) {
                //更新进度条
                int progress = (int) (percent * 100);
                pb_progressBar.setProgress(progress);
                tv_downloadPercent.setText(progress + "%");
                // The downloaded size is derived from the whole-number percentage rather than
                // downloadSize. For a totalSize of 10485760 at 45%, that is 4718592 bytes, shown
                // as "4.5MB/10.0MB".
                tv_downloadSize.setText(bytes2kb(totalSize * progress / 100) + "/" + bytes2kb(totalSize));
            }

            @Override
            public void onStart(long totalSize) {
                DownloadDialog.this.totalSize = totalSize;
            }

            @Override
            public void onStop() {
                statusRestart();
            }

            // Hides both the progress layer and the bottom button row so that only the install
            // button remains, then launches the installer at once.
            @Override
            public void onSuccess(String savePath) {
                bt_install.setVisibility(View.VISIBLE);
                mContentBottomLayer.setVisibility(View.GONE);
                downloadLayer.setVisibility(View.GONE);
                installApkPath = savePath;
                //自动安装APK
                DefaultPackageInstaller.installApk(mContext, installApkPath);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v == bt_Cancel) {
            dismiss();
        } else if (v == bt_confirm) {
            mButtonClick.onPositive();
            // Only a non-forced upgrade closes the dialog here, because its progress moves to the
            // notification; a forced one stays open to show progress.
            if (mUpgrade.getIsForce() != 1)
                dismiss();
        } else if (v == bt_install) {
            DefaultPackageInstaller.installApk(mContext, installApkPath);
        }
    }

    @Override
    public void show() {
        super.show();
        if (!isConnectWIFI()) {
            Toast.makeText(getContext(), "请注意,您正在使用移动流量数据", Toast.LENGTH_LONG).show();
        }
    }

    //正在下载的状态
    public void statusCalculatedData() {
        // The percent and size views get placeholder hint strings until the first onProgress call
        // replaces them.
        downloadLayer.setVisibility(View.VISIBLE);
        pb_progressBar.setProgress(0);
        tv_downloadPercent.setText(GalvaFenResourceUtils.getString(mContext, "xy_download_percent_hint"));
        tv_downloadSize.setText(GalvaFenResourceUtils.getString(mContext, "xy_download_precess_hint"));
        mContentBottomLayer.setVisibility(View.GONE);
        bt_install.setVisibility(View.GONE);
        iv_updateLogo.setImageResource(GalvaFenResourceUtils.getDrawable(mContext, "xy_icon_upgrade_downloading"));
        tv_Desc.setVisibility(View.GONE);
    }

    //重置状态
    public void statusRestart() {
        downloadLayer.setVisibility(View.GONE);
        mContentBottomLayer.setVisibility(View.VISIBLE);
        tv_Desc.setVisibility(View.VISIBLE);
        // An empty description falls back to the generic new-version text.
        tv_Desc.setText("".equals(mUpgrade.getDesc()) ? "发现新版本,请下载更新" : mUpgrade.getDesc());
        iv_updateLogo.setImageResource(GalvaFenResourceUtils.getDrawable(mContext, "xy_icon_upgrade_prompt"));
        bt_install.setVisibility(View.GONE);
        pb_progressBar.setProgress(0);
        tv_downloadPercent.setText(GalvaFenResourceUtils.getString(mContext, "xy_download_precess_hint"));
        tv_downloadSize.setText(GalvaFenResourceUtils.getString(mContext, "xy_download_percent_hint"));
    }


    /**
     * Callback the owner supplies for the confirm button.
     */
    public interface IButtonClick {
        void onPositive();
    }
}
