/*
 * Shows a notice that blocks payment until the account has identity data. Confirming slides in a
 * two-tab pager where the user binds either a phone number or an ID card. newInstance sets the
 * host GalvaFenPayActivity and the pending payment JSON. Both child pages report back through this
 * fragment's BindListener methods. A successful bind removes this page and resumes the payment
 * through payParam with the stored data. The back button, the cancel button and the system back
 * key all report a payment failure to the host instead.
 */
package com.galvafen.sdk.p.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.activity.GalvaFenPayActivity;
import com.galvafen.sdk.p.view.adapter.GalvaFenBindAdapter;
import com.galvafen.sdk.p.view.control.PagerSlidingTabStrip;
import com.galvafen.sdk.p.view.listener.BindListener;

import java.util.ArrayList;

/**
 * Serves as the BindListener for both child tabs, so their results flow into bindSuccess and
 * bindFail here.
 */
@Deprecated
public class GalvaFenAccountRealNameFragment extends GalvaFenBaseFragment implements View.OnClickListener, BindListener {


    private View mianView;
    /**
     * Payment parameters from newInstance, passed unchanged to payParam after a successful bind.
     */
    private JSONObject data;
    private ImageButton back_bt;
    private ViewPager context_vp;
    private PagerSlidingTabStrip title_ps;
    /**
     * Notice panel shown first; it is hidden once its slide-out animation ends.
     */
    private View prompt_rl;
    /**
     * Panel holding the tab strip and pager, slid in over the notice.
     */
    private View bind_rl;
    private Button bind_negative_bt;
    private Button bind_positive_bt;
    private TextView prompt_rl_context;
    /**
     * Set only by newInstance; bindFail and removeSelf both rely on it.
     */
    private GalvaFenPayActivity mActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are resolved by resource name at runtime, not through generated
        // constants.
        int mianViewId = GalvaFenResourceUtils.getLayout(getActivity(), "xyw_ac_bind_identity");
        mianView = inflater.inflate(mianViewId, container, false);
        // initView must run before initData, which uses the views it finds.
        initView();
        initData();
        return mianView;
    }

    public void initView() {
        context_vp = (ViewPager) mianView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_ac_bind_context"));
        title_ps = (PagerSlidingTabStrip) mianView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_ac_bind_title"));
        back_bt = (ImageButton) mianView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_ac_bind_back_bt"));
        prompt_rl = mianView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_ac_bind_prompt_rl"));
        bind_rl = mianView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_ac_bind_rl"));
        bind_negative_bt = (Button) mianView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_ac_bind_prompt_negative"));
        bind_positive_bt = (Button) mianView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_ac_bind_prompt_positive"));
        prompt_rl_context = (TextView) mianView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_ac_bind_prompt_context"));
    }

    public void initData() {
        // The notice is built from HTML font tags so that parts of the text get different colors.
        prompt_rl_context.setText(Html.fromHtml("<font color=\"#a2a2a2\">按照政府部门关于</font><font color=\"#fd753a\">实名注册</font><font color=\"#a2a2a2\">的要求，在您未绑定有效身份信息之前，账号无法充值，敬请见谅。</font>"));
        // Titles pair with the fragments list by index: index 0 is the phone tab and index 1 is
        // the ID card tab.
        String[] title = {"手机号绑定", "身份证绑定"};
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(GalvaFenBindPhoneFragment.newInstance(this));
        fragments.add(GalvaFenBindUserCardFragment.newInstance(this));
        // The child fragment manager is used because the pages live inside this fragment; the tab
        // strip is linked only after the adapter is set.
        context_vp.setAdapter(new GalvaFenBindAdapter(getChildFragmentManager(), title, fragments));
        title_ps.setViewPager(context_vp);
        back_bt.setOnClickListener(this);
        bind_positive_bt.setOnClickListener(this);
        bind_negative_bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        // Back and cancel both leave the page and report a payment failure, while confirm only
        // switches panels.
        if (viewID == back_bt.getId() || viewID == bind_negative_bt.getId()) {
            removeSelf();
            bindFail();
        } else if (viewID == bind_positive_bt.getId()) {
            showbindView();
        }
    }

    public void showbindView() {
        // bind_rl starts one of its own widths to the right and ends at x 0. For example, a 400 px
        // wide panel moves from +400 to 0 in 300 ms.
        TranslateAnimation bindAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        bindAnimation.setDuration(300);
        bindAnimation.setFillAfter(false);
        bindAnimation.setInterpolator(new LinearInterpolator());
        // prompt_rl moves from its place to minus one parent width, which is fully off the left
        // edge.
        TranslateAnimation promptAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        promptAnimation.setDuration(300);
        promptAnimation.setFillAfter(false);
        promptAnimation.setInterpolator(new LinearInterpolator());
        promptAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // fillAfter is false, so without GONE the notice would snap back into view
                        // when the animation ends.
                        prompt_rl.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Both animations start together with the same 300 ms linear timing, so the panels move
        // side by side.
        bind_rl.startAnimation(bindAnimation);
        prompt_rl.startAnimation(promptAnimation);
    }

    @Override
    public void bindSuccess() {
        // Order matters here: removeSelf swaps the container back to the previous page before the
        // payment resumes with the saved data.
        GalvaFenToast.showToastShort(getActivity(), "绑定成功");
        removeSelf();
        ((GalvaFenPayActivity) getActivity()).payParam(data);
    }

    @Override
    public void bindFail() {
        // Reports failure to the host with the fixed code 1000010. Cancel, back and the system
        // back key call this, and so does the ID card tab when its request fails.
        mActivity.onPayResult(1000010, "pay fail!");
    }

    @Override
    public boolean onBackPressed() {
        // The system back key counts as cancelling: the payment failure is reported before false
        // is returned to the caller.
        bindFail();
        return false;
    }

    /**
     * The only path that sets mActivity and data, which the other methods expect to be present.
     */
    public static GalvaFenAccountRealNameFragment newInstance(GalvaFenPayActivity activity, JSONObject data) {
        GalvaFenAccountRealNameFragment fragment = new GalvaFenAccountRealNameFragment();
        fragment.mActivity = activity;
        fragment.data = data;
        return fragment;
    }

    public void removeSelf() {
        // Takes the second-to-last entry of the host's list as the page to return to. The list
        // must therefore hold at least two entries with this one last; for example, with [A, this]
        // it shows A.
        Fragment previousFragment = mActivity.mFragments.get(mActivity.mFragments.size() - 2);
        mActivity.getSupportFragmentManager().beginTransaction().replace(GalvaFenResourceUtils.getId(mActivity, "xy_main_view"), previousFragment).commitAllowingStateLoss();
        // Removing this entry after the replace makes the list's tail match the page now shown
        // again.
        mActivity.mFragments.remove(this);
    }
}
