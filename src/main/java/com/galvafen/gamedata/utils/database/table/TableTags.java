/*
 * Buffers tracking events (code, comment, display, uuid, time) in t_tags between in-memory
 * collection and upload. batchInsert drains TagsHolder into the table inside one transaction.
 * queryAllTags reads the 30 rows with the lowest ids, and clearBuffer deletes rows by a
 * comma-separated id list. insert shifts each event time by an offset read from DataBaseParam.
 */
package com.galvafen.gamedata.utils.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvafen.gamedata.log.TagsHolder;
import com.galvafen.gamedata.model.DataBaseParam;
import com.galvafen.gamedata.utils.database.table.entity.TagsEntity;
import com.galvafen.sdk.common.utils.LogUtils;

import java.util.Vector;

/**
 * @Description : 埋点接口存储表
 */
public class TableTags {

    private static final String T_COLUMN_PRIMARY = "id";
    //埋点编号
    private static final String T_COLUMN_CODE = "code";
    private static final String T_COLUMN_COMMENT = "comment";
    //埋点显示
    private static final String T_COLUMN_DISPLAY = "display";
    private static final String T_COLUMN_UUID = "uuid";
    //埋点时间
    private static final String T_COLUMN_TIME = "time";

    public static final String T_NAME = "t_tags";

    public static String TABLE_CREATE_SQL =
            "CREATE TABLE t_tags (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "code TEXT NOT NULL, " +
                    "comment TEXT NOT NULL, " +
                    "display TEXT NOT NULL, " +
                    "uuid TEXT NOT NULL, " +
                    "time BIGINT NOT NULL );";


    private SQLiteDatabase dataBase;
    //补偿
    private long offsetTime = 0;

    public TableTags(SQLiteDatabase dataBase) {
        this.dataBase = dataBase;
    }

    /**
     * 批量插入数据
     * Synchronized like insert: the transaction holds the database connection, so an insert from
     * another thread must not hold this lock while it waits for that connection.
     */
    public synchronized void batchInsert() {

        try {
            dataBase.beginTransaction();

            TagsHolder holder = TagsHolder.ins();
            // The holder's entities are copied before it is cleared, so the loop works on this
            // snapshot. Entities are gone from the holder even if they are later rolled back.
            Vector<TagsEntity> logs = new Vector<>(holder.get());
            holder.clear();

            for (TagsEntity log : logs) {
                // insert catches its own errors and returns -1, so one bad row does not abort the
                // transaction.
                insert(log);
            }

            // Only a marked transaction is committed by endTransaction. An exception reaching the
            // catch leaves it unmarked, and every row inserted in this batch is rolled back.
            dataBase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dataBase.endTransaction();
        }
    }

    /**
     * 根据id范围删除已存储的数据
     */
    public void clearBuffer(String idRange) {
        try {
            LogUtils.d("deleteById idRange：" + idRange);
            // idRange is placed into the IN clause as given. For example, "3,4,5" deletes rows 3,
            // 4 and 5, and a malformed list throws and is caught, deleting nothing.
            int rows = dataBase.delete(T_NAME, T_COLUMN_PRIMARY + " in (" + idRange.toString() + ")", null);
            LogUtils.d("deleteById affected rows：" + rows);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入数据
     */
    public synchronized long insert(TagsEntity tags) {
        try {
            ContentValues values = new ContentValues();
            values.put(T_COLUMN_CODE, tags.getCode());
            values.put(T_COLUMN_COMMENT, tags.getComment());
            values.put(T_COLUMN_DISPLAY, tags.getDisplay());
            values.put(T_COLUMN_UUID, tags.getUuid());
            // Example: an event time of 1000 with a stored offset of 250 is saved as 1250.
            if (offsetTime == 0) {
                offsetTime = DataBaseParam.getInstance().getLong("data_key_time_offset", 0);
            }
            values.put(T_COLUMN_TIME, (tags.getTime() + offsetTime));

            long id = dataBase.insert(T_NAME, null, values);
            LogUtils.d("insert finish： id:" + id  + ",code:"+ tags.getCode() +", comment:" + tags.getComment());

            return id;
        } catch (Exception e) {
            Log.i("err", "insert failed");
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 获取所有缓存的数据
     */
    public Vector<TagsEntity> queryAllTags() {
        Vector<TagsEntity> entities = new Vector<>();

        try {
            //每次获取30条数据
            Cursor cursor = dataBase.rawQuery("SELECT * FROM t_tags ORDER BY id " + "LIMIT 0,30", new String[]{});
            if (cursor == null) {
                return entities;
            }

            while (cursor.moveToNext()) {
                TagsEntity tag = new TagsEntity();
                tag.setPrimary(cursor.getInt(cursor.getColumnIndex(T_COLUMN_PRIMARY)));
                // code and display are TEXT columns read as int, so SQLite converts numeric text,
                // and non-numeric text reads as 0.
                tag.setCode(cursor.getInt(cursor.getColumnIndex(T_COLUMN_CODE)));
                tag.setComment(cursor.getString(cursor.getColumnIndex(T_COLUMN_COMMENT)));
                tag.setDisplay(cursor.getInt(cursor.getColumnIndex(T_COLUMN_DISPLAY)));
                tag.setTime(cursor.getLong(cursor.getColumnIndex(T_COLUMN_TIME)));
                tag.setUuid(cursor.getString(cursor.getColumnIndex(T_COLUMN_UUID)));

                entities.add(tag);
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entities;
    }
}
