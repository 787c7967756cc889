/*
 * Defines the schema of the three tables, and lets SQLiteOpenHelper create or upgrade the database
 * file when it is first opened for writing. onCreate builds report_data inline and builds the
 * other two tables from the SQL constants on their table classes. onUpgrade drops all three tables
 * and rebuilds them, so any rows still waiting are discarded.
 */
package com.galvafen.gamedata.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvafen.gamedata.utils.database.table.TableTags;
import com.galvafen.gamedata.utils.database.table.TableTransaction;

/**
 * @Description : 创建数据库
 */

public class SQLiteHelper extends SQLiteOpenHelper {
    /**
     * This is compared with the version stored in the file, and raising it sends the next open
     * through onUpgrade.
     */
    private static final int VERSION = 5;

    /**
     * 构造函数
     */
    public SQLiteHelper(Context context, String name) {
        this(context, name, VERSION);
    }

    public SQLiteHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public SQLiteHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String create_report_data = "create table report_data (id integer primary key autoincrement, data text not null, report_count int not null default (0), report_state boolean not null)";
        db.execSQL(create_report_data);
        db.execSQL(TableTransaction.TABLE_CREATE_SQL);
        db.execSQL(TableTags.TABLE_CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are ignored, so every upgrade wipes all rows instead of
        // migrating them.
        db.execSQL("DROP TABLE IF EXISTS report_data");
        db.execSQL("DROP TABLE IF EXISTS t_transaction");
        db.execSQL("DROP TABLE IF EXISTS t_tags");
        onCreate(db);
    }
}
