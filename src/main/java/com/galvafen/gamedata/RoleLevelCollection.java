/*
 * Holds only the latest type "3" event and writes it to the collection table. The first event ever
 * is written at once; later ones are written by a task every 60 seconds or on onPause. Each
 * addData replaces any pending event, so of several events within one interval only the last is
 * written.
 */
package com.galvafen.gamedata;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.galvafen.gamedata.utils.database.DataBaseUtil;
import com.galvafen.sdk.common.manager.thread.ThreadPoolManager;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.GalvaFenSharedPUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RoleLevelCollection {


    private static RoleLevelCollection mRoleLevelCollection;

    public static RoleLevelCollection getInstance() {
        if (mRoleLevelCollection == null) {
            mRoleLevelCollection = new RoleLevelCollection();
        }
        return mRoleLevelCollection;
    }

    private Map<String, String> roleLevelData;
    /**
     * Loaded from shared preferences in init; it becomes false once the first event has been
     * written, and stays false across launches.
     */
    private boolean markFirstReport = true;
    private Context mContext;
    private final String MARK_FIRST_REPORT = "mark_first_report";

    public RoleLevelCollection() {
        //定时任务
        ThreadPoolManager.getInstance().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Written and then cleared, so the same data is not written twice. The lock keeps
                // an add from landing between the two.
                synchronized (RoleLevelCollection.this) {
                    if (roleLevelData != null) {
                        DataBaseUtil.getInstance().getCollection().addCollectionData(JSON.toJSONString(roleLevelData));
                        roleLevelData = null;
                    }
                }
            }
        }, 60, 60, TimeUnit.SECONDS);
    }

    public synchronized void addData(Map<String, String> data) {
        // Overwrites any earlier pending event that has not yet been written.
        roleLevelData = data;
        LogUtils.d("特殊数据添加：" + roleLevelData);
        if (markFirstReport) {
            DataBaseUtil.getInstance().getCollection().addCollectionData(JSON.toJSONString(roleLevelData));
            roleLevelData = null;
            markFirstReport = false;
            GalvaFenSharedPUtils.putBoolean(mContext, MARK_FIRST_REPORT, markFirstReport);
        }
    }

    /**
     * Must run before addData, which persists the flag through mContext.
     */
    public void init(Context context) {
        mContext = context;
        markFirstReport = GalvaFenSharedPUtils.getBoolean(mContext, MARK_FIRST_REPORT, true);
    }

    public synchronized void onPause() {
        // Nothing is pending, so nothing is written.
        if (roleLevelData == null) {
            return;
        }
        DataBaseUtil.getInstance().getCollection().addCollectionData(JSON.toJSONString(roleLevelData));
        roleLevelData = null;
    }
}
