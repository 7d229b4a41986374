/*
 * Lets the user record daily basal body temperature readings with a note code, lists them newest
 * first, and uploads the whole history after each save. Records live in a local BodyTempDB. Every
 * list refresh reloads them through compileRecordList, which sorts them oldest first to derive a
 * menstrual day count and then re-sorts them newest first. The add/edit dialog writes to the
 * database, refreshes the list, then serializes all records with genDataForUpload and posts them
 * with UploadDataTask. The patient number is read from the "user" extra in onCreate and used only
 * when building the upload JSON.
 */
package com.solvarix.pregnancy_tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solvarix.db.BodyTempDB;
import com.solvarix.model.BodyTempRecord;
import com.solvarix.util.BasePostRequestTask;
import com.solvarix.util.DbUtil;
import com.google.gson.Gson;

import nortador.pack.UserAccountPack;

import java.sql.Date;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brideren.R;

public class BodyTempRecorderActivity extends AppCompatActivity {
	private static final String TAG = BodyTempRecorderActivity.class.getSimpleName();

	/**
	 * Set only when the launching intent carries extras. Otherwise it stays null, and
	 * JSONObject.put with a null value leaves patientNo out of the upload.
	 */
	private String m_patient_num;

	private TextView mNoRecordTextView;
	private Button mAddRecordButton;
	private ListView mListView;
	private View mHeaderRow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent prev_intent = getIntent();
		Bundle bundle = prev_intent.getExtras();

		if (bundle != null) {
			UserAccountPack uap = (UserAccountPack) bundle
					.getSerializable("user");

			m_patient_num = uap.getMfm_serial();
		}

		setContentView(R.layout.activity_body_temp_recorder);

		setTitle("基礎體溫表");

		mNoRecordTextView = (TextView) findViewById(R.id.no_record);
		mAddRecordButton = (Button) findViewById(R.id.add_record_button);
		mListView = (ListView) findViewById(R.id.list);
		mHeaderRow = (View) findViewById(R.id.header_row);

