/*
 * Hosts the SDK's account screens (login, register, agreement, real-name, user center, password
 * recovery, phone change and identity binding) in one container view, picking the first screen
 * from the intent's "action" extra. Every goTo method swaps the container's fragment and appends
 * it to mFragments, which serves as the activity's own back stack; onBackPressed pops that list
 * rather than the fragment manager's. Login, guest login and register send HTTP posts whose
 * callbacks save credentials in LocalBuffer, sync the user entity, report a status code to
 * GalvaFenGameSDK and then close the activity. The activity registers itself as a user and SDK
 * listener in onCreate and removes itself in onDestroy.
 */
package com.galvafen.sdk.p.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.IGalvaFenSDKListener;
import com.galvafen.sdk.IGalvaFenUserListener;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.common.utils.GalvaFenSharedPUtils;
import com.galvafen.sdk.p.controller.AuthCtrl;
import com.galvafen.sdk.p.model.FragmentEvent;
import com.galvafen.sdk.p.view.GalvaFenBaseActivity;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.fragment.GalvaFenAccountBindFragment;
import com.galvafen.sdk.p.view.fragment.GalvaFenAccountLoginFragment;
import com.galvafen.sdk.p.view.fragment.GalvaFenAgreementFragment;
import com.galvafen.sdk.p.view.fragment.GalvaFenRealNameFragment;
import com.galvafen.sdk.p.view.fragment.GalvaFenRegisterFragment;
import com.galvafen.sdk.p.view.fragment.GalvaFenUserCenterFragment;
import com.galvafen.sdk.p.view.fragment.GalvaFenWelcomeFragment;
import com.galvafen.sdk.p.view.fragment.changephone.ChangePhoneCaptchaFragment;
import com.galvafen.sdk.p.view.fragment.changephone.ChangePhoneSetNewFragment;
import com.galvafen.sdk.p.view.fragment.findpassword.PasswordFindAccountsFragment;
import com.galvafen.sdk.p.view.fragment.findpassword.PasswordFindBindStatusFragment;
import com.galvafen.sdk.p.view.fragment.findpassword.PasswordFindCaptchaFragment;
import com.galvafen.sdk.p.view.fragment.findpassword.PasswordFindSetNewFragment;
import com.galvafen.sdk.p.view.fragment.findpassword.PasswordFindUnbindFragment;
import com.galvafen.sdk.p.view.fragment.identity.IdentityAuthFragment;
import com.galvafen.sdk.p.view.listener.IdentityAuthListener;
import com.galvafen.sdk.p.view.listener.OnFragmentListener;
import com.galvafen.sdk.p.view.widget.LocalBuffer;
import com.galvafen.sdk.proxy.GameDataProxy;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Also receives bind results from IdentityAuthFragment through IdentityAuthListener, which is
 * wired up in getIdentityAuthFragment.
 */
