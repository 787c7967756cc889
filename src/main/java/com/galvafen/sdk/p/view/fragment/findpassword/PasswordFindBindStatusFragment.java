/*
 * Shows the account being recovered and its masked bound phone, then forwards the user to the
 * captcha step. processLogic reads the caller's arguments, which must hold
 * "Fragment:param:account" and "Fragment:param:phone", and fills the two text views. The next-step
 * click passes that same Bundle unchanged to the captcha fragment.
 */
package com.galvafen.sdk.p.view.fragment.findpassword;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.model.FragmentEvent;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.p.view.fragment.BaseCompatFragment;
import com.galvafen.sdk.p.view.widget.PhoneNumber;

/**
 * 找回密码 ，查询绑定状态
 */
public class PasswordFindBindStatusFragment extends BaseCompatFragment implements View.OnClickListener, View.OnFocusChangeListener {
    private Button btnNextStep;
    private TextView tvAccount, tvPhoneOrEmail;
    /**
     * Host activity for resources and navigation; newInstance sets it and onAttach sets it again.
     */
    private GalvaFenMainActivity mActivity;
    /**
     * Arguments kept from processLogic so onClick can forward them; they are null until
     * processLogic runs.
     */
    private Bundle fragmentParams;

    /**
     * Assigns the host directly so a new fragment holds it even before onAttach runs.
     */
    public static PasswordFindBindStatusFragment newInstance(GalvaFenMainActivity activity) {
        PasswordFindBindStatusFragment fragment = new PasswordFindBindStatusFragment();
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
        setContentView(mActivity, GalvaFenResourceUtils.getLayout(mActivity, "xyw_fm_find_pwd_bind_status"));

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
                tvTitle.setText(GalvaFenResourceUtils.getString(mActivity, "xy_find_pwd"));
            }
        });

        // Views are looked up by resource name inside contentView, which setContentView above
        // fills.
        btnNextStep = (Button) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_find_pwd_next_step"));
        tvAccount = (TextView) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_find_pwd_form_account"));
        tvPhoneOrEmail = (TextView) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_find_pwd_form_phone_or_mail"));
    }

    @Override
    protected void setListeners() {
        btnNextStep.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Needs arguments to be set before this runs; with none, the getString calls below fail on
        // a null Bundle.
        fragmentParams = getArguments();

        tvAccount.setText(fragmentParams.getString("Fragment:param:account"));
        // Only the displayed phone is masked with PhoneNumber.secretFormat; the raw value stays in
        // fragmentParams.
        tvPhoneOrEmail.setText(PhoneNumber.secretFormat(fragmentParams.getString("Fragment:param:phone")));
    }

    @Override
    public void onClick(View v) {
        if (v == btnNextStep) {
            // Passes the same Bundle forward, so the captcha step gets the account and the
            // unmasked phone exactly as this screen got them.
            mActivity.goToJobFragment(new FragmentEvent(GalvaFenMainActivity.JOB_CODE_FIND_PWD_CAPTCHA, fragmentParams));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

    }
}
