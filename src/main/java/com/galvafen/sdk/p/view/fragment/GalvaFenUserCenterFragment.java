/*
 * Shows the logged-in user's name, phone and ID-card binding status, and opens the matching
 * binding screens. syncUserBindStatus reads the user JSON from LocalBuffer, caches it in loginUser
 * and sets the flags that the click handlers later check. It runs in processLogic and again when
 * authSuccess reports a finished authentication. Each binding click builds a FragmentEvent with a
 * job code and an argument bundle and passes it to the activity's goToJobFragment. Logout closes
 * the activity, clears the stored user and reports the result through the SDK.
 */
package com.galvafen.sdk.p.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.model.FragmentEvent;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.p.view.fragment.identity.IdentityAuthFragment;
import com.galvafen.sdk.p.view.listener.IdentityAuthListener;
import com.galvafen.sdk.p.view.widget.LocalBuffer;

import org.json.JSONObject;

public class GalvaFenUserCenterFragment extends BaseCompatFragment implements View.OnClickListener, IdentityAuthListener {

    /**
     * Log tag for the sync message written in syncUserBindStatus.
     */
    private static final String TAG = "GalvaFenUserCenterFragment";

    /**
     * Snapshot of the stored user, refreshed by each syncUserBindStatus call. bindPhone reads it
     * only when isUserBindPhone is true, and that flag is set only while this value is non-null.
     */
    private JSONObject loginUser;

    private GalvaFenMainActivity mActivity;

    private Button btnLogout;
    private TextView tvUserNameValue, tvUserNameBindStatus, tvGuestFlag;
    private TextView tvPhoneValue, tvPhoneBindStatus;
    private TextView tvUserIDValue, tvUserIDBindStatus;

    /**
     * The flags start false and are set only in syncUserBindStatus; a sync that finds no stored
     * user leaves them as they were.
     */
    private boolean isUserBindAccount = false;
    private boolean isUserBindPhone   = false;
    private boolean isUserBindID      = false;
    private boolean isUserAdult       = false;

    public static GalvaFenUserCenterFragment newInstance(GalvaFenMainActivity pActivity) {

        GalvaFenUserCenterFragment fragment = new GalvaFenUserCenterFragment();
        fragment.mActivity = pActivity;

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 系统重建的实例没有经过 newInstance，在这里取回宿主
        mActivity = (GalvaFenMainActivity) context;
    }

    /*=========================================================================*/
    /*                        Override Method                                  */
    /*=========================================================================*/

    @Override
    protected void initView(Bundle savedInstanceState) {

        setContentView(mActivity, GalvaFenResourceUtils.getLayout(mActivity, "xy_fragment_user_center"));

        // This navigation bar hides back and shows close, and only close acts, leaving through the
        // activity's back handling.
        registerNavBar(new XYNavigationBar() {
            @Override
            public void onBack(View v) { }

            @Override
            public void onClose(View v) {
                mActivity.onBackPressed();
            }

            @Override
            public void getNavBarElements(TextView tvTitle, ImageButton btnBack, ImageButton btnClose) {
                tvTitle.setText(GalvaFenResourceUtils.getString(mActivity, "xy_user_center_title"));
                btnBack.setVisibility(View.GONE);
                btnClose.setVisibility(View.VISIBLE);
            }
        });

        btnLogout = contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_user_center_logout"));

        tvUserNameValue     = contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_user_center_username"));
        tvUserNameBindStatus= contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_user_center_account_status"));
        tvGuestFlag         = contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_user_center_flag"));

        tvPhoneValue        = contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_user_center_phone_value"));
        tvPhoneBindStatus   = contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_user_center_phone_status"));

        tvUserIDValue       = contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_user_center_id_value"));
        tvUserIDBindStatus  = contentView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_user_center_id_status"));
    }

