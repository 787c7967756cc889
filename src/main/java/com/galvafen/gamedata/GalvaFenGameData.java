/*
 * Starts the data collection pipeline and routes game events into it. init stores the activity
 * weakly, starts background fetches of server time and client IP, attaches a GPU probe view, and
 * starts the upload loop and collectors. It then polls until all four readiness keys are in
 * DataBaseParam before adding one-time install, reinstall or upgrade events. Events from the
 * public add methods pass through addData, which sends each map straight to the collection table,
 * to RoleLevelCollection or to BatchCollection; onPause forces both in-memory buffers into the
 * table.
 */
package com.galvafen.gamedata;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.galvafen.gamedata.ad.GalvaFenPoster;
import com.galvafen.gamedata.constant.InstallStatus;
import com.galvafen.gamedata.log.TagScheduleJob;
import com.galvafen.gamedata.log.XYTag;
import com.galvafen.gamedata.model.BatchEventModel;
import com.galvafen.gamedata.model.ConfigParams;
import com.galvafen.gamedata.model.DataBaseParam;
import com.galvafen.gamedata.model.DataType;
import com.galvafen.gamedata.utils.CaughtExceptionUtil;
import com.galvafen.gamedata.utils.EconomicParamsUtil;
import com.galvafen.gamedata.utils.database.DataBaseUtil;
import com.galvafen.gamedata.utils.gpu.GpuGLSurfaceView;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.bean.UserExtraData;
import com.galvafen.sdk.common.http.HttpUtil;
import com.galvafen.sdk.common.manager.thread.CloseAbleRunnable;
import com.galvafen.sdk.common.manager.thread.ThreadPoolManager;
import com.galvafen.sdk.common.utils.ApkInstallStateUtils;
import com.galvafen.sdk.common.utils.DataFormatUtils;
import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.MapUtils;
import com.galvafen.sdk.common.utils.GalvaFenSharedPUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GalvaFenGameData {

    /**
     * Created lazily by getInstance; init must run before the event methods, since getContext
     * needs the activity that init stores.
     */
    public static GalvaFenGameData instance;

    private ConfigParams configParams;

    /**
     * Set to true by the readiness task, on a pool thread, once initCompleted first returns true.
     */
    private boolean isInitComplete = false;

    public static GalvaFenGameData getInstance() {
        if (instance == null) {
            instance = new GalvaFenGameData();
        }
        return instance;
    }

    /**
     * Weak, so the SDK singleton does not keep a finished activity alive; getContext handles the
     * cleared case.
     */
    private WeakReference<Activity> wrActivity;

    public void init(final Activity activity, ConfigParams configParams) {
        LogUtils.d("GalvaFenGameData init start!");
        this.wrActivity = new WeakReference<>(activity);
        this.configParams = configParams;
        // initGPUInfo changes the decor view, so init has to be called on the activity's UI
        // thread; it also goes through getContext, which needs wrActivity set just above.
        initGPUInfo();
        // Both fetches run on pool threads, and their results reach DataBaseParam later, where the
        // readiness task waits for them.
        initServerBaseParams();
        DataBaseUtil.getInstance().init(activity);
        XYTag.add(217);
        //添加固定数据上报任务
        ReportData.getInstance().init();
        // Must come before any type "3" event, since RoleLevelCollection uses this context to
        // persist its first-report flag.
        RoleLevelCollection.getInstance().init(activity);
        CaughtExceptionUtil.getInstance().init();
        // Repeats until initCompleted holds; the body then runs the post-init steps and ends with
        // turnOff().
        ThreadPoolManager.getInstance().scheduleWithFixedDelayCloseAble(new CloseAbleRunnable() {
            @Override
            public void run() {
                if (initCompleted()) {
                    XYTag.add(219);
                    isInitComplete = true;
                    DataBaseUtil.getInstance().getLogs().batchInsert();
                    //守护任务
                    TagScheduleJob.get().register();
                    //添加事件
                    addInstallEvent();
                    // Reinstall and upgrade events depend on what ApkInstallStateUtils reports for
                    // the stored meta info key; any other status adds nothing.
                    switch (ApkInstallStateUtils.getInstallStatusByKey("galvafen:apk:meta:info", activity)) {
                        case InstallStatus.COVER:
                            GalvaFenGameData.this.addReinstallEvent();
                            break;
                        case InstallStatus.UPGRADE:
                            GalvaFenGameData.this.addUpgradeEvent();
                            break;
                    }
                    turnOff();
                }
            }
        });
        LogUtils.d("GalvaFenGameData init success!");
    }

    public boolean isInitComplete() {
        return isInitComplete;
    }

    //检测初始化，GPU硬件信息，初始化矫正时间
    private boolean initCompleted() {
        // True only when the offset, the IP and both GPU keys are present. Only presence is
        // checked, so an offset of 0 stored after a failed time fetch still counts as ready.
        boolean offset = DataBaseParam.getInstance().containsKey("data_key_time_offset");
        boolean ip = DataBaseParam.getInstance().containsKey("data_key_ipa_address");
        boolean gpu = DataBaseParam.getInstance().containsKey("data_key_gpu_render") && DataBaseParam.getInstance().containsKey("data_key_gpu_vendor");
        return offset && ip && gpu;
    }

    /**
     * 获取修正后的时间
     */
    public long now() {
        // Adds the stored offset to device time. For example, a server time of 1,000,500 against a
        // device time of 1,000,000 at fetch gives an offset of 500, so a later device reading of
        // 2,000,000 yields 2,000,500. With no valid server time the offset is 0 and this is plain
        // device time.
        return DataBaseParam.getInstance().getLong("data_key_time_offset", 0L) + DeviceUtils.now();
    }

    /* ****************************************************************** */
    /* *********************原始数据*********************************************/
    /* ****************************************************************** */

    public XYTag getTag() {
        return XYTag.getInstance();
    }

    public void add(int dateCode) {
        getTag().add(dateCode);
    }

    public void add(int dateCode, String msg) {
        getTag().add(dateCode, msg);
    }

    /* ****************************************************************** */
    /* *********************游戏业务*********************************************/
    /* ****************************************************************** */

    private void addInstallEvent() {
        // The shared-preferences flag makes the install event a one-time add; it is written after
        // addData, so an exception while building the event leaves it unset.
        if (GalvaFenSharedPUtils.getBoolean(getContext(), "GalvaFenInstallReported", false)) {
            LogUtils.d("安装事件已经添加");
        } else {
            XYTag.add(224);
            addData(EconomicParamsUtil.assemblyInstallReportData(new HashMap<String, String>()));
            GalvaFenSharedPUtils.putBoolean(getContext(), "GalvaFenInstallReported", true);
            XYTag.add(225);
        }
    }

    private void addReinstallEvent() {
        LogUtils.i("call allReinstallEvent");
        addData(EconomicParamsUtil.assemblyReinstallReportData(new HashMap<String, String>()));
    }

    public void addADEvent(String param) {
        LogUtils.i("call addADEvent");
        // param is parsed as JSON and cast to a Map, so it must be a JSON object string.
        addData(EconomicParamsUtil.assignAD((Map) JSON.parse(param)));
    }

    private void addUpgradeEvent() {
        LogUtils.i("call addUpgradeEvent");
        try {
            // Reads the same meta info key used for the install-status check and takes its
            // "ver_name"; text that is missing or not valid JSON throws JSONException, which is
            // logged, and no upgrade event is added.
            String info = GalvaFenSharedPUtils.getString(getContext(), "galvafen:apk:meta:info", "");
            JSONObject jsonObject = new JSONObject(info);
            addData(EconomicParamsUtil.assemblyUpgradeReportData(new HashMap<String, String>(), jsonObject.getString("ver_name")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addUpdateEvent(String version) {
        LogUtils.i("call addUpdateEvent:" + version);
        addData(EconomicParamsUtil.assemblyUpdateReportData(new HashMap<String, String>(), version));
    }

    public <T extends BatchEventModel> void addBatchDataEvent(T t) {
        // Turns the model's fields into a map, then has EconomicParamsUtil build the report map
        // from it.
        addData(EconomicParamsUtil.assemblyBatchReportData(MapUtils.obj2map(t)));
    }

    public void addBatchDataEvent(String eventName, String eventValue) {
        addData(EconomicParamsUtil.assemblyBatchReportData(MapUtils.obj2map(new BatchEventModel(eventName, eventValue))));
    }

    /**
     * Routes by "galvafen_data_type". Immediate events go straight to the table, except type "3",
     * which goes to RoleLevelCollection. Batch events go to BatchCollection. Any other value is
     * dropped.
     */
    private void addData(Map<String, String> map) {
        // A map without the routing key is logged and dropped.
        if (map == null || map.size() == 0 || !map.containsKey("galvafen_data_type")) {
            LogUtils.e("report data is null or report data sie 0");
            return;
        }
        // The immediate path serializes the map whole, routing key included; ReportData strips
        // that key before posting.
        if (map.get("galvafen_data_type").equals(DataType.IMMEDIATE.getKey())) {
            if (map.containsKey("type") && map.get("type").equals("3")) {
                RoleLevelCollection.getInstance().addData(map);
            } else {
                DataBaseUtil.getInstance().getCollection().addCollectionData(JSON.toJSONString(map));
            }
        } else if (map.get("galvafen_data_type").equals(DataType.BATCH.getKey())) {
            BatchCollection.getInstance().addData(map);
        }
    }

    public <T extends UserExtraData> void addGameDataEvent(T t) {
        addData(EconomicParamsUtil.assemblyGameReportData(t));
    }

    public Activity getContext() {
        // When the activity is gone, a stack trace is logged and the process exits with status 0,
        // so callers never receive null from here.
        if (wrActivity == null || wrActivity.get() == null) {
            LogUtils.e("The main actvity was destroyed!");
            LogUtils.e("xy log out :" + Log.getStackTraceString(new Throwable()));
            System.exit(0);
        }
        return wrActivity.get();
    }

    /* ****************************************************************** */
    /* *********************GPU信息*********************************************/
    /* ****************************************************************** */

    private void initGPUInfo() {
        XYTag.add(213);
        // A 1x1 transparent GL surface view is added to the decor view, and initCompleted then
        // waits for the GPU render and vendor keys in DataBaseParam.
        ViewGroup myView = (ViewGroup) getContext().getWindow().getDecorView();
        GpuGLSurfaceView mGLSurfaceView = new GpuGLSurfaceView(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1, 1);
        mGLSurfaceView.setBackgroundColor(Color.TRANSPARENT);
        mGLSurfaceView.setLayoutParams(params);
        myView.addView(mGLSurfaceView);
        XYTag.add(214);
    }

    /* ****************************************************************** */
    /* *********************回收资源*********************************************/
    /* ****************************************************************** */

    public void onDestroy() {
        // Hands shutdown to the shared pool that runs the flush, upload and readiness tasks.
        ThreadPoolManager.getInstance().onDestroy();
    }


    /* ****************************************************************** */
    /* *********************强制保存数据*********************************************/
    /* ****************************************************************** */

    public void onPause() {
        // Writes whatever the two in-memory buffers hold into the collection table; a failed batch
        // write keeps its data for the next flush.
        BatchCollection.getInstance().onPause();
        RoleLevelCollection.getInstance().onPause();
    }

    /* ****************************************************************** */
    /* *********************服务器参数*********************************************/
    /* ****************************************************************** */

    private void initServerBaseParams() {
        ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                XYTag.add(218);
                // A synchronous GET on a pool thread; the response is converted to a long, with 0
                // when it cannot be read.
                Object object = HttpUtil.getInstance().httpSynGet(Constant.DATA.URL.GET_SEVER_TIME, new HashMap<String, Object>());
                long serverTime = DataFormatUtils.obj2Basis(object, 0L).longValue();
                // 没有取到有效的服务器时间时不做时间修正
                if (serverTime <= 0) {
                    DataBaseParam.getInstance().put("data_key_time_offset", 0);
                    return;
                }
                // The offset is server time minus device time and is added back in now(); it is
                // negative when the device clock runs ahead.
                final long offset = serverTime - DeviceUtils.now();
                DataBaseParam.getInstance().put("data_key_time_offset", offset);
            }
        });
        ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                // Stores the response as is under the IP key; initCompleted only checks that the
                // key exists.
                String ip = HttpUtil.getInstance().httpSynGet("https://analytics.gamesdk.example/tools/clientip", new HashMap<String, Object>());
                DataBaseParam.getInstance().put("data_key_ipa_address", ip);
            }
        });
    }

    /* ****************************************************************** */
    /* *********************广告信息*********************************************/
    /* ****************************************************************** */

    public GalvaFenPoster getAd() {
        return GalvaFenPoster.getInstance();
    }

    /* ****************************************************************** */
    /* *********************配置信息*********************************************/
    /* ****************************************************************** */

    public ConfigParams getConfigParams() {
        return configParams;
    }
}
