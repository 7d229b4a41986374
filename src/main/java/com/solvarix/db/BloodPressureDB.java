/*
 * Keeps blood pressure readings in one table of its own SQLite file, each row holding a record id,
 * a timestamp and systolic and diastolic values. SQLiteOpenHelper runs onCreate to build the table
 * on first open. insert adds one row, selectAll turns every row into a BloodPressureRecord,
 * deleteAllRows empties the table and closeDB closes the connection. Every read and write goes
 * through getWritableDatabase, which reopens the file after closeDB.
 */
package com.solvarix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvarix.model.BloodPressureRecord;

import java.util.ArrayList;
import java.util.List;

public class BloodPressureDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "blood_pressure_db.s3db";
    private static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "blood_pressure_record_table";

    /**
     * No primary key or unique constraint, so rows with the same record_id are all kept. LONG is
     * not a SQLite type name; SQLite's affinity rules give it NUMERIC, which still stores
     * whole-number timestamps as integers.
     */
    private static final String STATEMENT_CREATE_TABLE = ""
            + "CREATE TABLE "
            + TABLE_NAME
            + " ( record_id VARCHAR(50) NOT NULL,"
            + "record_timestamp LONG NOT NULL,"
            + "systolic INT NOT NULL,"
            + "diastolic INT NOT NULL ) ";

    // constructor
    public BloodPressureDB(Context ctx) {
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
    public long insert(String record_id, long record_timestamp, int systolic, int diastolic) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("record_id", record_id);
        contentValues.put("record_timestamp", record_timestamp);
        contentValues.put("systolic", systolic);
        contentValues.put("diastolic", diastolic);

        long id = getWritableDatabase().insert(TABLE_NAME, null,
                contentValues);
        return id;
    }

    public List<BloodPressureRecord> selectAll() {
        return select(null, null);
    }

    /**
     * A null selection matches every row, and with no ORDER BY the row order is not defined.
     */
    private List<BloodPressureRecord> select(String selection,
                                           String[] selection_args) {
        List<BloodPressureRecord> blood_pressure_list = new ArrayList<>();
        Cursor cursor;
        String[] columns = {"record_id", "record_timestamp", "systolic", "diastolic"};
        cursor = getWritableDatabase()
                .query(TABLE_NAME, columns, selection, selection_args,
                        null, null, null);
        if (cursor.moveToFirst()) {
            do {
                BloodPressureRecord blood_pressure = new BloodPressureRecord();
                // i follows the columns array: 0 is record_id, 1 the timestamp, 2 systolic, 3
                // diastolic. Reordering one side requires reordering the other.
                int i = 0;
                blood_pressure.setRecord_id(cursor.getString(i++));
                blood_pressure.setRecord_timestamp(cursor.getLong(i++));
                blood_pressure.setSystolic(cursor.getInt(i++));
                blood_pressure.setDiastolic(cursor.getInt(i++));
                blood_pressure_list.add(blood_pressure);
            } while (cursor.moveToNext());
        }

        // Also reached for an empty table, where moveToFirst returns false and the loop is
        // skipped, so the cursor is closed either way.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor.close();
        return blood_pressure_list;
    }

    /**
     * A null where clause deletes every row but keeps the table.
     */
    public void deleteAllRows() {
        getWritableDatabase().delete(TABLE_NAME, null, null);
    }

    /**
     * getReadableDatabase opens the file if it is not already open, so this call may open the
     * connection only to close it.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }
}
