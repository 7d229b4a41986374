/*
 * Stores blood sugar readings in a single table of a separate SQLite file, each row holding a
 * record id, a period code, a timestamp and a sugar level. The table is created by onCreate the
 * first time the helper opens the file. Rows are added one at a time with insert, read back all at
 * once as BloodSugarRecord objects through selectAll, and removed together by deleteAllRows.
 * closeDB closes the connection, and the next getWritableDatabase call reopens it.
 */
package com.solvarix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvarix.model.BloodSugarRecord;

import java.util.ArrayList;
import java.util.List;

public class BloodSugarDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "blood_sugar_db.s3db";
    private static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "blood_sugar_record_table";

    /**
     * record_id has no unique constraint, so duplicates are stored as separate rows; period and
     * sugar_level hold whole numbers only.
     */
    private static final String STATEMENT_CREATE_TABLE = ""
            + "CREATE TABLE "
            + TABLE_NAME
            + " ( record_id VARCHAR(50) NOT NULL,"
            + "period INT NOT NULL,"
            + "record_timestamp LONG NOT NULL,"
            + "sugar_level INT NOT NULL ) ";

    // constructor
    public BloodSugarDB(Context ctx) {
        super(ctx, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(STATEMENT_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // insert a record
    public long insert(String record_id, int period, long record_timestamp, int sugar_level) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("record_id", record_id);
        contentValues.put("period", period);
        contentValues.put("record_timestamp", record_timestamp);
        contentValues.put("sugar_level", sugar_level);

        long id = getWritableDatabase().insert(TABLE_NAME, null,
                contentValues);
        return id;
    }

    public List<BloodSugarRecord> selectAll() {
        return select(null, null);
    }

    /**
     * Passing null for both arguments returns all rows in whatever order SQLite produces.
     */
    private List<BloodSugarRecord> select(String selection,
                                     String[] selection_args) {
        List<BloodSugarRecord> blood_sugar_list = new ArrayList<>();
        Cursor cursor;
        String[] columns = {"record_id", "period", "record_timestamp", "sugar_level"};
        cursor = getWritableDatabase()
                .query(TABLE_NAME, columns, selection, selection_args,
                        null, null, null);
        if (cursor.moveToFirst()) {
            do {
                BloodSugarRecord blood_sugar = new BloodSugarRecord();
                // Column indexes come from the columns array order: record_id, period,
                // record_timestamp, sugar_level. The setters must follow the same sequence.
                int i = 0;
                blood_sugar.setRecord_id(cursor.getString(i++));
                blood_sugar.setPeriod(cursor.getInt(i++));
                blood_sugar.setRecord_timestamp(cursor.getLong(i++));
                blood_sugar.setSugar_level(cursor.getInt(i++));
                blood_sugar_list.add(blood_sugar);
            } while (cursor.moveToNext());
        }

        // Runs whether or not any row was read, so an empty table still releases its cursor.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor.close();
        return blood_sugar_list;
    }

    /**
     * Removes all rows; the table itself stays in place.
     */
    public void deleteAllRows() {
        getWritableDatabase().delete(TABLE_NAME, null, null);
    }

    /**
     * May open the database just to close it, since getReadableDatabase opens it when needed.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }
}
