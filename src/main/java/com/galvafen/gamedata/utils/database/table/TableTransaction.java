/*
 * Stores transaction records in t_transaction, keyed by transaction id and user identity, each
 * with an expiry 24 hours after insert. Building the wrapper purges expired rows, and nothing else
 * removes them. Rows past expiry therefore remain visible to getCountById and queryAll until the
 * next purge. getCountById checks whether a transaction and identity pair is recorded.
 * deleteTransaction removes that pair, and deleteById removes every row with a transaction id.
 */
package com.galvafen.gamedata.utils.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvafen.gamedata.utils.database.table.entity.TransactionEntity;
import com.galvafen.sdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : 交易内容表
 */
public class TableTransaction {
    /**
     * status defaults to 0, but insert always writes the entity's own status.
     */
    public static String TABLE_CREATE_SQL =
            "CREATE TABLE t_transaction (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "transactionId TEXT NOT NULL, " +
                    "extension TEXT NOT NULL, " +
                    "status INTEGER NOT NULL DEFAULT (0)," +
                    "identity TEXT NOT NULL, " +
                    "expireTime BIGINT NOT NULL );";


    public static final String T_NAME = "t_transaction";
    private SQLiteDatabase dataBase;

    private static final String T_COLUMN_PRIMARY = "id";

    private static final String T_COLUMN_ID = "transactionId";

    private static final String T_COLUMN_EXT = "extension";

    private static final String T_COLUMN_STATUS = "status";

    private static final String T_COLUMN_EXPIRE_TIME = "expireTime";

    private static final String T_COLUMN_IDENTITY = "identity";


    public TableTransaction(SQLiteDatabase dataBase) {
        this.dataBase = dataBase;
        //每次启动，删除过期时间的ID记录
        clearExpireTime();
    }

    /**
     * 请除过期的数据
     */
    public void clearExpireTime() {
        try {
            // Rows whose expireTime is at or before the current time in milliseconds are removed.
            // A row inserted at time T is removed by the first purge at or after T + 86,400,000.
            int rows = dataBase.delete(T_NAME, T_COLUMN_EXPIRE_TIME + "<=" + System.currentTimeMillis(), null);
            LogUtils.d("clearExpireTime affected rows：" + rows);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据cid，删除交易记录
     * <p>
     * TODO 这里如果多个用户交易的ID相同，会按ID全部删除，进行改进。
     *
     * @param id
     */
    public void deleteById(String id) {
        try {
            int rows = dataBase.delete(T_NAME, T_COLUMN_ID + "=?", new String[]{id});
            LogUtils.d("deleteById affected rows：" + rows);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据交易ID和用户身份标识，删除交易记录
     *
     * @param transactionId
     * @param identity
     */
    public synchronized void deleteTransaction(String transactionId, String identity) {
        try {
            // Both values must match. Android rejects a null bind argument by throwing, which is
            // caught here, so nothing is deleted.
            int rows = dataBase.delete(T_NAME, T_COLUMN_ID + "=? and " + T_COLUMN_IDENTITY + "=?", new String[]{transactionId, identity});
            LogUtils.d("deleteById affected rows：" + rows);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据交易ID和用户身份标识，查询交易记录
     *
     * @param transactionId
     * @param identity
     * @return
     */
    public int getCountById(String transactionId, String identity) {
        try {
            // count(*) always returns exactly one row, so moveToFirst succeeds.
            Cursor cursor = dataBase.rawQuery("select count(*) from t_transaction where " + T_COLUMN_ID + "=? and " + T_COLUMN_IDENTITY + "=?", new String[]{transactionId, identity});
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns 0, which callers cannot tell apart from having no matching
            // record.
            return 0;
        }
    }

    /**
     * 插入交易记录
     *
     * @param entity
     * @return
     */
    public synchronized long insert(TransactionEntity entity) {
        try {
            ContentValues values = new ContentValues();
            values.put(T_COLUMN_ID, entity.getTransactionId());
            values.put(T_COLUMN_STATUS, entity.getStatus());
            values.put(T_COLUMN_EXT, entity.getExtension());
            values.put(T_COLUMN_IDENTITY, entity.getIdentity());
            //加24小时过期
            values.put(T_COLUMN_EXPIRE_TIME, System.currentTimeMillis() + 1000 * 60 * 60 * 24);

            // The expiry added above is 86,400,000 ms, which fits in an int before it is added to
            // the long clock. The call returns the new row id, or -1 on failure.
            return dataBase.insert(T_NAME, null, values);
        } catch (Exception e) {
            Log.i("err", "insert failed");
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 查询所有交易记录
     *
     * @return
     */
    public List<TransactionEntity> queryAll() {
        List<TransactionEntity> entities = new ArrayList<>();

        try {
            // All rows are returned, including expired ones not yet purged. The primary id is not
            // read into the entities.
            Cursor cursor = dataBase.query(T_NAME, null, null, null, null, null, null);
            if (cursor == null) {
                return entities;
            }

            while (cursor.moveToNext()) {
                TransactionEntity entity = new TransactionEntity();
                entity.setTransactionId(cursor.getString(cursor.getColumnIndex(T_COLUMN_ID)));
                entity.setStatus(cursor.getInt(cursor.getColumnIndex(T_COLUMN_STATUS)));
                entity.setExpireTime(cursor.getLong(cursor.getColumnIndex(T_COLUMN_EXPIRE_TIME)));
                entity.setExtension(cursor.getString(cursor.getColumnIndex(T_COLUMN_EXT)));
                entity.setIdentity(cursor.getString(cursor.getColumnIndex(T_COLUMN_IDENTITY)));
                entities.add(entity);
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entities;
    }
}
