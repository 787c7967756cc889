/*
 * Fetches the SDK's remote configuration at startup and reports the combined initialisation result
 * to the game. initSDKSetting stores the activity, runs the user and payment modules' init on the
 * UI thread, then posts the config request. Its callback stores the parsed setting and status and
 * may start an app upgrade. Each callback ends by calling apiResponse, which reports through
 * ProxyCallbackHandler only once that handler has a status of its own, and then the caller's
 * onFinish.
 */
package com.galvafen.sdk.widget;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.ProxyCallbackHandler;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.model.GalvaFenPay;
import com.galvafen.sdk.model.GalvaFenUser;
import com.galvafen.sdk.model.bean.SDKSetting;
import com.galvafen.sdk.proxy.GameDataProxy;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;
import com.galvafen.sdk.utils.update.AppUpDateManger;
import com.galvafen.sdk.utils.update.DefaultPackageInstaller;

/**
 * SDKSettingManger
 * 管理SDK配置
 */
public class SDKSettingMgr {
    private static final String TAG = SDKSettingMgr.class.getClass().getSimpleName();

    private static SDKSettingMgr _INSTANCE;

    private Activity mActivity;

    private SDKSetting globalSDKSetting;

    /**
     * Starts at RESPONSE_NO and is set by the request callbacks; apiResponse reads it together
     * with the handler's status.
     */
    private APIResponseStatus apiResponseStatus = APIResponseStatus.RESPONSE_NO;

    private void apiResponse() {
        ProxyCallbackHandler instance = ProxyCallbackHandler.getInstance();

        // While the handler still reports RESPONSE_NO, nothing is sent. Otherwise success is
        // reported only when both statuses are RESPONSE_SUCCESS; any other pair, such as
        // RESPONSE_SUCCESS with RESPONSE_FAIL, gives code 0.
        if (instance.getApiResponseStatus() != APIResponseStatus.RESPONSE_NO) {
            Log.d("apiResponse", "SDKSettingMgr");
            if (instance.getApiResponseStatus() == APIResponseStatus.RESPONSE_SUCCESS && apiResponseStatus == APIResponseStatus.RESPONSE_SUCCESS) {
                // api 请求成功
                instance.getTargetCallBack().onInitResult(1, "初始化成功");
            } else {
                // api 请求失败
                instance.getTargetCallBack().onInitResult(0, "初始化失败");
            }
        }
    }

    /**
     * Lazily creates the single instance. Because the method itself is synchronized, two threads
     * cannot both create one.
     */
    public static synchronized SDKSettingMgr getInstance() {
        if (_INSTANCE == null) {
            synchronized (Object.class) {
                if (_INSTANCE == null) {
                    _INSTANCE = new SDKSettingMgr();
                }
            }
        }
        return _INSTANCE;
    }


    public APIResponseStatus getApiResponseStatus() {
        return apiResponseStatus;
    }

    public SDKSetting getGlobalSDKSetting() {
        return globalSDKSetting;
    }

    /**
     * 请求sdk的配置信息
     *
     * @param activity
     */
    public void initSDKSetting(final Activity activity, final APIResponse apiResponse) {

        // mActivity must be set before continueSDKLogic, which runs code through it, and before
        // the success callback, which passes it to the version check.
        this.mActivity = activity;

        continueSDKLogic();

        // Event 220 is recorded when the request starts, and 221 when it succeeds.
        GameDataProxy.getInstance().add(220);

        HttpUtil.getInstance().httpPost(Constant.SDK.URL.CONFIG_INIT,
                new BLRequestParam<>(),
                new SDKCallback<JSONObject>() {
                    @Override
                    public void onFail(int code, String message) {
                        super.onFail(code, message);
                        apiResponseStatus = APIResponseStatus.RESPONSE_SUCCESS;
                        apiResponse();
                        apiResponse.onFinish();
                        LogUtils.i("initSDKSetting#onFail-->code:" + code + ", message:" + message);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            GameDataProxy.getInstance().add(221);

                            LogUtils.d(result.toString());
                            globalSDKSetting = JSON.parseObject(result.toString(), SDKSetting.class);

                            // support is itself a JSON string. When it has an installed value,
                            // that value is copied to the setting's install status; a missing or
                            // empty string leaves the status untouched.
                            String support = globalSDKSetting.getSupport();
                            if (support != null && !"".equals(support)) {
                                JSONObject supportObject = JSON.parseObject(support);
                                if (supportObject.containsKey("installed")) {
                                    globalSDKSetting.setInstallStatus(supportObject.getIntValue("installed"));
                                }
                            }

                            apiResponseStatus = APIResponseStatus.RESPONSE_SUCCESS;

                            // An upgrade starts only when the config has an upgrade block and
                            // compareAPKVersionCode accepts its version code. The update event is
                            // recorded first, then the update manager is initialised with that
                            // block and run.
                            if (globalSDKSetting != null && globalSDKSetting.getUpgrade() != null &&
                                    DefaultPackageInstaller.compareAPKVersionCode(mActivity, globalSDKSetting.getUpgrade().getVersionCode())) {
                                GameDataProxy.getInstance().addUpdateEvent(globalSDKSetting.getUpgrade().getVersionName());
                                AppUpDateManger.getInstance().init(getGlobalSDKSetting().getUpgrade());
                                AppUpDateManger.getInstance().updateApp();
                            } else {
                                // This return still runs the finally block, so the init result and
                                // onFinish are delivered whether or not an upgrade starts.
                                return;
                            }
                        } catch (Exception e) {
                            LogUtils.e("initSDKSetting", e);
                            apiResponseStatus = APIResponseStatus.RESPONSE_SUCCESS;
                        } finally {
                            // apiResponse and onFinish run after success, after any exception and
                            // after the early return, so each successful response ends with
                            // exactly one onFinish.
                            apiResponse();
                            apiResponse.onFinish();
                        }


                    }
                }
        );
    }

    private void continueSDKLogic() {
        // runOnUiThread runs the init at once when already on the UI thread and posts it
        // otherwise; in both cases it does not wait for the config request.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GalvaFenUser.getInstance().init();
                GalvaFenPay.getInstance().init();
            }
        });
    }

    public interface APIResponse {

        void onFinish();
    }

    public enum APIResponseStatus {
        RESPONSE_NO,
        RESPONSE_FAIL,
        RESPONSE_SUCCESS,
    }


}
