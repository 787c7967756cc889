/*
 * Serves as the one entry point a game calls for SDK setup, account, payment and activity
 * lifecycle events, and hands most of the work to the user, pay, data and plugin singletons. Setup
 * takes two calls in order. First, initAllConfigs fills the shared parameter store. Then init
 * keeps the callback, a weak reference to the main activity and the game config, and runs
 * initSDKSelf, which dereferences that store. Listeners are kept in one list per listener
 * interface. The lifecycle methods pass each event to every registered IActivityCallback, and
 * onResult passes each result to the callback, then to SDK listeners, then to user listeners.
 */
package com.galvafen.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.common.AuthUser;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.IBaseListener;
import com.galvafen.sdk.common.ProxyCallbackHandler;
import com.galvafen.sdk.common.GalvaFenGameConfig;
import com.galvafen.sdk.common.bean.UserExtraData;
import com.galvafen.sdk.common.permission.PermissionManager;
import com.galvafen.sdk.common.utils.FileUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;
import com.galvafen.sdk.model.PayParams;
import com.galvafen.sdk.model.GalvaFenPay;
import com.galvafen.sdk.model.GalvaFenUser;
import com.galvafen.sdk.model.bean.GalvaFenUserModel;
import com.galvafen.sdk.plugins.PluginFactory;
import com.galvafen.sdk.proxy.GameDataProxy;
import com.galvafen.sdk.utils.ComponentFactory;
import com.galvafen.sdk.utils.GalvaFenServerManager;
import com.galvafen.sdk.widget.SDKSettingMgr;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * SDK接口类，负责XiYou SDK的初始化，账号，支付
 * 等公开接口，并验证各参的合法性(是否为空等)。
 */
public class GalvaFenGameSDK {
    public static final int TYPE_EXTEND = 4;

    public static final int TYPE_PAY = 2;

    public static final int TYPE_USER = 1;

    public static final int TYPE_VERSION = 3;

    /**
     * Fallback returned by getMasterID when the MASTER_ID parameter is missing or empty.
     */
    private static final String MASTER_ID_GALVAFEN = "25";

    private Application mApplication;

    private GalvaFenGameConfig mGameConfig;

    private static GalvaFenGameSDK instance;

    /**
     * Held weakly so the SDK does not keep a destroyed activity alive; getContext checks it on
     * every use.
     */
    private WeakReference<Activity> weakActivity;

    /**
     * Bound to the main looper when the singleton is built, so anything posted through it runs on
     * the UI thread, whichever thread created the instance.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps each listener interface to its own list. A list is created on the first add, lookup or
     * removal and is never dropped.
     */
    private Map<Class<? extends IBaseListener>, Collection<? extends IBaseListener>> listeners = new HashMap<>();

    /**
     * Creates the instance lazily on the first call and returns that same instance afterwards; the
     * null check takes no lock.
     */
    public static GalvaFenGameSDK getInstance() {
        if (instance == null) {
            instance = new GalvaFenGameSDK();
            LogUtils.i("new GalvaFenGameSDK.....");
        }
        return instance;
    }

    /**
     * Static, and assigned only by initAllConfigs; until then the string getters return empty
     * values and several other methods throw.
     */
    private static GalvaFenSDKParams sdkParams;//SDK配置文件

    /**
     * Set only by init. onServerResult and requestAvailableServer dereference it directly, so they
     * need init to have run.
     */
    private IGalvaFenSDKCallBack xySDKListener;//SDK回调

    private GalvaFenGameSDK() {
    }

    /**
     * Returns a read-only view over the live list, so later adds and removes show through it. The
     * lifecycle loops iterate it directly, while onResult copies it first.
     */
    private <T extends IBaseListener> Collection<T> getListeners(Class<T> listenerClass){
        return Collections.unmodifiableCollection(getOrCreateListeners(listenerClass));
    }

