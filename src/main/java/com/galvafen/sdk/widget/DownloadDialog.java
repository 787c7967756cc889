/*
 * A single shared instance collects an activity, a description, a cancelable flag, a button
 * listener and a negative-button flag through chained setters, then show() builds and displays an
 * update prompt. show() runs on the activity's UI thread. It shows a toast when the active network
 * is not Wi-Fi. It returns early while the previous dialog is still showing, and otherwise calls
 * generateDialogRegisterEvents. That method inflates the layout, wires both buttons to the stored
 * listener and applies the flags. setContext must run before show(), because show() posts its work
 * through that activity.
 */
package com.galvafen.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.GalvaFenDialogUtil;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;

/**
 * 更新提示框
 */
@Deprecated
class DownloadDialog {
	/**
	 * Created lazily by getInstance(). Every setter returns this shared object rather than this,
	 * so a chain always continues on the singleton.
	 */
	static DownloadDialog _INSTANCE;
	private Activity context;

	/* 提示框对象 */
	private Dialog xyCustomDialog;
	/* 下载信息 */
	private String description;

	/* 可消除标志 */
	private boolean cancel = true;

	/**
	 * Reassigned on each generateDialogRegisterEvents call. The click and dismiss callbacks read
	 * this field when they fire, not when the dialog is built, so a later setButtonClick redirects
	 * an open dialog's events.
	 */
	private IButtonClick dialogButtonListener;

	/* 安装包路径 */
	private String targetPath;

	/** 是否显示取消按钮 */
	private boolean showNegativeBtn = true;

	public interface IButtonClick {
		void onNegative(Dialog d);

		void onPositive(Dialog d);

		void onDismiss();
	}

	/**
	 * Builds a new dialog on each call and stores it in xyCustomDialog. Button visibility reads
	 * showNegativeBtn at build time, so changing it only affects the next show(); the dismiss
	 * callback reads it when the dialog closes.
	 */
	private Dialog generateDialogRegisterEvents(final Activity context,
			String description, boolean canCanceled,
			final IButtonClick dialogButtonListener) {

		this.dialogButtonListener = dialogButtonListener;
		xyCustomDialog = GalvaFenDialogUtil.getCustomDialog(context,
				GalvaFenResourceUtils.getLayout(context, "xy_dialog_download_view"));
		Button cancelButton = (Button) xyCustomDialog.findViewById(GalvaFenResourceUtils.getId(context,
				"xy_btn_cancel"));
		Button confirm = (Button) xyCustomDialog.findViewById(GalvaFenResourceUtils.getId(context,
				"xy_btn_confirm"));
		TextView descText = (TextView) xyCustomDialog
				.findViewById(GalvaFenResourceUtils.getId(context, "xy_dialog_download_view_desc"));
		// A null or empty description keeps the layout's own text. Literal backslash-n pairs
		// become real line breaks, so "a\\nb" displays as two lines.
		if (description != null && !"".equals(description)) {
			descText.setText(description.replace("\\n", "\n"));
		}

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadDialog.this.dialogButtonListener.onNegative(xyCustomDialog);
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadDialog.this.dialogButtonListener.onPositive(xyCustomDialog);
			}
		});
		// canCanceled comes from the cancel field through show(); when it is false, the back key
		// cannot close the prompt.
		xyCustomDialog.setCancelable(canCanceled);

		cancelButton
				.setVisibility(isShowNegativeBtn() ? View.VISIBLE : View.GONE);

		// Runs on any dismissal, but reports to the listener only if showNegativeBtn is true when
		// the dialog closes.
		xyCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				/* 显示取消按钮时才回调onDismiss */
				if (showNegativeBtn) {
					DownloadDialog.this.dialogButtonListener.onDismiss();
				}
			}
		});
		return xyCustomDialog;
	}

	/**
	 * synchronized so that two threads racing on the first call still get one instance.
	 */
	public static synchronized DownloadDialog getInstance() {
		if (_INSTANCE == null)
			_INSTANCE = new DownloadDialog();
		return _INSTANCE;
	}

	public IButtonClick getButtonClick() {
		return dialogButtonListener;
	}

	public Activity getContext() {
		return context;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * 是否通过WIFI连接网络
	 */
	private boolean isConnectWIFI() {
		// Returns false when there is no active network, when the active one is not Wi-Fi, or when
		// any exception occurs (for example a null context). In every such case show() displays
		// the mobile-data toast.
		ConnectivityManager manager = null;
		try {
			manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 检查网络连接
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public boolean isCancel() {
		return cancel;
	}

	public boolean isShowNegativeBtn() {
		return showNegativeBtn;
	}

	public DownloadDialog setButtonClick(IButtonClick buttonClick) {
		this.dialogButtonListener = buttonClick;
		return getInstance();
	}

	public DownloadDialog setCancel(boolean cancel) {
		this.cancel = cancel;
		return getInstance();
	}

	public DownloadDialog setContext(Activity context) {
		this.context = context;
		return getInstance();
	}

	public DownloadDialog setDescription(String description) {
		this.description = description;
		return getInstance();
	}

	/** 是否显示取消按钮 */
	public DownloadDialog setShowNegativeBtn(boolean showNegativeBtn) {
		this.showNegativeBtn = showNegativeBtn;
		return getInstance();
	}

	public DownloadDialog setTargetPath(String targetPath) {
		this.targetPath = targetPath;
		return getInstance();
	}

	public void show() {
		// context must be non-null here; building and showing the dialog both happen on its UI
		// thread.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The toast uses the SDK's context, not this.context. Because it comes before the
				// showing check, it appears on every show() call, even when the dialog is already
				// visible.
				if (!isConnectWIFI()) {
					Toast.makeText(GalvaFenGameSDK.getInstance().getContext(),
							"请注意,您正在使用移动流量数据", Toast.LENGTH_LONG).show();
				}
				// 已在显示时不重复创建
				if (xyCustomDialog != null && xyCustomDialog.isShowing()) {
					LogUtils.e("xyCustomDialog is showing ");
					return;
				}
				// Builds a fresh dialog each time and replaces the reference to any earlier,
				// already dismissed one.
				xyCustomDialog = generateDialogRegisterEvents(
						getContext(), getDescription(), isCancel(),
						getButtonClick());

				if (xyCustomDialog == null) {
					LogUtils.e("The update dialog target is null!");
					return;
				}
				xyCustomDialog.show();
			}
		});
	}

}
