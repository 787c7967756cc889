/*
 * Lets the signed-in user bind a new phone number by entering it, requesting an SMS code, and
 * submitting the number together with that code. initView inflates the layout and finds the views,
 * setListeners sends both button clicks to onClick, and processLogic builds the countdown timer
 * that getCaptcha later starts, so getCaptcha needs processLogic to have run first. The
 * canGetCaptchaPhone flag is shared between getCaptcha and the timer callbacks; it blocks repeat
 * SMS requests while a countdown runs. On a successful bind, the cached phone attribute is
 * replaced with a masked form of the new number and the host activity finishes.
 */
package com.galvafen.sdk.p.view.fragment.changephone;

import android.content.Context;
import android.os.Bundle;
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
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.p.view.fragment.BaseCompatFragment;
import com.galvafen.sdk.p.view.widget.LocalBuffer;
import com.galvafen.sdk.p.view.widget.OneMinuteCountDownTimer;
import com.galvafen.sdk.p.view.widget.PhoneNumber;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

/**
 * 更改手机
 */

public class ChangePhoneSetNewFragment extends BaseCompatFragment implements View.OnClickListener, View.OnFocusChangeListener {
    private Button btnUpdate, btnSendMsg;
    private OneMinuteCountDownTimer countDownGetCaptchaPhone;
    /**
     * Gate for SMS requests: getCaptcha sets it false when it starts the countdown, and the
     * timer's rest and finish callbacks set it back to true.
     */
    private boolean canGetCaptchaPhone = true;
    private EditText etCaptcha, etPhone;

    /**
     * Host activity, used for resource lookup, the progress dialog, navigation and finishing;
     * newInstance sets it and onAttach sets it again.
     */
    private GalvaFenMainActivity mActivity;

    /**
     * Assigns the host directly so a new fragment holds it even before onAttach runs.
     */
    public static ChangePhoneSetNewFragment newInstance(GalvaFenMainActivity activity) {
        ChangePhoneSetNewFragment fragment = new ChangePhoneSetNewFragment();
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
        // Layout, strings, styles and view ids are all looked up by name, so these names must
        // match resources in the app package.
        setContentView(mActivity, GalvaFenResourceUtils.getLayout(mActivity, "xyw_fm_change_phone_number_set_new"));
        //标题
        registerNavBar(new XYNavigationBar() {
            @Override
            public void onBack(View v) {
                mActivity.onBackPressed();
            }

            @Override
            public void onClose(View v) {

            }

            @Override
            public void getNavBarElements(TextView tvTitle, ImageButton btnBack, ImageButton btnClose) {
                tvTitle.setText(GalvaFenResourceUtils.getString(mActivity, "xy_change_phone_number"));
            }
        });


        // The views are searched in contentView, which setContentView above fills, so these
        // lookups must stay after it.
        btnUpdate = (Button) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_change_phone_number_confirm"));
        btnSendMsg = (Button) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_change_phone_number_send_sms"));
        etCaptcha = (EditText) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_change_phone_number_captcha"));
        etPhone = (EditText) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_change_phone_number_new"));
    }

    @Override
    protected void setListeners() {
        btnUpdate.setOnClickListener(this);
        btnSendMsg.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Both onTimerRest and onTimerFinish re-enable requests and restore the button text and
        // enabled style; onTimerTick shows the remaining seconds, e.g. countTime 42 gives "42 s",
        // with the disabled style.
        countDownGetCaptchaPhone = new OneMinuteCountDownTimer() {
            @Override
            public void onTimerRest() {
                canGetCaptchaPhone = true;
                btnSendMsg.setText(getString(GalvaFenResourceUtils.getString(mActivity, "xy_sms_captcha_request")));
                btnSendMsg.setTextAppearance(mActivity, GalvaFenResourceUtils.getStyle(mActivity, "xy.button.border"));
            }

            @Override
            public void onTimerTick(long millisUntilFinished, int countTime) {
                String text = countTime + " s";
                btnSendMsg.setText(text);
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
        // Compares view identity, so only the two buttons stored in initView are handled.
        if (v == btnUpdate) {
            update();
        } else if (v == btnSendMsg) {
            getCaptcha();
        }
    }


    /**
     * Checks the phone before the code, so with both fields empty only the phone message appears;
     * when both pass, posts phone, uid and code to BIND_PHONE.
     */
    public void update() {
        final String captcha = etCaptcha.getText().toString().trim();
        final String phone = etPhone.getText().toString().trim();

        if (!PhoneNumber.isLegality(phone)) {
            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "手机号必须为11位数字");
            return;
        } else if ("".equals(captcha)) {
            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "请输入验证码");
            return;
        }

        // The dialog is hidden again in both onSuccess and onFail.
        mActivity.showProgressDialog(false);

        BLRequestParam<String, String> params = new BLRequestParam<>();
        params.put("phone", phone);
        params.put("uid", GalvaFenGameSDK.getInstance().getSdkUserId());
        params.put("code", captcha);

        HttpUtil.getInstance().httpPost(Constant.SDK.URL.BIND_PHONE, params, new SDKCallback() {
            @Override
            public void onSuccess(Object result) {
                //更新 Auth User 实体类
                LocalBuffer.syncUserAttributes("auth_phone", PhoneNumber.secretFormat(etPhone.getText().toString().trim()));

                GalvaFenToast.showToastShort(getActivity(), "修改绑定手机号成功");
                mActivity.hideProgressDialog();
                // Finishes the whole host activity rather than returning to an earlier fragment.
                mActivity.finish();
            }

            @Override
            public void onFail(int code, String message) {
                GalvaFenToast.showToastShort(getActivity(), message);
                mActivity.hideProgressDialog();
            }
        });
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {

    }

    /**
     * Does nothing while a countdown runs; if the phone fails PhoneNumber.isLegality, it returns
     * without a message, without a request and without starting the timer.
     */
    private void getCaptcha() {
        if (canGetCaptchaPhone) {
            String phone = etPhone.getText().toString().trim();
            if (!PhoneNumber.isLegality(phone)) {
                return;
            } else {
                // The timer is reset before each request and again in onFail.
                countDownGetCaptchaPhone.reset();
                //获取验证码逻辑代码
                mActivity.showProgressDialog(false);
                BLRequestParam<String, String> params = new BLRequestParam<>();
                params.put("uid", GalvaFenGameSDK.getInstance().getSdkUserId());
                params.put("phone", phone);
                HttpUtil.getInstance().httpPost(Constant.SDK.URL.SEND_PHONE_CODE, params, new SDKCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        mActivity.hideProgressDialog();
                        GalvaFenToast.showToastLong(mActivity, "验证码发送成功");
                    }

                    @Override
                    public void onFail(int code, String message) {
                        mActivity.hideProgressDialog();
                        countDownGetCaptchaPhone.reset();
                        GalvaFenToast.showToastShort(getActivity(), message);
                    }
                });
            }

            // Runs as soon as the request is issued, without waiting for the response, so the
            // button is locked for the countdown whatever the server answers.
            canGetCaptchaPhone = false;
            countDownGetCaptchaPhone.start();
        }
    }

    /**
     * Cancels the countdown so its callbacks stop changing the button after the fragment leaves
     * the activity; the null check covers a detach before processLogic created the timer.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (countDownGetCaptchaPhone != null) {
            countDownGetCaptchaPhone.cancel();
        }
    }
}
