/*
 * Checks a real name and an ID card number locally, then posts them with the SDK user id to the
 * server. On success it parses the JSON reply, stores its fcm and id_card values in LocalBuffer
 * and calls bindListener.bindSuccess. A parse error or a server failure calls bindFail instead.
 * The progress dialog opened before the request is closed on every path. The listener comes from
 * newInstance, or from the parent fragment for an instance the system recreated.
 */
package com.galvafen.sdk.p.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.IdCardUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.GalvaFenProgressDialog;
import com.galvafen.sdk.p.view.listener.BindListener;
import com.galvafen.sdk.p.view.widget.LocalBuffer;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GalvaFenBindUserCardFragment extends GalvaFenBaseFragment implements View.OnClickListener {


    private EditText userName_et;
    private EditText idCard_et;
    private Button bind_bt;
    /**
     * Null-checked before each call, since onAttach leaves it null when there is no parent
     * fragment.
     */
    private BindListener bindListener;
    private GalvaFenProgressDialog mProgressDialog;
    private View mianView;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int mainViewId = GalvaFenResourceUtils.getLayout(getActivity(), "xyw_fm_bind_usercard");
        mianView = inflater.inflate(mainViewId, container, false);
        // initView must run first, since initData uses the button it finds.
        initView();
        initData();
        return mianView;
    }

    public void initView() {
        userName_et = (EditText) mianView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_fm_usercard_name_et"));
        idCard_et = (EditText) mianView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_fm_usercard_namecard_et"));
        bind_bt = (Button) mianView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_fm_usercard_bind_bt"));
    }

    public void initData() {
        bind_bt.setOnClickListener(this);
        mProgressDialog = GalvaFenProgressDialog.createDialog(getActivity());
        // Non-cancelable, so only the request callbacks close it.
        mProgressDialog.setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        final int viewID = view.getId();
        if (viewID == bind_bt.getId()) {
            bindUserCard();
        }
    }

    public void bindUserCard() {
        final String userName = userName_et.getText().toString().trim();
        final String userCard = idCard_et.getText().toString().trim();
        // The name is checked first, so when both fields are wrong only the name message is shown.
        if (!checkRealName(userName)) {
            GalvaFenToast.showToastShort(getActivity(), GalvaFenResourceUtils.getString(getActivity(), "xy_realname_name_info"));
        } else if (!checkIdCard(userCard)) {
            GalvaFenToast.showToastShort(getActivity(), GalvaFenResourceUtils.getString(getActivity(), "xy_realname_idcard_info"));
        } else {
            // Shown directly before the request; both callbacks close it.
            mProgressDialog.show();
            BLRequestParam params = new BLRequestParam();
            // Sends the SDK's stored user id together with the trimmed name and card number.
            params.put("uid", GalvaFenGameSDK.getInstance().getSdkUserId());
            params.put("real_name", userName);
            params.put("idcard", userCard);
            HttpUtil.getInstance().httpPost(Constant.SDK.URL.ADDICTION, params, new SDKCallback() {

                @Override
                public void onSuccess(Object result) {
                    // The server response must be JSON. Its "fcm" and "id_card" values are stored
                    // locally before bindSuccess is called. Any exception reports bindFail instead,
                    // and the finally block always closes the dialog.
                    try {
                        LogUtils.d("bind id success#" + result);
                        JSONObject response = JSON.parseObject(result.toString());
                        // fastjson's getString returns null for a missing key, and that null is
                        // then passed to syncUserAttributes.
                        LocalBuffer.syncUserAttributes("fcm",response.getString("fcm"));
                        LocalBuffer.syncUserAttributes("auth_idcard",response.getString("id_card"));
                        if (bindListener != null) {
                            bindListener.bindSuccess();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        if (bindListener != null) {
                            bindListener.bindFail();
                        }
                    }finally {
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void onFail(int code, String message) {
                    // Unlike the phone page, a failure here also calls bindFail, which on the
                    // real-name page reports a payment failure to the host.
                    GalvaFenToast.showToastShort(getActivity(),message);
                    mProgressDialog.dismiss();
                    if (bindListener != null) {
                        bindListener.bindFail();
                    }
                }
            });
        }

    }

    public static GalvaFenBindUserCardFragment newInstance(@NonNull BindListener bindListener) {
        GalvaFenBindUserCardFragment galvaFenBindUserCardFragment = new GalvaFenBindUserCardFragment();
        galvaFenBindUserCardFragment.bindListener = bindListener;
        return galvaFenBindUserCardFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 系统重建的实例没有经过 newInstance，监听者是承载本页的父 fragment
        if (bindListener == null) {
            // The cast throws ClassCastException if the parent fragment does not implement
            // BindListener.
            bindListener = (BindListener) getParentFragment();
        }
    }

    private boolean checkRealName(String name) {
        // Accepts 2 to 6 characters, each in the range U+4E00 to U+9FA5 or U+F900 to U+FA2D.
        // matches() requires the whole string to fit, so a 7-character name, or a name with a
        // space or a Latin letter, fails.
        Pattern pattern = Pattern.compile("[\\u4E00-\\u9FA5\\uf900-\\ufa2d]{2,6}");
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    private boolean checkIdCard(String idCard) {
        // Whether a card number passes is decided entirely by IdCardUtils.validateCard on the
        // trimmed input.
        return IdCardUtils.validateCard(idCard);
    }
}
