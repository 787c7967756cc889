/*
 * Runs an in-app payment screen. onCreate registers the activity as the SDK's pay-result listener
 * and shows either the fixed-amount or the any-amount pay fragment. pay() posts an order-creation
 * request built from the intent extras, and on success stores the response in payParams. Depending
 * on the global recharge real-name setting, it then calls payParam directly or first goes through
 * gotoRealNameFragment. payParam hands off to AliPay, WXPay or a web pay fragment. mFragments is a
 * hand-kept stack that mirrors what is shown in the xy_main_view container, and the back and auth
 * callbacks pop it.
 */
package com.galvafen.sdk.p.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.model.bean.SDKSetting;
import com.galvafen.sdk.p.common.IGalvaFenPayResult;
import com.galvafen.sdk.p.model.AliPay;
import com.galvafen.sdk.p.model.PayMethodType;
import com.galvafen.sdk.p.model.WXPay;
import com.galvafen.sdk.p.view.GalvaFenBaseActivity;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.dialog.PayReslutDialog;
import com.galvafen.sdk.p.view.fragment.GalvaFenPayFragment;
import com.galvafen.sdk.p.view.fragment.GalvaFenPayUnFixedFragment;
import com.galvafen.sdk.p.view.fragment.GalvaFenWebPayFragment;
import com.galvafen.sdk.p.view.fragment.identity.IdentityAuthFragment;
import com.galvafen.sdk.p.view.listener.IdentityAuthListener;
import com.galvafen.sdk.p.view.listener.OnFragmentListener;
import com.galvafen.sdk.p.view.widget.LocalBuffer;
import com.galvafen.sdk.proxy.GameDataProxy;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;
import com.galvafen.sdk.widget.SDKSettingMgr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 描述: 支付流程管理类。
 */
public class GalvaFenPayActivity extends GalvaFenBaseActivity implements IGalvaFenPayResult, IdentityAuthListener {

    /**
     * These codes are compared against getIdentityAuth()'s result, and the value is also passed to
     * the auth fragment as its auth type.
     */
    private final int IDENTITY_AUTH_PHONE = 2;//短信验证身份
    private final int IDENTITY_AUTH_ID = 4;//身份证验证

    /**
     * getIdentityAuth() returns this when the logged-in user has neither a phone nor an ID-card
     * auth value.
     */
    private final int IDENTITY_AUTH_NONE = 6;//未实名
    /**
     * The last element is the fragment on screen. Every goto method appends its fragment.
     * onBackPressed, authSuccess and authFail remove the top one. finish and
     * onConfigurationChanged clear the list.
     */
    public List<GalvaFenBaseFragment> mFragments = new ArrayList<GalvaFenBaseFragment>();//fragment栈
    private AlertDialog cancelDialog;//取消订单时弹出

    /**
     * Set only in pay()'s success callback. gotoRealNameFragment, authSuccess and authFail all
     * pass it to payParam, so they must run after an order was created.
     */
    private JSONObject payParams;//支付的参数
    /**
     * Stays 0 until an SDKSetting is read. authFail treats 2 as the only case where a failed auth
     * still lets payment go ahead.
     */
    private int payAuthSet = 0;//支付时，是否需要实名的设置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy, so onPayResult reaches this activity only while
        // it is alive.
        GalvaFenGameSDK.getInstance().addListener(IGalvaFenPayResult.class, this);
        setContentView(GalvaFenResourceUtils.getLayout(this, "xy_activity_pay_layout"));
        // onConfigurationChanged reads the same extra to rebuild the starting screen.
        boolean isFixedPay = getIntent().getBooleanExtra("galvafen_key_is_fixed_pay", false);
        if (isFixedPay) {
            gotoPayFragment(null);
        } else {
            gotoPayUnFixedFragment();
        }
        // Must run in onCreate because showCancelDialog dereferences cancelDialog without a null
        // check.
        createCancelDialog();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 跳转到固定金额的支付界面
     *
     * @param price 金额
     */
    public void gotoPayFragment(String price) {

        GalvaFenPayFragment fragment = new GalvaFenPayFragment();
        if (!TextUtils.isEmpty(price)) {
            // The price arrives in yuan and is stored in cents, as the int pay() reads, so "6.5"
            // becomes 650. It is rounded to the nearest cent, and a non-numeric price throws
            // NumberFormatException.
            int money = (int) Math.round(Double.valueOf(price) * 100);
            getIntent().putExtra("galvafen_key_money", money);
        }
        // The fragment receives every intent extra, including the money just stored, which is also
        // what pay() later reads.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().
                replace(GalvaFenResourceUtils.getId(this, "xy_main_view"), fragment).commitAllowingStateLoss();
        // replace() swaps the container content, while the list keeps earlier fragments so back
        // navigation can restore them.
        mFragments.add(fragment);
    }

