/*
 * Keeps a blood-pressure log on the device and posts the whole log to a remote endpoint each time
 * a reading is added. onResume calls refreshInfo, which reads every row from BloodPressureDB,
 * sorts them newest first with CustomComparatorForBloodPressure and binds them to ListAdapter, or
 * shows the empty-state text when there are none. Adding a reading takes the systolic and
 * diastolic values from a dialog, inserts a row stamped with the current time, refreshes the list,
 * serialises all rows into one JSON string and hands it to UploadDataTask. The clear-data menu
 * action deletes the local rows only.
 */
package com.solvarix.pregnancy_tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solvarix.db.BloodPressureDB;
import com.solvarix.model.BloodPressureRecord;
import com.solvarix.util.BasePostRequestTask;
import com.solvarix.util.DbUtil;
import com.google.gson.Gson;

import nortador.pack.UserAccountPack;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brideren.R;

public class BloodPressureRecorderActivity extends AppCompatActivity {

    private final static String TAG = BloodPressureRecorderActivity.class.getSimpleName();

    private Button mAddRecordButton;
    private ListView mListView;
    private TextView mNoRecordTextView;
    private LinearLayout mHeaderRow;
    /**
     * Patient serial taken from the "user" extra; it stays null when the activity is started
     * without extras, and genDataForUpload sends it as patientNo.
     */
    private String m_patient_num;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getting input from previous activity
        Bundle bundle = this.getIntent().getExtras();
        // The patient number is read only when the launching intent carries extras.
        if (bundle != null)
        {
            UserAccountPack ua_pack = (UserAccountPack)bundle.getSerializable("user");
            m_patient_num = ua_pack.getMfm_serial();
        }

        setContentView(R.layout.activity_blood_pressure);
        setTitle("血壓記錄器");
        // These lookups must follow setContentView, because before it the activity has no layout
        // to search.
        mHeaderRow = (LinearLayout) findViewById(R.id.header_row);
        mNoRecordTextView = (TextView) findViewById(R.id.no_record);
        mAddRecordButton = (Button) findViewById(R.id.add_record_button);
        mListView = (ListView) findViewById(R.id.list);