    /**
     * 初始化SDK配置
     */
    private void initSDKSelf() {
        PermissionManager.getInstance().setContext(getContext());
        //读取本地配置信息
        loadLocalConfig();
        // Runs after loadLocalConfig, and put skips keys that are already present. So for any key,
        // a value loaded by initAllConfigs wins, then the local file, then gameConfig. addParams
        // also sets Constant.isDebug from gameConfig unconditionally, overriding the value
        // loadLocalConfig just applied.
        sdkParams.addParams(mGameConfig);
        LogUtils.i("initSDKSelf config#" + mGameConfig.toString());
        LogUtils.d("initSDKSelf mActivity#" + this.getContext().toString());
        GameDataProxy.getInstance().init();
        // Plugin registration waits until the settings step reports completion through onFinish.
        SDKSettingMgr.getInstance().initSDKSetting(getContext(), new SDKSettingMgr.APIResponse() {
            @Override
            public void onFinish() {
                PluginFactory.getInstance().registerAllPlugins();
            }
        });
    }
    /**
     * 添加事件监听
     */
    public <T extends IBaseListener> void addListener(Class<T> listenerClass,T listener) {
        // Appends without a duplicate check, so a listener added twice receives each event twice;
        // removeListener takes out one occurrence per call.
        getOrCreateListeners(listenerClass).add(listener);
    }
    /**
     * 添加sdk事件监听
     */
    public void addSDKListener(IGalvaFenSDKListener listener){
        addListener(IGalvaFenSDKListener.class,listener);
    }

    /**
     * 添加用户token监听事件
     */
    public void addTokenListener(IGalvaFenTokenListener listener){
        addListener(IGalvaFenTokenListener.class,listener);
    }

    /**
     * 添加用户信息监听事件
     */
    public void addUserListener(IGalvaFenUserListener listener){
        addListener(IGalvaFenUserListener.class,listener);
    }

    //已作废
    @Deprecated
    public void checkUpdate() {
    }

    public void exit() {
        LogUtils.i("exit");
        GalvaFenUser.getInstance().exit();
    }

    public String getAppId() {
        // Returns an empty string before initAllConfigs; afterwards it returns whatever the shared
        // store holds for the key.
        if (sdkParams==null){
            return "";
        }
        return sdkParams.getString("key_appID");
    }

    public String getAppKey() {
        if (sdkParams==null){
            return "";
        }
        return sdkParams.getString("key_appKey");
    }

    public Application getApplication(){
        return mApplication;
    }

    public Activity getContext() {
        //判断当前主Activity是否已经销毁
        if (this.weakActivity == null || this.weakActivity.get() == null) {
            LogUtils.e("The main actvity was destroyed!");
            LogUtils.e("xy log out :" + Log.getStackTraceString(new Throwable()));

            System.exit(0);//强行杀死正在以非正常方式运行的进程
        }
        return this.weakActivity.get();
    }

    /**
     * "galvafen_channel" holds "<channel>_<flag>". For example, "1001_2" gives channel 1001. A
     * missing key gives 1000, and a non-numeric first part throws NumberFormatException.
     */
    public int getCurrChannel() {
        if (this.sdkParams == null) {
            throw new NullPointerException("sdkParams is null!");
        }
        if (!this.sdkParams.contains("galvafen_channel")) {
            return 1000;
        }
        return Integer.valueOf(this.sdkParams.getString("galvafen_channel").split("_")[0]).intValue();
    }

    /**
     * Reads the part after the first underscore of galvafen_channel. "1001_2" gives 2, while
     * "1001" or a missing key gives 1. A non-numeric second part throws NumberFormatException.
     */
    public int getCurrFlag() {
        if (this.sdkParams == null) {
            throw new NullPointerException("sdkParams is null!");
        }
        if (!this.sdkParams.contains("galvafen_channel")) {
            return 1;
        }
        String[] strs = this.sdkParams.getString("galvafen_channel").split("_");
        if (strs.length < 2) {
            return 1;
        }
        return Integer.valueOf(strs[1]).intValue();
    }

    /**
     * Needs sdkParams loaded. A missing or empty MASTER_ID gives "25", a value that trims to "0"
     * throws, and any other value is returned as stored, without trimming.
     */
    public String getMasterID() {
        String master = getInstance().getSdkParams().getString("MASTER_ID");
        if (StringUtils.isEmpty(master)) {
            master = MASTER_ID_GALVAFEN;
        } else if (master.trim().equals("0")) {
            throw new RuntimeException("MASTER cannot be 0");
        }

        return master;
    }

    /**
     * Returns null until setUserInfo has stored key_sdk_user_info; getSdkUserExt, getSdkUserId and
     * isWhiteIP use the same lookup.
     */
    public String getOpenId() {
        if (sdkParams != null && this.sdkParams.contains("key_sdk_user_info"))
            return ((GalvaFenUserModel) this.sdkParams.getObject("key_sdk_user_info")).getOpenid();
        return null;
    }

