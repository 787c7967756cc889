/*
 * Verifies the user's current phone before it is changed. The bound number arrives in the fragment
 * arguments and is shown read-only. A button requests an SMS code for the SDK user, with a
 * one-minute cooldown, and the entered code is posted to the unbind endpoint. On success the host
 * activity is asked to switch to the job that sets the new number. initView finds the views that
 * processLogic and the timer callbacks use later, so it has to run first, and onDetach stops the
 * timer.
 */
package com.galvafen.sdk.p.view.fragment.changephone;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvafen.sdk.GalvaFenGameSDK;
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
 * @ClassName: ChangePhoneCaptchaFragment 
 * @Description: 验证旧的手机
 */

public class ChangePhoneCaptchaFragment extends BaseCompatFragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Gate for sending codes: it is cleared when a request is sent and set again when the
     * countdown finishes or rests, so taps in between do nothing.
     */
    private boolean canGetCaptchaPhone = true; // 是否能发送验证码

    private Bundle fragmentParams;

    private GalvaFenMainActivity mActivity;
    private Button btnNextStep;
    private Button btnSendMsg;
    private EditText etCaptcha;

    private OneMinuteCountDownTimer countDownGetCaptchaPhone;
    private EditText etPhone;
    private String phone;

    /**
     * Sets no arguments, so the caller must attach a Bundle holding "Fragment:param:phone" before
     * the fragment is shown.
     */
    public static ChangePhoneCaptchaFragment newInstance(final GalvaFenMainActivity activity) {
        ChangePhoneCaptchaFragment changePhoneCaptchaFragment = new ChangePhoneCaptchaFragment();
        changePhoneCaptchaFragment.mActivity = activity;
        return changePhoneCaptchaFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 系统重建的实例没有经过 newInstance，在这里取回宿主
        mActivity = (GalvaFenMainActivity) context;
    }

    @Override
    protected void initView(final Bundle savedInstanceState) {
        setContentView(mActivity, GalvaFenResourceUtils.getLayout(mActivity, "xyw_fm_change_phone_number"));

        // Back defers to the activity's own back handling, and close has no action.
        registerNavBar(new XYNavigationBar() {
            @Override
            public void getNavBarElements(TextView tvTitle, ImageButton btnBack, ImageButton btnClose) {
                tvTitle.setText(GalvaFenResourceUtils.getString(mActivity, "xy_change_phone_number"));
            }

            @Override
            public void onBack(View v) {
                mActivity.onBackPressed();
            }

            @Override
            public void onClose(View v) {

            }
        });

        btnNextStep = (Button) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_change_phone_number_next"));

        btnSendMsg = (Button) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_change_phone_number_send_sms"));

        etCaptcha = (EditText) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_change_phone_number_captcha"));

        etPhone = (EditText) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_change_phone_number_current"));

    }

    @Override
    protected void setListeners() {

        btnNextStep.setOnClickListener(this);
        btnSendMsg.setOnClickListener(this);
    }

    @Override
    protected void processLogic(final Bundle savedInstanceState) {

        // Throws NullPointerException if no arguments were supplied; a missing phone key only
        // leaves the field empty.
        fragmentParams = getArguments();

        phone = fragmentParams.getString("Fragment:param:phone");

        etPhone.setText(phone);

        // TYPE_NULL together with no focus keeps the number visible but blocks the keyboard and
        // any editing.
        etPhone.setRawInputType(InputType.TYPE_NULL);
        etPhone.setFocusable(false);

        // The callbacks drive the send button: each tick shows the seconds left in the disabled
        // style, while finish and rest restore the request label and normal style and reopen the
        // gate.
        countDownGetCaptchaPhone = new OneMinuteCountDownTimer() {

            @Override
            public void onTimerRest() {
                canGetCaptchaPhone = true;
                btnSendMsg.setText(getString(GalvaFenResourceUtils.getString(mActivity, "xy_sms_captcha_request")));
                btnSendMsg.setTextAppearance(mActivity, GalvaFenResourceUtils.getStyle(mActivity, "xy.button.border"));
            }

            @Override
            public void onTimerTick(final long millisUntilFinished, final int lastSecond) {

                // For example, lastSecond 42 shows "42 s".
                String btnCLickMsg = lastSecond + " s";

                btnSendMsg.setText(btnCLickMsg);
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
    public void onClick(final View v) {

        // Views are told apart by identity, since this one listener serves both buttons.
        if (v == btnNextStep) {
            nextStep();

        } else if (v == btnSendMsg) {
            getCaptcha();
        }
    }

    /**
     * 下一步, 验证验证码
     */
    private void nextStep() {

        final String captcha = etCaptcha.getText().toString().trim();

        // The input is trimmed first, so a code made only of spaces also counts as empty and
        // nothing is sent.
        if ("".equals(captcha)) {
            GalvaFenToast.showToastLong(mActivity, "请输入验证码");
        } else {
            //提交验证码
            mActivity.showProgressDialog(false);

            BLRequestParam<String, String> values = new BLRequestParam<>();
            // The unbind request identifies the user by the SDK user id, not by the phone number
            // shown.
            values.put("uid", GalvaFenGameSDK.getInstance().getSdkUserId());
            values.put("code", captcha);

            HttpUtil.getInstance().httpPost(Constant.SDK.URL.ChangePhone.UNBIND_PHONE, values, new SDKCallback<String>() {

                @Override
                public void onSuccess(final String data) {
                    mActivity.hideProgressDialog();
                    final Bundle extra = new Bundle();
                    extra.putString("Fragment:param:account", "");
                    // Moves on only after the server accepts the code; the new-number step is
                    // chosen by its job code.
                    mActivity.goToJobFragment(new FragmentEvent(GalvaFenMainActivity.JOB_CODE_CHANGE_PHONE_SET_NEW));
                }

                @Override
                public void onFail(final int code, final String message) {
                    mActivity.hideProgressDialog();
                    // The server's message is shown as it is, and the user stays on this screen to
                    // retry.
                    GalvaFenToast.showToastShort(getActivity(), message);
                }
            });
        }
    }

    /**
     * 获取验证码
     */
    private void getCaptcha() {

        // While the gate is closed, the tap is dropped without any feedback.
        if (canGetCaptchaPhone) {
            countDownGetCaptchaPhone.reset();

            mActivity.showProgressDialog(false);

            BLRequestParam<String, String> values = new BLRequestParam<>();
            values.put("uid", GalvaFenGameSDK.getInstance().getSdkUserId());

            HttpUtil.getInstance().httpPost(Constant.SDK.URL.ChangePhone.SEND_SMS_TO_BIND_PHONE, values, new SDKCallback<String>() {

                @Override
                public void onSuccess(final String data) {
                    mActivity.hideProgressDialog();
                    GalvaFenToast.showToastLong(mActivity, "验证码发送成功");
                }

                @Override
                public void onFail(final int code, final String message) {
                    mActivity.hideProgressDialog();
                    countDownGetCaptchaPhone.reset();
                    GalvaFenToast.showToastShort(getActivity(), message);
                }
            });

            // The gate and timer are set in the same call that sends the request, whatever its
            // outcome, so repeated taps while the gate is closed send nothing.
            canGetCaptchaPhone = false;
            countDownGetCaptchaPhone.start();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Null if processLogic never ran; cancelling stops the timer callbacks from touching the
        // views after detach.
        if (countDownGetCaptchaPhone != null) {
            countDownGetCaptchaPhone.cancel();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

    }
}
