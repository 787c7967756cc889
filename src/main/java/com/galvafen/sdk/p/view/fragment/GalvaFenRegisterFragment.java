/*
 * Drives a two-mode sign-up screen: phone number with an SMS code, or user name with a repeated
 * password. A tap on the register button runs isParamLegality, which checks the fields of the
 * visible mode and the agreement box. doSignup then builds the request with an MD5-hashed password
 * and passes it, with a URL chosen by mode, to the host activity's register. The send-code button
 * posts the phone number and starts a countdown, and canGetCaptchaPhone blocks further requests
 * until the timer callbacks set it back. isRegisterByUserName is the shared state that picks which
 * fields are read, checked and sent.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.encryption.MD5;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.p.view.widget.OneMinuteCountDownTimer;
import com.galvafen.sdk.p.view.widget.PhoneNumber;
import com.galvafen.sdk.proxy.GameDataProxy;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

public class GalvaFenRegisterFragment extends BaseCompatFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Host activity used for resources, the progress dialog, navigation and the register call;
     * newInstance sets it and onAttach sets it again.
     */
    private GalvaFenMainActivity mActivity;

    /**
     * false selects phone mode, so until the first toggle click the phone fields are the ones
     * read, validated and sent.
     */
    private boolean isRegisterByUserName = false;
    /**
     * Gate for SMS requests: it is cleared right after a request is posted, and only the
     * countdown's onTimerRest and onTimerFinish callbacks set it back to true.
     */
    private boolean canGetCaptchaPhone = true;

    private CheckBox chkPhonePassword, chkUserNamePassword, chkUserNamePassword2, chkAgreement;
    private EditText etUserNameAccount, etUserNamePassword, etUserNamePassword2, etPhoneNumber, etPhoneCaptcha, etPhonePassword;
    private TextView tvAgreement, tvSelectLabel;
    private LinearLayout suPhoneContainer, suUserNameContainer;
    private Button btnPhoneSendMsg, btnRegister;

    /**
     * Created in processLogic, so it is null before that; onDetach checks for null before
     * cancelling.
     */
    private OneMinuteCountDownTimer countDownGetCaptchaPhone;

    /**
     * The factory stores the activity directly, and onAttach later overwrites it with the attached
     * context, so both paths end with the same host.
     */
    public static GalvaFenRegisterFragment newInstance(GalvaFenMainActivity pActivity) {

        GalvaFenRegisterFragment fragment = new GalvaFenRegisterFragment();
        fragment.mActivity = pActivity;

        return fragment;
    }

    /**
     * The cast means the fragment can only be attached to a GalvaFenMainActivity; any other host
     * throws ClassCastException here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 系统重建的实例没有经过 newInstance，在这里取回宿主
        mActivity = (GalvaFenMainActivity) context;
    }

    /*=========================================================================*/
    /*                          Override Method                                */
    /*=========================================================================*/

    @Override
    protected void initView(Bundle savedInstanceState) {

        // The layout is set before the navigation bar and the findViewById calls below, which look
        // up their views inside contentView.
        setContentView(mActivity, GalvaFenResourceUtils.getLayout(mActivity, "xy_fragment_sign_layout2"));

        registerNavBar(new XYNavigationBar() {
            @Override
            public void onBack(View v) {
                // Back goes to the activity's back handling; close does nothing on this screen.
                mActivity.onBackPressed();
            }

            @Override
            public void onClose(View v) { }

            @Override
            public void getNavBarElements(TextView tvTitle, ImageButton btnBack, ImageButton btnClose) {
                tvTitle.setText(GalvaFenResourceUtils.getString(mActivity, "xy_sign_title"));
            }
        });

        suPhoneContainer = contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_phone_number_layout"));
        etPhoneNumber = contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_phone_number"));
        etPhoneCaptcha = contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_phone_captcha"));
        etPhonePassword = contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_phone_pwd"));
        btnPhoneSendMsg = contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_phone_send_sms"));
        chkPhonePassword = contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_phone_pwd_switch"));

        suUserNameContainer = contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_username_layout"));
        etUserNameAccount = contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_username"));
        etUserNamePassword = contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_username_pwd"));
        etUserNamePassword2 = contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_username_pwd2"));
        chkUserNamePassword = contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_username_pwd_switch"));
        chkUserNamePassword2 = contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_username_pwd_confirm_switch"));

        btnRegister = contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_sign"));
        chkAgreement = contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_agreement_check_box"));
        tvAgreement = contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_agreement_text"));
        tvSelectLabel = contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_switch_sign_up"));

        // The send button starts with the enabled border style, the same style the timer restores
        // when the countdown ends.
        btnPhoneSendMsg.setTextAppearance(mActivity, GalvaFenResourceUtils.getStyle(mActivity, "xy.button.border"));
    }

    @Override
    protected void setListeners() {

        btnRegister.setOnClickListener(GalvaFenRegisterFragment.this);
        tvAgreement.setOnClickListener(GalvaFenRegisterFragment.this);
        tvSelectLabel.setOnClickListener(GalvaFenRegisterFragment.this);
        btnPhoneSendMsg.setOnClickListener(GalvaFenRegisterFragment.this);
        chkPhonePassword.setOnCheckedChangeListener(GalvaFenRegisterFragment.this);
        chkUserNamePassword.setOnCheckedChangeListener(GalvaFenRegisterFragment.this);
        chkUserNamePassword2.setOnCheckedChangeListener(GalvaFenRegisterFragment.this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

        // The timer callbacks control the send button's label and style. Each tick shows the
        // seconds left with the disabled style, and both rest and finish restore the request text,
        // the enabled style and canGetCaptchaPhone = true.
        countDownGetCaptchaPhone = new OneMinuteCountDownTimer() {
            @Override
            public void onTimerRest() {
                canGetCaptchaPhone = true;
                btnPhoneSendMsg.setText(getString(GalvaFenResourceUtils.getString(mActivity, "xy_sms_captcha_request")));
                btnPhoneSendMsg.setTextAppearance(mActivity, GalvaFenResourceUtils.getStyle(mActivity, "xy.button.border"));
            }

            @Override
            public void onTimerTick(long pMillisUntilFinished, int pSecondUntilFinished) {
                // pSecondUntilFinished is shown as the seconds left, e.g. 45 becomes the label "45 s" while the
                // button keeps the disabled style.
                String mMessage = pSecondUntilFinished + " s";
                btnPhoneSendMsg.setText(mMessage);
                btnPhoneSendMsg.setTextAppearance(mActivity, GalvaFenResourceUtils.getStyle(mActivity, "xy.button.border.disable"));
            }

            @Override
            public void onTimerFinish() {
                canGetCaptchaPhone = true;
                btnPhoneSendMsg.setText(getString(GalvaFenResourceUtils.getString(mActivity, "xy_sms_captcha_request")));
                btnPhoneSendMsg.setTextAppearance(mActivity, GalvaFenResourceUtils.getStyle(mActivity, "xy.button.border"));
            }
        };
    }

    @Override
    public void onClick(View pView) {

        if (pView == btnRegister) {
            // The event is recorded on every register tap before validation, so taps that fail the
            // checks are counted too.
            GameDataProxy.getInstance().add(309);
            doSignup();
        } else if (pView == tvAgreement) {
            mActivity.goToAgreementFragment();
        } else if (pView == tvSelectLabel) {
            // Visibility is computed from the old mode before it is flipped. From phone mode
            // (false), the phone container goes GONE, the user-name container becomes VISIBLE, the
            // label switches to the phone-number text for switching back, and the flag becomes
            // true.
            suPhoneContainer.setVisibility(isRegisterByUserName ? View.VISIBLE : View.GONE);
            suUserNameContainer.setVisibility(!isRegisterByUserName ? View.VISIBLE : View.GONE);
            tvSelectLabel.setText(GalvaFenResourceUtils.getString(mActivity, isRegisterByUserName ? "xy_sign_up_user_name" : "xy_sign_up_phone_number"));
            isRegisterByUserName = !isRegisterByUserName;
        } else if (pView == btnPhoneSendMsg) {
            getCaptcha();
        }
    }

    /*=========================================================================*/
    /*                            Business Logic                               */
    /*=========================================================================*/

    private void getCaptcha() {

        // While a countdown runs, the tap is ignored with no message. Otherwise the trimmed number
        // must be exactly 11 digits; for example "0123456789" (10 digits) or "012-3456-7890" stops
        // here with a toast.
        if (canGetCaptchaPhone) {
            String mPhoneStr = etPhoneNumber.getText().toString().trim();
            if (mPhoneStr.length() != 11 || !mPhoneStr.matches("^\\d{11}$")) {
                GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "请输入11位数字手机号");
                return ;
            }

            countDownGetCaptchaPhone.reset();

            // showProgressDialog is paired with hideProgressDialog in both callbacks below.
            mActivity.showProgressDialog(false);

            BLRequestParam<String, String> mParam = new BLRequestParam<>();
            mParam.put("mobile", mPhoneStr);
            // The flag is cleared and the countdown started right after httpPost returns, not
            // inside the callbacks, so the button is locked while the reply is still pending.
            HttpUtil.getInstance().httpPost(Constant.SDK.URL.Universal.GET_CAPTCHA, mParam, new SDKCallback<String>() {
                @Override
                public void onSuccess(String pResult) {
                    mActivity.hideProgressDialog();
                }

                @Override
                public void onFail(int pCode, String pCause) {
                    mActivity.hideProgressDialog();
                    // On failure the timer is reset and the server's cause text is shown to the
                    // user.
                    countDownGetCaptchaPhone.reset();
                    GalvaFenToast.showToastShort(getActivity(), pCause);
                }
            });

            canGetCaptchaPhone = false;
            countDownGetCaptchaPhone.start();
        }
    }

    private void doSignup() {

        // Nothing is sent unless every check passes; each failing check has already shown its own
        // toast.
        if (isParamLegality()) {

            mActivity.showProgressDialog(false);

            BLRequestParam<String, Object> mParam = new BLRequestParam<>();
            if (isRegisterByUserName) {

                // prepare params
                String mUserNameStr = etUserNameAccount.getText().toString().trim();
                // The password is read without trimming, so surrounding spaces are hashed even
                // though formatPassword measured the trimmed length: " abc123 " passes as 6
                // characters and is hashed with both spaces.
                String mPasswordStr = etUserNamePassword.getText().toString();

                // complete register param
                mParam.put("username", mUserNameStr);
                // Only the MD5 digest of the password goes into the parameters, never the typed
                // text.
                mParam.put("password", MD5.md5(mPasswordStr));

                mActivity.register(mParam, Constant.SDK.URL.Register.REGISTER_BY_USERNAME);

            } else {

                // prepare params
                String mMobileStr = etPhoneNumber.getText().toString().trim();
                // The captcha is sent as typed, without trimming; isParamLegality has already
                // required its length to match the captcha length resource.
                String mCaptchaStr = etPhoneCaptcha.getText().toString();
                String mPasswordStr = etPhonePassword.getText().toString();

                // complete register param
                mParam.put("mobile", mMobileStr);
                mParam.put("password", MD5.md5(mPasswordStr));
                mParam.put("code", mCaptchaStr);

                mActivity.register(mParam, Constant.SDK.URL.Register.REGISTER_BY_PHONE);
            }
        }
    }

    private boolean isParamLegality() {

        // The checks run in a fixed order and stop at the first failure: network, then the current
        // mode's fields, then the agreement box, so the user sees one toast at a time.
        if (!DeviceUtils.isNetworkAvailable(mActivity)) {
            GalvaFenToast.showToastShort(mActivity, GalvaFenResourceUtils.getString(mActivity, "xy_code_network_err"));
            return false;
        }

        if (!isRegisterByUserName) {

            // prePare params
            String mMobileStr = etPhoneNumber.getText().toString().trim();
            String mCaptchaStr = etPhoneCaptcha.getText().toString();
            String mPasswordStr = etPhonePassword.getText().toString();

            // set view cue message
            etPhoneNumber.setTag("请输入手机号");
            // Tags must be set before isEditTextNull runs, because its toast text is taken from
            // the empty field's tag.
            etPhoneCaptcha.setTag("请输入验证码");
            etPhonePassword.setTag("请输入密码");

            // param test
            if (!isEditTextNull(new EditText[]{etPhoneNumber, etPhoneCaptcha, etPhonePassword}) || !formatPassword(mPasswordStr))
                return false;

            // phone number check
            if (!PhoneNumber.isLegality(mMobileStr)) {
                // Validity here is decided by PhoneNumber.isLegality, a different check from the
                // 11-digit regex used before sending a captcha.
                GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "手机号必须为11位数字");
                return false;
            }

            // The length comes from an integer resource and must match exactly: with a value of 6,
            // both "12345" and "1234567" are rejected.
            int mCaptchaStrLength = getResources().getInteger(
                    GalvaFenResourceUtils.getInteger(mActivity, "xy_input_captcha_max_length"));

            if (mCaptchaStr.length() != mCaptchaStrLength) {
                String mMessage = String.format("请输入" + mCaptchaStrLength + "位验证码");
                GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), mMessage);
                return false;
            }

        } else {

            // prePare params
            String mPasswordStr = etUserNamePassword.getText().toString();
            String mPasswordRepeatStr = etUserNamePassword2.getText().toString();

            // set view cue message
            etUserNameAccount.setTag("请输入用户名");
            // Same tag scheme as phone mode, so a blank user-name field toasts its own prompt.
            etUserNamePassword.setTag("请输入密码");
            etUserNamePassword2.setTag("请输入确认密码");

            // param test
            if (!isEditTextNull(new EditText[]{etUserNameAccount, etUserNamePassword, etUserNamePassword2}) || !formatPassword(mPasswordStr))
                return false;

            // The repeat must be non-empty and equal character for character; "abc123" against
            // "abc123 " fails because neither value is trimmed.
            if (TextUtils.isEmpty(mPasswordRepeatStr) || !mPasswordStr.equals(mPasswordRepeatStr)) {
                GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "密码不一致");
                return false;
            }
        }

        // The agreement box is checked last, only after the field checks of either mode have
        // passed.
        if (!chkAgreement.isChecked()) {
            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "请阅读《用户服务协议》");
            return false;
        }

        return true;
    }

    /**
     * Returns false at the first field whose trimmed text is empty, after toasting that field's
     * tag. It returns true only when every field has non-blank text, so an empty array gives true.
     */
    private boolean isEditTextNull(EditText[] pViews) {

        for (EditText mEditText : pViews) {

            if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {

                GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), String.valueOf(mEditText.getTag()));

                return false;
            }
        }

        return true;
    }

    private boolean formatPassword(String pPasswordStr) {

        // Bounds are inclusive on the trimmed length: 6 and 16 characters pass, 5 and 17 fail.
        if (pPasswordStr.trim().length() < 6 || pPasswordStr.trim().length() > 16) {

            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "密码长度6到16位");
            return false;
        }

        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton pCompoundButton, boolean pIsChecked) {

        // Checkboxes are matched by view id, and each one toggles only its own paired password
        // field.
        if (pCompoundButton.getId() == chkPhonePassword.getId()) {
            setPasswordInputType(etPhonePassword, pIsChecked);
        } else if (pCompoundButton.getId() == chkUserNamePassword.getId()) {
            setPasswordInputType(etUserNamePassword, pIsChecked);
        } else if (pCompoundButton.getId() == chkUserNamePassword2.getId()) {
            setPasswordInputType(etUserNamePassword2, pIsChecked);
        }
    }

    // 密码隐藏/显示
    private void setPasswordInputType(EditText pTargetEditText, boolean pInputFlag) {
        // The length is read before setInputType so the cursor can be put back at the end of the
        // text afterwards.
        int contentLength = pTargetEditText.getText().length();
        // Checked shows plain text through the visible-password variation; unchecked masks the
        // text again.
        int inputType = InputType.TYPE_CLASS_TEXT | (pInputFlag ?
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pTargetEditText.setInputType(inputType);
        pTargetEditText.setSelection(contentLength);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling stops tick and finish callbacks from changing the send button after detach;
        // the null check covers detaching before processLogic created the timer.
        if (countDownGetCaptchaPhone != null) {
            countDownGetCaptchaPhone.cancel();
        }
    }
}
