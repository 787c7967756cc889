/*
 * Shows the agreement text in a WebView loaded from a fixed remote page. A back button hands
 * control to the host activity's back handling. The host comes from newInstance or, for an
 * instance the system recreated, from onAttach.
 */
package com.galvafen.sdk.p.view.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;

/**
 * Function 条款
 **/

public class GalvaFenAgreementFragment extends GalvaFenBaseFragment implements View.OnClickListener {

    private GalvaFenMainActivity mActivity;
    private ImageButton mBackBtn;
    private WebView mBodyView;

    public static GalvaFenAgreementFragment newInstance(GalvaFenMainActivity activity) {
        GalvaFenAgreementFragment fragment = new GalvaFenAgreementFragment();
        fragment.mActivity = activity;

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // The cast below throws ClassCastException if the hosting activity is not a
        // GalvaFenMainActivity.
        super.onAttach(context);
        // 系统重建的实例没有经过 newInstance，在这里取回宿主
        mActivity = (GalvaFenMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity is used for resource lookups here; onAttach always runs before onCreateView,
        // so it is already set.
        View view = inflater.inflate(GalvaFenResourceUtils.getLayout(mActivity, "xy_fragment_agreement_layout2"), container, false);
        mBackBtn = (ImageButton) view.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_agreement_back"));
        mBodyView = (WebView) view.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_agreement_body"));
        // The background color is set before the page loads, so the view shows it while content
        // arrives.
        mBodyView.setBackgroundColor(Color.parseColor("#e8e7e7"));
        mBodyView.loadUrl("http://uc.sdkvendor.example/register/mobile_agreement.html");
        mBackBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The back button reuses the activity's back path instead of removing this fragment
        // itself.
        mActivity.onBackPressed();
    }
}