		// The add button opens the dialog in add mode, and tapping the instruction text opens the
		// measuring guide.
		mAddRecordButton.setOnClickListener(new OnAddRecordButtonClickListener());
		((TextView) findViewById(R.id.instruction_tv)).setOnClickListener(new OnInstructionTextViewClickListener());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The list is rebuilt from the database each time the activity comes into view, including
		// the first start, because onResume follows onCreate.
		refreshInfo();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared before inflating because this callback runs each time the menu is
		// prepared, and items would otherwise pile up.
		menu.clear();
		getMenuInflater().inflate(R.menu.blood_sugar_menu, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case R.id.action_clear_data: {
				showClearDataDialog();
				return true;
			}
			case android.R.id.home: {
				finish();
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Asks for confirmation before wiping the local table. Its message says uploaded records are
	 * not affected, and the shown code sends nothing to the server here.
	 */
	private void showClearDataDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle("清除紀錄");
		alertDialogBuilder.setMessage("您確定要清除手機上的紀錄嗎? (清除手機紀錄並不會清除已上傳的紀錄)").setCancelable(false)
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						BodyTempDB db = new BodyTempDB(BodyTempRecorderActivity.this);
						db.deleteAllRows();
						db.closeDB();

						// Refreshing after the delete switches the screen to the empty-state text.
						refreshInfo();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				/**
				 * No further action.
				 */
			}
		});

		alertDialogBuilder.create().show();
	}

	private void refreshInfo() {
		showRecordList();
	}

	/**
	 * Builds {"patientNo": ..., "history": [{memo, timestamp, temperature, day}, ...]} with
	 * records newest first. memo carries the numeric note code rather than its text, and day is
	 * the derived menstrual count, which is 0 outside a run. Returns "" if a JSONException occurs.
	 */
	private String genDataForUpload() {
		List<BodyTempRecordWrapper> wrapped_records = compileRecordList();

		try {
			JSONObject json_obj = new JSONObject();
			json_obj.put("patientNo", m_patient_num);

			JSONArray json_records = new JSONArray();
			for (BodyTempRecordWrapper wrapped_record : wrapped_records) {
				BodyTempRecord record = wrapped_record.getRecord();

				JSONObject record_obj = new JSONObject();
				record_obj.put("memo", record.getNote());
				record_obj.put("timestamp", record.getRecord_timestamp());
				record_obj.put("temperature", record.getTemp());
				record_obj.put("day", wrapped_record.getMenstrual_count());

				json_records.put(record_obj);
			}
			json_obj.put("history", json_records);

			return json_obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * A null old_record means add mode. Otherwise the dialog edits that record object in place and
	 * writes it back.
	 */
	private void showAddOrEditRecordDialog(final BodyTempRecord old_record) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_add_body_temp);
		// The transparent window background lets the dialog's own layout supply the visible frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

		final Spinner temp_spinner = (Spinner) dialog.findViewById(R.id.temp_spinner);
		ArrayAdapter<String> temps_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getTempList());
		temps_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		temp_spinner.setAdapter(temps_adapter);

		if (old_record == null) {
			// Spinner positions are found by string equality, so a stored 36.5 preselects only
			// because DecimalFormat "0.00" turns it into "36.50", which matches a list entry.
			temp_spinner.setSelection(temps_adapter.getPosition("36.50"));
		} else {
			DecimalFormat df = new DecimalFormat("0.00");
			temp_spinner.setSelection(temps_adapter.getPosition(df.format(old_record.getTemp())));
		}

		final Spinner note_spinner = (Spinner) dialog.findViewById(R.id.note_spinner);
		ArrayAdapter<String> note_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getNoteList());
		note_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		note_spinner.setAdapter(note_adapter);
		if (old_record != null) {
			// Note codes start at 1 while spinner positions start at 0. Code 1 is the blank entry
			// at position 0, and code 2 (menstruation start) is position 1, matching getNoteText.
			note_spinner.setSelection(old_record.getNote() - 1);
		}

		Button ok_button = (Button) dialog.findViewById(R.id.ok_button);
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Spinner items are strings, so the chosen temperature is parsed back to a
					// double.
					double temp = Double.parseDouble((String)temp_spinner.getSelectedItem());
					int note = note_spinner.getSelectedItemPosition() + 1;

					if (old_record == null) {
						// A new record is stamped with the current time. An edit keeps its
						// original timestamp, so its place in the list and its menstrual count
						// stay tied to when it was first recorded.
						insertRecord(temp, note);
					} else {
						old_record.setNote(note);
						old_record.setTemp(temp);
						updateRecord(old_record);
					}

					// The order matters: close the dialog, reload the list from the database, then
					// build the upload from the saved state so the change is included.
					dialog.cancel();
					refreshInfo();

					String data = genDataForUpload();
					new UploadDataTask(BodyTempRecorderActivity.this, data).execute();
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

		// With cancel disabled, the dialog closes only through its two buttons.
		dialog.setCancelable(false);

		dialog.show();
	}

	private class OnAddRecordButtonClickListener implements Button.OnClickListener {
		@Override
		public void onClick(View v) {
			showAddOrEditRecordDialog(null);
		}
	}

	private void showInstructionDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_body_temp_instruction);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

		TextView instruction_tv = (TextView) dialog.findViewById(R.id.text_tv);
		instruction_tv.setText("●將基礎體溫計於睡前放在枕邊可隨手拿到之處，於次日睡醒，尚未活動前" +
				"(尚未掀開棉被, 未喝水...)放在舌下測量直至聽到嗶一聲，並記錄在基礎體溫表上。\n\n" +
				"●最好每天早上10點前測量。若無法早上10點起床，則至少要在固定時間測量。");

		dialog.setCancelable(true);

		dialog.show();
	}

	private class OnInstructionTextViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showInstructionDialog();
		}
	}

	/**
	 * Each insert opens the database, adds one row with a generated UID and the current clock
	 * time, and closes it again.
	 */
	private void insertRecord(double temp, int note) {
		BodyTempDB db = new BodyTempDB(this);

		db.insert(DbUtil.genUID(), temp, System.currentTimeMillis(), note);

		db.closeDB();
	}

	private void updateRecord(BodyTempRecord record) {
		BodyTempDB db = new BodyTempDB(this);

		db.update(record);

		db.closeDB();
	}

	/**
	 * Pairs a stored record with the menstrual day count derived for it. The shown code reads the
	 * record's data through getRecord().
	 */
	private class BodyTempRecordWrapper extends BodyTempRecord {
		private BodyTempRecord record;
		/**
		 * 0 marks a record that does not follow any menstruation-start note.
		 */
		private int menstrual_count = 0;

		public BodyTempRecordWrapper(BodyTempRecord record) {
			this.record = record;
		}

		public BodyTempRecord getRecord() {
			return record;
		}

		public int getMenstrual_count() {
			return menstrual_count;
		}

		public void setMenstrual_count(int menstrual_count) {
			this.menstrual_count = menstrual_count;
		}
	}

	private List<BodyTempRecordWrapper> compileRecordList() {
		BodyTempDB db = new BodyTempDB(this);
		List<BodyTempRecord> records = db.selectAll();
		db.closeDB();

		/**
		 * Build wrapped records and sort by timestamp (ascending).
		 */
		List<BodyTempRecordWrapper> wrapped_records = new ArrayList<>();
		for (BodyTempRecord record : records) {
			wrapped_records.add(new BodyTempRecordWrapper(record));
		}
		// Ascending order is required because the loop below carries the latest start timestamp
		// forward from earlier records to later ones.
		Collections.sort(wrapped_records, new CustomComparatorForTempRecords(true));

		/**
		 * Parse menstrual day.
		 */
		long menstruation_start_timestamp = 0;
		// Once a start note has been seen, the flag is never cleared in this loop. Every later
		// record is therefore counted from the most recent start note, and records before the
		// first start note get 0.
		boolean in_menstruation = false;
		for (BodyTempRecordWrapper wrapped_record : wrapped_records) {
			// Code 2 is the second note entry, the one getNoteText labels as menstruation start.
			final int NOTE_MENSTRUATION_START = 2;
			if (wrapped_record.getRecord().getNote() == NOTE_MENSTRUATION_START) {
				menstruation_start_timestamp = wrapped_record.getRecord().getRecord_timestamp();
				in_menstruation = true;
			}

			if (in_menstruation) {
				/**
				 * +1, because in a show like menstruation: 從4/12~4/15，經期4天 (end - start + 1).
				 */
				int menstrual_count = getDaysBetween(menstruation_start_timestamp, wrapped_record.getRecord().getRecord_timestamp()) + 1;
				wrapped_record.setMenstrual_count(menstrual_count);
			} else {
				wrapped_record.setMenstrual_count(0);
			}
		}

		/**
		 * Sort wrapped_records, descending.
		 */
		Collections.sort(wrapped_records, new CustomComparatorForTempRecords(false));

		return wrapped_records;
	}

	/**
	 * Get days between 2 timestamp. Sign of result may be negative when time2 is before time1, for example. <br/>
	 *
	 * 1) positive forward: time1 time2 <br/>
	 * 2) negative forward: time2 time1 (time2 is before time1)
	 */
	private int getDaysBetween(long time1, long time2) {
		// Counts calendar-day boundaries in the default time zone, ignoring time of day. For
		// example, 23:50 on Mar 1 and 00:10 on Mar 2 give 1. The inputs are swapped so the later
		// time is always in g2, and the sign is restored at the end.
		boolean negative_forward = false;

		if (time2 < time1) {
			negative_forward = true;
			long temp = time1;
			time1 = time2;
			time2 = temp;
		}

		GregorianCalendar g1 = new GregorianCalendar();
		g1.setTimeInMillis(time1);
		// Truncating both calendars to midnight makes the same-year subtraction and the loop below
		// compare whole days only.
		g1.set(Calendar.HOUR_OF_DAY, 0);
		g1.set(Calendar.MINUTE, 0);
		g1.set(Calendar.SECOND, 0);
		g1.set(Calendar.MILLISECOND, 0);

		GregorianCalendar g2 = new GregorianCalendar();
		g2.setTimeInMillis(time2);
		g2.set(GregorianCalendar.HOUR_OF_DAY, 0);
		g2.set(GregorianCalendar.MINUTE, 0);
		g2.set(GregorianCalendar.SECOND, 0);
		g2.set(GregorianCalendar.MILLISECOND, 0);

		/**
		 * If in same year.
		 */
		if (g1.get(GregorianCalendar.YEAR) == g2.get(GregorianCalendar.YEAR)) {
			// Within one year, the DAY_OF_YEAR difference is the day count. Leap days are handled
			// by the calendar's own numbering.
			if (negative_forward)
				return (g2.get(GregorianCalendar.DAY_OF_YEAR) - g1.get(GregorianCalendar.DAY_OF_YEAR)) * -1;
			else
				return g2.get(GregorianCalendar.DAY_OF_YEAR) - g1.get(GregorianCalendar.DAY_OF_YEAR);
		}

		// Across years, g1 steps forward one day until it is no longer before g2. For example, Dec
		// 30 to Jan 2 takes 3 steps. The loop runs once per day, so it grows with the gap.
		int days = 0;
		while (g2.after(g1)) {
			g1.add(GregorianCalendar.DAY_OF_YEAR, 1);
			++days;
		}

		if (negative_forward)
			return days *= -1;
		else
			return days;
	}

	/**
	 * Rebuilds the wrapped list and a fresh adapter on every refresh. An empty table shows the
	 * no-record text and hides the list and its header.
	 */
	private void showRecordList() {
		List<BodyTempRecordWrapper> wrapped_records = compileRecordList();

		if (wrapped_records.size() == 0) {
			mNoRecordTextView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
			mHeaderRow.setVisibility(View.INVISIBLE);
		} else {
			mNoRecordTextView.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.VISIBLE);
			mHeaderRow.setVisibility(View.VISIBLE);

			ListAdapter adapter = new ListAdapter(this, wrapped_records);
			mListView.setAdapter(adapter);

			// The click listener reads wrappers back through the adapter, so it must be attached
			// alongside it.
			mListView.setOnItemClickListener(new OnTempRecordListClickListener());
		}
	}

	/**
	 * Orders wrappers by record timestamp in either direction and returns 0 for equal times.
	 * Collections.sort is stable, so records with the same timestamp keep their database order.
	 */
	public class CustomComparatorForTempRecords implements Comparator<BodyTempRecordWrapper> {
		boolean isAscending;

		public CustomComparatorForTempRecords(boolean isAscending) {
			this.isAscending = isAscending;
		}

		@Override
		public int compare(BodyTempRecordWrapper o1, BodyTempRecordWrapper o2) {
			long time1 = o1.getRecord().getRecord_timestamp();
			long time2 = o2.getRecord().getRecord_timestamp();

			if (isAscending) {
				if (time1 > time2)
					return 1;
				else if (time1 == time2)
					return 0;
				else
					return -1;
			} else {
				if (time1 < time2)
					return 1;
				else if (time1 == time2)
					return 0;
				else
					return -1;
			}
		}
	}

	/**
	 * Inflates a new row for every position instead of reusing convertView. Each row shows the
	 * date, the menstrual count, the temperature and the note label.
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<BodyTempRecordWrapper> mWrappedRecords;
		private DateFormat mFormatter;
        private DecimalFormat temp_formatter = new DecimalFormat("0.00");

		public ListAdapter(Context context, List<BodyTempRecordWrapper> wrappedRecords) {
			mInflater = LayoutInflater.from(context);
			mWrappedRecords = wrappedRecords;
			// The newline puts the date and the time on separate lines in the row.
			mFormatter = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BodyTempRecordWrapper wrapped_record = mWrappedRecords.get(position);

			View vi = mInflater.inflate(R.layout.list_item_body_temp, null);
			Date date = new Date(wrapped_record.getRecord().getRecord_timestamp());

			String date_str = mFormatter.format(date);
			((TextView) vi.findViewById(R.id.time_tv)).setText(date_str);

			TextView menstrual_tv = ((TextView) vi.findViewById(R.id.menstrual_text_tv));
			int menstrual_count = wrapped_record.getMenstrual_count();
			// A count of 0 marks a record outside a menstruation run, so the cell is left blank.
			if (menstrual_count < 1)
				menstrual_tv.setText("");
			else
				menstrual_tv.setText("" + menstrual_count);

            /**
             * "0.00" val to string.
             */
            String formatted_temp = temp_formatter.format(wrapped_record.getRecord().getTemp());

			((TextView) vi.findViewById(R.id.temp_tv)).setText("" + formatted_temp);

			((TextView) vi.findViewById(R.id.note_text_tv)).setText(getNoteText(wrapped_record.getRecord().getNote()));

			return vi;
		}

		@Override
		public int getCount() {
			return mWrappedRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return mWrappedRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

	private class OnTempRecordListClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItemAtPosition returns the adapter's item, a wrapper. Its underlying record is
			// passed on so the edit updates that row by its stored identity.
			BodyTempRecorderActivity.BodyTempRecordWrapper wrapped_record =
					(BodyTempRecorderActivity.BodyTempRecordWrapper) parent.getItemAtPosition(position);

			showAddOrEditRecordDialog(wrapped_record.getRecord());
		}
	}

	private List<String> getNoteList() {
		List<String> list = new ArrayList<>();

		// Index i holds the label for note code i + 1, which the dialog relies on when converting
		// between codes and positions.
		final String str[] = {"", "月經開始", "月經", "行房", "發燒", "失眠", "其他"};
		for (String s : str)
			list.add(s);

		return list;
	}

	private List<String> getTempList() {
		List<String> list = new ArrayList<>();

		// 31 readings from 37.55 down to 36.05 in steps of 0.05, written with two decimals so they
		// match DecimalFormat "0.00" output exactly.
		final String str[] = {"37.55", "37.50", "37.45", "37.40", "37.35", "37.30", "37.25", "37.20", "37.15", "37.10", "37.05", "37.00", "36.95", "36.90", "36.85", "36.80", "36.75", "36.70", "36.65", "36.60", "36.55", "36.50", "36.45", "36.40", "36.35", "36.30", "36.25", "36.20", "36.15", "36.10", "36.05"};
		for (String s : str)
			list.add(s);

		return list;
	}

	/**
	 * The inverse of the note spinner mapping. Any code outside 1 to 7 gets the fallback label.
	 */
	private String getNoteText(int NOTE) {
		switch (NOTE) {
			case 1:
				return "";
			case 2:
				return "月經開始";
			case 3:
				return "月經";
			case 4:
				return "行房";
			case 5:
				return "發燒";
			case 6:
				return "失眠";
			case 7:
				return "其他";
			default:
				return "無";
		}
	}

	/**
	 * Shows a progress dialog, posts the JSON in the background with the inherited sendRequest,
	 * and parses a reply such as {"response":true} with Gson. doInBackground returns null if
	 * anything throws.
	 */
	private class UploadDataTask extends BasePostRequestTask {
		private ProgressDialog dialog;
		private String mData;

		public UploadDataTask(BodyTempRecorderActivity activity, String data) {
			dialog = new ProgressDialog(activity);
			mData = data;
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("上傳紀錄中...");
			dialog.show();
		}

		@Override
		protected SimpleResponseResult doInBackground(String... params) {
			SimpleResponseResult result = null;

			try {
				String webServiceURL = "https://app.clinic.example/PregnancyUtility/appTemperature.php";

				String responsetext = sendRequest(webServiceURL, mData);

				Gson gson = new Gson();

				/**
				 * Example: {"response":true}
				 */
				result = gson.fromJson(responsetext, SimpleResponseResult.class);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
			}

			return result;
		}

		@Override
		protected void onPostExecute(SimpleResponseResult result) {
			// The progress dialog is dismissed only while it is still showing.
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}

			// Success requires a non-null result with response true. An exception, an unparsable
			// reply or response false all lead to the same network-failure toast.
			if (result != null && result.response) {
				Toast.makeText(BodyTempRecorderActivity.this, "上傳完成", Toast.LENGTH_SHORT).show();
			} else {
				Log.e(TAG, "null result");
				Toast.makeText(BodyTempRecorderActivity.this, "上傳未完成, 請檢查您的網路連線", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