    /**
     * 跳转到任意金额的支付界面
     */
    public void gotoPayUnFixedFragment() {

        GalvaFenPayUnFixedFragment fragment = new GalvaFenPayUnFixedFragment();
        getSupportFragmentManager().beginTransaction().
                replace(GalvaFenResourceUtils.getId(this, "xy_main_view"), fragment).commitAllowingStateLoss();
        mFragments.add(fragment);
    }

    /**
     * 进行web形式的支付
     */
    public void gotoWebPayFragment(String url, String paramStr, String method, PayMethodType payMethod) {
        // Used by payParam for every payment type other than ALIPAY and WXPAY.
        GalvaFenWebPayFragment fragment = GalvaFenWebPayFragment.newInstance(this, url, paramStr, method, payMethod);
        getSupportFragmentManager().beginTransaction().
                replace(GalvaFenResourceUtils.getId(this, "xy_main_view"), fragment).commitAllowingStateLoss();
        mFragments.add(fragment);
    }

    /**
     * 跳转到实名制界面
     *
     * @param canClose 是否可关闭
     */
    public void gotoRealNameFragment(boolean canClose) {

        // If the user already has phone or ID-card auth, no form is shown and payment continues at
        // once. Otherwise the form opens with type IDENTITY_AUTH_NONE.
        int identityAuth = getIdentityAuth();

        if(identityAuth != IDENTITY_AUTH_NONE){
            payParam(payParams);

        }else{
            Bundle arg = new Bundle();
            arg.putInt("Fragment:param:auth:type", identityAuth);
            arg.putBoolean("Fragment:param:auth:nav:back", false);
            // canClose comes from pay(): false when the setting is 1 (auth required) and true when
            // it is 2.
            arg.putBoolean("Fragment:param:auth:nav:close", canClose);
            arg.putBoolean("Fragment:param:auth:show:law", true);

            IdentityAuthFragment fragment = IdentityAuthFragment.newInstance(this);
            // Routes the form's result to authSuccess or authFail on this activity.
            fragment.registerForBindResult(this);
            fragment.registerForBackPress(new OnFragmentListener() {
                @Override
                public void onBackPressed() {
                    // Delegates to the activity so the stack logic there decides whether to pop
                    // the form.
                    GalvaFenPayActivity.this.onBackPressed();
                }
            });
            fragment.setArguments(arg);

            // add() rather than replace() keeps the pay fragment in the container underneath the
            // auth form.
            getSupportFragmentManager().beginTransaction().
                    add(GalvaFenResourceUtils.getId(this, "xy_main_view"), fragment).commitAllowingStateLoss();
            mFragments.add(fragment);
        }
    }

    //验证是否需要实名制
    private int getIdentityAuth() {
        // The phone check wins: a user with both values gets IDENTITY_AUTH_PHONE. A missing key
        // reads as an empty string through optString, so it counts as absent.
        int identityAuth = IDENTITY_AUTH_NONE;

        org.json.JSONObject loginUser = LocalBuffer.getUserObject();
        if (loginUser != null) {
            String auth_phone = loginUser.optString("auth_phone");
            if (!"".equals(auth_phone) && auth_phone != null) {
                identityAuth = IDENTITY_AUTH_PHONE;

            } else {
                String auth_idcard = loginUser.optString("auth_idcard");
                if (!"".equals(auth_idcard) && auth_idcard != null) {
                    identityAuth = IDENTITY_AUTH_ID;
                }
            }
        }
        return identityAuth;
    }

