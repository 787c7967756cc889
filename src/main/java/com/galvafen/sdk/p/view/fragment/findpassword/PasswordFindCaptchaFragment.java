/*
 * Lets a user ask for a verification code for an account and submit it as a step in password
 * recovery. processLogic reads the account and phone from the fragment arguments and shows the
 * phone in a read-only field. The send button posts the account to the SMS endpoint and starts a
 * countdown, and canGetCaptchaPhone blocks further sends until a timer callback sets it back to
 * true. The next button posts the account and the typed code to the validation endpoint, and on
 * success asks the host activity to switch to the set-new-password job. setListeners and
 * processLogic use the views that initView looks up, so initView must run before them.
 */
package com.galvafen.sdk.p.view.fragment.findpassword;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.model.FragmentEvent;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.p.view.fragment.BaseCompatFragment;
import com.galvafen.sdk.p.view.widget.OneMinuteCountDownTimer;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

/**
 * 找回密码 的 获取验证码 Fragment
 *
 */

public class PasswordFindCaptchaFragment extends BaseCompatFragment implements View.OnClickListener {
    /**
     * Set by newInstance and again in onAttach, so a fragment the system recreates has it too.
     * Every method below uses it without a check.
     */
    private GalvaFenMainActivity mActivity;

    private Button btnNextStep;
    private Button btnSendMsg;
    private EditText etCaptcha;
    private EditText etPhoneOrEmail;

    private Bundle fragmentParams;
    private String phone;
    private String account;


    //  发送验证码的相关属性，以及对应的触发器
    private OneMinuteCountDownTimer countDownGetCaptchaPhone;
    /**
     * Gate for getCaptcha. It starts true so the first tap sends, becomes false once a request is
     * posted, and only the timer's finish or rest callbacks set it back to true.
     */
    private boolean canGetCaptchaPhone = true;


    /**
     * This sets no arguments. The caller must attach a Bundle holding the account and phone keys
     * before the fragment is shown, because processLogic reads it without a null check.
     */
    public static PasswordFindCaptchaFragment newInstance(GalvaFenMainActivity activity) {
        PasswordFindCaptchaFragment fragment = new PasswordFindCaptchaFragment();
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
        // The layout, and every view id below, is resolved by name at runtime through
        // GalvaFenResourceUtils rather than through R constants.
        setContentView(mActivity, GalvaFenResourceUtils.getLayout(mActivity, "xyw_fm_find_pwd_captcha"));

        // onClose is empty, so the close button has no effect here, and back is handed to the host
        // activity.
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

        btnNextStep = (Button) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_find_pwd_next_step"));
        btnSendMsg = (Button) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_find_pwd_send_sms"));
        etCaptcha = (EditText) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_find_pwd_captcha"));
        etPhoneOrEmail = (EditText) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_find_pwd_form_phone_or_mail"));
    }

