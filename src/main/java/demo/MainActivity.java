/*
 * SDK test host: onCreate binds each listed button by resource name and starts SDK init. From then
 * on, each click makes one SDK call whose result comes back through sdkCallBack or a listener, and
 * showMsg appends it to the screen. The activity is also the reward-video ad listener: its
 * callbacks mark LayaBridge.rewardAD ready or shown, and reportAD sends show, expose and close
 * events to game data, but only after init has succeeded. The start, restart, resume, pause, stop
 * and destroy hooks, plus new intents, activity results and permission results, go to the SDK
 * after the superclass call.
 */
package demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galvafen.gamedata.GalvaFenGameData;
import com.galvafen.gamedata.ad.ADStatus;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.IGalvaFenSDKCallBack;
import com.galvafen.sdk.common.AuthUser;
import com.galvafen.sdk.common.GalvaFenGameConfig;
import com.galvafen.sdk.common.bean.UserExtraData;
import com.galvafen.sdk.model.PayParams;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.UUID;

/**
 * 游戏主界面(SDK 测试台)：每个按钮调用一个 SDK 公开接口，所有回调结果显示在 tv_samples_label_msg。
 * 同时是激励视频广告的回调(pmain)。
 */
public class MainActivity extends Activity implements View.OnClickListener, RewardVideoADListener {

    private static final String TAG = "GalvaFenDemo";

    /**
     * Passed into the SDK config by initSDK.
     */
    private static final String APP_ID = "1001";
    private static final String APP_KEY = "galvafen_demo_app_key";
    private static final String SECRET_KEY = "galvafen_demo_secret_key";

    /**
     * Shared by pay parameters, role data and ad reports, so all three name the same server.
     */
    private static final String SERVER_ID = "1";
    private static final String SERVER_NAME = "测试一服";
    private static final String ROLE_NAME = "测试角色";

    // 按钮 id 名，按名字查找(资源 id 由 aapt 生成)
    private static final String[] BUTTONS = {
            "btn_init", "btn_login", "btn_silence_login", "btn_switch_account", "btn_logout",
            "btn_account_center", "btn_pay_fixed", "btn_pay_unfixed", "btn_pay_web",
            "btn_obtain_server_list", "btn_data_report", "btn_user_auth", "btn_query_user_auth",
            "btn_anti_addiction", "btn_load_reward_video", "btn_show_reward_video",
            "btn_finish", "btn_close"};

    // 正在运行的游戏界面，也是激励视频的回调
    public static MainActivity pmain;

    private TextView tvMsg;
    /**
     * Written in the init callback and read in reportAD; volatile makes the value written by the
     * callback's thread visible to the UI thread.
     */
    private volatile boolean sdkInited = false;
    /**
     * Appended to each order id so that two orders built in the same millisecond still differ.
     */
    private int orderSeq = 0;
    // 角色创建时间(秒)
    private final long roleCTime = System.currentTimeMillis() / 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that ad callbacks, which reach the game through pmain, go to the newest
        // activity.
        pmain = this;
        // Layout and views are looked up by name at runtime; getIdentifier gives 0 for an unknown
        // name.
        setContentView(getResources().getIdentifier("hostdemo_main", "layout", getPackageName()));
        tvMsg = (TextView) findViewById(getResources().getIdentifier("tv_samples_label_msg", "id", getPackageName()));
        for (String name : BUTTONS) {
            View button = findViewById(getResources().getIdentifier(name, "id", getPackageName()));
            // A button missing from the layout gives null and is skipped, so its click does
            // nothing.
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
        // Init runs on every creation, recreation included, and btn_init runs it again on demand.
        initSDK();
    }

    private void initSDK() {
        GalvaFenGameConfig config = new GalvaFenGameConfig();
        config.setAppId(APP_ID);
        config.setAppKey(APP_KEY);
        config.setSecretKey(SECRET_KEY);
        config.setOrientation(0);  // 竖屏；1 为横屏
        config.setDebugState(true);
        config.setShowFloat(true);
        // The result comes back in onInitResult, which also sets sdkInited.
        GalvaFenGameSDK.getInstance().init(this, config, sdkCallBack);
    }