    @Override
    public void finish() {
        super.finish();
        // The stack is emptied so no stale fragments survive after the screen closes.
        mFragments.clear();
        overridePendingTransition(-1, -1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GalvaFenGameSDK.getInstance().removeListener(IGalvaFenPayResult.class, this);
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard of whatever view has focus before any navigation happens.
        if (getCurrentFocus() != null) {
            //根据EditText所在窗体上的view 隐藏软键盘
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // The top fragment gets the first say only when something lies beneath it. Returning true
        // stops all further handling.
        if (mFragments.size() > 1) {
            GalvaFenBaseFragment currentFragment = mFragments.get(mFragments.size() - 1);
            boolean consume = currentFragment.onBackPressed();
            if (consume) {
                return;
            }
        }

        // Pops one level. For example, [payFragment, webFragment] shows payFragment again and
        // leaves [payFragment].
        if (mFragments.size() > 1) {
            Fragment lastFragment = mFragments.get(mFragments.size() - 2);

            getSupportFragmentManager().beginTransaction().
                    replace(GalvaFenResourceUtils.getId(this, "xy_main_view"), lastFragment).commitAllowingStateLoss();
            mFragments.remove(mFragments.size() - 1);
        } else if (mFragments.size() == 1) {
            if (mFragments.get(0) instanceof GalvaFenPayFragment || mFragments.get(0) instanceof GalvaFenPayUnFixedFragment) {
                showCancelDialog();
            }
        }
    }

    public void showCancelDialog() {
        // The guard keeps repeated back presses from showing the dialog twice.
        if (!cancelDialog.isShowing()) {
            cancelDialog.show();
        }
    }

    public void createCancelDialog() {
        cancelDialog = new AlertDialog.Builder(this).setMessage("您的订单尚未支付，是否取消支付？")
                .setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Reports the cancel code to the SDK before closing, so the caller learns
                        // the order was abandoned.
                        GalvaFenGameSDK.getInstance().onResult(1000012, "pay cancel");
                        finish();
                    }
                }).create();

