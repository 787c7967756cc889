/*
 * Collects a phone number and a verification code, asks the server to send the code, and then asks
 * it to bind the phone to the current user. A successful code request starts a 60-second timer
 * that keeps the send button disabled and shows the seconds left; onDestroy cancels that timer. A
 * successful bind stores the phone, passed through PhoneNumber.secretFormat, in LocalBuffer and
 * calls bindListener.bindSuccess. A failed bind only shows the server's message.
 */
package com.galvafen.sdk.p.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.StringUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.GalvaFenProgressDialog;
import com.galvafen.sdk.p.view.listener.BindListener;
import com.galvafen.sdk.p.view.widget.LocalBuffer;
import com.galvafen.sdk.p.view.widget.PhoneNumber;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

public class GalvaFenBindPhoneFragment extends GalvaFenBaseFragment implements View.OnClickListener {

    private EditText phoneNumber_et;
    private EditText phoneCode_et;
    private Button getCode_bt;
    private Button bind_bt;
    /**
     * Set by newInstance, or taken from the parent fragment in onAttach when still null.
     */
    private BindListener bindListener;
    /**
     * At most one timer runs at a time: startCountDown cancels any earlier timer before replacing
     * it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Created in initData and shared by both the send-code and bind requests.
     */
    private GalvaFenProgressDialog mProgressDialog;
    private View mianView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int mainViewId = GalvaFenResourceUtils.getLayout(getActivity(), "xyw_fm_bind_phone");
        mianView = inflater.inflate(mainViewId, container, false);
        // initView must run first, since initData attaches listeners to the buttons it finds.
        initView();
        initData();
        return mianView;
    }

    public void initView() {
        phoneNumber_et = (EditText) mianView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_fm_phone_number_et"));
        phoneCode_et = (EditText) mianView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_fm_phone_code_et"));
        getCode_bt = (Button) mianView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_fm_phone_getcode_bt"));
        bind_bt = (Button) mianView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_fm_phone_bind_bt"));
    }

    public void initData() {
        getCode_bt.setOnClickListener(this);
        bind_bt.setOnClickListener(this);
        mProgressDialog = GalvaFenProgressDialog.createDialog(getActivity());
        // Non-cancelable, so only the request callbacks close it.
        mProgressDialog.setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        if (viewID == getCode_bt.getId()) {
            getVerfCode();
        } else if (viewID == bind_bt.getId()) {
            bindPhone();
        }
    }

    public void getVerfCode() {
        // The uid for the code request comes from the activity's intent extra, whereas bindPhone
        // uses the SDK's stored user id.
        final String uid = getActivity().getIntent().getStringExtra("galvafen_key_user_id");
        final String phone = phoneNumber_et.getText().toString().trim();
        // Only emptiness and an exact length of 11 are checked, so the characters themselves are
        // not validated. For example, a 10-character input gets the error toast.
        if (StringUtils.isEmpty(phone)) {
            GalvaFenToast.showToastShort(getActivity(), "请输入手机号码");
        } else if (phone.length() != 11) {
            GalvaFenToast.showToastShort(getActivity(), "手机号有误");
        } else {
            BLRequestParam<String, String> params = new BLRequestParam<>();
            params.put("uid", uid);
            params.put("phone", phone);
            // Both callbacks of this request hide the loading dialog again.
            showloading();
            HttpUtil.getInstance().httpPost(Constant.SDK.URL.SEND_PHONE_CODE, params, new SDKCallback<String>() {
                @Override
                public void onSuccess(String reslut) {
                    hideloading();
                    // The timer starts only after the server accepts the request, so a failed send
                    // leaves the button enabled for a retry.
                    startCountDown();
                }

                @Override
                public void onFail(int code, String message) {
                    hideloading();
                    GalvaFenToast.showToastShort(getActivity(),message);
                }
            });
        }
    }

    public void showloading() {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            // show is posted through runOnUiThread so that it runs on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.show();
                }
            });
        }
    }

    public void hideloading() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void bindPhone() {
        final String phone = phoneNumber_et.getText().toString().trim();
        final String code = phoneCode_et.getText().toString().trim();
        // Uses the same phone checks as getVerfCode plus a non-empty code check, and nothing is
        // sent until all of them pass.
        if (StringUtils.isEmpty(phone)) {
            GalvaFenToast.showToastShort(getActivity(), "请输入手机号码");
        } else if (phone.length() != 11) {
            GalvaFenToast.showToastShort(getActivity(), "手机号有误");
        } else if (StringUtils.isEmpty(code)) {
            GalvaFenToast.showToastShort(getActivity(), "请输入验证码");
        } else {
            BLRequestParam<String, String> params = new BLRequestParam<>();
            params.put("phone", phone);
            // The uid here comes from the SDK instance, not from the intent extra that getVerfCode
            // uses.
            params.put("uid", GalvaFenGameSDK.getInstance().getSdkUserId());
            params.put("code", code);
            HttpUtil.getInstance().httpPost(Constant.SDK.URL.BIND_PHONE, params, new SDKCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The value stored under auth_phone is the result of PhoneNumber.secretFormat,
                    // and it is saved before the listener is told.
                    LocalBuffer.syncUserAttributes("auth_phone", PhoneNumber.secretFormat(phone));
                    mProgressDialog.dismiss();
                    // When GalvaFenAccountRealNameFragment is the listener, this call removes that
                    // page and resumes the payment.
                    bindListener.bindSuccess();
                }

                @Override
                public void onFail(int code, String message) {
                    GalvaFenToast.showToastShort(getActivity(), message);
                    mProgressDialog.dismiss();
                }
            });

        }
    }

    public void startCountDown() {
        // Cancelling the old timer first keeps two timers from writing to the button at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        getCode_bt.setEnabled(false);
        // Runs 60000 ms in total with a 1000 ms interval. onTick gets the remaining milliseconds,
        // shown as whole seconds by integer division; for example, 59500 becomes 59s.
        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long time) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCode_bt.setText(time / 1000 + "s");
                        getCode_bt.setTextAppearance(getActivity(), GalvaFenResourceUtils.getStyle(getActivity(), "xy.button.border.disable"));
                    }
                });
            }

            @Override
            public void onFinish() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Restores the enabled state, label and normal style that startCountDown
                        // and onTick changed.
                        getCode_bt.setEnabled(true);
                        getCode_bt.setText("获取验证码");
                        getCode_bt.setTextAppearance(getActivity(), GalvaFenResourceUtils.getStyle(getActivity(), "xy.button.border"));
                    }
                });
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops ticks and the finish callback from running after the fragment is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The listener is kept in a field rather than in arguments, so a recreated instance depends on
     * onAttach to find it.
     */
    public static GalvaFenBindPhoneFragment newInstance(@NonNull BindListener bindListener) {
        GalvaFenBindPhoneFragment galvaFenBindPhoneFragment = new GalvaFenBindPhoneFragment();
        galvaFenBindPhoneFragment.bindListener = bindListener;
        return galvaFenBindPhoneFragment;
    }

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException if the parent fragment does not implement
        // BindListener.
        super.onAttach(context);
        // 系统重建的实例没有经过 newInstance，监听者是承载本页的父 fragment
        if (bindListener == null) {
            bindListener = (BindListener) getParentFragment();
        }
    }
}