    /**
     * 在界面上追加一行结果并打日志；回调可能来自后台线程。
     */
    private void showMsg(final String msg) {
        Log.i(TAG, msg);
        // The append is posted to the UI thread because a TextView may only be changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // tvMsg is null when the layout lacks the id; messages then reach only the log.
                if (tvMsg != null) {
                    tvMsg.append(msg + "\n");
                }
            }
        });
    }

    private final IGalvaFenSDKCallBack sdkCallBack = new IGalvaFenSDKCallBack() {
        @Override
        public void onInitResult(int code, String msg) {
            // Only code 1 counts as success; any other code, a failed re-init included, clears the
            // flag and stops ad reporting.
            sdkInited = code == 1;
            showMsg("初始化结果: code=" + code + ", msg=" + msg);
        }

        @Override
        public void onLoginResult(int code, String msg, String openId, String token, boolean isSwitchAccount) {
            showMsg("登录结果: code=" + code + ", msg=" + msg + ", openId=" + openId + ", token=" + token
                    + ", 切换账号=" + isSwitchAccount);
        }

        @Override
        public void onPayResult(int code, String msg) {
            showMsg("支付结果: code=" + code + ", msg=" + msg);
        }

        @Override
        public void onLogoutResult(int code, String msg) {
            showMsg("登出结果: code=" + code + ", msg=" + msg);
        }

        @Override
        public void onExitResult(int code) {
            showMsg("退出结果: code=" + code);
        }

        @Override
        public void onAntiAddictionResult(int result, String msg, int code) {
            showMsg("防沉迷查询结果: result=" + result + ", msg=" + msg + ", code=" + code);
        }

        @Override
        public void onServerListResult(int code, String msg, String json) {
            showMsg("服务器列表结果: code=" + code + ", msg=" + msg + ", data=" + json);
        }
    };

    @Override
    public void onClick(View v) {
        // Clicks are told apart by resource entry name, the same names as in BUTTONS; a name with
        // no case falls through to default.
        String name = getResources().getResourceEntryName(v.getId());
        GalvaFenGameSDK sdk = GalvaFenGameSDK.getInstance();
        switch (name) {
            case "btn_init":
                initSDK();
                break;
            case "btn_login":
                // The result arrives in onLoginResult.
                sdk.login();
                break;
            case "btn_silence_login":
                sdk.silenceLogin();
                break;
            case "btn_switch_account":
                // 已登录时再次登录即切换账号，结果的 isSwitchAccount 为 true
                sdk.login();
                break;
            case "btn_logout":
                sdk.logout();
                break;
            case "btn_account_center":
                sdk.showAccountCenter();
                break;
            case "btn_pay_fixed":
                // The fixed and unfixed cases differ only in the flag; both buy the same product
                // at 600 fen, each with a fresh order id, and report through onPayResult.
                sdk.pay(buildPayParams(true, ""));
                break;
            case "btn_pay_unfixed":
                sdk.pay(buildPayParams(false, ""));
                break;
            case "btn_pay_web":
                // 切换为网页支付
                sdk.pay(buildPayParams(true, "{\"pm\":1,\"url\":\"h5pay\"}"));
                break;
            case "btn_obtain_server_list":
                // The list arrives as JSON text in onServerListResult.
                sdk.requestAvailableServer();
                break;
            case "btn_data_report":
                // The level shown is read right after the submission from the same _UP_DATA field,
                // so it matches what was sent.
                sdk.submitExtraData(buildExtraData());
                showMsg("已上报角色数据: 等级 " + _UP_DATA.role_level);
                break;
            case "btn_user_auth":
                // The outcome goes to onBind, not to sdkCallBack.
                sdk.userAuth(3, new AuthUser.IAuthBindListener() {
                    @Override
                    public void onBind(int status) {
                        showMsg("实名认证结果: onBind status=" + status);
                    }
                });
                break;
            case "btn_query_user_auth":
                // Each query has its own listener, and each answer adds its own line.
                sdk.queryAuthPhone(new AuthUser.IAuthQueryListener() {
                    @Override
                    public void onQuery(int status) {
                        showMsg("手机绑定查询: onQuery status=" + status);
                    }
                });
                sdk.queryAuthID(new AuthUser.IAuthQueryListener() {
                    @Override
                    public void onQuery(int status) {
                        showMsg("身份证认证查询: onQuery status=" + status);
                    }
                });
                break;
            case "btn_anti_addiction":
                // The answer arrives in onAntiAddictionResult.
                sdk.queryAntiAddiction();
                break;
            case "btn_load_reward_video":
                showMsg("加载激励视频...");
                // Always slot 0, the first entry of RewardVideoActivity._POSID; each load replaces
                // any earlier ad in LayaBridge.rewardAD.
                LayaBridge.loadRewardVideo(0);
                break;
            case "btn_show_reward_video":
                // False until onVideoCached marks the current ad ready; showing clears the mark,
                // so each load allows one showing.
                if (!LayaBridge.showRewardVideo()) {
                    showMsg("激励视频尚未就绪，请先加载");
                }
                break;
            case "btn_finish":
                // The result arrives in onExitResult.
                sdk.exit();
                break;
            case "btn_close":
                // Closes only this activity, without the SDK exit flow.
                finish();
                break;
            default:
                break;
        }
    }

    private PayParams buildPayParams(boolean fixedPay, String extension) {
        PayParams params = new PayParams();
        params.setFixedPay(fixedPay);
        params.setPrice(600);  // 单位：分
        // Millisecond time plus the incremented counter: at millis 123, the second order gives
        // DEMO1232.
        params.setOrderID("DEMO" + System.currentTimeMillis() + (++orderSeq));
        params.setServerID(SERVER_ID);
        params.setServerName(SERVER_NAME);
        params.setProductId("com.quaroto.bg.gold60");
        params.setProductName("60元宝");
        params.setProductDesc("购买60元宝");
        params.setExtension(extension);
        return params;
    }

    private UserExtraData buildExtraData() {
        UserExtraData data = new UserExtraData();
        data.setDataType(3);
        data.setServerID(SERVER_ID);
        data.setServerName(SERVER_NAME);
        data.setRoleID(_UP_DATA.name_id);
        data.setRoleName(ROLE_NAME);
        data.setRoleLevel(_UP_DATA.role_level);
        data.setVip("0");
        data.setMoneyNum("0");
        // The creation time is fixed, in seconds, when the activity object is built, while the
        // level time is taken now; a recreated activity therefore reports a new creation time.
        data.setRoleCTime(roleCTime);
        data.setRoleLevelIMTime(System.currentTimeMillis() / 1000);
        return data;
    }

    /* ---------------------- 激励视频回调 ---------------------- */

    private void reportAD(ADStatus status) {
        // 广告事件经游戏数据上报，需 SDK 初始化完成
        _ad_buffer ad = LayaBridge.rewardAD;
        // Events before a successful init, or with no ad loaded, are dropped and not queued.
        if (sdkInited && ad != null) {
            // The showId sent is the one set by the latest onADShow.
            GalvaFenGameData.getInstance().getAd().add(status, ad.posId, ad.showId, SERVER_ID, _UP_DATA.name_id);
        }
    }

    @Override
    public void onADLoad() {
        showMsg("激励视频: onADLoad");
    }

    @Override
    public void onVideoCached() {
        if (LayaBridge.rewardAD != null) {
            // Marks the current ad as watchable; showRewardVideo checks this flag and clears it.
            LayaBridge.rewardAD.bReadyForWatch = true;
        }
        showMsg("激励视频: onVideoCached，可以播放");
    }

    @Override
    public void onADShow() {
        if (LayaBridge.rewardAD != null) {
            // A new random id per showing, set before reportAD so that the SHOW report already
            // carries it.
            LayaBridge.rewardAD.showId = UUID.randomUUID().toString();
        }
        showMsg("激励视频: onADShow");
        reportAD(ADStatus.SHOW);
    }

    @Override
    public void onADExpose() {
        showMsg("激励视频: onADExpose");
        reportAD(ADStatus.Expose);
    }

    @Override
    public void onReward() {
        // Only the message is shown; nothing else happens on reward.
        showMsg("激励视频: onReward，发放奖励");
    }

    @Override
    public void onVideoComplete() {
        showMsg("激励视频: onVideoComplete");
    }

    @Override
    public void onADClose() {
        showMsg("激励视频: onADClose");
        reportAD(ADStatus.CLOSE);
    }

    @Override
    public void onError(AdError adError) {
        // Only logged; bReadyForWatch is left as it was.
        showMsg("激励视频出错: code=" + adError.getErrorCode() + ", msg=" + adError.getErrorMsg());
    }

    /* ---------------------- 生命周期转给 SDK ---------------------- */

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle hook calls the superclass first, then the SDK.
        GalvaFenGameSDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GalvaFenGameSDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GalvaFenGameSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GalvaFenGameSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GalvaFenGameSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // SDK teardown comes first; pmain is cleared only if it still names this instance, since a
        // newer activity may already have taken it in onCreate.
        GalvaFenGameSDK.getInstance().onDestroy();
        if (pmain == this) {
            pmain = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GalvaFenGameSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GalvaFenGameSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GalvaFenGameSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * super.onBackPressed is not called, so Back does not finish the activity by itself.
     */
    @Override
    public void onBackPressed() {
        // 返回键走 SDK 的退出流程(退出对话框 -> onExitResult)
        GalvaFenGameSDK.getInstance().exit();
    }
}