public class GalvaFenMainActivity extends GalvaFenBaseActivity implements
		IGalvaFenUserListener, IGalvaFenSDKListener,
		IdentityAuthListener {

	/**
	 * Intent extra key holding one of the FLAG_* values; a missing or unknown value reads as 0 and
	 * falls to the default branch of onCreate, which resumes a stored login or shows the login
	 * screen.
	 */
	public static final String ACTION = "action";
	public static final int FLAG_FLOAT_CLICK = 1;
	public static final int FLAG_REAL_NAME_AUTH = 3;
	public static final int FLAG_USER_CENTER = 4;
	public static final int FLAG_USER_AUTH = 5;

	/**
	 * Set true only when onCreate resumes a stored session; onLoginResult uses it to fall back to
	 * the login screen when that silent attempt does not end the activity.
	 */
	public boolean isAutoLogin = false;

	private View mRootView;

	/**
	 * Comes from the intent extra "galvafen_key_user_id" and is carried across recreation through
	 * the saved-instance bundle under the same key.
	 */
	private String mUserId;
	/**
	 * 找回密码 – 查询账号
	 */
	public static final int JOB_CODE_FIND_PWD_ACCOUNTS = 2;
	/**
	 * 找回密码 – 绑定状态
	 */
	public static final int JOB_CODE_FIND_PWD_BIND_STATUS = 4;
	/**
	 * 找回密码 – 短信验证
	 */
	public static final int JOB_CODE_FIND_PWD_CAPTCHA = 6;
	/**
	 * 找回密码 – 设置新密码
	 */
	public static final int JOB_CODE_FIND_PWD_SET_NEW = 8;
	/**
	 * 找回密码 – 解绑
	 */
	public static final int JOB_CODE_FIND_PWD_UNBIND = 10;
	/**
	 * 短信验证
	 */
	public static final int JOB_CODE_CHANGE_PHONE_CAPTCHA = 12;
	/**
	 * 设置新手机号
	 */
	public static final int JOB_CODE_CHANGE_PHONE_SET_NEW = 14;
	/**
	 * 绑定 – 账号关联
	 */
	public static final int JOB_CODE_BIND_ACCOUNT = 16;
	/**
	 * 绑定 – 手机关联
	 */
	public static final int JOB_CODE_BIND_PHONE = 18;
	/**
	 * 绑定ID
	 */
	public static final int JOB_CODE_BIND_USER_ID = 20;
	/**
	 * 绑定手机和身份
	 */
	public static final int JOB_CODE_BIND_PHONE_AND_ID = 22;

	/**
	 * Ordered record of the screens shown, with the last element on screen;
	 * goToAccountLoginFragment clears it so the login screen becomes the root.
	 */
	private List<GalvaFenBaseFragment> mFragments = new ArrayList<GalvaFenBaseFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Listeners are added before any login request starts, so onLoginResult and onResult can
		// reach this instance while it is alive.
		GalvaFenGameSDK.getInstance().addUserListener(this); // 添加监听
		GalvaFenGameSDK.getInstance().addSDKListener(this); // 添加监听

		// 装载布局
		setContentView(GalvaFenResourceUtils.getLayout(this,
				"xy_activity_main_layout"));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);// 软键盘弹出时平移窗口
		mRootView = findViewById(GalvaFenResourceUtils.getId(this,
				"xy_main_view"));
		isAutoLogin = false;

		mUserId = getIntent().getStringExtra("galvafen_key_user_id");

		// FLAG_FLOAT_CLICK and FLAG_USER_CENTER act the same; if no login is stored, neither
		// attaches a fragment and the container stays empty.
		int action = getIntent().getIntExtra(ACTION, 0);
		switch (action) {
		case FLAG_FLOAT_CLICK:
			if(LocalBuffer.hasLogin()){
				goToUserCenterFragment();
			}
			break;
		case FLAG_USER_CENTER:
			if(LocalBuffer.hasLogin()){
				goToUserCenterFragment();
			}
			break;
		case FLAG_REAL_NAME_AUTH:
			goToRealNameFragment();
			break;
		case FLAG_USER_AUTH:
			// Builds the arguments IdentityAuthFragment reads: the auth type from the intent
			// (AUTH_TYPE_PHONE_AND_ID when absent), back navigation hidden and close shown, then
			// routes through the bind-phone-and-ID job code.
			FragmentEvent job = new FragmentEvent();
			Bundle arg = new Bundle();
			arg.putInt("Fragment:param:auth:type", getIntent().getIntExtra("Fragment:param:auth:type",IdentityAuthFragment.AUTH_TYPE_PHONE_AND_ID));
			arg.putBoolean("Fragment:param:auth:nav:back", false);
			arg.putBoolean("Fragment:param:auth:nav:close", true);
			job.setJobCode(JOB_CODE_BIND_PHONE_AND_ID);
			job.setArguments(arg);
			goToJobFragment(job);
			break;
		default:
			/**
			 已登录则自动登录，否则进入账号登录页
			 */
			if (LocalBuffer.hasLogin()) {
				// The transparent background and a progress dialog cover the silent request; a
				// guest session logs in by device ID, otherwise with the stored username and
				// password.
				isAutoLogin = true;
				setBackgroundColor(GalvaFenResourceUtils.getColor(this, "xy_color_transparent"));

				showProgressDialog(false);
				if(LocalBuffer.isGuestUser()){
					guestLogin();
				} else{
					String userName = LocalBuffer.getBuffer("galvafen_key_username");
					String passWord = LocalBuffer.getBuffer("galvafen_key_password");
					login(userName, passWord);
				}
			} else {
				goToAccountLoginFragment();
			}
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key as the intent extra, so onRestoreInstanceState can read it
		// back after recreation.
		outState.putString("galvafen_key_user_id", mUserId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The framework calls this only when a saved bundle exists, so the bundle is not null
		// here.
		mUserId = savedInstanceState.getString("galvafen_key_user_id");
	}

	@Override
	protected void onDestroy() {
		// Both interfaces are removed separately because addUserListener and addSDKListener
		// registered this instance twice.
		GalvaFenGameSDK.getInstance().removeListener(IGalvaFenUserListener.class, this);
		GalvaFenGameSDK.getInstance().removeListener(IGalvaFenSDKListener.class, this);
		super.onDestroy();
	}

	/**
	 * 转到登录
	 */
	public void goToAccountLoginFragment() {
		// Clearing first means back presses while this screen is on top are ignored by
		// onBackPressed.
		mFragments.clear();
		setBackgroundColor(GalvaFenResourceUtils.getColor(this, "xy_color_cc000000"));
		GalvaFenAccountLoginFragment accountLoginFragment = GalvaFenAccountLoginFragment
				.newInstance(this);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(GalvaFenResourceUtils.getId(this, "xy_main_view"),
						accountLoginFragment).commitAllowingStateLoss();
		mFragments.add(accountLoginFragment);
	}

	/**
	 * 转到注册
	 */
	public void goToSignInFragment() {
		// Same pattern as the other goTo methods: dark background, replace the container content,
		// append to mFragments; the fragment manager's back stack is never used, so mFragments is
		// the only history.
		setBackgroundColor(GalvaFenResourceUtils.getColor(this, "xy_color_cc000000"));
		GalvaFenRegisterFragment fragment = GalvaFenRegisterFragment
				.newInstance(this);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(GalvaFenResourceUtils.getId(this, "xy_main_view"),
						fragment).commitAllowingStateLoss();
		mFragments.add(fragment);
	}

	/**
	 * 转到协议页
	 */
	public void goToAgreementFragment() {
		setBackgroundColor(GalvaFenResourceUtils.getColor(this, "xy_color_cc000000"));
		GalvaFenAgreementFragment fragment = GalvaFenAgreementFragment
				.newInstance(this);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(GalvaFenResourceUtils.getId(this, "xy_main_view"),
						fragment).commitAllowingStateLoss();
		mFragments.add(fragment);
	}

	/**
	 * 转到实名认证页面
	 */
	public void goToRealNameFragment() {
		setBackgroundColor(GalvaFenResourceUtils.getColor(this, "xy_color_cc000000"));
		GalvaFenRealNameFragment fragment = GalvaFenRealNameFragment
				.newInstance(this);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(GalvaFenResourceUtils.getId(this, "xy_main_view"),
						fragment).commitAllowingStateLoss();
		mFragments.add(fragment);
	}

	/**
	 * 转到用户中心
	 */
	public void goToUserCenterFragment() {
		setBackgroundColor(GalvaFenResourceUtils.getColor(this, "xy_color_cc000000"));
		GalvaFenUserCenterFragment fragment = GalvaFenUserCenterFragment
				.newInstance(this);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(GalvaFenResourceUtils.getId(this, "xy_main_view"),
						fragment).commitAllowingStateLoss();
		mFragments.add(fragment);
	}

	/**
	 * Maps a job code to a new fragment; the three binding codes share one IdentityAuthFragment
	 * setup, and job arguments, if any, are attached before the fragment is recorded.
	 */
	public void goToJobFragment(FragmentEvent job) {
		GalvaFenBaseFragment baseFragment;
		switch (job.getJobCode()) {
		case JOB_CODE_FIND_PWD_ACCOUNTS:
			baseFragment = PasswordFindAccountsFragment
					.newInstance(this);
			break;
		case JOB_CODE_FIND_PWD_BIND_STATUS:
			baseFragment = PasswordFindBindStatusFragment
					.newInstance(this);
			break;
		case JOB_CODE_FIND_PWD_SET_NEW:
			baseFragment = PasswordFindSetNewFragment
					.newInstance(this);
			break;
		case JOB_CODE_FIND_PWD_CAPTCHA:
			baseFragment = PasswordFindCaptchaFragment
					.newInstance(this);
			break;
		case JOB_CODE_FIND_PWD_UNBIND:
			baseFragment = PasswordFindUnbindFragment
					.newInstance(this);
			break;
		case JOB_CODE_CHANGE_PHONE_SET_NEW:
			baseFragment = ChangePhoneSetNewFragment
					.newInstance(this);
			break;
		case JOB_CODE_CHANGE_PHONE_CAPTCHA:
			baseFragment = ChangePhoneCaptchaFragment
					.newInstance(this);
			break;
		case JOB_CODE_BIND_ACCOUNT:
			baseFragment = GalvaFenAccountBindFragment
					.newInstance(this);
			break;
		case JOB_CODE_BIND_PHONE:
			baseFragment = getIdentityAuthFragment();
			break;
		case JOB_CODE_BIND_USER_ID:
			baseFragment = getIdentityAuthFragment();
			break;
		case JOB_CODE_BIND_PHONE_AND_ID:
			baseFragment = getIdentityAuthFragment();
			break;
		default:
			// Thrown before the background or container changes, so an unknown code leaves the
			// screen and mFragments untouched.
			throw new NullPointerException("Unknown job code!");
		}
		setBackgroundColor(GalvaFenResourceUtils.getColor(this, "xy_color_cc000000"));
		getSupportFragmentManager()
				.beginTransaction()
				.replace(GalvaFenResourceUtils.getId(this, "xy_main_view"),
						baseFragment).commitAllowingStateLoss();
		// commitAllowingStateLoss only schedules the transaction, so arguments set right after it
		// are in place before the fragment is created.
		if (job.getArguments() != null)
			baseFragment.setArguments(job.getArguments());
		mFragments.add(baseFragment);
	}

	/**
	 * The fragment reports bind results to authSuccess or authFail, and its back press is routed
	 * to this activity so mFragments is popped in step with the screen.
	 */
	private IdentityAuthFragment getIdentityAuthFragment() {
		IdentityAuthFragment authFragment = IdentityAuthFragment
				.newInstance(this);
		authFragment.registerForBindResult(this);
		authFragment.registerForBackPress(new OnFragmentListener() {

			@Override
			public void onBackPressed() {
				GalvaFenMainActivity.this.onBackPressed();
			}
		});
		return authFragment;
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, so the list is cleared even while the activity is still
		// closing.
		mFragments.clear();
		overridePendingTransition(-1, -1);
	}

	@Override
	public void onBackPressed() {
		// With an empty list the press does nothing and the activity stays open.
		if (mFragments.size() > 0) {
			Fragment fragment = mFragments.get(mFragments
					.size() - 1);
			// The login and welcome screens swallow back presses while they are on top, even if
			// earlier screens are in the list.
			if (fragment instanceof GalvaFenAccountLoginFragment) {
				// 登录界面禁止返回
				return;
			}
			if(fragment instanceof GalvaFenWelcomeFragment){
				// 欢迎界面禁止返回
				return;
			}

			// Hides the keyboard before switching screens so it does not stay over the restored
			// fragment.
			if(getCurrentFocus()!=null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// A single recorded screen means nothing to go back to, so the default behaviour
			// closes the activity.
			if(1 == mFragments.size()) {
				super.onBackPressed();
				return ;
			}
			// Example: with [user center, job fragment], back shows the user center on a
			// transparent background and leaves the list as [user center].
			Fragment previousFragment = mFragments.get(mFragments
					.size() - 2);
			// Only a return to the user center resets the background; any other target keeps the
			// colour last set.
			if(previousFragment instanceof GalvaFenUserCenterFragment){
				setBackgroundColor(GalvaFenResourceUtils.getColor(this, "xy_color_transparent"));
			}
			getSupportFragmentManager().beginTransaction()
					.replace(GalvaFenResourceUtils.getId(this, "xy_main_view"), previousFragment)
					.commitAllowingStateLoss();
			// The top entry is removed after the transaction is committed, so the list's last
			// element again matches the shown screen.
			mFragments.remove(mFragments.size() - 1);
		}
	}

	/**
	 * Posts to the UI thread so HTTP callbacks and other non-UI callers can change the root view's
	 * colour.
	 */
	private void setBackgroundColor(final int color) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mRootView.setBackgroundColor(color);
			}
		});
	}

	/**
	 * Status 100003 closes the activity; any other status during a silent login shows the login
	 * screen instead; only a JSONException from parsing is caught.
	 */
	@Override
	public void onLoginResult(String result) {
		try {
			hideProgressDialog();
			JSONObject jsonObject = JSON.parseObject(result);
			int status = jsonObject.getIntValue("status");
			if (status == 100003) {
				finish();
				return;
			}
			if (isAutoLogin) {
				goToAccountLoginFragment();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLogoutResult(String result) {
	}

	@Override
	public void onExit(String result) {
	}

	/**
	 * Only status 100003 refreshes the stored user entity from the result text; other statuses are
	 * ignored.
	 */
	@Override
	public void onResult(int status, String result) {

		switch (status) {
		case 100003:
			LocalBuffer.syncUserEntity(result);
			break;
		default:
			break;
		}
	}

	/**
	 * user login
	 *
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 */
	public void login(String userName, String password) {
		// Records event number 305 before the request; the callback records 306 once a response
		// arrives.
		GameDataProxy.getInstance().add(305);
		BLRequestParam<String, Object> params = new BLRequestParam<String, Object>();
		params.put("username", userName);
		params.put("password",
				password);
		// The password is passed to the callback because the stored value comes from the request,
		// not from the response.
		HttpUtil.getInstance().httpPost(Constant.SDK.URL.ACCOUNT_LOGIN, params,
				new LoginCallback(password));
	}

	/**
	 * 游客登录
	 */
	public void guestLogin() {
		// The device's unique ID is sent as "ssid"; the callback gets an empty password, and the
		// guest branch there stores none.
		GameDataProxy.getInstance().add(304);
		BLRequestParam params = new BLRequestParam();
		params.put("ssid", DeviceUtils.getUniqueID(this));
		HttpUtil.getInstance().httpPost(Constant.SDK.URL.ACCOUNT_GUEST_LOGIN, params, new LoginCallback(""));
	}

	/**
	 * On success the non-guest branch reads the "password" entry of the same params map to store
	 * it, so the map is still in use after the request.
	 */
	public void register(final Map<String, Object> params, String url) {
		HttpUtil.getInstance().httpPost(url, params, new SDKCallback<JSONObject>(){
			@Override
			public void onSuccess(JSONObject data) {
				try{
					GameDataProxy.getInstance().add(310);

					// Missing keys become empty strings, so a response without "type" is treated
					// as a non-guest account.
					String username = data.containsKey("username")? data.getString("username") : "";
					String type = data.containsKey("type")? data.getString("type") : "";
					if ("1".equals(type)) {//1是游客
						// 游客不保存密码
						setRegisterTime();
						LocalBuffer.removeBuffer("galvafen_key_username");
						GalvaFenToast.showToastLong(GalvaFenGameSDK.getInstance()
								.getContext(), GalvaFenResourceUtils
								.getString(GalvaFenMainActivity.this,
										"xy_hint_guest"));
					} else {
						LocalBuffer.setBuffer(
								"galvafen_key_username", username);
						LocalBuffer.setBuffer(
								"galvafen_key_password", params.get(
										"password").toString());
					}

					String userDetail = data.toString();
					LocalBuffer.syncUserEntity(userDetail);
					// Reports status 100003 with the full response JSON, then closes the activity.
					GalvaFenGameSDK.getInstance().onResult(100003, userDetail);
					GalvaFenMainActivity.this.hideProgressDialog();
					GalvaFenMainActivity.this.finish();
				} catch (JSONException e) {
					GalvaFenGameSDK.getInstance().onResult(100004, "login fail!");
					LogUtils.e("", e);
				}
			}

			@Override
			public void onFail(int errCode, String errMsg) {
				GalvaFenMainActivity.this.hideProgressDialog();
				// Error code 104 suppresses the toast; unlike LoginCallback.onFail, the activity
				// stays open so the form can be retried.
				if (errCode != 104){
					GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), errMsg);
				}
			}
		});
	}

	/**
	 * Writes the time only once: if no value is stored, the current time in whole seconds is saved
	 * as text, e.g. 1234567 ms becomes "1234"; later calls keep the first value.
	 */
	public void setRegisterTime() {
		String time = GalvaFenSharedPUtils.getString(GalvaFenGameSDK.getInstance().getContext(),
				"galvafen_key_regist_time","");
		if (StringUtils.isEmpty(time)) {
			time = System.currentTimeMillis() / 1000 + "";
			GalvaFenSharedPUtils.putString(GalvaFenGameSDK.getInstance()
					.getContext(), "galvafen_key_regist_time", time);
		}
	}

	/**
	 * 返回登录结果。
	 */
	private class LoginCallback extends SDKCallback<JSONObject> {
		/**
		 * Request password kept for the non-guest branch of onSuccess; empty for guest login.
		 */
		private String password;

		public LoginCallback(String password) {
			this.password = password;
		}

		@Override
		public void onSuccess(JSONObject data) {
			// A null response is reported as status 100004 and the activity closes without
			// touching LocalBuffer.
			if (data == null){
				GalvaFenGameSDK.getInstance().onResult(100004, "data is null!");
				GalvaFenMainActivity.this.hideProgressDialog();
				GalvaFenMainActivity.this.finish();
				return;
			}

			// The finally block hides the dialog and closes the activity whether storing succeeds
			// or a JSONException is reported as 100004.
			try{
				GameDataProxy.getInstance().add(306);

				String username = data.containsKey("username")? data.getString("username") : "";
				String type = data.containsKey("type")? data.getString("type") : "";
				if ("1".equals(type)) {//1是游客
					// 游客不保存密码
					setRegisterTime();
					LocalBuffer.removeBuffer("galvafen_key_username");
					GalvaFenToast.showToastLong(GalvaFenGameSDK.getInstance()
							.getContext(), GalvaFenResourceUtils
							.getString(GalvaFenMainActivity.this,
									"xy_hint_guest"));
				} else {
					LocalBuffer.setBuffer(
							"galvafen_key_password", password);
					LocalBuffer.setBuffer(
							"galvafen_key_username", username);
				}

				String userDetail = data.toString();
				LocalBuffer.syncUserEntity(userDetail);
				GalvaFenGameSDK.getInstance().onResult(100003, userDetail);
			} catch (JSONException e) {
				LogUtils.e("", e);
				GalvaFenGameSDK.getInstance().onResult(100004, "login fail!");
			} finally {
				GalvaFenMainActivity.this.hideProgressDialog();
				GalvaFenMainActivity.this.finish();
			}
		}

		@Override
		public void onFail(int errCode, String errMsg) {
			// Clears the stored user entity with an empty string before reporting 100004 with the
			// server message; the activity always closes afterwards.
			LocalBuffer.syncUserEntity("");
			GalvaFenGameSDK.getInstance().onResult(100004, errMsg);
			if (errCode != 104){
				GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), errMsg);
			}
			GalvaFenMainActivity.this.hideProgressDialog();
			GalvaFenMainActivity.this.finish();
		}
	}

	/**
	 * Returns the ID from the intent or the restored bundle, or null if neither supplied it.
	 */
	public String getSdkUserId() {
		return mUserId;
	}

	@Override
	public void authSuccess(GalvaFenBaseFragment mCurrentStackTopFragment) {
		// If a bind listener is registered, code 2097155 is posted to it; otherwise a toast is
		// shown. The activity closes either way.
		if (AuthCtrl.getInstance().getUserBindListener() != null) {
			AuthCtrl.getInstance().postUserBindListener(
					2097155);
		} else {
			GalvaFenToast.showToastLong(this, "绑定成功!");
		}
		finish();
	}

	@Override
	public void authFail() {
		// Mirror of authSuccess with code 2097156 and a failure toast; the activity always closes.
		if (AuthCtrl.getInstance().getUserBindListener() != null) {
			AuthCtrl.getInstance().postUserBindListener(
					2097156);
		} else {
			GalvaFenToast.showToastLong(this, "绑定失败!");
		}
		finish();
	}

}
