/*
 * Starts password recovery by looking up an account by username and choosing the next screen from
 * the server's reply. onClick rejects an empty username, shows the progress dialog and calls
 * queryAccount. queryAccount posts the username and, on success, parses the JSON reply. If the
 * reply carries a non-empty "mobile", it opens the captcha step with the account and phone in a
 * Bundle; otherwise it opens the unbound step with the account only. Later steps, such as
 * PasswordFindBindStatusFragment, read these Bundle keys.
 */
package com.galvafen.sdk.p.view.fragment.findpassword;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.model.FragmentEvent;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.p.view.fragment.BaseCompatFragment;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

/**
 * 找回密码 , 查询账号 Fragment
 */
public class PasswordFindAccountsFragment extends BaseCompatFragment implements View.OnClickListener {
    private Button btnNextStep;
    private EditText etUsername;
    /**
     * Host activity, used for resources, the progress dialog and fragment navigation; newInstance
     * sets it and onAttach sets it again.
     */
    private GalvaFenMainActivity mActivity;

    /**
     * Assigns the host directly so a new fragment holds it even before onAttach runs.
     */
    public static PasswordFindAccountsFragment newInstance(GalvaFenMainActivity activity) {
        PasswordFindAccountsFragment fragment = new PasswordFindAccountsFragment();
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
        setContentView(mActivity, GalvaFenResourceUtils.getLayout(mActivity, "xyw_fm_find_pwd_account"));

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


        // Both views are looked up by resource name inside contentView, which setContentView above
        // fills.
        etUsername = (EditText) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_find_pwd_account"));
        btnNextStep = (Button) contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_find_pwd_next_step"));
    }

    @Override
    protected void setListeners() {
        btnNextStep.setOnClickListener(this);
    }

    /**
     * This screen loads nothing at start; all its work begins from the next-step click.
     */
    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        if (v == btnNextStep) {
            //请求手机号绑定状态
            String username = etUsername.getText().toString().trim();

            // The text is trimmed first, so a username of only spaces also gets the "请输入用户名"
            // message.
            if (TextUtils.isEmpty(username)) {
                GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "请输入用户名");
                return;
            } else {
                // The dialog is shown here, before the request, and queryAccount hides it in both
                // onSuccess and onFail.
                mActivity.showProgressDialog(false);
                queryAccount(username);
            }
        }
    }

    private void queryAccount(String username) {
        BLRequestParam<String, String> params = new BLRequestParam<>();
        params.put("username", username);

        HttpUtil.getInstance().httpPost(Constant.SDK.URL.PasswordFind.QUERY_ACCOUNT_STATUS, params, new SDKCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mActivity.hideProgressDialog();

                // The success result is a JSON object string, and only its "mobile" field is read.
                JSONObject response = JSON.parseObject(result);

                //有手机号进入找回密码流程
                if (response.containsKey("mobile") && !"".equals(response.getString("mobile"))) {
                    Bundle arg = new Bundle();
                    // The account passed on is read again from the input field, not taken from the
                    // queryAccount argument.
                    arg.putString("Fragment:param:account", etUsername.getText().toString().trim());
                    arg.putString("Fragment:param:phone", response.getString("mobile"));
                    // The phone is passed unmasked; the next screens mask it for display.
                    mActivity.goToJobFragment(new FragmentEvent(GalvaFenMainActivity.JOB_CODE_FIND_PWD_CAPTCHA, arg));
                }
                //未绑定手机号
                else {
                    Bundle arg = new Bundle();
                    arg.putString("Fragment:param:account", etUsername.getText().toString().trim());
                    mActivity.goToJobFragment(new FragmentEvent(GalvaFenMainActivity.JOB_CODE_FIND_PWD_UNBIND, arg));
                }
            }

            @Override
            public void onFail(int code, String message) {
                mActivity.hideProgressDialog();
                GalvaFenToast.showToastShort(getActivity(), message);
            }
        });
    }

    /**
     * Only delegates to the base class; it releases nothing of its own.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
