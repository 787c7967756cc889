/*
 * Shows the account login screen and runs the login request. onCreateView inflates the form,
 * prefills the stored username, caps both fields at 20 characters, and shows the guest button and
 * its separator only when the global SDK setting has guest set to 1. Clicks either validate and
 * post the login, or hand off to the host activity for password recovery, guest login or
 * registration; close reports a cancel through onResult. Each login response, success or failure,
 * is reported through GalvaFenGameSDK.onResult, then the progress dialog is hidden and the
 * activity finished.
 */
package com.galvafen.sdk.p.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.encryption.MD5;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.common.utils.GalvaFenSharedPUtils;
import com.galvafen.sdk.model.bean.SDKSetting;
import com.galvafen.sdk.p.model.FragmentEvent;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.p.view.widget.LocalBuffer;
import com.galvafen.sdk.proxy.GameDataProxy;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;
import com.galvafen.sdk.widget.SDKSettingMgr;

public class GalvaFenAccountLoginFragment extends GalvaFenBaseFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private GalvaFenMainActivity mActivity;
    private EditText mUsernameView, mPasswordView;
    private TextView mForgetPwdView;
    private TextView mButtonSplit;
    private Button mLoginBtn, mRegisterBtn, mGuestLoginBtn;
    private CheckBox mDisplayPasswordChk;
    private ImageButton mCloseBtn;

    public static GalvaFenAccountLoginFragment newInstance(GalvaFenMainActivity activity) {
        GalvaFenAccountLoginFragment fragment = new GalvaFenAccountLoginFragment();
        fragment.mActivity = activity;
        return fragment;
    }

    /**
     * The host must be a GalvaFenMainActivity; any other context makes this cast throw
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 系统重建的实例没有经过 newInstance，在这里取回宿主
        mActivity = (GalvaFenMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(GalvaFenResourceUtils.getLayout(mActivity, "xy_fragment_account_login2"), container, false);
        mUsernameView = (EditText) view.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_login_phone"));
        mPasswordView = (EditText) view.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_login_pwd"));
        // Prefills the stored username, or an empty string when no value is stored under the key.
        mUsernameView.setText(GalvaFenSharedPUtils.getString(GalvaFenGameSDK.getInstance().getContext(), "galvafen_key_username", ""));
        mLoginBtn = (Button) view.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_account_login_login"));
        mForgetPwdView = (TextView) view.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_account_login_forgetpwd"));
        mButtonSplit = (TextView) view.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_account_login_btn_split"));
        mGuestLoginBtn = (Button) view.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_account_login_guest"));
        mRegisterBtn = (Button) view.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_account_login_sign"));
        mCloseBtn = (ImageButton) view.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_btn_close"));
        mDisplayPasswordChk = (CheckBox) view.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_login_pwd_show_checkbox"));
        mDisplayPasswordChk.setOnCheckedChangeListener(this);
        mLoginBtn.setOnClickListener(this);
        mForgetPwdView.setOnClickListener(this);
        mGuestLoginBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mUsernameView.setHint("请输入用户名");
        mPasswordView.setHint("密码长度6到16位");
        //设置输入长度上限20
        InputFilter[] filters = {new InputFilter.LengthFilter(20)};
        mUsernameView.setFilters(filters);
        mPasswordView.setFilters(filters);
        //根据是否有游客登录来决定游客登录按钮是否展示
        SDKSetting set = SDKSettingMgr.getInstance().getGlobalSDKSetting();
        // If no global setting is loaded, both views keep the visibility set in the layout.
        if (set != null) {
            mGuestLoginBtn.setVisibility(set.getGuest() == 1 ? View.VISIBLE : View.GONE);
            mButtonSplit.setVisibility(set.getGuest() == 1 ? View.VISIBLE : View.GONE);
        }
        return view;
    }


    @Override
    public void onClick(View v) {
        // The username must be non-empty and the password must pass formatPassword before anything
        // is sent.
        if (v == mLoginBtn) {
            String username = mUsernameView.getText().toString();
            String password = mPasswordView.getText().toString();
            if (TextUtils.isEmpty(username)) {
                GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "请输入用户名");
            } else if (!formatPassword(password)) {
                // formatPassword 已提示原因
            } else {
                mActivity.showProgressDialog(false);
                // The digest is written to shared preferences before the request starts, so it is
                // kept even if the login then fails.
                GalvaFenSharedPUtils.putString(GalvaFenGameSDK.getInstance().getContext(), "galvafen_key_password", MD5.md5(password));//备份密码
                login(username, MD5.md5(password));
            }
        } else if (v == mForgetPwdView) {
            mActivity.goToJobFragment(new FragmentEvent(GalvaFenMainActivity.JOB_CODE_FIND_PWD_ACCOUNTS));
        } else if (v == mGuestLoginBtn) {
            mActivity.showProgressDialog(false);
            mActivity.guestLogin();
        } else if (v == mRegisterBtn) {
            mActivity.goToSignInFragment();
        } else if (v == mCloseBtn) {
            // Closing reports 100005 with a fixed message and then finishes the activity without
            // any request.
            GalvaFenGameSDK.getInstance().onResult(
                    100005,
                    "login cancel!"
            );
            mActivity.finish();
        }
    }

    /**
     * Posts the username and the already-hashed password. GameDataProxy receives 305 when the
     * request starts and 306 when a non-null reply arrives.
     */
    private void login(final String username, final String password) {
        GameDataProxy.getInstance().add(305);
        BLRequestParam<String, Object> params = new BLRequestParam<>();
        params.put("username", username);
        params.put("password", password);
        HttpUtil.getInstance().httpPost(Constant.SDK.URL.ACCOUNT_LOGIN,
                params,
                new SDKCallback<JSONObject>() {
                    @Override
                    public void onFail(int code, String message) {
                        // On failure the cached user entity is cleared, 100004 is reported with
                        // the server message, and the screen closes. Code 104 skips only the
                        // toast.
                        LocalBuffer.syncUserEntity("");
                        GalvaFenGameSDK.getInstance().onResult(100004, message);
                        if (code != 104) {
                            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), message);
                        }
                        mActivity.hideProgressDialog();
                        mActivity.finish();
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        if (data != null) {
                            GameDataProxy.getInstance().add(306);
                            String type = "";
                            String account = "";
                            if (data.containsKey("username")) {
                                account = data.getString("username");
                            }
                            if (data.containsKey("type")) {
                                type = data.getString("type");
                            }
                            // A type of "1" takes the guest branch: the registration time is set,
                            // the stored username is removed and a guest hint is shown, with no
                            // credentials saved. Any other or missing type saves the password
                            // digest and the returned username, which is empty when the reply has
                            // no username key.
                            if ("1".equals(type)) {//是否是游客呢？
                                mActivity.setRegisterTime();
                                LocalBuffer.removeBuffer("galvafen_key_username");
                                GalvaFenToast.showToastLong(GalvaFenGameSDK.getInstance().getContext(), GalvaFenResourceUtils.getString(mActivity, "xy_hint_guest"));
                            } else {
                                LocalBuffer.setBuffer("galvafen_key_password", password);
                                LocalBuffer.setBuffer("galvafen_key_username", account);
                            }
                            // The full reply JSON is both cached in LocalBuffer and passed to
                            // onResult with code 100003.
                            final String json = data.toString();
                            LocalBuffer.syncUserEntity(json);
                            GalvaFenGameSDK.getInstance().onResult(100003, json);
                            mActivity.hideProgressDialog();
                            mActivity.finish();
                        } else {
                            // A null reply is reported as 100004, but unlike onFail this path
                            // leaves the cached user entity untouched.
                            GalvaFenGameSDK.getInstance().onResult(100004, "data is null!");
                            mActivity.hideProgressDialog();
                            mActivity.finish();
                        }
                    }
                });
    }


    /**
     * Counts length after trim and accepts only 6 to 16 characters. For example, "  abcde " trims
     * to 5 and is rejected with the length toast.
     */
    public boolean formatPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "请输入密码");
            return false;
        }
        if (password.trim().length() < 6 || password.trim().length() > 16) {
            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "密码长度6到16位");
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed skips check changes made from code, so only a user tap toggles visibility. The
        // length is read before setInputType so the cursor can be put back at the end afterwards.
        if (!buttonView.isPressed() || buttonView.getId() != mDisplayPasswordChk.getId()) return;
        int len = mPasswordView.getText().length();
        mPasswordView.setInputType(
                isChecked ?
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        :
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
        );
        mPasswordView.setSelection(len);
    }
}
