/*
 * Final recovery step: the user enters a new password twice, and a checkbox beside each field
 * switches it between masked and plain text. The reset button validates both entries locally, then
 * posts the account from the arguments together with MD5 hashes of both entries to the reset
 * endpoint. On success it removes the stored user entity and the saved username and password from
 * LocalBuffer, then sends the user to the account login screen. Without an account argument
 * nothing is posted; only a debug line is logged.
 */
package com.galvafen.sdk.p.view.fragment.findpassword;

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

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.encryption.MD5;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.p.view.fragment.BaseCompatFragment;
import com.galvafen.sdk.p.view.widget.LocalBuffer;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

/**
 * 设置新密码fragment
 *
 */

public class PasswordFindSetNewFragment extends BaseCompatFragment implements View.OnClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Set by newInstance and again in onAttach, so a fragment the system recreates has it too.
     */
    private GalvaFenMainActivity mActivity;

    /**
     * The second field is the confirmation entry and must equal the first.
     */
    private EditText etPassword, etPassword2;
    private CheckBox chkPassword, chkPassword2;

    private Button btnReset;


    /**
     * The arguments must carry "Fragment:param:account" or the reset click only logs.
     */
    public static PasswordFindSetNewFragment newInstance(GalvaFenMainActivity activity) {
        PasswordFindSetNewFragment fragment = new PasswordFindSetNewFragment();
        fragment.mActivity = activity;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 系统重建的实例没有经过 newInstance，在这里取回宿主
        mActivity = (GalvaFenMainActivity) context;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(mActivity, GalvaFenResourceUtils.getLayout(mActivity, "xyw_fm_find_pwd_set_new"));
        // Close is a no-op here, and back defers to the host activity.
        registerNavBar(new XYNavigationBar() {
            @Override
            public void onClose(View v) {
            }

            @Override
            public void onBack(View v) {
                mActivity.onBackPressed();

            }

            @Override
            public void getNavBarElements(TextView navTitle, ImageButton navBack, ImageButton navClose) {
                navTitle.setText(GalvaFenResourceUtils.getString(mActivity, "xy_find_pwd"));

            }
        });


        etPassword = (EditText) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_find_pwd_new_pwd"));
        etPassword2 = (EditText) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_find_pwd_confirm_pwd"));
        chkPassword = (CheckBox) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_find_pwd_new_show_checkbox"));
        chkPassword2 = (CheckBox) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_find_pwd_confirm_show_checkbox"));

        btnReset = (Button) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_find_pwd_reset_submit"));

    }


    @Override
    protected void setListeners() {
        btnReset.setOnClickListener(this);
        chkPassword.setOnCheckedChangeListener(this);
        chkPassword2.setOnCheckedChangeListener(this);

    }

    /**
     * Nothing to load up front; all the work starts from the reset click.
     */
    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        if (v == btnReset) {
            resetPassword();
        }
    }

    //  调用重置密码的接口，成功之后进入登录页面重新登录
    private void resetPassword() {
        // The text is compared untrimmed, so leading or trailing spaces must match in both fields.
        String password = etPassword.getText().toString();
        String password2 = etPassword2.getText().toString();

        if (isParamLegality(password, password2)) {
            // A missing account aborts before the progress dialog is shown, so there is no dialog
            // left to hide.
            if (this.getArguments() != null && this.getArguments().containsKey("Fragment:param:account")) {
                mActivity.showProgressDialog(false);
                BLRequestParam<String, String> params = new BLRequestParam<>();
                params.put("username", this.getArguments().getString("Fragment:param:account"));
                // Each entry is hashed on its own, so only digests leave the device. The server
                // receives both hashes.
                params.put("password", MD5.md5(password));
                params.put("rePassword", MD5.md5(password2));
                HttpUtil.getInstance().httpPost(Constant.SDK.URL.PasswordFind.RESET_PASSWORD, params, new SDKCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        mActivity.hideProgressDialog();
                        GalvaFenToast.showToastLong(mActivity, "密码重置成功，请重新登录");
                        // The cached user and the saved credential keys are removed before moving
                        // to login.
                        LocalBuffer.removeUserEntity();
                        LocalBuffer.removeBuffer("galvafen_key_username");
                        LocalBuffer.removeBuffer("galvafen_key_password");
                        mActivity.goToAccountLoginFragment();

                    }

                    @Override
                    public void onFail(int code, String message) {
                        mActivity.hideProgressDialog();
                        GalvaFenToast.showToastShort(getActivity(), message);
                    }
                });
            } else {
                LogUtils.d("The account is null");
            }
        }
    }

    //  两次密码输入一致性的对比
    private boolean isParamLegality(String password, String password2) {
        // Checks run in order and the first failing one shows its toast and returns false. "abc"
        // twice passes the match check but fails length (3 < 6), and "abcdefg" against "abcdefh"
        // fails as a mismatch. Length uses the trimmed password, so " abcde " counts as 5 and is
        // rejected. The range is 6 to 16 inclusive.
        boolean isOk = false;

        if ("".equals(password) || null == password) {
            // These toasts use the SDK-wide context from GalvaFenGameSDK rather than mActivity.
            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "请输入密码");

        } else if ("".equals(password2) || null == password2) {
            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "请输入确认密码");

        } else if (TextUtils.isEmpty(password2) || !password.equals(password2)) {
            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "密码不一致");

        } else if (password.trim().length() < 6 || password.trim().length() > 16) {
            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "密码长度6到16位");

        } else {
            isOk = true;
        }
        return isOk;
    }

    @Override
    public void onFocusChange(View view, boolean b) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //  密码输入框的明文、秘文切换事件
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The boxes are told apart by view id, and each toggles only its own field.
        if (compoundButton.getId() == chkPassword.getId()) {
            setPasswordInputType(etPassword, b);
        } else if (compoundButton.getId() == chkPassword2.getId()) {
            setPasswordInputType(etPassword2, b);
        }
    }

    private void setPasswordInputType(EditText target, boolean checked) {
        // The length is captured before the input type changes. setSelection then puts the cursor
        // back at the end, so for an 8-character entry it lands at 8.
        int contentLength = target.getText().length();
        // Checked shows the text with VISIBLE_PASSWORD, and unchecked masks it with PASSWORD. Both
        // keep TYPE_CLASS_TEXT.
        target.setInputType(checked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        target.setSelection(contentLength);
    }
}
