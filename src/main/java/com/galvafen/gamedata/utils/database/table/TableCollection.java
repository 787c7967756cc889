/*
 * Keeps a queue of data strings in report_data that are waiting to be uploaded. addCollectionData
 * appends a row. getCompliantReportData hands rows out one at a time from an in-memory snapshot
 * loaded by getAllData, and it writes each row's raised report_count back to the database.
 * deleteById removes a row. The snapshot is refreshed only after it is used up, so rows added
 * after a load are not served until then.
 */
package com.galvafen.gamedata.utils.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvafen.gamedata.utils.database.table.entity.CollectionEntity;

import java.util.ArrayList;

public class TableCollection {
    private final String REPORT_TABLE_NAME = "report_data";
    private SQLiteDatabase db;

    /**
     * Cached snapshot of rows; it is null until the first getCompliantReportData call.
     */
    private ArrayList<CollectionEntity> collectionList;

    public TableCollection(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * 添加要上传的数据
     *
     * @param data
     * @return
     */
    public long addCollectionData(String data) {

        try {
            ContentValues values = new ContentValues();

            values.put("data", data);
            values.put("report_count", 0);
            // getAllData never reads report_state, so this value does not affect which rows are
            // served.
            values.put("report_state", -1);

            // Returns the new row id, or -1 when the insert fails, whether the failure is reported
            // or thrown.
            return db.insert(REPORT_TABLE_NAME, null, values);
        } catch (SQLException e) {
            Log.i("err", "insert failed");
            return -1;
        }
    }

    /**
     * 根据id删除数据
     *
     * @param id
     */
    public void deleteById(int id) {
        try {
            // id is the primary key, so at most one row is removed, and an unknown id changes
            // nothing.
            db.delete(REPORT_TABLE_NAME, "id=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取全部数据
     *
     * @return
     */
    public ArrayList<CollectionEntity> getAllData() {

        ArrayList<CollectionEntity> list = new ArrayList<>();

        try {
            Cursor cursor = db.query(REPORT_TABLE_NAME, null, null, null, null, null, null);
            if (cursor == null) {
                return list;
            }

            while (cursor.moveToNext()) {
                CollectionEntity entity = new CollectionEntity();
                entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
                entity.setData(cursor.getString(cursor.getColumnIndex("data")));
                entity.setReportCount(cursor.getInt(cursor.getColumnIndex("report_count")));
                list.add(entity);
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取可上传的报表数据
     *
     * @return
     */
    public CollectionEntity getCompliantReportData() {
        // Example: with 3 rows stored, the first call loads all 3 and returns the first, raising
        // its count from 0 to 1. The fourth call reloads every row still in the table, including
        // rows already served but not deleted, and raises their counts again.
        if (collectionList == null || collectionList.size() == 0) {
            collectionList = getAllData();
        }

        if (collectionList.size() == 0) {
            return null;
        }

        CollectionEntity entity = collectionList.get(0);
        // The count is raised on the cached entity first, then persisted, so the returned entity
        // and the row agree.
        entity.reportCountAdd();
        updateCount(entity.getId(), entity.getReportCount());
        collectionList.remove(0);
        return entity;
    }


    /**
     * 更新上传次数
     *
     * @param id
     * @param count
     */
    public void updateCount(int id, int count) {
        try {
            ContentValues values = new ContentValues();
            values.put("report_count", count);
            db.update(REPORT_TABLE_NAME, values, "id=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
