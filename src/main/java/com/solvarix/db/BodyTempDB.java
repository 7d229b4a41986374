/*
 * Holds body temperature entries in one table of their own SQLite file, each with a record id, a
 * temperature, a timestamp and an integer note. onCreate builds the table the first time the file
 * is opened. insert and update write single entries. selectAll maps every row to a BodyTempRecord,
 * and deleteAllRows clears the table. Unlike the other record helpers, this one can change an
 * existing entry in place by matching on record_id.
 */
package com.solvarix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvarix.model.BodyTempRecord;

import java.util.ArrayList;
import java.util.List;

public class BodyTempDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "body_temp_db.s3db";
    private static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "body_temp_record_table";

    /**
     * DOUBLE gives the temp column REAL affinity, so fractional readings such as 36.8 are kept
     * exactly as doubles; note stores an integer, not text.
     */
    private static final String STATEMENT_CREATE_TABLE = ""
            + "CREATE TABLE "
            + TABLE_NAME
            + " ( record_id VARCHAR(50) NOT NULL,"
            + "temp DOUBLE NOT NULL,"
            + "record_timestamp LONG NOT NULL,"
            + "note INT NOT NULL ) ";

    // constructor
    public BodyTempDB(Context ctx) {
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
    public long insert(String record_id, double temp, long record_timestamp, int note) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("record_id", record_id);
        contentValues.put("temp", temp);
        contentValues.put("record_timestamp", record_timestamp);
        contentValues.put("note", note);

        long id = getWritableDatabase().insert(TABLE_NAME, null,
                contentValues);
        return id;
    }

    public List<BodyTempRecord> selectAll() {
        return select(null, null);
    }

    /**
     * With null selection and arguments the query returns every row, unordered.
     */
    private List<BodyTempRecord> select(String selection,
                                     String[] selection_args) {
        List<BodyTempRecord> body_temp_list = new ArrayList<>();
        Cursor cursor;
        String[] columns = {"record_id", "temp", "record_timestamp", "note"};
        cursor = getWritableDatabase()
                .query(TABLE_NAME, columns, selection, selection_args,
                        null, null, null);
        if (cursor.moveToFirst()) {
            do {
                BodyTempRecord body_temp = new BodyTempRecord();
                // Read positions match the columns array: 0 record_id as text, 1 temp as double, 2
                // record_timestamp as long, 3 note as int.
                int i = 0;
                body_temp.setRecord_id(cursor.getString(i++));
                body_temp.setTemp(cursor.getDouble(i++));
                body_temp.setRecord_timestamp(cursor.getLong(i++));
                body_temp.setNote(cursor.getInt(i++));
                body_temp_list.add(body_temp);
            } while (cursor.moveToNext());
        }

        // Covers the empty-table case as well, where the do-while loop never runs.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor.close();
        return body_temp_list;
    }

    // update a record
    public long update(BodyTempRecord body_temp) {
        String record_id = body_temp.getRecord_id();
        ContentValues contentValues = new ContentValues();
        contentValues.put("record_id", record_id);
        contentValues.put("temp", body_temp.getTemp());
        contentValues.put("record_timestamp", body_temp.getRecord_timestamp());
        contentValues.put("note", body_temp.getNote());

        // The id is bound through a ? placeholder instead of being concatenated into the SQL text.
        String where = "record_id = ?";
        String[] where_args = {record_id};
        return getWritableDatabase()
                .update(TABLE_NAME, contentValues, where, where_args);
    }

    /**
     * Deletes all entries while leaving the table definition intact.
     */
    public void deleteAllRows() {
        getWritableDatabase().delete(TABLE_NAME, null, null);
    }

    /**
     * getReadableDatabase opens the file when it is closed, so calling this opens and then closes
     * it.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }
}