    /**
     * Synchronized so that two threads asking for a new class cannot each create a list. The
     * mutable list itself is returned, so addListener and removeListener change the shared
     * registry through it.
     */
    public synchronized <T extends IBaseListener> Collection<T> getOrCreateListeners(Class<T> listenerClass){
        Collection collection = listeners.get(listenerClass);
        if (collection == null){
            collection = new ArrayList<T>();
            listeners.put(listenerClass,collection);
        }
        return collection;
    }

    public GalvaFenSDKParams getSdkParams() {
        return this.sdkParams;
    }
    public String getSdkUserExt() {
        if (sdkParams != null && this.sdkParams.contains("key_sdk_user_info"))
            return ((GalvaFenUserModel) this.sdkParams.getObject("key_sdk_user_info")).getUserExt();
        return null;
    }

    public String getSdkUserId() {
        if (sdkParams != null && this.sdkParams.contains("key_sdk_user_info"))
            return ((GalvaFenUserModel) this.sdkParams.getObject("key_sdk_user_info")).getSdkUserID();
        return null;
    }

    public String getSecretKey() {
        if (sdkParams==null){
            return "";
        }
        return this.sdkParams.getString("key_appSecret");
    }

    public boolean hasAccountCenter() {
        LogUtils.i("hasAccountCenter");
        return GalvaFenUser.getInstance().hasAccountCenter();
    }

    /**
     * 已废弃
     * */
    @Deprecated
    public boolean hasLogout() {
        return GalvaFenUser.getInstance().hasLogout();
    }

    /**
     * 已废弃
     * */
    @Deprecated
    public boolean hasSwitchLogin() {
        return GalvaFenUser.getInstance().hasSwitchLogin();
    }
    //已作废
    @Deprecated
    public void hideFloatMenu() {
    }

    /**
     * 游戏初始化接口
     *
     * @param activity 游戏主Activity
     * @param gameConfig GalvaFenSDK内各种参数配置， 包括以下内容
     *               appID : XiYo官方分配
     *               appKey : XiYo官方分配
     *               appSecret : XiYo官方分配
     *               debugState : 是否是debug状态
     * @param galvaFenSDKCallBack 回调callback
     */
    public void init(Activity activity,GalvaFenGameConfig gameConfig, IGalvaFenSDKCallBack galvaFenSDKCallBack) {
        // The arguments are checked in this order, so a call with all three null reports the
        // callback first. Nothing is stored unless all three are present.
        if (galvaFenSDKCallBack == null){
            throw new NullPointerException("The IGalvaFenSDKCallBack can not be null!");
        }
        if (gameConfig==null){
            throw new NullPointerException("The GalvaFenGameConfig can't be null!");
        }
        if (activity == null){
            throw new NullPointerException("The Activity can't be null!");
        }
        //初始化SDK回调、主Activity、配置信息
        this.xySDKListener = galvaFenSDKCallBack;
        this.weakActivity = new WeakReference<>(activity);
        this.mGameConfig = gameConfig;

        initSDKSelf();

    }

    /**
     * @desc 初始化sdk所需要的配置文件
     *  @param context 在Application初始化即可
     * */
    public void initAllConfigs(Context context){
        // Records a data event before and after the load. Assigns a new object to the static
        // parameter field, so this has to run before init, which writes into that store.
        GameDataProxy.getInstance().add(103);
        ComponentFactory.getInstance().init(context);
        sdkParams =  ComponentFactory.getInstance().getSDKConfigData(context);
        GameDataProxy.getInstance().add(110);
    }

    public boolean isDebug() {
        return Constant.isDebug;
    }

    public boolean isWhiteIP() {
        if (sdkParams != null && this.sdkParams.contains("key_sdk_user_info"))
            return ((GalvaFenUserModel) this.sdkParams.getObject("key_sdk_user_info")).isWhiteIP();
        return false;
    }

