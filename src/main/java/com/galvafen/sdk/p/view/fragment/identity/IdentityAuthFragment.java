/*
 * Runs the identity verification step by adding a phone binding page, an ID card binding page, or
 * both as child fragments, and showing one page at a time. initView must run before setListeners
 * and processLogic, because it stores the arguments and the switch label that those two read. The
 * switch label flips isAuthByPhone and swaps the visible page. Child pages report through
 * BindListener, and bindSuccess and bindFail pass the result on to the IdentityAuthListener;
 * closing from the nav bar counts as failure.
 */
package com.galvafen.sdk.p.view.fragment.identity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.GalvaFenBaseActivity;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.fragment.BaseCompatFragment;
import com.galvafen.sdk.p.view.fragment.GalvaFenBindPhoneFragment;
import com.galvafen.sdk.p.view.fragment.GalvaFenBindUserCardFragment;
import com.galvafen.sdk.p.view.listener.BindListener;
import com.galvafen.sdk.p.view.listener.IdentityAuthListener;
import com.galvafen.sdk.p.view.listener.OnFragmentListener;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * @ClassName: IdentityAuthFragment.java
 * @Description：实名认证
 */
@SuppressLint("ValidFragment")
public class IdentityAuthFragment extends BaseCompatFragment implements
        View.OnClickListener, BindListener {

    /**
     * These values are both the accepted "Fragment:param:auth:type" values and the keys of the
     * fragments map. PHONE_AND_ID equals PHONE | ID (0x02 | 0x04 = 0x06), but processLogic matches
     * on equality, not on bits.
     */
    public static final int AUTH_TYPE_PHONE = 0x02;
    public static final int AUTH_TYPE_ID = 0x04;
    public static final int AUTH_TYPE_PHONE_AND_ID = 0x06;

    /**
     * Selects the visible child: true shows the AUTH_TYPE_PHONE page and false shows the
     * AUTH_TYPE_ID page.
     */
    private boolean isAuthByPhone = false;

    private GalvaFenBaseActivity mActivity;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Holds only the pages built for the current auth type, so it has one or two entries after
     * processLogic.
     */
    private Map<Integer, GalvaFenBaseFragment> fragments = new HashMap<Integer, GalvaFenBaseFragment>();
    private IdentityAuthListener idAuthListener;
    private OnFragmentListener onBackPressListener;
    private TextView tvSelectLabel;
    private Bundle fragmentArguments;


    /**
     * The host creates the fragment through this factory and registers itself for the results.
     * A fragment the system recreates gets the activity and both listeners back in onAttach.
     */
    public static IdentityAuthFragment newInstance(GalvaFenBaseActivity activity) {
        IdentityAuthFragment fragment = new IdentityAuthFragment();
        fragment.mActivity = activity;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a GalvaFenBaseActivity, and it must implement IdentityAuthListener
        // unless a listener was registered earlier; otherwise these casts throw
        // ClassCastException. Listeners already set through the register methods are kept.
        mActivity = (GalvaFenBaseActivity) context;
        // 两个宿主 activity 都注册自己接收结果，返回键交给宿主处理
        if (idAuthListener == null) {
            idAuthListener = (IdentityAuthListener) context;
        }
        if (onBackPressListener == null) {
            onBackPressListener = new OnFragmentListener() {
                @Override
                public void onBackPressed() {
                    mActivity.onBackPressed();
                }
            };
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        fragmentArguments = getArguments();
        setContentView(mActivity,
                GalvaFenResourceUtils.getLayout(mActivity, "xy_fragment_identity_auth"));

        registerNavBar(new XYNavigationBar() {
            @Override
            public void onBack(View v) {
                onBackPressListener.onBackPressed();
            }

            @Override
            public void getNavBarElements(TextView tvTitle, ImageButton btnBack, ImageButton btnClose) {
                tvTitle.setText(GalvaFenResourceUtils.getString(mActivity, "xy_user_append_information"));
                // The title defaults to the "xy_user_append_information" string, and each nav key
                // overrides only its own element when it is present.
                if (fragmentArguments != null) {
                    if (fragmentArguments.containsKey("Fragment:param:auth:nav:title")) {
                        tvTitle.setText(fragmentArguments.getString("Fragment:param:auth:nav:title"));
                    }
                    if (fragmentArguments.containsKey("Fragment:param:auth:nav:back")) {
                        btnBack.setVisibility(fragmentArguments.getBoolean("Fragment:param:auth:nav:back") ? View.VISIBLE : View.GONE);
                    }
                    if (fragmentArguments.containsKey("Fragment:param:auth:nav:close")) {
                        btnClose.setVisibility(fragmentArguments.getBoolean("Fragment:param:auth:nav:close") ? View.VISIBLE : View.GONE);
                    }
                }
            }

            @Override
            public void onClose(View v) {
                // Closing is reported as a failed verification, not as a back press.
                bindFail();
            }
        });

        tvSelectLabel = (TextView) contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_identity_auth_switch"));

    }

    @Override
    protected void setListeners() {
        tvSelectLabel.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

        // Only the presence of this key matters; its value is ignored. processLogic reads
        // fragmentArguments without a null check, so arguments are required here.
        if (fragmentArguments.containsKey("Fragment:param:auth:show:law")) {
            TextView tvLawDesc = (TextView) contentView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_identity_auth_desc"));
            tvLawDesc.setVisibility(View.VISIBLE);
            tvLawDesc.setText(Html.fromHtml("<font color=\"#a2a2a2\">按照政府部门关于</font><font " +
                    "color=\"#fd753a\">实名注册</font><font color=\"#a2a2a2\">的要求，在您未绑定有效身份信息之前，" +
                    "账号无法充值，敬请见谅。</font>"));
        }
        fragmentManager = getChildFragmentManager();

        fragments.clear();
        // A missing type reads as 0 and falls to default, which behaves like PHONE_AND_ID. For
        // example, 0x04 builds only the ID page, hides the switch label and shows that page.
        switch (fragmentArguments.getInt("Fragment:param:auth:type")) {
            case AUTH_TYPE_ID:
                isAuthByPhone = false;
                fragments.put(AUTH_TYPE_ID, GalvaFenBindUserCardFragment.newInstance(this));
                break;
            case AUTH_TYPE_PHONE:
                isAuthByPhone = true;
                fragments.put(AUTH_TYPE_PHONE, GalvaFenBindPhoneFragment.newInstance(this));
                break;
            case AUTH_TYPE_PHONE_AND_ID:
                isAuthByPhone = true;
                fragments.put(AUTH_TYPE_PHONE, GalvaFenBindPhoneFragment.newInstance(this));
                fragments.put(AUTH_TYPE_ID, GalvaFenBindUserCardFragment.newInstance(this));
                break;
            default:
                isAuthByPhone = true;
                fragments.put(AUTH_TYPE_PHONE, GalvaFenBindPhoneFragment.newInstance(this));
                fragments.put(AUTH_TYPE_ID, GalvaFenBindUserCardFragment.newInstance(this));
                break;
        }

        fragmentTransaction = fragmentManager.beginTransaction();
        // Every child is added to the same container in one transaction. Each added child starts
        // out visible, which is why showIdentityAuthPage hides them all first.
        for (int authType : fragments.keySet()) {
            GalvaFenBaseFragment fragment = fragments.get(authType);
            fragmentTransaction.add(GalvaFenResourceUtils.getId(mActivity, "xy_identity_auth_fragment_container"), fragment);
        }
        fragmentTransaction.commit();

        // With a single page there is nothing to switch to. Hiding the label also keeps onClick
        // from flipping isAuthByPhone toward a page that was never built.
        tvSelectLabel.setVisibility(fragments.size() == 1 ? View.GONE : View.VISIBLE);

        // Runs after the add commit, so the hide and show transactions that follow act on
        // fragments already queued in the child manager.
        showIdentityAuthPage(isAuthByPhone);
    }

    private void showIdentityAuthPage(boolean isAuthByPhone) {
        // 隐藏所有现存的Fragment
        hideFragments();
        // 获取新的事务
        fragmentTransaction = fragmentManager.beginTransaction();
        // 显示想要显示的Fragment
        fragmentTransaction.show(isAuthByPhone ? fragments.get(AUTH_TYPE_PHONE)
                : fragments.get(AUTH_TYPE_ID));
        // 提交事务
        fragmentTransaction.commit();
    }

    public void hideFragments() {
        // Hides every built page in one transaction; the null check covers a type whose page is
        // absent.
        fragmentTransaction = fragmentManager.beginTransaction();
        for (int authType : fragments.keySet()) {
            GalvaFenBaseFragment fragment = fragments.get(authType);
            if (fragment != null) {
                fragmentTransaction.hide(fragment);
            }
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        if (v == tvSelectLabel) {
            // For example, starting from the phone page (true), a click shows the ID page and sets
            // the label to the "xy_identity_auth_id" string.
            isAuthByPhone = !isAuthByPhone;
            showIdentityAuthPage(isAuthByPhone);
            ((TextView) v).setText(GalvaFenResourceUtils.getString(mActivity, isAuthByPhone ? "xy_identity_auth_phone"
                    : "xy_identity_auth_id"));
        }
    }

    public void registerForBindResult(IdentityAuthListener identityAuthListener) {
        this.idAuthListener = identityAuthListener;
    }

    /**
     * Replaces the default handler that onAttach installs, which forwards to the host activity's
     * onBackPressed.
     */
    public void registerForBackPress(OnFragmentListener onBackPressListener) {
        this.onBackPressListener = onBackPressListener;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public boolean onBackPressed() {
        // Returns true in every case. Back from the nav bar goes through onBackPressListener
        // instead.
        return true;
    }

    @Override
    public void bindSuccess() {
        if (idAuthListener != null) {
            // Passes this fragment along so the listener knows which fragment finished.
            idAuthListener.authSuccess(this);
        }
    }

    @Override
    public void bindFail() {
        if (idAuthListener != null) {
            idAuthListener.authFail();
        }
    }
}
