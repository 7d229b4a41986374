/*
 * Keeps a blood-sugar log on the device, with each reading tagged by a meal period, and posts the
 * whole log to a remote endpoint each time a reading is added. onResume calls refreshInfo, which
 * reads every row from BloodSugarDB, sorts them newest first and binds them to ListAdapter, or
 * shows the empty-state text. The add dialog's spinner is filled from getPeriodList, and the
 * selected position plus one is stored as the period code; getPeriodText turns that code back into
 * the label shown in the list, so both lists must keep the same order. After an insert, every row
 * is serialised to JSON and handed to UploadDataTask.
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solvarix.db.BloodSugarDB;
import com.solvarix.model.BloodSugarRecord;
import com.solvarix.util.BasePostRequestTask;
import com.solvarix.util.DbUtil;
import com.google.gson.Gson;

import nortador.pack.UserAccountPack;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brideren.R;

public class BloodSugarRecorderActivity extends AppCompatActivity {

    private final static String TAG = BloodSugarRecorderActivity.class.getSimpleName();

    private Button mAddRecordButton;
    private ListView mListView;
    private TextView mNoRecordTextView;
    /**
     * Patient serial taken from the "user" extra; it stays null when the activity is started
     * without extras, and is sent as patientNo.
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

        setContentView(R.layout.activity_blood_sugar);
        setTitle("血糖記錄器");
        // Unlike the pressure screen, this layout has no header row to hide, so only the
        // empty-state text and the list change visibility.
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
        // The menu is rebuilt each time it is about to show, and clearing first prevents items
        // from being duplicated.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.blood_sugar_menu, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id)
        {
            // Clearing asks for confirmation first; the up arrow below just closes the screen.
            case R.id.action_clear_data:
                showClearDataDialog();
                return true;

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The confirmation dialog cannot be dismissed by back or an outside tap, only by its buttons.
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
                BloodSugarDB db = new BloodSugarDB(BloodSugarRecorderActivity.this);
                db.deleteAllRows();
                db.closeDB();

                refreshInfo();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        // create alert dialog
        AlertDialog alertDialog = builder.create();

        // show it
        alertDialog.show();
    }

    private void refreshInfo()
    {
        showRecordList();
    }


    /**
     * Builds {"patientNo": ..., "history": [{"period", "timestamp", "sugar"}, ...]} from every
     * stored row, sorted newest first; period is the numeric code 1 to 7, not the label.
     */
    private String genDataForUpload()
    {
        BloodSugarDB db = new BloodSugarDB(this);
        List<BloodSugarRecord> records = db.selectAll();
        db.closeDB();

        Collections.sort(records, new CustomComparatorForBloodSugar());

        try {
            // create data
            JSONObject data = new JSONObject();

            // add patientNo
            data.put("patientNo", m_patient_num);

            // create history array of JSONObject
            JSONArray history = new JSONArray();
            for (BloodSugarRecord record : records) {
                JSONObject hist_record = new JSONObject();
                hist_record.put("period", record.getPeriod());
                hist_record.put("timestamp", record.getRecord_timestamp());
                hist_record.put("sugar", record.getSugar_level());
                history.put(hist_record);
            }

            data.put("history", history);

            return data.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // On a JSON error an empty string is returned, and the caller still uploads it.
            return "";
        }
    }


    private void showAddRecordDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_blood_sugar);
        // The transparent window background lets the dialog layout draw its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0,0,0,0)));

        final Spinner period_spinner = (Spinner) dialog.findViewById(R.id.period_spinner);
        // The spinner positions 0 to 6 follow the order of getPeriodList, which the period code
        // computed below depends on.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getPeriodList());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        period_spinner.setAdapter(adapter);

        final EditText userInput = (EditText) dialog.findViewById(R.id.sugar_level_et);
        userInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        Button ok_button = (Button) dialog.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Empty or too-large input throws NumberFormatException here; the catch
                    // swallows it, so nothing is saved and the dialog stays open.
                    int sugar_level = Integer.valueOf(userInput.getText().toString());
                    // Positions are zero-based while period codes start at 1: picking the third
                    // entry (position 2) stores 3, which getPeriodText maps back to that same
                    // third label.
                    int period = 1+ period_spinner.getSelectedItemPosition();

                    // Inserting before refreshInfo and genDataForUpload means the new reading is
                    // both listed and included in the upload.
                    insertRecord(sugar_level, period);
                    dialog.cancel();
                    refreshInfo();

                    String Data = genDataForUpload();
                    // Each save re-sends the complete history, not only the reading just added.
                    new UploadDataTask(BloodSugarRecorderActivity.this, Data).execute();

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

        // Only the OK and cancel buttons can close this dialog.
        dialog.setCancelable(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    private void insertRecord(int sugar_level, int period)
    {
        BloodSugarDB db = new BloodSugarDB(this);
        // Argument order here is uid, period, timestamp, level, which differs from this method's
        // own parameter order; the timestamp is the moment of saving.
        db.insert(DbUtil.genUID(), period, System.currentTimeMillis(), sugar_level);
        db.closeDB();
    }

    /**
     * The database is read and closed before the views are updated; with no rows, the list is made
     * INVISIBLE, so it keeps its layout space.
     */
    private void showRecordList()
    {
        BloodSugarDB db = new BloodSugarDB(this);
        List<BloodSugarRecord> records = db.selectAll();
        db.closeDB();

        Collections.sort(records, new CustomComparatorForBloodSugar());

        if (records.size() == 0)
        {
            mNoRecordTextView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.INVISIBLE);
        }
        else
        {
            mNoRecordTextView.setVisibility(View.INVISIBLE);
            mListView.setVisibility(View.VISIBLE);
            // A new adapter is created on every refresh.
            ListAdapter adapter = new ListAdapter(this, records);
            mListView.setAdapter(adapter);
        }

    }

    /**
     * Spinner labels; index i corresponds to period code i + 1 in getPeriodText.
     */
    private List<String> getPeriodList()
    {
        List<String> list = new ArrayList<>();
        list.add("早餐前");
        list.add("早餐後");
        list.add("中餐前");
        list.add("中餐後");
        list.add("晚餐前");
        list.add("晚餐後");
        list.add("睡前");
        return list;
    }

    private String getPeriodText(int num)
    {
        // Codes 1 to 7 match getPeriodList entries 0 to 6; any other value, such as 0, falls to
        // the default fallback label instead of failing.
        switch (num)
        {
            case 1:
                return "早餐前";
            case 2:
                return "早餐後";
            case 3:
                return "中餐前";
            case 4:
                return "中餐後";
            case 5:
                return "晚餐前";
            case 6:
                return "晚餐後";
            case 7:
                return "睡前";
            default:
                return "無";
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
     * Sorts by timestamp, descending: r1 = 1000 and r2 = 2000 gives 1, placing r2, the newer
     * reading, first. Explicit comparison avoids narrowing a long difference to an int.
     */
    public class CustomComparatorForBloodSugar implements Comparator<BloodSugarRecord> {
        @Override
        public int compare(BloodSugarRecord r1, BloodSugarRecord r2) {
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
     * Binds the sorted readings to rows showing the time, the period label and the level; it keeps
     * a reference to the caller's list.
     */
    private class ListAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private List<BloodSugarRecord> mRecords;
        private DateFormat mFormatter;

        public ListAdapter(Context context, List<BloodSugarRecord> records)
        {
            mInflater = LayoutInflater.from(context);
            mRecords = records;
            // The newline in the pattern splits the date and the time over two lines in the time
            // cell.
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
            // All rows report id 0, so item ids carry no identity.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            BloodSugarRecord record = mRecords.get(i);
            // A new view is inflated on every call and the recycled view argument is not reused.
            view = mInflater.inflate(R.layout.list_item_blood_sugar, null);
            Date date = new Date(record.getRecord_timestamp());
            String formattedDate = mFormatter.format(date);
            TextView tv = (TextView) view.findViewById(R.id.time_tv);
            tv.setText(formattedDate);
            tv = (TextView) view.findViewById(R.id.period_tv);
            // The stored numeric code is turned back into its label here.
            tv.setText(getPeriodText(record.getPeriod()));
            tv = (TextView) view.findViewById(R.id.suger_level_tv);
            // The level is shown with a mg/dl suffix; only the number is stored and uploaded.
            tv.setText(record.getSugar_level() +" mg/dl");

            return view;
        }
    }



    /**
     * Posts the prepared JSON with BasePostRequestTask.sendRequest, showing a progress dialog
     * while the request runs and a toast with the result afterwards.
     */
    private class UploadDataTask extends BasePostRequestTask
    {
        private ProgressDialog dialog;
        private String mData;

        public UploadDataTask(BloodSugarRecorderActivity activity, String data)
        {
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
                String url = "https://app.clinic-service.example/PregnancyUtility/appBloodSugar.php";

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

            // It is dismissed only when still showing.
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }

            // report whether the upload succeeded
            if (result != null && result.response)
            {
                // This branch runs only when a reply was parsed and its response flag is true;
                // both a null result and a false flag take the else branch and log the same text.
                Toast.makeText(BloodSugarRecorderActivity.this, "上傳完成", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Log.e(TAG, "null result");
                Toast.makeText(BloodSugarRecorderActivity.this, "上傳未完成, 請檢查您的網路連線", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
