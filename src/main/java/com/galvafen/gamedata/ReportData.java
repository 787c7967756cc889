/*
 * Runs an upload loop that takes one stored record per pass from the collection table and posts
 * it. The task waits one second after each pass ends, so the six-second wait on a failure also
 * holds back the next pass. A record is deleted after a JSON response, after any exception, or
 * after a failure once its count reaches 5. Without network the record is left for a later pass.
 */
package com.galvafen.gamedata;

import com.alibaba.fastjson.JSON;
import com.galvafen.gamedata.utils.database.DataBaseUtil;
import com.galvafen.gamedata.utils.database.table.entity.CollectionEntity;
import com.galvafen.sdk.common.http.HttpUtil;
import com.galvafen.sdk.common.manager.thread.ThreadPoolManager;
import com.galvafen.sdk.common.utils.DataFormatUtils;
import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.StringUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ReportData {

    private static ReportData preserveData;
    /**
     * Compared with the stored report count, which this class reads but never changes.
     */
    private final int RETRY_REPORT = 5;
    /**
     * Milliseconds for Thread.sleep, so 6000, which is six seconds.
     */
    private final int REPORT_FAIL_OFFSET_TIME = 6 * 1000;

    public static ReportData getInstance() {
        if (preserveData == null) {
            preserveData = new ReportData();
        }
        return preserveData;
    }

    public void init() {
        ThreadPoolManager.getInstance().scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                CollectionEntity entity = DataBaseUtil.getInstance().getCollection().getCompliantReportData();
                if (entity != null) {
                    try {
                        // getContext exits the process when the activity is gone.
                        if (DeviceUtils.isNetworkAvailable(GalvaFenGameData.getInstance().getContext())) {
                            // The stored JSON is the map written by BatchCollection or
                            // GalvaFenGameData; "url" picks the endpoint and is removed, together
                            // with the routing key, so neither is posted.
                            Map<String, String> map = JSON.parseObject(entity.getData(), Map.class);
                            String serverURL = map.get("url");
                            map.remove("url");
                            map.remove("galvafen_data_type");
                            String response = HttpUtil.getInstance().httpSynPost(serverURL, map);
                            //设置失败重传次数
                            if (StringUtils.isEmpty(response) || !DataFormatUtils.isParesJSON(response)) {
                                // An empty or non-JSON response counts as a failure. With a stored
                                // count of 5 or more the record is deleted at once. Below that,
                                // the run waits 6 seconds and keeps the record for a later run.
                                if (entity.getReportCount() >= RETRY_REPORT) {
                                    DataBaseUtil.getInstance().getCollection().deleteById(entity.getId());
                                    return;
                                } else {
                                    Thread.sleep(REPORT_FAIL_OFFSET_TIME);
                                    return;
                                }
                            }
                            DataBaseUtil.getInstance().getCollection().deleteById(entity.getId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DataBaseUtil.getInstance().getCollection().deleteById(entity.getId());
                    }
                }
            }
        }, 0, 1, TimeUnit.SECONDS);
    }
}