    /**
     * 读取本地配置安全策略文件，并将其中的参数合并到SDK配置中
     */
    public void loadLocalConfig() {
        try {
            GameDataProxy.getInstance().add(211);
            // Without file permission the local file is skipped, and the same 212 event is
            // recorded as on success.
            if (!PermissionManager.getInstance().hasFilePermission()){
                GameDataProxy.getInstance().add(212);
                return;
            }
            String configPath = FileUtils.getSecurityPath(getContext(), "config") + File.separator + "config.cr";
            String strCache = FileUtils.fileReadToStr(configPath).trim();
            // An empty file leaves the parameters unchanged and records no closing event.
            if (StringUtils.isEmpty(strCache))
                return;
            HashMap<String, Object> map = new HashMap();
            map = JSON.parseObject(strCache, map.getClass());
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String k = entry.getKey();
                Object v = entry.getValue();
                // put ignores null values and keys that already exist, so the file cannot override
                // parameters loaded by initAllConfigs.
                getSdkParams().put(k, v);
            }
            // Applies whatever debug flag the store now holds; that is the file's value only if
            // the key was absent before.
            if (getSdkParams().contains("key_isDebugState"))
                Constant.isDebug = getSdkParams().getBoolean("key_isDebugState");
            GameDataProxy.getInstance().add(212);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录接口
     */
    public void login() {
        LogUtils.i("login");
        //登录事件统计
        GameDataProxy.getInstance().add(302);
        GalvaFenUser.getInstance().login();
    }

    /**
     * 登出接口
     * */
    public void logout() {
        LogUtils.i("logout");
        GalvaFenUser.getInstance().logout();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i("onActivityResult");
        // Calls every registered IActivityCallback in the order they were added; with none
        // registered, this only logs.
        for (IActivityCallback activityCallback : getListeners(IActivityCallback.class)){
            activityCallback.onActivityResult(requestCode,resultCode,data);
        }
    }

    public void onDestroy() {
        LogUtils.i("onDestroy");

        for (IActivityCallback activityCallback : getListeners(IActivityCallback.class)){
            activityCallback.onDestroy();
        }

        // onDestroy ends with the same data-proxy onPause call that onPause makes.
        GameDataProxy.getInstance().onPause();
    }

    public void onNewIntent(Intent intent) {
        LogUtils.i("onNewIntent");
        for (IActivityCallback activityCallback : getListeners(IActivityCallback.class)){
            activityCallback.onNewIntent(intent);
        }
    }

    /**
     * 暂停
     */
    public void onPause() {
        LogUtils.i("onPause");

        for (IActivityCallback activityCallback : getListeners(IActivityCallback.class)){
            activityCallback.onPause();
        }

        GameDataProxy.getInstance().onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onRestart() {
        LogUtils.i("onRestart");

        for (IActivityCallback activityCallback : getListeners(IActivityCallback.class)){
            activityCallback.onRestart();
        }
    }

    /**
     * SDK 操作结果回调接口(供SDK内部调用)
     *
     * @param type 结果码
     * @param strRetJson 结果字符串
     */
    public void onResult(int type, String strRetJson) {
        LogUtils.i("GalvaFenSDK Action Result:code:" + type + ";msg:" + strRetJson);
        // The game callback is notified before any registered listener.
        ProxyCallbackHandler.getInstance().setTargetCallBack(xySDKListener).handleMessage(type, strRetJson);
        // 通知addSDKListener/addUserListener注册的监听(遍历副本，监听可在回调中移除自己)
        for (IGalvaFenSDKListener sdkListener : new ArrayList<>(getListeners(IGalvaFenSDKListener.class))) {
            sdkListener.onResult(type, strRetJson);
        }
        // User listeners get a wrapper such as {"status":100004,"data":"..."}. Only the login
        // codes 100003 to 100005, 1000016 for logout and -1 for exit reach them; every other type
        // is skipped.
        String userResult = new JSONObject().fluentPut("status", type).fluentPut("data", strRetJson).toJSONString();
        for (IGalvaFenUserListener userListener : new ArrayList<>(getListeners(IGalvaFenUserListener.class))) {
            if (type == 100003 || type == 100004 || type == 100005) {
                userListener.onLoginResult(userResult);
            } else if (type == 1000016) {
                userListener.onLogoutResult(userResult);
            } else if (type == -1) {
                userListener.onExit(userResult);
            }
        }
    }

    public void onResume() {
        LogUtils.i("onResume");

        for (IActivityCallback activityCallback : getListeners(IActivityCallback.class)){
            activityCallback.onResume();
        }

    }

    public void onServerResult(int code,String msg,String strRetJson) {
        LogUtils.i("GalvaFenSDK Action onServerResult:code:" + code + ";msg:" + msg+" , strRetJson:"+strRetJson);
        // Dereferences the callback directly, so init must have run.
        xySDKListener.onServerListResult(code,msg,strRetJson);
    }

    public void onStart() {
        LogUtils.i("onStart");

        for (IActivityCallback activityCallback : getListeners(IActivityCallback.class)){
            activityCallback.onStart();
        }

    }

    public void onStop() {
        LogUtils.i("onStop");

        for (IActivityCallback activityCallback : getListeners(IActivityCallback.class)){
            activityCallback.onStop();
        }

    }

    public void pay(PayParams params) {
        // Passes the parameters to the pay module as given; nothing is checked here.
        GalvaFenPay.getInstance().pay(params);
    }

    public void queryAntiAddiction() {
        GalvaFenUser.getInstance().queryAntiAddiction();
    }

    public void queryAuthID(AuthUser.IAuthQueryListener listener) {
        // Without the auth-query capability, nothing is queried and the listener is never called.
        if (GalvaFenUser.getInstance().hasQueryUserAuthStatus())
            GalvaFenUser.getInstance().queryUserAuthStatus(1048578, listener);
    }

    public void queryAuthPhone(AuthUser.IAuthQueryListener listener) {
        // Same rule as queryAuthID: the listener is never called unless status queries are
        // supported.
        if (GalvaFenUser.getInstance().hasQueryUserAuthStatus())
            GalvaFenUser.getInstance().queryUserAuthStatus(1048577, listener);
    }

    /**
     * 已废弃
     * */
    @Deprecated
    public void realNameRegister() {
    }

    /**
     * 移除事件监听
     */
    public <T extends IBaseListener> void removeListener(Class<T> listenerClass,T listener) {
        getOrCreateListeners(listenerClass).remove(listener);
    }

    public void requestAvailableServer() {
        LogUtils.i("requestAvailableServer");

        //登录后才能请求服务器列表
        if (getInstance().getSdkUserId()==null){
            // A null SDK user id counts as not logged in. The callback then gets code 1000025 with
            // empty data, and no server request is sent.
            this.xySDKListener.onServerListResult(1000025,"\u8bf7\u5148\u767b\u5f55","");
            return;
        }
        GalvaFenServerManager.getInstance().requestServers();
    }

    public void runOnMainThread(Runnable runnable){
        // The handler field is set at construction, so work is posted to the main looper and runs
        // later, even when this is called from the UI thread.
        if (mainThreadHandler != null){
            mainThreadHandler.post(runnable);
        }else {
            getContext().runOnUiThread(runnable);
        }
    }

    public void setApplication(Application application) {
        this.mApplication = application;
    }

    /**
     * 账号配置文件的设置(供SDK内部调用)
     *
     * @param userModel 用户信息
     */
    public void setUserInfo(GalvaFenUserModel userModel) {
        if (this.sdkParams == null) {
            throw new NullPointerException("sdkParams is null!");
        }
        // Unlike put, mustPut replaces any earlier user. Each token listener then receives the
        // model serialized as JSON.
        this.sdkParams.mustPut("key_sdk_user_info", userModel);
        //通知token监听者
        for (IGalvaFenTokenListener userListener : getListeners(IGalvaFenTokenListener.class)){
            userListener.onTokenCallback(JSON.toJSONString(userModel));
        }
    }

    /**
     * 显示账号中心
     * */
    public void showAccountCenter() {
        LogUtils.i("showAccountCenter");
        GalvaFenUser.getInstance().showAccountCenter();
    }

    public boolean showFloat() {
        // Reads the config passed to init, so it throws NullPointerException if init has not run.
        return mGameConfig.isShowFloat();
    }
    //已作废
    @Deprecated
    public void showFloatMenu() {
        // Goes through getContext, so the process ends if the activity is gone.
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GalvaFenUser.getInstance().showFloatMenu();
            }
        });
    }

    /**
     * 静默登录接口
     */
    public void silenceLogin() {
        LogUtils.i("silenceLogin");
        // Records the same 302 event that login records.
        GameDataProxy.getInstance().add(302);
        GalvaFenUser.getInstance().silenceLogin();
    }

    public void submitExtraData(UserExtraData data){
        // Forwarded to the user module first, then recorded by the data proxy.
        GalvaFenUser.getInstance().submitExtraData(data);
        GameDataProxy.getInstance().addGameDataEvent(data);
    }

    /**
     * 已废弃
     * */
    @Deprecated
    public void switchLogin() {
    }

    /**
     * 用户进行认证
     */
    public void userAuth(int authType, AuthUser.IAuthBindListener listener) {
        // When user auth is unsupported, the call does nothing and the listener is never called.
        if (GalvaFenUser.getInstance().hasUserAuth())
            GalvaFenUser.getInstance().userAuth(authType, listener);
    }


}