    @Override
    protected void setListeners() {

        btnLogout.setOnClickListener(GalvaFenUserCenterFragment.this);

        tvPhoneBindStatus.setOnClickListener(GalvaFenUserCenterFragment.this);
        tvUserIDBindStatus.setOnClickListener(GalvaFenUserCenterFragment.this);
        tvUserNameBindStatus.setOnClickListener(GalvaFenUserCenterFragment.this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

        // Binding state is loaded when the view logic first runs; after that, changes are picked
        // up only through authSuccess.
        syncUserBindStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View pView) {

        // The logout button and the three status texts share this handler, which matches views by
        // identity.
        if (pView == btnLogout) {

            logout();
        } else if (pView == tvUserNameBindStatus) {

            bindAccount();
        } else if (pView == tvPhoneBindStatus) {

            bindPhone();
        } else if (pView == tvUserIDBindStatus) {

            bindUserID();
        }
    }

    /*=========================================================================*/
    /*                        BusiNess Logic  Method                           */
    /*=========================================================================*/

    // 绑定账号
    private void bindAccount() {

        // The arguments bundle stays empty; only the job code selects the target screen.
        FragmentEvent mEvent = new FragmentEvent();
        Bundle mArguments = new Bundle();

        mEvent.setJobCode(GalvaFenMainActivity.JOB_CODE_BIND_ACCOUNT);
        mEvent.setArguments(mArguments);
        mActivity.goToJobFragment(mEvent);
    }

    // 绑定手机
    private void bindPhone() {

        FragmentEvent mEvent = new FragmentEvent();
        Bundle mArguments = new Bundle();

        // Bound users go to the change-phone flow with their current phone and user name. Unbound
        // users get the identity-auth screen in phone mode, with back shown and close hidden.
        if (isUserBindPhone) {
            mArguments.putString("Fragment:param:phone", loginUser.optString("auth_phone"));
            mArguments.putString("Fragment:param:account", loginUser.optString("username"));
            mEvent.setJobCode(GalvaFenMainActivity.JOB_CODE_CHANGE_PHONE_CAPTCHA);
            mEvent.setArguments(mArguments);
        } else {
            mArguments.putInt("Fragment:param:auth:type", IdentityAuthFragment.AUTH_TYPE_PHONE);
            mArguments.putBoolean("Fragment:param:auth:nav:back", true);
            mArguments.putBoolean("Fragment:param:auth:nav:close", false);
            mEvent.setJobCode(GalvaFenMainActivity.JOB_CODE_BIND_PHONE);
            mEvent.setArguments(mArguments);
        }

        mActivity.goToJobFragment(mEvent);
    }

    // 实名认证
    private void bindUserID() {

        // Opens ID authentication unless the user is both bound and marked adult; in that state a
        // tap does nothing, which matches the non-clickable status text set during sync.
        if (!isUserBindID || !isUserAdult) {

            FragmentEvent mEvent = new FragmentEvent();
            Bundle mArguments = new Bundle();

            mArguments.putInt("Fragment:param:auth:type", IdentityAuthFragment.AUTH_TYPE_ID);
            mArguments.putBoolean("Fragment:param:auth:nav:back", true);
            mArguments.putBoolean("Fragment:param:auth:nav:close", false);
            mEvent.setJobCode(GalvaFenMainActivity.JOB_CODE_BIND_USER_ID);
            mEvent.setArguments(mArguments);

            mActivity.goToJobFragment(mEvent);
        }
    }

    // 登出
    private void logout() {

        // The toast appears only when no user is logged in and the SDK reports debug mode, and
        // logout continues either way.
        if (!LocalBuffer.hasLogin() && GalvaFenGameSDK.getInstance().isDebug()) {
            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "请先登录！");
        }

        // The order is: finish the activity, remove the stored user, then send the result code and
        // message to the SDK's onResult.
        mActivity.finish();
        LocalBuffer.removeUserEntity();
        GalvaFenGameSDK.getInstance().onResult(1000016, "logout success!");
    }

    // 用户信息同步
    private void syncUserBindStatus() {

        loginUser = LocalBuffer.getUserObject();

        if (loginUser != null) {

            // 用户记录含手机号、身份证号，不写进日志
            Log.d(TAG, "sync user bind status, type=" + loginUser.optInt("type"));

            // Type 1 counts as unbound, so the guest flag and the bind-account prompt are shown.
            // Any other value, including 0 from optInt when the key is missing, hides both.
            isUserBindAccount = loginUser.optInt("type") != 1;
            tvUserNameValue.setText(loginUser.optString("username"));
            tvGuestFlag.setText(loginUser.optString("type_name"));
            tvGuestFlag.setVisibility(isUserBindAccount ? View.GONE : View.VISIBLE);
            tvUserNameBindStatus.setVisibility(isUserBindAccount ? View.GONE : View.VISIBLE);

            String mPhoneStr = loginUser.optString("auth_phone");
            // optString gives "" for a missing key, so an absent auth_phone takes the unbound
            // branch and hides the phone value.
            if (!"".equals(mPhoneStr) && mPhoneStr != null) {

                isUserBindPhone = true;
                tvPhoneValue.setVisibility(View.VISIBLE);
                tvPhoneBindStatus.setText(GalvaFenResourceUtils.getString(mActivity, "xy_user_status_bind_update"));
                tvPhoneValue.setText(mPhoneStr);
            } else {

                tvPhoneValue.setVisibility(View.GONE);
                tvPhoneBindStatus.setText(GalvaFenResourceUtils.getString(mActivity, "xy_user_status_no_bind"));
            }

            String IDStr = loginUser.optString("auth_idcard");
            if (!"".equals(IDStr) && IDStr != null) {

                isUserBindID = true;
                tvUserIDValue.setVisibility(View.VISIBLE);
                tvUserIDValue.setText(IDStr);

                // Only an fcm value of exactly "2" sets isUserAdult and makes the ID status text
                // non-clickable; any other value keeps it clickable and shows the update text.
                if ("2".equals(loginUser.optString("fcm"))) {

                    isUserAdult = true;
                    tvUserIDBindStatus.setText(GalvaFenResourceUtils.getString(mActivity, "xy_user_status_bind"));
                    tvUserIDBindStatus.setClickable(false);
                } else {

                    isUserAdult = false;
                    tvUserIDBindStatus.setText(GalvaFenResourceUtils.getString(mActivity, "xy_user_status_bind_update"));
                    tvUserIDBindStatus.setClickable(true);
                }
            } else {

                tvUserIDValue.setVisibility(View.GONE);
                tvUserIDBindStatus.setText(GalvaFenResourceUtils.getString(mActivity, "xy_user_status_no_bind"));
            }
        }
    }

    @Override
    public void authSuccess(GalvaFenBaseFragment pFragment) {
        syncUserBindStatus();
    }

    @Override
    public void authFail() {

    }
}
