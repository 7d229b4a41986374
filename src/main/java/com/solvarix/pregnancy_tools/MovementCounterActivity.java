/*
 * Runs a fetal-movement countdown: the user picks a 10, 20, 30 or 60 minute window, taps the
 * circular button for each movement felt, and the result is posted to a server as JSON when time
 * runs out. Timer state lives in three fields that onStop writes to SharedPreferences and onResume
 * reads back, restarting the countdown if it was running. Each tap is stored as a row in
 * MovementCounterDB, and the on-screen count is the row count. TimerRunnable re-posts itself every
 * 500 ms through timerHandler until the window ends. It then opens the finish dialog, which leads
 * to UploadDataTask, whose failure dialog offers a retry.
 */
package com.solvarix.pregnancy_tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solvarix.db.MovementCounterDB;
import com.solvarix.model.MovementCounterRecord;
import com.solvarix.util.BasePostRequestTask;
import com.solvarix.util.DbUtil;
import com.solvarix.view.CircularProgressBar;
import com.google.gson.Gson;

import nortador.pack.UserAccountPack;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brideren.R;

public class MovementCounterActivity extends AppCompatActivity {

    private static final String TAG = MovementCounterActivity.class.getSimpleName();

    /**
     * SharedPreferences file that holds the running flag, start time and chosen duration between
     * onStop and onResume.
     */
    private final String PREF_FILE_NAME = "dianthus_movement_calculator";

    private TextView mTimerTextView;
    private TextView mStartStopLabel;
    private CircularProgressBar mStartStopButton;

    private TextView m_start_time_tv;
    private TextView m_end_time_tv;
    private TextView m_count_tv;
    private LinearLayout m_time_row;

    /**
     * Runs TimerRunnable on the main thread, so the timer can update views directly.
     */
    Handler timerHandler = new Handler();
    private TimerRunnable timerRunnable = new TimerRunnable();

    /**
     * Stays empty when the intent has no extras; it is sent as patientNo in the upload.
     */
    private String mPatientNum = "";

