/*
 * Records contraction timings in a dedicated SQLite file, each row holding a record id plus start
 * and end times as longs. On the first open SQLiteOpenHelper calls onCreate, which creates the
 * single table. insert appends one timing and selectAll reads every stored timing back into
 * ContractionTimerRecord objects. deleteAllRows wipes the history, and closeDB shuts the
 * connection, which getWritableDatabase reopens on next use.
 */
package com.solvarix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvarix.model.ContractionTimerRecord;

import java.util.ArrayList;
import java.util.List;

public class ContractionTimerDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "timer_record_db.s3db";
    private static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "timer_record_table";

    //==========================================================================================
    // create table
    //==========================================================================================
    private static final String CREATE_TABLE = ""
            + "CREATE TABLE "
            + TABLE_NAME
            + " ( record_id VARCHAR(50) NOT NULL,"
            + "start_time LONG NOT NULL,"
            + "end_time LONG NOT NULL ) ";

    private Context context;

    // constructor
    public ContractionTimerDB(Context ctx) {
        super(ctx, DB_NAME, null, DB_VERSION);
        context = ctx;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int old, int latest) {

    }

//==========================================================================================
    // insert
//==========================================================================================


    public long insert(String record_id, long start_time, long end_time) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("record_id", record_id);
        contentValues.put("start_time", start_time);
        contentValues.put("end_time", end_time);

        long id = getWritableDatabase().insert(TABLE_NAME, null,
                contentValues);
        return id;
    }
//==========================================================================================
    // query
//==========================================================================================

    public List<ContractionTimerRecord> selectAll() {
        return select(null, null);
    }

    /**
     * Null selection and arguments select the whole table; without ORDER BY, callers needing
     * chronological order must sort the result themselves.
     */
    private List<ContractionTimerRecord> select(String selection,
                                            String[] selection_args) {
        List<ContractionTimerRecord> contraction_timer_list = new ArrayList<>();
        Cursor cursor;
        String[] columns = {"record_id", "start_time", "end_time"};
        cursor = getWritableDatabase()
                .query(TABLE_NAME, columns, selection, selection_args,
                        null, null, null);
        if (cursor.moveToFirst()) {
            do {
                ContractionTimerRecord contraction_timer = new ContractionTimerRecord();
                // i walks the columns array: 0 record_id, 1 start_time, 2 end_time. Adding a
                // column means extending both the array and this sequence.
                int i = 0;
                contraction_timer.setRecord_id(cursor.getString(i++));
                contraction_timer.setStart_time(cursor.getLong(i++));
                contraction_timer.setEnd_time(cursor.getLong(i++));

                contraction_timer_list.add(contraction_timer);
            } while (cursor.moveToNext());
        }

        // Executed even when the table is empty, since moveToFirst then returns false and the loop
        // is skipped.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor.close();
        return contraction_timer_list;
    }


//==========================================================================================
    // delete
//==========================================================================================


    public void deleteAllRows(){
        // Passing null as the where clause clears every timing in one statement.
        getWritableDatabase().delete(TABLE_NAME, null, null);
    }

    public void closeDB() {
        // Closing goes through getReadableDatabase, which opens the file first if needed.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }
}
