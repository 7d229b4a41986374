/*
 * Persists movement counts in one table of their own SQLite file, each row pairing a record id
 * with a count and a timestamp. The helper creates the table through onCreate when the file is
 * first opened. insert stores a single count, selectAll returns every stored row as
 * MovementCounterRecord objects, and deleteAllRows removes all of them. closeDB closes the
 * connection; a later getWritableDatabase call opens it again.
 */
package com.solvarix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvarix.model.MovementCounterRecord;

import java.util.ArrayList;
import java.util.List;

public class MovementCounterDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "movement_counter_record_db.s3db";
    private static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "movement_counter_record_table";

    //==========================================================================================
    // create table
    //==========================================================================================
    private static final String CREATE_TABLE = ""
            + "CREATE TABLE "
            + TABLE_NAME
            + " ( record_id VARCHAR(50) NOT NULL,"
            + "count INTEGER NOT NULL,"
            + "timestamp LONG NOT NULL ) ";

    private Context context;

    // constructor
    public MovementCounterDB(Context ctx) {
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


    public long insert(String record_id, int count, long timestamp) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("record_id", record_id);
        contentValues.put("count", count);
        contentValues.put("timestamp", timestamp);

        long id = getWritableDatabase().insert(TABLE_NAME, null,
                contentValues);
        return id;
    }
//==========================================================================================
    // query
//==========================================================================================

    public List<MovementCounterRecord> selectAll() {
        return select(null, null);
    }

    /**
     * A null selection returns every row. Row order is whatever SQLite yields, since no ordering
     * is requested.
     */
    private List<MovementCounterRecord> select(String selection,
                                            String[] selection_args) {
        List<MovementCounterRecord> movement_counter_list = new ArrayList<>();
        Cursor cursor;
        String[] columns = {"record_id", "count", "timestamp"};
        cursor = getWritableDatabase()
                .query(TABLE_NAME, columns, selection, selection_args,
                        null, null, null);
        if (cursor.moveToFirst()) {
            do {
                MovementCounterRecord movement_counter = new MovementCounterRecord();
                // Indexes follow the columns array: 0 record_id, 1 count, 2 timestamp. The setter
                // order must stay aligned with it.
                int i = 0;
                movement_counter.setRecord_id(cursor.getString(i++));
                movement_counter.setCount(cursor.getInt(i++));
                movement_counter.setTimestamp(cursor.getLong(i++));

                movement_counter_list.add(movement_counter);
            } while (cursor.moveToNext());
        }

        // Runs after an empty result too, so the cursor is released whether or not rows were read.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor.close();
        return movement_counter_list;
    }


//==========================================================================================
    // delete
//==========================================================================================


    public void deleteAllRows(){
        // Empties the table in one call; the schema remains.
        getWritableDatabase().delete(TABLE_NAME, null, null);
    }

    public void closeDB() {
        // Opens the database through getReadableDatabase if it is closed, then closes it.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

}
