/*
 * Base class for the SDK's screens. It removes the title bar and the open animation. It fixes a
 * sensor-driven orientation, landscape or portrait, from the SDK param key_isLandScape. It gives
 * subclasses a shared progress dialog and a way to hide the keyboard. The dialog is created once
 * per activity and dismissed in onDestroy.
 */
package com.galvafen.sdk.p.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.galvafen.sdk.GalvaFenGameSDK;

public class GalvaFenBaseActivity extends FragmentActivity {
	private GalvaFenProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing zero for both animations turns the transition off.
		overridePendingTransition(0, 0);
		// requestWindowFeature must run before content is set, so subclasses call super.onCreate
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		// Landscape is chosen only when an intent exists and the param is true; otherwise the
		// screen is portrait.
		if (intent != null && (GalvaFenGameSDK.getInstance().getSdkParams().getBoolean("key_isLandScape"))){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}
	
	/**
	 * 显示进度
	 * @param cancelable boolean 进度是否可点击关闭
	 */
	public void showProgressDialog(final boolean cancelable){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!isFinishing()){
					// The dialog is built only once. Later calls reuse it, so the first call's
					// cancelable value stays unless setProgressCanaelable changes it.
					if (mProgressDialog == null) {
						mProgressDialog = GalvaFenProgressDialog.createDialog(GalvaFenBaseActivity.this);
						mProgressDialog.setCancelable(cancelable);
					}
					mProgressDialog.show();
				}
			}
		});
	}
	
	public void setProgressCanaelable(boolean canaelable){
		if (mProgressDialog != null) {
			mProgressDialog.setCancelable(canaelable);
		}
	}
	/**
	 * 隐藏加载进度框
	 */
	public void hideProgressDialog(){
		// Runs on the calling thread, unlike showProgressDialog, which posts to the UI thread.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * 隐藏手机键盘
	 */
	public void hideInput(){
		// peekDecorView returns null when no decor view exists yet, and then nothing is hidden.
		View view = getWindow().peekDecorView(); 
		if (view != null) { 
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0); 
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideProgressDialog();
	}
	
}
