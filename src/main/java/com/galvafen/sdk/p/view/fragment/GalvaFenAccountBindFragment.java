/*
 * Lets a signed-in user bind a username and password to their SDK account. The form is built
 * through the BaseCompatFragment hooks: initView inflates the layout and registers a nav bar whose
 * back and close map to the activity, and setListeners wires the bind button and two show-password
 * checkboxes. On bind, the input is checked locally, then the user id, username and MD5 digest of
 * the password are posted. A successful reply updates LocalBuffer and finishes the host activity.
 */
package com.galvafen.sdk.p.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.encryption.MD5;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.p.view.widget.LocalBuffer;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

public class GalvaFenAccountBindFragment extends BaseCompatFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private GalvaFenMainActivity mActivity;
    private EditText mUsernameView, mPasswordView, mPasswordView2;
    private CheckBox chkPassword, chkPassword2;
    private Button mBindBtn;

    public static GalvaFenAccountBindFragment newInstance(GalvaFenMainActivity activity) {
        GalvaFenAccountBindFragment fragment = new GalvaFenAccountBindFragment();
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
    protected void initView(Bundle savedInstanceState) {
        // This must come before registerNavBar and the findViewById calls, since it creates
        // contentView and locates the nav views.
        setContentView(mActivity, GalvaFenResourceUtils.getLayout(mActivity, "xy_fragment_account_bind_layout"));
        registerNavBar(new XYNavigationBar() {
            @Override
            public void getNavBarElements(TextView navLabel, ImageButton navBack, ImageButton navClose) {
                navLabel.setText(GalvaFenResourceUtils.getString(mActivity, "xy_account_bind_title"));
            }

            @Override
            public void onBack(View navBack) {
                mActivity.onBackPressed();
            }

            @Override
            public void onClose(View navClose) {
                mActivity.finish();
            }
        });
        mUsernameView = (EditText) contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_account_bind_username"));
        mPasswordView = (EditText) contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_account_bind_pwd"));
        mPasswordView2 = (EditText) contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_account_bind_pwd_2"));
        chkPassword = (CheckBox) contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_account_bind_pwd_switch"));
        chkPassword2 = (CheckBox) contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_account_bind_pwd_2_switch"));
        mBindBtn = (Button) contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_account_bind_bind"));
    }

    @Override
    protected void setListeners() {
        mBindBtn.setOnClickListener(this);
        chkPassword.setOnCheckedChangeListener(this);
        chkPassword2.setOnCheckedChangeListener(this);
    }

    /**
     * Nothing is loaded here, so the form starts empty.
     */
    @Override
    protected void processLogic(Bundle savedInstanceState) {
    }


    @Override
    public void onClick(View v) {
        // The checks run in order and stop at the first failure, each with its own toast: empty
        // username, then password length through formatPassword, then a missing or mismatched
        // confirmation. For example, "abc123" with "abc124" passes the first two checks and stops
        // at the mismatch.
        if (v == mBindBtn) {
            final String username = mUsernameView.getText().toString();
            final String password = mPasswordView.getText().toString();
            String passwordAgain = mPasswordView2.getText().toString();

            if (TextUtils.isEmpty(username)) {
                GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "请输入用户名");
            } else if (!formatPassword(password)) {
                // formatPassword has already shown the reason
            } else if (TextUtils.isEmpty(passwordAgain) || !password.equals(passwordAgain)) {
                GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "密码不一致");
            } else {
                // The progress dialog shown here is hidden in both onSuccess and onFail.
                mActivity.showProgressDialog(false);
                BLRequestParam<String, Object> params = new BLRequestParam<>();
                params.put("uid", mActivity.getSdkUserId());
                params.put("username", username);
                // The plain password never goes into the request; only its MD5 digest is sent.
                params.put("password", MD5.md5(password));
                HttpUtil.getInstance().httpPost(Constant.SDK.URL.ACCOUNT_BIND,
                        params,
                        new SDKCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                // The username is saved from the reply, or as empty if the key is
                                // absent. The password digest and the whole reply JSON are stored
                                // as well before the activity closes. A JSONException is only
                                // printed, which skips the later steps and leaves the activity
                                // open.
                                try {
                                    mActivity.hideProgressDialog();
                                    LocalBuffer.setBuffer("galvafen_key_username",
                                            result.containsKey("username") ? result.getString("username") : "");
                                    LocalBuffer.setBuffer("galvafen_key_password", MD5.md5(password));
                                    LocalBuffer.syncUserEntity(result.toString());
                                    GalvaFenToast.showToastLong(mActivity, "绑定成功!");
                                    mActivity.finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(int code, String message) {
                                mActivity.hideProgressDialog();
                                LogUtils.e("register fail!code=" + code + ",message=" + message);
                                // Code 104 is logged without a toast; any other failure shows the
                                // server message. Either way the screen stays open so the user can
                                // retry.
                                if (code != 104) {
                                    GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), message);
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each checkbox is matched by view id and toggles visibility only for its own password
        // field.
        if (buttonView.getId() == chkPassword.getId()) {
            setPasswordInputType(mPasswordView, isChecked);
        } else if (buttonView.getId() == chkPassword2.getId()) {
            setPasswordInputType(mPasswordView2, isChecked);
        }
    }

    /**
     * Changing the input type moves the cursor, so the length is read first and the cursor is put
     * back at the end. For example, with 8 characters typed, the selection is restored to 8.
     */
    private void setPasswordInputType(EditText editText, boolean isChecked) {
        int len = editText.getText().length();
        editText.setInputType(
                isChecked ?
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        :
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
        );
        editText.setSelection(len);
    }

    /**
     * Length is counted after trim, so leading and trailing spaces don't count. For example, "
     * abcde " trims to 5 characters and is rejected, and a string of only spaces passes the empty
     * check but fails the length check. Returns true only for a trimmed length from 6 to 16, and
     * the untrimmed text is what gets hashed and sent.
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

}