    /**
     * The three timer fields below are the whole timer state: a start time of 0 means no session
     * has started, and refreshInfo hides the time row in that case.
     */
    private boolean m_timer_stat_isRunning = false;
    private long m_timer_stat_startTime = 0;
    private int m_timer_stat_selected_duration_in_minutes = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Assumes that, when extras exist, they hold a UserAccountPack under "user".
            mPatientNum = ((UserAccountPack) b.getSerializable("user")).getMfm_serial();
        }

        setContentView(R.layout.activity_movement_calculator);
        setTitle("胎動計數器");

        mTimerTextView = (TextView) findViewById(R.id.timer_tv);
        mStartStopLabel = (TextView) findViewById(R.id.start_stop_label);
        mStartStopButton = (CircularProgressBar) findViewById(R.id.start_stop_button);

        m_start_time_tv = (TextView) findViewById(R.id.start_time_tv);
        m_end_time_tv = (TextView) findViewById(R.id.end_time_tv);
        m_count_tv = (TextView) findViewById(R.id.count_tv);
        m_time_row = (LinearLayout) findViewById(R.id.time_row);

        // Only view listener set here; the menu and dialogs drive the rest.
        mStartStopButton.setOnClickListener(new OnStartStopButtonClickListener());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing before inflating stops items from piling up, because this runs each time the
        // menu is shown.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.movement_counter_menu, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each button starts the timer at the current wall-clock time with its own length in minutes,
     * then dismisses the dialog; cancelling the dialog starts nothing.
     */
    private void showDialog_DurationChoice() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_choose_timer_duration);

        Button choice_10_min_btn = (Button) dialog.findViewById(R.id.choice_10_min);
        choice_10_min_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long st = System.currentTimeMillis();
                startTimer(10, st);
                dialog.cancel();
            }
        });
        Button choice_20_min_btn = (Button) dialog.findViewById(R.id.choice_20_min);
        choice_20_min_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long st = System.currentTimeMillis();
                startTimer(20, st);
                dialog.cancel();
            }
        });
        Button choice_30_min_btn = (Button) dialog.findViewById(R.id.choice_30_min);
        choice_30_min_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long st = System.currentTimeMillis();
                startTimer(30, st);
                dialog.cancel();
            }
        });
        Button choice_60_min_btn = (Button) dialog.findViewById(R.id.choice_60_min);
        choice_60_min_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long st = System.currentTimeMillis();
                startTimer(60, st);
                dialog.cancel();
            }
        });

        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restores state that onStop saved; if the timer was running, startTimer resumes it from
        // the original start time, so time spent away still counts down.
        SharedPreferences pref = getSharedPreferences(PREF_FILE_NAME, 0);
        m_timer_stat_isRunning = pref.getBoolean("PREF_KEY_IS_MOVEMENT_COUNTER_RUNNING", false);
        m_timer_stat_startTime = pref.getLong("PREF_KEY_MOVEMENT_COUNTER_START_TIME", 0);
        m_timer_stat_selected_duration_in_minutes = pref.getInt("PREF_KEY_MOVEMENT_COUNTER_DURATION_IN_MINUTES", 0);
        if (m_timer_stat_isRunning) {
            startTimer(m_timer_stat_selected_duration_in_minutes, m_timer_stat_startTime);
        }
        refreshInfo();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops ticking while not visible; onResume reposts the runnable.
        timerHandler.removeCallbacks(timerRunnable);

        SharedPreferences pref = getSharedPreferences(PREF_FILE_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        // When stopped, only the flag is written, so the last start time and duration stay in the
        // file and the previous session's times still show after the next onResume.
        if (m_timer_stat_isRunning) {
            editor.putLong("PREF_KEY_MOVEMENT_COUNTER_START_TIME", m_timer_stat_startTime);
            editor.putBoolean("PREF_KEY_IS_MOVEMENT_COUNTER_RUNNING", true);
            editor.putInt("PREF_KEY_MOVEMENT_COUNTER_DURATION_IN_MINUTES", m_timer_stat_selected_duration_in_minutes);
        } else {
            editor.putBoolean("PREF_KEY_IS_MOVEMENT_COUNTER_RUNNING", false);
        }
        editor.commit();
    }


    /**
     * Syncs the time-row visibility and the button label with the timer state, then reloads the
     * start/end times and tap count from the database.
     */
    private void refreshInfo() {

        if (m_timer_stat_startTime == 0) {
            m_time_row.setVisibility(View.INVISIBLE);
        } else {
            m_time_row.setVisibility(View.VISIBLE);
        }

        if (!m_timer_stat_isRunning) {
            mStartStopLabel.setText("點擊開始");
        } else {
            mStartStopLabel.setText("有胎動感覺就按一下");
        }
        showRecords();
    }


    private void showDialog_ConfirmReset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("清除紀錄");
        builder.setMessage("您確定要清除紀錄嗎? (清除手機紀錄並不會清除已上傳的紀錄)");
        builder.setCancelable(false);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetCounter();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Clears memory, preferences and the database together, then redraws with 00:00 and empty
     * progress.
     */
    private void resetCounter() {
        timerHandler.removeCallbacks(timerRunnable);

        m_timer_stat_startTime = 0;
        m_timer_stat_isRunning = false;
        m_timer_stat_selected_duration_in_minutes = 0;

        SharedPreferences pref = getSharedPreferences(PREF_FILE_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("PREF_KEY_MOVEMENT_COUNTER_START_TIME", 0);
        editor.putBoolean("PREF_KEY_IS_MOVEMENT_COUNTER_RUNNING", false);
        editor.putInt("PREF_KEY_MOVEMENT_COUNTER_DURATION_IN_MINUTES", 0);
        editor.commit();

        int min = 0;
        int sec = 0;
        mTimerTextView.setText(String.format("%02d:%02d", min, sec));
        mStartStopButton.setProgress(0);
        clearRecordsInDB();
        refreshInfo();
    }

    private void clearRecordsInDB() {
        MovementCounterDB db = new MovementCounterDB(this);
        db.deleteAllRows();
        db.closeDB();
    }

    /**
     * Ends the session early and goes straight to the finish dialog, which leads to an upload of
     * whatever taps are stored.
     */
    private void testUpload() {
        timerHandler.removeCallbacks(timerRunnable);

        m_timer_stat_isRunning = false;
        refreshInfo();
        showDialog_TimesUp();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_reset:
                showDialog_ConfirmReset();
                return true;
            case R.id.action_test_upload:
                testUpload();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * A zero delay runs the first tick on the next loop pass. start_time may be in the past when
     * resuming, so the display shows the remaining time, not the full length.
     */
    private void startTimer(int numOfMinutes, long start_time) {
        m_timer_stat_startTime = start_time;
        m_timer_stat_selected_duration_in_minutes = numOfMinutes;
        m_timer_stat_isRunning = true;
        timerHandler.postDelayed(timerRunnable, 0);
        refreshInfo();
    }


    private class OnStartStopButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // While running, a tap appends a row whose count is the current row count plus one,
            // numbering the taps 1, 2, 3… because the table is emptied before each new session.
            if (m_timer_stat_isRunning) {
                MovementCounterDB db = new MovementCounterDB(MovementCounterActivity.this);
                int count = db.selectAll().size();
                count++;
                long st = System.currentTimeMillis();
                db.insert(DbUtil.genUID(), count, st);
                db.closeDB();
            } else {
                // When idle, a tap wipes old taps before asking for a duration, so each session
                // starts from an empty table.
                clearRecordsInDB();
                showDialog_DurationChoice();
            }
            refreshInfo();
        }
    }


    private class TimerRunnable implements Runnable {

        @Override
        public void run() {
            // One extra second is added to the window. For 10 minutes, totalMillis is 601000;
            // after 30500 ms elapsed, limitedMillis is 570500, which shows 09:30 with progress 94.
            long totalSeconds = 60 * m_timer_stat_selected_duration_in_minutes + 1;
            long totalMillis = totalSeconds * 1000;
            long durationInMillis = System.currentTimeMillis() - m_timer_stat_startTime;
            long limitedMillis = totalMillis - durationInMillis;

            // Stops the chain if the timer was stopped after this tick was posted.
            if (!m_timer_stat_isRunning) {
                return;
            }

            // When time is up, the running flag is persisted at once, so a restart does not resume
            // a session that has ended.
            if (limitedMillis <= 0) {
                timerHandler.removeCallbacks(timerRunnable);
                m_timer_stat_isRunning = false;

                SharedPreferences pref = getSharedPreferences(PREF_FILE_NAME, 0);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("PREF_KEY_IS_MOVEMENT_COUNTER_RUNNING", false);
                editor.commit();

                refreshInfo();
                showDialog_TimesUp();
            } else {
                int minutes = (int) (limitedMillis / 1000) / 60;
                int seconds = (int) (limitedMillis / 1000) % 60;
                mTimerTextView.setText(String.format("%02d:%02d", minutes, seconds));
                // Progress is the share of time left, so the ring empties from 100 to 0 as time
                // runs.
                int progress_now = (int) ((double) limitedMillis / totalMillis * 100.0);
                mStartStopButton.setProgress(progress_now);
            }

            // Reposts after either branch; once the flag is false, the next run returns at the
            // check above, which ends the chain.
            timerHandler.postDelayed(this, 500);
        }
    }


    /**
     * Splits milliseconds into whole minutes and seconds, dropping the remainder: 75000 gives
     * 1分15秒, 45000 gives 45秒.
     */
    private String convertDurationToText(long duration_in_millis) {

        int seconds = (int) (duration_in_millis / 1000);
        int minutes = seconds / 60;
        seconds = seconds % 60;

        String timeString;
        if (minutes == 0) {
            timeString = seconds + "秒";
        } else {
            timeString = minutes + "分" + seconds + "秒";
        }

        return timeString;
    }


    /**
     * Formats with the default time zone, with the date on the first line and the time on the
     * second.
     */
    private String getTimeText(long timestamp) {
        SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm:ss");
        Date dd = new Date(timestamp);
        String t_text = sdf_time.format(dd);
        String d_text = sdf_date.format(dd);
        String datetime_text = d_text + "\n" + t_text;
        return datetime_text;
    }


    /**
     * Holds the figures showRecords needs, so the database is read once per refresh.
     */
    private class MovementResult {
        long start_timestamp = 0;
        long end_timestamp = 0;
        int count = 0;
    }

    private MovementResult getMovementResult() {
        MovementCounterDB db = new MovementCounterDB(this);
        List<MovementCounterRecord> list = db.selectAll();
        db.closeDB();

        int count = list.size();
        // The end time is the planned end, not the last tap: a 20-minute session ends at start +
        // 1,200,000 ms.
        long end_time = m_timer_stat_startTime + (m_timer_stat_selected_duration_in_minutes * 60 * 1000);

        MovementResult result = new MovementResult();
        result.count = count;
        result.start_timestamp = m_timer_stat_startTime;
        result.end_timestamp = end_time;
        return result;
    }


    private void showRecords() {

        MovementResult result = getMovementResult();

        String start_time_text = getTimeText(result.start_timestamp);
        String end_time_text = getTimeText(result.end_timestamp);


        m_start_time_tv.setText("起始時間\n" + start_time_text);
        m_end_time_tv.setText("結束時間\n" + end_time_text);

        int n = result.count;
        m_count_tv.setText(n + "");
    }


    /**
     * Builds a uid from the current epoch milliseconds as a decimal string.
     */
    private String genUID() {
        Calendar c = Calendar.getInstance();
        long ms = c.getTimeInMillis();
        String uid = ms + "";
        return uid;
    }


    private void showDialog_TimesUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("計數已完成");
        builder.setMessage("計數已完成,我們將上傳您的計數結果");
        // Not cancellable, so the only way out is the button that starts the upload.
        builder.setCancelable(false);
        builder.setPositiveButton("好", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                uploadData();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    private void showDialog_UploadFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("上傳未完成");
        builder.setMessage("請檢查您的網路連線");
        builder.setCancelable(false);
        // Retrying rebuilds the payload from the database, so it sends whatever rows exist at that
        // moment.
        builder.setPositiveButton("重新上傳", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                uploadData();
            }
        });
        builder.setNegativeButton("放棄上傳", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                refreshInfo();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Sorts by count in descending order, so the latest tap comes first. For counts 1, 3, 2 the
     * order becomes 3, 2, 1.
     */
    private class CustomComparator implements Comparator<MovementCounterRecord> {
        @Override
        public int compare(MovementCounterRecord o1, MovementCounterRecord o2) {
            if (o1.getCount() < o2.getCount()) {
                return 1;
            } else if (o1.getCount() == o2.getCount()) {
                return 0;
            } else {
                return -1;
            }
        }
    }


    /**
     * Produces {"patientNo", "countdown" in minutes, "history": [{"count", "timestamp"}…]}. It
     * returns the literal string "error" if building the JSON throws.
     */
    private String genDataForUpload() {

        MovementCounterDB db = new MovementCounterDB(this);
        List<MovementCounterRecord> list = db.selectAll();
        db.closeDB();

        Collections.sort(list, new CustomComparator());

        try {
            JSONArray historyJsonArray = new JSONArray();
            for (MovementCounterRecord record : list) {
                JSONObject jsonObj_history = new JSONObject();
                jsonObj_history.put("count", record.getCount());
                jsonObj_history.put("timestamp", record.getTimestamp());
                historyJsonArray.put(jsonObj_history);
            }
            JSONObject jsonObj_server_data = new JSONObject();
            jsonObj_server_data.put("patientNo", mPatientNum);
            jsonObj_server_data.put("countdown", m_timer_stat_selected_duration_in_minutes);
            jsonObj_server_data.put("history", historyJsonArray);

            String jsonText = jsonObj_server_data.toString();
            return jsonText;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return "error";
    }


    private void uploadData() {
        String data = genDataForUpload();
        UploadDataTask uploadDataTask = new UploadDataTask(this, data);
        // Passes no arguments; the payload was given to the constructor.
        uploadDataTask.execute();
    }

    /**
     * Shows a progress dialog while posting the payload through BasePostRequestTask.sendRequest,
     * then reports success or offers a retry.
     */
    private class UploadDataTask extends BasePostRequestTask {

        private ProgressDialog dialog;
        private String mData;

        public UploadDataTask(MovementCounterActivity activity, String data) {
            dialog = new ProgressDialog(activity);
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("上傳中...");
            dialog.show();
        }

        @Override
        protected SimpleResponseResult doInBackground(String... params) {
            String url = "https://app.clinic-service.example/PregnancyUtility/appMovement.php";
            SimpleResponseResult result = null;
            try {
                String response = sendRequest(url, mData);
                result = new Gson().fromJson(response, SimpleResponseResult.class);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(SimpleResponseResult result) {
            // Dismisses only if still showing, so a dialog that is already gone is left alone.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // reset
            int min = 0;
            int sec = 0;
            // Resets the timer text and ring whatever the outcome; stored taps stay in the
            // database for a retry.
            mTimerTextView.setText(String.format("%02d:%02d", min, sec));
            mStartStopButton.setProgress(0);
            // A null result or a false response counts as a failure and opens the retry dialog.
            if (result == null || !result.getResponse()) {
                Log.e(TAG, "null result");
                showDialog_UploadFailed();
            } else {
                Toast.makeText(MovementCounterActivity.this, "上傳完成", Toast.LENGTH_SHORT).show();
                refreshInfo();
            }
        }
    }


    /**
     * Copies id, count and timestamp from the given record and adds an interval field and its
     * text; a null record leaves the inherited fields at their defaults.
     */
    private class RecordWrapper extends MovementCounterRecord {

        private long frequency_in_millis = 0;
        private String frequencyText = "";

        public RecordWrapper(MovementCounterRecord r) {
            if (r != null) {
                this.record_id = r.getRecord_id();
                this.count = r.getCount();
                this.timestamp = r.getTimestamp();
            }
        }

        public long getFrequency_in_millis() {
            return frequency_in_millis;
        }

        public void setFrequency_in_millis(long frequency_in_millis) {
            this.frequency_in_millis = frequency_in_millis;
        }

        public String getFrequencyText() {
            return frequencyText;
        }

        public void setFrequencyText(String frequencyText) {
            this.frequencyText = frequencyText;
        }
    }
}
