/*
 * Shows a message with the account name filled into a string resource, and a button that starts
 * the online customer-service chat and then closes the host activity. The arguments are cached in
 * onCreate and read in processLogic, after initView has found the message view.
 */
package com.galvafen.sdk.p.view.fragment.findpassword;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.p.view.fragment.BaseCompatFragment;
import com.galvafen.sdk.p.view.widget.Tencent;

/**
 * 找回密码的时候，名下的帐号如果没有绑定手机号码，则需要联系客服
 *
 */

public class PasswordFindUnbindFragment extends BaseCompatFragment implements View.OnClickListener {
    /**
     * Set by newInstance and again in onAttach, so a fragment the system recreates has it too.
     */
    private GalvaFenMainActivity mActivity;

    private TextView tvMessageBody;
    private Button btnOnLineCustomer;


    /**
     * Cached in onCreate. It must hold "Fragment:param:account", because processLogic reads it
     * unchecked.
     */
    private Bundle arguments;

    /**
     * The caller must set arguments with the account key before showing the fragment.
     */
    public static PasswordFindUnbindFragment newInstance(GalvaFenMainActivity activity) {
        PasswordFindUnbindFragment fragment = new PasswordFindUnbindFragment();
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here, before initView and processLogic use them.
        this.arguments = getArguments();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(mActivity, GalvaFenResourceUtils.getLayout(mActivity, "xyw_fm_find_pwd_unbind"));
        // The close button does nothing, and back returns through the host activity.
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


        tvMessageBody = (TextView) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_find_pwd_no_bind"));
        btnOnLineCustomer = (Button) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_find_pwd_online_customer"));

    }

    @Override
    protected void setListeners() {
        btnOnLineCustomer.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // The account fills the format string via String.format. A missing key gives null, which
        // String.format writes as "null" wherever a %s placeholder takes it.
        String account = this.arguments.getString("Fragment:param:account");
        // The same name looks up a string resource here and a view id in initView. They are
        // separate resource types.
        String baseText = getResources().getString(GalvaFenResourceUtils.getString(mActivity, "xy_find_pwd_no_bind"));
        tvMessageBody.setText(String.format(baseText, account));
    }

    //  点击之后，拉起在线客服IM
    @Override
    public void onClick(View v) {
        if (v == btnOnLineCustomer) {
            // After starting the chat, the whole host activity is finished, not just this
            // fragment.
            Tencent.openIM();
            mActivity.finish();
        }
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
