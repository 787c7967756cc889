/*
 * Collects a real name and an ID card number, checks both on the device, and posts them with the
 * SDK user id to Constant.SDK.URL.ADDICTION. The fcm value in the reply decides which of three
 * layouts is visible and sets fcmStatus, which is reported through GalvaFenGameSDK.onResult with
 * code 1000014. fcmStatus is shared by the HTTP callback and the close/back handler, and the
 * handler reports again on exit unless the stored status is 1000021. mActivity must be set, by
 * newInstance or onAttach, before onCreateView, because every resource lookup and callback uses
 * it.
 */
package com.galvafen.sdk.p.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.IdCardUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GalvaFenRealNameFragment extends GalvaFenBaseFragment implements View.OnClickListener {

    /**
     * Set by newInstance and again in onAttach. Every member uses this field instead of getActivity().
     */
    private GalvaFenMainActivity mActivity;

    /**
     * Each branch that changes these makes exactly one layout VISIBLE and the other two INVISIBLE,
     * so the hidden ones still keep their space in the layout.
     */
    private LinearLayout mLayout1, mLayout2, mLayout3;

    private Button mRealNameAuthBtn, mRealNameEditBtn;

    private EditText mRealNameView, mIdcardView;

    private ImageButton mBackBtn, mCloseView;

    /**
     * Stays 0 until the first successful reply, then becomes 1000020 or 1000021. Failed requests
     * do not change it.
     */
    private int fcmStatus = 0;

    /**
     * Sets only mActivity; fcmStatus and the view fields start at their defaults.
     */
    public static GalvaFenRealNameFragment newInstance(GalvaFenMainActivity activity) {
        GalvaFenRealNameFragment fragment = new GalvaFenRealNameFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The views are found once here, and onClick matches clicks by these references, so a
        // newly created view replaces the references and the listeners together.
        View view = inflater.inflate(GalvaFenResourceUtils.getLayout(mActivity, "xy_fragment_realname_layout"),
                container, false);
        mCloseView = (ImageButton) view.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_realname_close"));
        mBackBtn = (ImageButton) view.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_realname_back"));
        mLayout1 = (LinearLayout) view.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_realname_layout_1"));
        mLayout2 = (LinearLayout) view.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_realname_layout_2"));
        mLayout3 = (LinearLayout) view.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_realname_layout_3"));
        mRealNameAuthBtn = (Button) view.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_realname_auth"));
        mRealNameEditBtn = (Button) view.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_realname_edit"));
        mRealNameView = (EditText) view.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_realname_name"));
        mIdcardView = (EditText) view.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_realname_idcard"));

        mCloseView.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mRealNameAuthBtn.setOnClickListener(this);
        mRealNameEditBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {

        // Clicks are matched by view reference rather than by id. The name is checked before the
        // ID card, so only the first failing check shows its toast.
        if (v == mRealNameAuthBtn) {
            String name = mRealNameView.getText().toString();
            String idcard = mIdcardView.getText().toString();
            if (!checkRealName(name)) {
                GalvaFenToast.showToastShort(mActivity, GalvaFenResourceUtils.getString(mActivity, "xy_realname_name_info"));
            } else if (!checkIdCard(idcard)) {
                GalvaFenToast.showToastShort(mActivity, GalvaFenResourceUtils.getString(mActivity, "xy_realname_idcard_info"));
            } else {
                // The dialog is shown before the request is sent and hidden at the start of both
                // callbacks.
                mActivity.showProgressDialog(false);

                BLRequestParam params = new BLRequestParam();
                params.put("uid", mActivity.getSdkUserId());
                // The name is sent exactly as typed; because the pattern admits no spaces, a name
                // that passed the check contains none.
                params.put("real_name", name);
                params.put("idcard", idcard);
                HttpUtil.getInstance().httpPost(Constant.SDK.URL.ADDICTION, params, new SDKCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject reslut) {
                        try {
                            mActivity.hideProgressDialog();
                            int fcm;
                            // A reply without fcm is given -1 and takes the default branch. For
                            // example, {"fcm":2} gives 1000021 and shows layout 2, while
                            // {"fcm":1}, {"fcm":0} or a missing key give 1000020 and show layout
                            // 3.
                            if (reslut.containsKey("fcm")) {
                                fcm = reslut.getIntValue("fcm");
                            } else {
                                fcm = -1;
                            }
                            switch (fcm) {
                                case 1:
                                    fcmStatus = 1000020;
                                    mLayout1.setVisibility(View.INVISIBLE);
                                    mLayout2.setVisibility(View.INVISIBLE);
                                    mLayout3.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    fcmStatus = 1000021;
                                    mLayout1.setVisibility(View.INVISIBLE);
                                    mLayout2.setVisibility(View.VISIBLE);
                                    mLayout3.setVisibility(View.INVISIBLE);
                                    break;
                                default:
                                    fcmStatus = 1000020;
                                    mLayout1.setVisibility(View.INVISIBLE);
                                    mLayout2.setVisibility(View.INVISIBLE);
                                    mLayout3.setVisibility(View.VISIBLE);
                                    break;
                            }
                            // Reported once for each successful reply, as the status number in
                            // string form, for example "1000021".
                            GalvaFenGameSDK.getInstance().onResult(1000014, String.valueOf(fcmStatus));
                        } catch (JSONException e) {
                            // This path reports 1000020 whatever value fcmStatus holds, and also
                            // logs the exception.
                            GalvaFenGameSDK.getInstance().onResult(1000014, String.valueOf(1000020));
                            LogUtils.e("", e);
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // Every failure reports 1000020 but leaves fcmStatus as it was, so a later
                        // close reports 1000020 again unless an earlier reply stored 1000021.
                        mActivity.hideProgressDialog();
                        LogUtils.e("realNameRegister fail!code=" + code + ",message=" + message);
                        GalvaFenGameSDK.getInstance().onResult(1000014, String.valueOf(1000020));
                        // Code 104 shows no toast; any other failure shows the server's message,
                        // using the SDK context rather than mActivity.
                        if (code != 104) {
                            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), message);
                        }
                    }
                });
            }
        } else if (v == mRealNameEditBtn) {
            // Goes back to the input layout without resetting fcmStatus, so a close right after
            // this still follows the last reply.
            mLayout1.setVisibility(View.VISIBLE);
            mLayout2.setVisibility(View.INVISIBLE);
            mLayout3.setVisibility(View.INVISIBLE);
        } else if (v == mCloseView || v == mBackBtn) {
            // Closing or going back reports 1000020 unless the latest reply set 1000021. This
            // includes the case where no reply arrived yet (status 0).
            if (fcmStatus != 1000021) {
                GalvaFenGameSDK.getInstance().onResult(1000014, String.valueOf(1000020));
            }
            // Back is handed to the host activity after any report above.
            mActivity.onBackPressed();
        }

    }

    private boolean checkRealName(String realName) {

        // The whole string must match: two to six characters, each from one of the two listed
        // Unicode ranges. For example, an empty string, a single character, or a name containing a
        // space or a Latin letter fails. The pattern is compiled again on each call.
        Pattern p = Pattern.compile("[\\u4E00-\\u9FA5\\uf900-\\ufa2d]{2,6}");
        Matcher m = p.matcher(realName);
        return m.matches();

    }

    private boolean checkIdCard(String idCard) {
        // Whether the number is valid is decided entirely by IdCardUtils.validateCard.
        return IdCardUtils.validateCard(idCard);
    }
}
