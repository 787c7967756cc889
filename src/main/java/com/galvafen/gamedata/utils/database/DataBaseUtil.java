/*
 * Lazily creates one shared instance. Once init is given an Activity, it opens a writable SQLite
 * database through SQLiteHelper and builds three table wrappers over that single connection. init
 * must run before the getters, which return null until then. init and the getters lock the same
 * instance, so a getter called during init waits and then sees the finished tables.
 */
package com.galvafen.gamedata.utils.database;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.galvafen.gamedata.log.XYTag;
import com.galvafen.gamedata.utils.database.table.TableCollection;
import com.galvafen.gamedata.utils.database.table.TableTags;
import com.galvafen.gamedata.utils.database.table.TableTransaction;

/**
 * @Description : 数据库入口
 */
public class DataBaseUtil {

    /**
     * volatile lets the double-checked lock below publish a fully constructed instance to threads
     * that skip the synchronized block.
     */
    private static volatile DataBaseUtil dataBaseUtil;

    private SQLiteDatabase db;

    private Activity mActivity;

    private TableCollection collection;

    private TableTransaction transaction;

    private TableTags logs;

    public static DataBaseUtil getInstance() {

        if (dataBaseUtil == null) {
            synchronized (DataBaseUtil.class) {
                if (dataBaseUtil == null) {
                    dataBaseUtil = new DataBaseUtil();
                }
            }
        }
        return dataBaseUtil;

    }

    /**
     * 初始化
     *
     * @param mActivity
     */
    public synchronized void init(Activity mActivity) {
        XYTag.add(215);
        this.mActivity = mActivity;
        // opDataBase must run before initAp because every table wrapper takes db, and
        // TableTransaction's constructor deletes rows at once. Calling init again opens a new
        // helper and replaces all three wrappers.
        opDataBase();
        initAp();
        XYTag.add(216);
    }

    /**
     * 初始数据库
     */
    private void initAp() {
        collection = new TableCollection(db);
        transaction = new TableTransaction(db);
        logs = new TableTags(db);
    }

    /**
     * 读取数据库
     */
    private synchronized void opDataBase() {
        // Only the file name is passed, so the schema version comes from SQLiteHelper.VERSION.
        SQLiteHelper helper = new SQLiteHelper(mActivity, "GalvaFenGame.db");
        db = helper.getWritableDatabase();
    }

    public synchronized TableCollection getCollection() {
        return collection;
    }

    public synchronized TableTags getLogs() {
        return logs;
    }

    public synchronized TableTransaction getTransaction() {
        return transaction;
    }
}