        // Touching outside does not dismiss the dialog, so the user has to choose one of the
        // buttons.
        cancelDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 根据选择的支付类型发起支付请求
     *
     * @param paymentType
     */
    public void pay(final PayMethodType paymentType) {

        // money defaults to 0 when the extra is absent and is sent as the decimal string of the
        // cent value, e.g. 650 becomes "650".
        if (getIntent() != null) {
            String cpOrderNo = getIntent().getStringExtra("galvafen_key_cp_order_no");
            String currency = getIntent().getStringExtra("galvafen_key_currency");
            String extension = getIntent().getStringExtra("galvafen_key_extension");
            int money = getIntent().getIntExtra("galvafen_key_money", 0);
            String userId = getIntent().getStringExtra("galvafen_key_user_id");
            String serverId = getIntent().getStringExtra("galvafen_key_server_id");
            String serverName = getIntent().getStringExtra("galvafen_key_server_name");
            String productName = getIntent().getStringExtra("galvafen_key_product_name");
            String productDesc = getIntent().getStringExtra("galvafen_key_product_desc");

            BLRequestParam<String, String> params = new BLRequestParam<String, String>();
            params.put("payment_type", paymentType.getPayValue());
            params.put("cp_order_no", cpOrderNo);
            params.put("currency", currency);
            params.put("extension", extension);
            params.put("money", money+"");
            params.put("user_id", userId);
            params.put("server_id", serverId);
            params.put("server_name", serverName);
            params.put("product_name", productName);
            params.put("product_desc", productDesc);

            // The request is asynchronous; everything after order creation happens in these
            // callbacks.
            HttpUtil.getInstance().httpPost(Constant.SDK.URL.CREATE_PAY_ORDER, params, new SDKCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        GameDataProxy.getInstance().add(616);

                        hideProgressDialog();
                        // The enum is stored in the response so payParam can read it back with
                        // getObject("paymentType").
                        result.put("paymentType", paymentType);
                        payParams = result;
                        SDKSetting sdkSetting = SDKSettingMgr.getInstance().getGlobalSDKSetting();
                        // A missing setting and any value other than 1 or 2 fall through to paying
                        // without auth.
                        if (sdkSetting != null) {
                            payAuthSet = sdkSetting.getRechargeRealName();

                            //支付实名验证：0不需要，1必须实名，2可关闭跳过
                            switch (payAuthSet){
                                case 0:
                                    payParam(payParams);
                                    break;

                                case 1:
                                    gotoRealNameFragment(false);
                                    break;

                                case 2:
                                    gotoRealNameFragment(true);
                                    break;

                                default:
                                    payParam(payParams);
                                    break;
                            }

                        }else{
                            payParam(payParams);
                        }


                    } catch (Exception e) {
                        // Any exception here, including one thrown inside payParam or
                        // gotoRealNameFragment, ends in the failure result dialog.
                        e.printStackTrace();
                        onPayResult(1000010, "pay fail!");
                    }
                }

                @Override
                public void onFail(int resultCode, String errorMsg) {
                    hideProgressDialog();
                    // Every order failure is reported to the SDK. Only the user-facing toast
                    // depends on resultCode, and it is skipped for 104.
                    GalvaFenGameSDK.getInstance().onResult(1000010, "get order error!");

                    if (resultCode != 104) {
                        GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), errorMsg);
                    }
                }
            });
        }
    }

    /**
     * 1. 支付宝 和微信走本地支付，
     * 2. 其他走网页支付
     */
    public void payParam(JSONObject result) {
        GameDataProxy.getInstance().add(617);

        // Reads back the enum that pay() stored under "paymentType".
        PayMethodType payMethod = result.getObject("paymentType", PayMethodType.class);

        JSONObject param = null;
        if (result.containsKey("param")) {
            param = result.getJSONObject("param");
        }

        // paramStr is null when the response has no "param" object or it is empty.
        String paramStr = parseGetParams(param, "utf-8");

        String url = "";
        if (result.containsKey("url")) {
            url = result.getString("url");
        }

        String method = "";
        if (result.containsKey("method")) {
            method = result.getString("method");
        }

        //alipay-->paramStr
        //wxpay--->param
        if (payMethod == PayMethodType.ALIPAY) {
            AliPay.getInstance().pay(paramStr);

        } else if (payMethod == PayMethodType.WXPAY) {
            WXPay.getInstance().pay(param);

        } else {
            gotoWebPayFragment(url, paramStr, method, payMethod);
        }
        // The progress dialog covers only the native SDK hand-offs and can be cancelled.
        // onPayResult hides it when a result arrives.
        if (payMethod == PayMethodType.ALIPAY || payMethod == PayMethodType.WXPAY) {
            showProgressDialog(true);
            setProgressCanaelable(true);
        }


    }


    /**
     * Builds a form-encoded query string in keySet order, encoding only the values. For example,
     * {a:"x y", b:"1"} becomes "a=x+y&b=1". An entry whose encoding or lookup throws is skipped.
     */
    private String parseGetParams(JSONObject param, String encode) {

        String paramStr = null;
        if (param != null && !param.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            Iterator<String> keyItor = param.keySet().iterator();
            while (keyItor.hasNext()) {
                try {
                    String key = keyItor.next();
                    String val = param.getString(key);
                    sb.append(key).append("=").
                            append(URLEncoder.encode(val, encode)).
                            append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Drops the trailing "&" that the loop appends after the last pair.
            paramStr = sb.deleteCharAt(sb.length() - 1).toString();

        }

        return paramStr;
    }

    /**
     * 支付结束，对支付回来的返回值进行处理
     *
     * @param code
     * @param reslutMsg
     */
    @Override
    public void onPayResult(int code, String reslutMsg) {
        // Shows the outcome in a result dialog; the activity itself is not finished here.
        hideProgressDialog();
        PayReslutDialog payReslutDialog = new PayReslutDialog(this, GalvaFenResourceUtils.getStyle(this, "xy_dialog"));
        payReslutDialog.setReslut(code, reslutMsg);
        payReslutDialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The fragment stack is discarded and rebuilt from the starting screen. A fixed price
        // stored earlier by gotoPayFragment is still in the intent extras, so it survives the
        // rebuild.
        boolean isFixedPay = getIntent().getBooleanExtra("galvafen_key_is_fixed_pay", false);
        mFragments.clear();
        if (isFixedPay) {
            gotoPayFragment(null);
        } else {
            gotoPayUnFixedFragment();
        }
    }

    @Override
    public void authSuccess(GalvaFenBaseFragment mCurrentStackTopFragment) {
        //认证成功后
        GalvaFenBaseFragment lastFragment = mFragments.get(mFragments.size() - 2);
        // Assumes the auth form sits directly on top of the pay fragment and shows the one beneath
        // it. The form is then removed by identity rather than by position.
        getSupportFragmentManager().beginTransaction().
                replace(GalvaFenResourceUtils.getId(this, "xy_main_view"), lastFragment).commitAllowingStateLoss();
        mFragments.remove(mCurrentStackTopFragment);
        GalvaFenToast.showToastShort(this, "绑定成功");
        // Payment resumes with the order response saved in pay().
        payParam(payParams);
    }

    @Override
    public void authFail() {

        //如果实名制设置为可跳过,则认证失败后用户流程还是可以走下去
        if (payAuthSet == 2) {
            // Skippable setting: the form is popped and payment goes ahead anyway. Otherwise the
            // form stays on screen and the failure dialog is shown.
            Fragment lastFragment = mFragments.get(mFragments.size() - 2);
            getSupportFragmentManager().beginTransaction().
                    replace(GalvaFenResourceUtils.getId(this, "xy_main_view"), lastFragment).commitAllowingStateLoss();
            mFragments.remove(mFragments.size() - 1);
            payParam(payParams);
        } else {
            onPayResult(1000010, "pay fail!");
        }
    }
}