    @Override
    protected void setListeners() {
        btnNextStep.setOnClickListener(this);
        btnSendMsg.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Throws if no arguments were set. The "Fragment:param:account" key is the same one this
        // fragment forwards and the other recovery screens read.
        fragmentParams = getArguments();
        account = fragmentParams.getString("Fragment:param:account");
        phone = fragmentParams.getString("Fragment:param:phone");
        etPhoneOrEmail.setText(phone);
        // With TYPE_NULL input and no focus the field only displays the phone. The code request is
        // keyed on the account, not on this text.
        etPhoneOrEmail.setRawInputType(InputType.TYPE_NULL);
        etPhoneOrEmail.setFocusable(false);

        // All three callbacks rewrite the send button. A tick shows the remaining seconds in the
        // disabled style, and finish and rest restore the request label and normal style and
        // re-enable sending. Rest also shows a toast.
        countDownGetCaptchaPhone = new OneMinuteCountDownTimer() {
            @Override
            public void onTimerRest() {
                canGetCaptchaPhone = true;
                GalvaFenToast.showToastLong(mActivity, "验证码发送成功");
                btnSendMsg.setText(getString(GalvaFenResourceUtils.getString(mActivity, "xy_sms_captcha_request")));
                btnSendMsg.setTextAppearance(mActivity, GalvaFenResourceUtils.getStyle(mActivity, "xy.button.border"));
            }

            @Override
            public void onTimerTick(long millisUntilFinished, int countTime) {
                // For example, countTime 42 gives the label "42 s".
                String second = countTime + " s";
                btnSendMsg.setText(second);
                btnSendMsg.setTextAppearance(mActivity, GalvaFenResourceUtils.getStyle(mActivity, "xy.button.border.disable"));

            }

            @Override
            public void onTimerFinish() {
                canGetCaptchaPhone = true;
                btnSendMsg.setText(getString(GalvaFenResourceUtils.getString(mActivity, "xy_sms_captcha_request")));
                btnSendMsg.setTextAppearance(mActivity, GalvaFenResourceUtils.getStyle(mActivity, "xy.button.border"));
            }
        };

    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference, so only the two buttons wired in setListeners act.
        if (v == btnNextStep) {
            nextStep();
        } else if (v == btnSendMsg) {
            getCaptcha();
        }
    }

    //  提交验证码进行校验
    private void nextStep() {
        // Trimmed first, so a code of only spaces counts as empty and no request is sent.
        String captcha = etCaptcha.getText().toString().trim();
        if ("".equals(captcha)) {
            GalvaFenToast.showToastLong(mActivity, "请输入验证码");
        } else {
            // The progress dialog is shown before the post, and each callback hides it.
            mActivity.showProgressDialog(false);
            BLRequestParam<String, String> params = new BLRequestParam<>();
            params.put("username", this.account);
            params.put("code", captcha);
            HttpUtil.getInstance().httpPost(Constant.SDK.URL.PasswordFind.VALID_BIND_PHONE, params, new SDKCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    mActivity.hideProgressDialog();
                    Bundle arg = new Bundle();
                    arg.putString("Fragment:param:account", account);
                    // Only the account is forwarded to the next step. The verified code is not
                    // passed on.
                    mActivity.goToJobFragment(new FragmentEvent(GalvaFenMainActivity.JOB_CODE_FIND_PWD_SET_NEW, arg));
                }

                @Override
                public void onFail(int code, String message) {
                    mActivity.hideProgressDialog();
                    GalvaFenToast.showToastShort(getActivity(), message);
                }
            });
        }
    }

    //  重置密码时的获取验证码
    private void getCaptcha() {
        // While a countdown runs, taps are ignored with no feedback.
        if (canGetCaptchaPhone) {
            if ("".equals(this.account)) {
                GalvaFenToast.showToastLong(mActivity, "帐号不能为空");
            } else {
                // The countdown is reset before a new request is made.
                countDownGetCaptchaPhone.reset();
                mActivity.showProgressDialog(false);
                BLRequestParam<String, String> params = new BLRequestParam<>();
                params.put("username", this.account);
                HttpUtil.getInstance().httpPost(Constant.SDK.URL.PasswordFind.SEND_SMS_BY_ACCOUNT, params, new SDKCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        mActivity.hideProgressDialog();
                    }

                    @Override
                    public void onFail(int code, String message) {
                        mActivity.hideProgressDialog();
                        // On failure the countdown is reset and the server message is shown.
                        countDownGetCaptchaPhone.reset();
                        GalvaFenToast.showToastShort(getActivity(), message);
                    }
                });
                // The flag and timer are set right after posting, without waiting for the
                // response, so the button locks as soon as it is tapped. The callbacks may arrive
                // later.
                canGetCaptchaPhone = false;
                countDownGetCaptchaPhone.start();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The timer is null if processLogic never ran. Otherwise it is cancelled here so it stops
        // once the fragment leaves its activity.
        if (this.countDownGetCaptchaPhone != null) {
            this.countDownGetCaptchaPhone.cancel();
        }
    }
}