        // event handlers
        mAddRecordButton.setOnClickListener(new OnAddRecordButtonClickListener());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume keeps the list in step with the database after the activity
        // returns to the foreground.
        refreshInfo();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This callback runs each time the menu is about to show, so clearing first stops the
        // inflated items from being added again on every call.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.blood_pressure_menu, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id)
        {
            // Clearing asks for confirmation first instead of deleting at once.
            case R.id.action_clear_data:
                showClearDataDialog();
                return true;

            // The toolbar up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks before wiping local readings; the dialog cannot be dismissed by back or an outside tap,
     * only by one of its two buttons.
     */
    private void showClearDataDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("清除紀錄");
        builder.setMessage("您確定要清除手機上的紀錄嗎? (清除手機紀錄並不會清除已上傳的紀錄)");
        builder.setCancelable(false);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only the local table is emptied, then the list is redrawn, which switches it to
                // the empty state.
                BloodPressureDB db = new BloodPressureDB(BloodPressureRecorderActivity.this);
                db.deleteAllRows();
                db.closeDB();

                refreshInfo();
            }
        });
        // The negative button has no action of its own; the dialog closes itself when it is
        // pressed.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        // create alert dialog
        AlertDialog alertDialog = builder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Single refresh entry point used by onResume, the clear action and the add dialog.
     */
    private void refreshInfo()
    {
        showRecordList();
    }


    /**
     * Builds {"patientNo": ..., "history": [{"timestamp", "systolic", "diastolic"}, ...]} from
     * every stored row, not just the newest one.
     */
    private String genDataForUpload()
    {
        BloodPressureDB db = new BloodPressureDB(this);
        List<BloodPressureRecord> records = db.selectAll();
        db.closeDB();

        // Sorting newest first makes the history array follow the same order as the on-screen
        // list.
        Collections.sort(records, new CustomComparatorForBloodPressure());

        try {
            // create data
            JSONObject data = new JSONObject();

            // add patientNo
            data.put("patientNo", m_patient_num);

            // create history array of JSONObject
            JSONArray history = new JSONArray();
            for (BloodPressureRecord record : records) {
                JSONObject hist_record = new JSONObject();
                hist_record.put("timestamp", record.getRecord_timestamp());
                hist_record.put("systolic", record.getSystolic());
                hist_record.put("diastolic", record.getDiastolic());
                history.put(hist_record);
            }

            data.put("history", history);

            return data.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // On a JSON error an empty string is returned, and the caller still passes it to
            // UploadDataTask.
            return "";
        }
    }


    private void showAddRecordDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_blood_pressure);
        // A fully transparent window background lets the dialog layout's own shape show without
        // the default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0,0,0,0)));

        final EditText systolic_level_et = (EditText) dialog.findViewById(R.id.systolic_level_et);
        // Number input limits the keyboard to digits, but the field can still be left empty.
        systolic_level_et.setInputType(InputType.TYPE_CLASS_NUMBER);

        final EditText diastolic_level_et = (EditText) dialog.findViewById(R.id.diastolic_level_et);
        diastolic_level_et.setInputType(InputType.TYPE_CLASS_NUMBER);

        Button ok_button = (Button) dialog.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Empty or too-large input throws NumberFormatException here; the catch below
                    // swallows it, so nothing is stored and the dialog stays open.
                    int systolic_level = Integer.valueOf(systolic_level_et.getText().toString());
                    int diastolic_level = Integer.valueOf(diastolic_level_et.getText().toString());

                    // The insert must come before refreshInfo and genDataForUpload so the new
                    // reading is both displayed and included in the upload.
                    insertRecord(systolic_level, diastolic_level);
                    dialog.cancel();
                    refreshInfo();

                    String Data = genDataForUpload();
                    // Each save posts the full history again, so the server receives every stored
                    // reading on every add.
                    new UploadDataTask(BloodPressureRecorderActivity.this, Data).execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Not cancelable, so only the OK and cancel buttons close the dialog.
        dialog.setCancelable(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    private void insertRecord(int systolic_level, int diastolic_level)
    {
        BloodPressureDB db = new BloodPressureDB(this);
        // The record's time is the moment of saving, in epoch milliseconds.
        db.insert(DbUtil.genUID(), System.currentTimeMillis(), systolic_level, diastolic_level);
        db.closeDB();
    }

    /**
     * The database is opened, fully read and closed before any view work, so no connection is held
     * while the list is shown.
     */
    private void showRecordList()
    {
        BloodPressureDB db = new BloodPressureDB(this);
        List<BloodPressureRecord> records = db.selectAll();
        db.closeDB();

        Collections.sort(records, new CustomComparatorForBloodPressure());


        // With no rows, the header and list are hidden but keep their layout space, since they are
        // set INVISIBLE rather than GONE.
        if (records.size() == 0)
        {
            mNoRecordTextView.setVisibility(View.VISIBLE);
            mHeaderRow.setVisibility(View.INVISIBLE);
            mListView.setVisibility(View.INVISIBLE);
        }
        else
        {
            mNoRecordTextView.setVisibility(View.INVISIBLE);
            mHeaderRow.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            // A fresh adapter is built on each refresh instead of updating the old one.
            ListAdapter adapter = new ListAdapter(this, records);
            mListView.setAdapter(adapter);
        }

    }

    private class OnAddRecordButtonClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            showAddRecordDialog();
        }
    }


    /**
     * Orders by timestamp, descending: for r1 = 1000 and r2 = 2000 it returns 1, so r2, the newer
     * reading, sorts first. Comparing instead of subtracting avoids narrowing a long difference to
     * an int.
     */
    public class CustomComparatorForBloodPressure implements Comparator<BloodPressureRecord> {
        @Override
        public int compare(BloodPressureRecord r1, BloodPressureRecord r2) {
            if (r1.getRecord_timestamp() < r2.getRecord_timestamp())
            {
                return 1;
            }
            else if (r1.getRecord_timestamp() == r2.getRecord_timestamp())
            {
                return 0;
            }
            else
            {
                return -1;
            }
        }
    }


    /**
     * Binds the sorted readings to rows showing the time, systolic and diastolic values; it keeps
     * a reference to the caller's list.
     */
    private class ListAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private List<BloodPressureRecord> mRecords;
        private DateFormat mFormatter;

        public ListAdapter(Context context, List<BloodPressureRecord> records)
        {
            mInflater = LayoutInflater.from(context);
            mRecords = records;
            // The newline in the pattern puts the date and the time on two lines in the time cell.
            mFormatter = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");

        }

        @Override
        public int getCount()
        {
            return mRecords.size();
        }

        @Override
        public Object getItem(int i)
        {
            return mRecords.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            BloodPressureRecord record = mRecords.get(i);
            // A new row view is inflated on every call and the recycled view passed in is ignored.
            view = mInflater.inflate(R.layout.list_item_blood_pressure, null);
            Date date = new Date(record.getRecord_timestamp());
            String formattedDate = mFormatter.format(date);
            TextView tv = (TextView) view.findViewById(R.id.time_tv);
            tv.setText(formattedDate);
            tv = (TextView) view.findViewById(R.id.systolic_level_tv);
            tv.setText(""+ record.getSystolic());
            tv = (TextView) view.findViewById(R.id.diastolic_level_tv);
            tv.setText(""+ record.getDiastolic());

            return view;
        }
    }



    /**
     * Posts the prepared JSON string with BasePostRequestTask.sendRequest and reports the outcome
     * in a toast, showing a progress dialog while the request runs.
     */
    private class UploadDataTask extends BasePostRequestTask
    {
        private ProgressDialog dialog;
        private String mData;

        public UploadDataTask(BloodPressureRecorderActivity activity, String data)
        {
            // The progress dialog is created with the activity so it can be shown from
            // onPreExecute.
            dialog = new ProgressDialog(activity);
            mData = data;
        }

        @Override
        protected void onPreExecute()
        {
            dialog.setMessage("上傳紀錄中...");
            dialog.show();
        }

        @Override
        protected SimpleResponseResult doInBackground(String... params) {

            try {
                // prepare url
                String url = "https://app.clinic-service.example/PregnancyUtility/appBloodPressure.php";

                // send post
                String result = sendRequest(url, mData);

                // parse result
                SimpleResponseResult response =  new Gson().fromJson(result, SimpleResponseResult.class);

                return response;

            }
            // catch exceptions and log error messages
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(SimpleResponseResult result) {

            // It is dismissed only if still showing, so no dismiss call is made on a dialog
            // already closed.
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }

            // report whether the upload succeeded
            if (result != null && result.response)
            {
                // Success needs both a parsed reply and its response flag set to true; a null
                // result and a false flag both fall into the else branch, which logs the same
                // message.
                Toast.makeText(BloodPressureRecorderActivity.this, "上傳完成", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Log.e(TAG, "null result");
                Toast.makeText(BloodPressureRecorderActivity.this, "上傳未完成, 請檢查您的網路連線", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
