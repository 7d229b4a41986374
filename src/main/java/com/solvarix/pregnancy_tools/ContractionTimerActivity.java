/*
 * Runs a contraction stopwatch: a start/stop button records each contraction's start and end times
 * in a local database and uploads a summary after every stop. Shown state is rebuilt by
 * refreshInfo, which reloads every record, groups them by calendar day newest first, and computes
 * each record's interval from the previous contraction plus averages over 30, 60, 90 and 120
 * minute windows. Whether the timer is running and when it started live in memory while the screen
 * is visible; onStop writes them to shared preferences and onResume reads them back, so a running
 * timer survives leaving the screen.
 */
package com.solvarix.pregnancy_tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.solvarix.db.ContractionTimerDB;
import com.solvarix.model.ContractionTimerRecord;
import com.solvarix.util.BasePostRequestTask;
import com.solvarix.util.DbUtil;
import com.solvarix.view.CircularProgressBar;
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

public class ContractionTimerActivity extends AppCompatActivity {
	private CircularProgressBar mStartStopButton;
	private TextView mStartStopLabel;
	private TextView mTimerTextView;
	private ListView mRecordListView;

	/**
	 * In-memory running flag; it drives the button's start or stop branch, the label text and what
	 * onStop saves.
	 */
	private boolean isRunning = false;
	/**
	 * Epoch milliseconds when the current contraction began; it is kept across stops only through
	 * the preferences entry written in onStop.
	 */
	private long mStartTime = 0;
	/**
	 * Stays null when the activity was started without extras; it is sent as the patient number in
	 * every upload.
	 */
	private String mPatientNum;
	private String TAG = "ContractionTimerActivity(宮縮計時器)";

	/**
	 * Created while the activity is being built, so it posts to the UI thread and the runnable may
	 * touch views directly.
	 */
	Handler timerHandler = new Handler();
	/**
	 * A single instance, so removeCallbacks can cancel its own reposting.
	 */
	private TimerRunnable timerRunnable = new TimerRunnable();
	private final String PREF_FILE_NAME = "dianthus_contraction_timer";


	/**
	 * Expects the extras to hold a UserAccountPack under "user"; only its serial number is kept.
	 * The view lookups must come after setContentView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mPatientNum = ((UserAccountPack) extras.getSerializable("user")).getMfm_serial();
		}

		setContentView(R.layout.activity_contraction_timer);

		setTitle("宮縮計時器");

		mTimerTextView = (TextView) findViewById(R.id.timer_tv);
		mStartStopLabel = (TextView) findViewById(R.id.start_stop_label);
		mStartStopButton = (CircularProgressBar) findViewById(R.id.start_stop_button);
		mRecordListView = (ListView) findViewById(R.id.list);

		mStartStopButton.setOnClickListener(new OnStartStopButtonClickListener());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is read from preferences and not from isRunning because onStop is the only
		// place that saves it.
		if (isTimerRunning()) {
			SharedPreferences pref = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
			// Reusing the saved start time lets the display count the time spent away; the default
			// of 0 applies only when no start time was saved.
			mStartTime = pref.getLong("PREF_KEY_CONTRACTION_TIMER_START_TIME", 0);

			// A delay of 0 runs the first tick on the next pass of the UI thread's message loop,
			// and the tick then schedules the rest.
			timerHandler.postDelayed(timerRunnable, 0);
			isRunning = true;
		}

		// Runs on every resume, whether or not the timer is running, so averages and the list
		// always match the database.
		refreshInfo();
	}



	/**
	 * The menu is cleared before inflating so that repeated calls do not add the same items again.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.contraction_timer_menu, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.action_clear_data:
				showClearDataDialog();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stops the timer, resets both preference keys, deletes every stored record and zeroes the
	 * display. Cancel does nothing.
	 */
	private void showClearDataDialog() {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		// 設置Dialog Title
		alertDialog.setTitle("清除紀錄");

		// 設置提示字串
		alertDialog.setMessage("您確定要清除手機上的紀錄嗎? (清除手機紀錄並不會清除已上傳的紀錄)");

		// 點選Outside時，Dialog是否消失
		alertDialog.setCancelable(false);

		// 設置確定的button
		alertDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// The runnable is removed first so that no tick can write a time over the "00:00"
				// set below.
				timerHandler.removeCallbacks(timerRunnable);
				isRunning = false;

				SharedPreferences pref = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putLong("PREF_KEY_CONTRACTION_TIMER_START_TIME", 0);
				editor.putBoolean("PREF_KEY_IS_CONTRACTION_TIMER_RUNNING", false);
				editor.commit();

				// Only local rows are removed; anything already sent by UploadDataTask is not
				// affected.
				ContractionTimerDB contractionTimerDB = new ContractionTimerDB(ContractionTimerActivity.this);
				contractionTimerDB.deleteAllRows();
				contractionTimerDB.closeDB();

				mStartStopButton.setProgress(0);
				mTimerTextView.setText("00:00");

				// The list and averages are rebuilt from the now-empty table, which shows "0秒" in
				// every average field.
				refreshInfo();
			}
		});

		// 設置取消的button
		alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});

		// 顯示AlertDialog
		alertDialog.create().show();
	}

	/**
	 * Stops the ticking and saves either the running state and start time or the cleared state, so
	 * onResume can restore it. commit writes the values before this method returns.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		timerHandler.removeCallbacks(timerRunnable);

		SharedPreferences pref = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		if (isRunning) {
			editor.putLong("PREF_KEY_CONTRACTION_TIMER_START_TIME", mStartTime);
			editor.putBoolean("PREF_KEY_IS_CONTRACTION_TIMER_RUNNING", true);
		}
		else {
			editor.putLong("PREF_KEY_CONTRACTION_TIMER_START_TIME", 0);
			editor.putBoolean("PREF_KEY_IS_CONTRACTION_TIMER_RUNNING", false);
		}

		editor.commit();

	}

	/**
	 * Reports only the state saved by onStop or cleared by the dialog or stop button; defaults to
	 * false when no value has been saved.
	 */
	private boolean isTimerRunning() {
		SharedPreferences pref = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		return pref.getBoolean("PREF_KEY_IS_CONTRACTION_TIMER_RUNNING", false);
	}

	/**
	 * Each part reads the database on its own, so a change made before this call shows up in all
	 * three.
	 */
	private void refreshInfo() {
		showStartStopLabel();
		showAverage();
		showRecordList();
	}

	/**
	 * Builds the four window averages from the newest day group only. The window reference point
	 * is the end time of the newest record, not the current clock. With no records every text is
	 * "0秒" and every number stays 0.
	 */
	private AverageCalculationResult calculateAverage() {
		final AverageCalculationResult averageCalculationResult = new AverageCalculationResult();

		List<DayGroup> dayGroups = getRecordsWithFrequency();
		if (dayGroups.size() == 0) {
			averageCalculationResult.text_30_min = "0秒";
			averageCalculationResult.text_60_min = "0秒";
			averageCalculationResult.text_90_min = "0秒";
			averageCalculationResult.text_120_min = "0秒";
			return averageCalculationResult;
		}

		// Groups and their records are sorted newest first, so this is the most recent
		// contraction's end.
		long now = dayGroups.get(0).getRecord_wrappers().get(0).getEnd_time();

		//30
		{
			// 30 minutes is 1,800,000 ms; the 60, 90 and 120 minute windows below follow the same
			// steps.
			long milli = 1000 * 60 * 30;
			long averageFrequencyInMillis = calculateAverage(dayGroups.get(0).getRecord_wrappers(), now, milli);

			if (averageFrequencyInMillis == 0) {
				averageCalculationResult.result_in_second_30_min = 0;
			}
			else {
				// Integer division truncates; an average of 312,700 ms is stored as 312 seconds.
				averageCalculationResult.result_in_second_30_min = averageFrequencyInMillis / 1000;
			}

			averageCalculationResult.text_30_min = convertDurationToText(averageFrequencyInMillis);
		}

		//60
		{
			long milli = 1000 * 60 * 60;
			long averageFrequencyInMillis = calculateAverage(dayGroups.get(0).getRecord_wrappers(), now, milli);

			if (averageFrequencyInMillis == 0) {
				averageCalculationResult.result_in_second_60_min = 0;
			}
			else {
				averageCalculationResult.result_in_second_60_min = averageFrequencyInMillis / 1000;
			}

			averageCalculationResult.text_60_min = convertDurationToText(averageFrequencyInMillis);
		}

		//90
		{
			long milli = 1000 * 60 * 90;
			long averageFrequencyInMillis = calculateAverage(dayGroups.get(0).getRecord_wrappers(), now, milli);

			if (averageFrequencyInMillis == 0) {
				averageCalculationResult.result_in_second_90_min = 0;
			}
			else {
				averageCalculationResult.result_in_second_90_min = averageFrequencyInMillis / 1000;
			}
			averageCalculationResult.text_90_min = convertDurationToText(averageFrequencyInMillis);
		}

		//120
		{
			long milli = 1000 * 60 * 120;
			long averageFrequencyInMillis = calculateAverage(dayGroups.get(0).getRecord_wrappers(), now, milli);

			if (averageFrequencyInMillis == 0) {
				averageCalculationResult.result_in_second_120_min = 0;
			}
			else {
				averageCalculationResult.result_in_second_120_min = averageFrequencyInMillis / 1000;
			}
			averageCalculationResult.text_120_min = convertDurationToText(averageFrequencyInMillis);
		}

		return averageCalculationResult;
	}

	/**
	 * Produces the upload body {"patientNo", "stats":{avg30..avg120 in whole seconds},
	 * "history":[{start,end}…]}, with history in newest-first order. It returns an empty string if
	 * building the JSON throws.
	 */
	private String genDataForUpload() {
		final AverageCalculationResult averageCalculationResult = calculateAverage();

		ContractionTimerDB contractionTimerDB = new ContractionTimerDB(this);
		// History takes every stored record, across all days, unlike the averages.
		List<ContractionTimerRecord> record_list = contractionTimerDB.selectAll();
		contractionTimerDB.closeDB();

		CustomComparatorForContractionTimerRecord comparator = new CustomComparatorForContractionTimerRecord();
		Collections.sort(record_list, comparator);

		JSONObject jsonObject;
		try {
			JSONObject stats = new JSONObject();
			stats.put("avg30", averageCalculationResult.result_in_second_30_min);
			stats.put("avg60", averageCalculationResult.result_in_second_60_min);
			stats.put("avg90", averageCalculationResult.result_in_second_90_min);
			stats.put("avg120", averageCalculationResult.result_in_second_120_min);

			JSONArray history = new JSONArray();
			{
				for (ContractionTimerRecord contractionTimerRecord:record_list) {
					JSONObject historyRecord = new JSONObject();
					historyRecord.put("start", contractionTimerRecord.getStart_time());
					historyRecord.put("end", contractionTimerRecord.getEnd_time());

					history.put(historyRecord);
				}
			}

			jsonObject = new JSONObject();
			jsonObject.put("patientNo", mPatientNum);
			jsonObject.put("stats", stats);
			jsonObject.put("history", history);

		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}

		return jsonObject.toString();

	}

	/**
	 * The 120 minute result goes into the field named for the overall average.
	 */
	private void showAverage() {
		final TextView avg_30_tv = (TextView) findViewById(R.id.avg_30_tv);
		final TextView avg_60_tv = (TextView) findViewById(R.id.avg_60_tv);
		final TextView avg_90_tv = (TextView) findViewById(R.id.avg_90_tv);
		final TextView avg_all_tv = (TextView) findViewById(R.id.avg_all_tv);

		final AverageCalculationResult averageCalculationResult = calculateAverage();
		avg_30_tv.setText(averageCalculationResult.text_30_min);
		avg_60_tv.setText(averageCalculationResult.text_60_min);
		avg_90_tv.setText(averageCalculationResult.text_90_min);
		avg_all_tv.setText(averageCalculationResult.text_120_min);
	}

	/**
	 * Walks the newest-first list and averages the intervals of records whose end lies less than
	 * milli before now. It stops at the first record outside the window or at the day's oldest
	 * record, whose interval text is "-". Example: ends at now, now−10 min and now−40 min with
	 * intervals 10 and 30 min give, for a 30 minute window, (10+30)/2 = 20 min. Returns 0 when
	 * nothing qualifies.
	 */
	private long calculateAverage(List<RecordWrapper> record_list, long now, long milli) {
		int count = 0;
		long total = 0;
		for (RecordWrapper record : record_list) {
			if (record.getFrequencyText().equals("-")) {
				break;
			}

			long difference_from_now = now - record.getEnd_time();
			if (difference_from_now < milli) {
				total = total + record.getFrequency_in_millis();
				count++;
			}
			else {
				break;
			}
		}

		return count == 0? 0: (total / count);
	}

	/**
	 * Truncates to whole seconds; 125,000 ms becomes "2分5秒" and 45,900 ms becomes "45秒".
	 */
	private String convertDurationToText(long duration_in_millis) {
		int minute;
		int second;

		int duration_in_second = (int) (duration_in_millis / 1000);
		minute = duration_in_second / 60;
		second = duration_in_second % 60;

		if (minute == 0) {
			return second + "秒";
		}
		else {
			return minute + "分" + second + "秒";
		}
	}

	/**
	 * Loads all records, sorts them newest first, groups them by the start date in the device's
	 * time zone, then fills in each record's interval. The result is newest day first, and each
	 * group's list is newest first.
	 */
	private List<DayGroup> getRecordsWithFrequency() {
		ContractionTimerDB contractionTimerDB = new ContractionTimerDB(this);
		List<ContractionTimerRecord> record_list = contractionTimerDB.selectAll();
		contractionTimerDB.closeDB();

		List<RecordWrapper> recordWrapperList = new ArrayList<>();
		for (ContractionTimerRecord record:record_list) {
			RecordWrapper recordWrapper = new RecordWrapper(record);
			recordWrapperList.add(recordWrapper);
		}

		CustomComparator comparator = new CustomComparator();
		Collections.sort(recordWrapperList, comparator);

		List<DayGroup> dayGroups = new ArrayList<>();

		SimpleDateFormat formatterForDescription = new SimpleDateFormat("yyyy-MM-dd");
		for (RecordWrapper recordWrapper:recordWrapperList) {
			long start_time = recordWrapper.getStart_time();
			String formatted_date_without_time = formatterForDescription.format(new Date(start_time));

			boolean dateInList = false;
			// Date texts are unique across groups, so at most one group matches even though the
			// loop does not stop early.
			for (DayGroup dayGroup:dayGroups) {
				if (dayGroup.getDate_text().equals(formatted_date_without_time)) {
					dateInList = true;
					dayGroup.getRecord_wrappers().add(recordWrapper);
				}
			}

			if (!dateInList) {
				DayGroup dayGroup = new DayGroup(formatted_date_without_time);
				dayGroup.getRecord_wrappers().add(recordWrapper);
				dayGroups.add(dayGroup);
			}
		}

		for (DayGroup dayGroup:dayGroups) {
			List<RecordWrapper> record_wrappers = dayGroup.getRecord_wrappers();
			// Intervals never cross midnight: each day's oldest record gets 0 and "-", which also
			// stops calculateAverage's walk.
			for (int i = 0; i < record_wrappers.size(); i++) {
				if (i == record_wrappers.size()-1) {
					RecordWrapper recordWrapper = record_wrappers.get(i);

					//set frequency to zero
					recordWrapper.setFrequency_in_millis(0);
					recordWrapper.setFrequencyText("-");
				}
				else {
					RecordWrapper recordWrapper = record_wrappers.get(i);
					// At index i+1 is the next older contraction, so the interval is the newer
					// start minus the older start and is never negative.
					RecordWrapper previousRecordWrapper = record_wrappers.get(i + 1);

					long interval_in_millis = recordWrapper.getStart_time() - previousRecordWrapper.getStart_time();
					String frequencyText = convertDurationToText(interval_in_millis);

					recordWrapper.setFrequency_in_millis(interval_in_millis);
					recordWrapper.setFrequencyText(frequencyText);
				}
			}
		}

		return dayGroups;
	}

	/**
	 * Fills in durations as end minus start, then flattens the groups into one list for the
	 * adapter. Each group's date divider is appended after that day's records.
	 */
	private void showRecordList() {

		List<DayGroup> dayGroups = getRecordsWithFrequency();

		for (DayGroup dayGroup:dayGroups) {
			for (RecordWrapper recordWrapper: dayGroup.getRecord_wrappers()) {
				long duration_in_millis = recordWrapper.getEnd_time() - recordWrapper.getStart_time();
				String durationText = convertDurationToText(duration_in_millis);
				recordWrapper.setDurationText(durationText);
			}
		}

		List<RecordWrapper> showList = new ArrayList<>();
		for (DayGroup dayGroup:dayGroups) {
			for (RecordWrapper recordWrapper: dayGroup.getRecord_wrappers()) {
				showList.add(recordWrapper);
			}

			// The divider wraps no record, so its times stay 0 and only its date text is used.
			DateDivider dateDivider = new DateDivider(null);
			dateDivider.setDateText(dayGroup.getDate_text());
			showList.add(dateDivider);
		}

		ListAdapter listAdapter = new ListAdapter(this, showList);
		mRecordListView.setAdapter(listAdapter);
	}

	private void showStartStopLabel() {
		if (isRunning) {
			mStartStopLabel.setText("點擊結束");
		}
		else {
			mStartStopLabel.setText("點擊開始");
		}
	}

	/**
	 * A stop saves the contraction, refreshes the screen and uploads. A start only records the
	 * time and begins ticking.
	 */
	private class OnStartStopButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (isRunning) {
				timerHandler.removeCallbacks(timerRunnable);
				isRunning = false;
				// The flag an earlier onStop saved goes too, so a later onResume cannot restart it.
				getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE).edit().putBoolean("PREF_KEY_IS_CONTRACTION_TIMER_RUNNING", false).commit();

				long stopTime = System.currentTimeMillis();

				ContractionTimerDB contractionTimerDB = new ContractionTimerDB(ContractionTimerActivity.this);
				contractionTimerDB.insert(DbUtil.genUID(), mStartTime, stopTime);
				contractionTimerDB.closeDB();

				// The record is inserted before the refresh and before the upload body is built,
				// so both include the contraction just finished.
				refreshInfo();

				String dataForUpload = genDataForUpload();

				UploadDataTask uploadDataTask = new UploadDataTask(ContractionTimerActivity.this, dataForUpload);
				uploadDataTask.execute();

			}
			else {
				mStartTime = System.currentTimeMillis();
				timerHandler.postDelayed(timerRunnable, 0);
				isRunning = true;
			}

			showStartStopLabel();
		}
	}

	/**
	 * Redraws elapsed time as minutes:seconds roughly twice a second; minutes are not wrapped, so
	 * 75 minutes shows "75:00". The ring shows progress within the current minute, for example 30
	 * s gives 30*100/60 = 50.
	 */
	private class TimerRunnable implements Runnable {

		@Override
		public void run() {
			long now = System.currentTimeMillis();
			int duration = (int) ((now - mStartTime) / 1000);

			int min = duration / 60;
			int second = duration % 60;
			mTimerTextView.setText(String.format("%02d:%02d", min, second));
			mStartStopButton.setProgress(second * 100 / 60);

			// Posting itself again keeps the loop going until removeCallbacks is called.
			timerHandler.postDelayed(this, 500);
		}
	}

	/**
	 * Shows the flattened list, in which DateDivider items become date headers and the other items
	 * become record rows with start, end, duration and interval.
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<RecordWrapper> mRecords;
		private DateFormat formatter;

		public ListAdapter(Context context, List<RecordWrapper> records) {
			mInflater = LayoutInflater.from(context);
			mRecords = records;
			formatter = new SimpleDateFormat("HH:mm:ss");

		}

		@Override
		public int getCount() {
			return mRecords.size();
		}

		@Override
		public Object getItem(int i) {
			return mRecords.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		/**
		 * A new row is inflated on every call and the recycled view argument is not used.
		 */
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			RecordWrapper recordWrapper = mRecords.get(i);

			View v = null;

			if (recordWrapper != null) {
				// This check must come first, because a DateDivider is also a RecordWrapper and
				// would otherwise be drawn as a record row.
				if (recordWrapper instanceof DateDivider) {
					v = mInflater.inflate(R.layout.list_item_date_divider, null);
					DateDivider dateDivider = (DateDivider) recordWrapper;
					TextView date_tv = (TextView) (v.findViewById(R.id.date_tv));
					date_tv.setText(dateDivider.getDateText());
				}
				else {
					v = mInflater.inflate(R.layout.list_item_timer_record, null);

					Date dateInstance = new Date(recordWrapper.getStart_time());
					String dateText = formatter.format(dateInstance);
					TextView start_time_tv = (TextView) (v.findViewById(R.id.start_time_tv));
					start_time_tv.setText(dateText);

					dateInstance = new Date(recordWrapper.getEnd_time());
					dateText = formatter.format(dateInstance);
					TextView end_time_tv = (TextView) (v.findViewById(R.id.end_time_tv));
					end_time_tv.setText(dateText);

					TextView duration_tv = (TextView) (v.findViewById(R.id.duration_tv));
					duration_tv.setText(recordWrapper.getDurationText());

					TextView frequency_tv = (TextView) (v.findViewById(R.id.frequency_tv));
					frequency_tv.setText(recordWrapper.getFrequencyText());
				}
			}

			return v;
		}
	}

	/**
	 * Holds one calendar day's records under a "yyyy-MM-dd" label; the list is handed out directly
	 * and getRecordsWithFrequency adds to it.
	 */
	private class DayGroup {
		private List<RecordWrapper> record_wrappers = new ArrayList<>();
		private String date_text;

		public DayGroup(String date_text) {
			this.date_text = date_text;
		}

		public List<RecordWrapper> getRecord_wrappers() {
			return record_wrappers;
		}

		public String getDate_text() {
			return date_text;
		}
	}

	/**
	 * Marks a day boundary in the adapter's list; it extends RecordWrapper only so it can share
	 * that list.
	 */
	private class DateDivider extends RecordWrapper {
		private String dateText = "";

		public DateDivider(@Nullable ContractionTimerRecord record) {
			super(record);

		}

		public String getDateText() {
			return dateText;
		}

		public void setDateText(String dateText) {
			this.dateText = dateText;
		}
	}

	/**
	 * Adds display-only values to a stored record: the interval from the previous contraction, in
	 * both milliseconds and text, and the duration text. A null record leaves the inherited fields
	 * at their defaults.
	 */
	private class RecordWrapper extends ContractionTimerRecord {
		private long frequency_in_millis = 0;
		private String frequencyText = "";
		private String durationText = "";

		public RecordWrapper(@Nullable ContractionTimerRecord record) {
			if (record !=null ) {
				this.record_id = record.getRecord_id();
				this.start_time = record.getStart_time();
				this.end_time = record.getEnd_time();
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

		public String getDurationText() {
			return durationText;
		}

		public void setDurationText(String durationText) {
			this.durationText = durationText;
		}
	}

	/**
	 * Holds the result for each window twice: as whole seconds for upload and as display text.
	 */
	private class AverageCalculationResult {
		long result_in_second_30_min = 0;
		long result_in_second_60_min = 0;
		long result_in_second_90_min = 0;
		long result_in_second_120_min = 0;

		String text_30_min = "";
		String text_60_min = "";
		String text_90_min = "";
		String text_120_min = "";
	}

	/**
	 * Sorts by start time, latest first: returning 1 when object1 starts earlier places it after
	 * object2.
	 */
	public class CustomComparator implements Comparator<RecordWrapper> {
		@Override
		public int compare(RecordWrapper object1, RecordWrapper object2) {
			if (object1.getStart_time() < object2.getStart_time()) {
				return 1;
			}
			else if (object1.getStart_time() == object2.getStart_time()) {
				return 0;
			}
			else {
				return -1;
			}
		}
	}

	/**
	 * Same latest-first order as CustomComparator, for plain records used in the upload history.
	 */
	public class CustomComparatorForContractionTimerRecord
			implements Comparator<ContractionTimerRecord> {
		@Override
		public int compare(ContractionTimerRecord object1, ContractionTimerRecord object2) {
			if (object1.getStart_time() < object2.getStart_time()) {
				return 1;
			}
			else if (object1.getStart_time() == object2.getStart_time()) {
				return 0;
			}
			else {
				return -1;
			}
		}
	}

	/**
	 * Posts the JSON body on a background thread and shows a progress dialog until the response is
	 * handled.
	 */
	private class UploadDataTask extends BasePostRequestTask {
		private ProgressDialog dialog;
		private String mData;

		public UploadDataTask(ContractionTimerActivity activity, String data) {
			dialog = new ProgressDialog(activity);
			mData = data;
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("上傳紀錄中...");
			dialog.show();
		}

		@Override
		protected SimpleResponseResult doInBackground(String... apiParams) {
			SimpleResponseResult result = null;

			try {
				String urlStr = "https://app.clinic-api.example/PregnancyUtility/appContraction.php";
				String responseString = sendRequest(urlStr, mData);
				Log.e(TAG, "responseString=" + responseString);

				Gson gson = new Gson();
				result = gson.fromJson(responseString, SimpleResponseResult.class);


			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e(TAG, ex.getMessage());
			}

			return result;
		}

		@Override
		protected void onPostExecute(SimpleResponseResult result) {
			// important: dismiss the dialog
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// A null result and a response flag of false give the same failure message.
			if (result == null || !result.response) {
				Log.e(TAG, "null result");
				Toast.makeText(ContractionTimerActivity.this, "上傳未完成, 請檢查您的網路連線", Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(ContractionTimerActivity.this, "上傳完成", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
