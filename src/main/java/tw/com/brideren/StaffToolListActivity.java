/*
 * Builds the staff tools menu. On each resume it reads the stored login account, picks the menu
 * entries to show, and binds them to a list through an adapter that reuses row views. A tap
 * dispatches on the entry's string code. Depending on the code, it opens another screen, opens a
 * browser URL built here with an MD5 token, or fetches a signing URL in the background and then
 * opens it. Failures from that background request appear as a dialog.
 */
package tw.com.brideren;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solvarix.dianthus_ticket.DianthusTicketActivity;
import com.solvarix.model.AccessTokenParam;
import com.solvarix.staff_pay.StaffPayActivity;
import com.solvarix.util.FcmUtil;
import com.solvarix.util.LoginUtil;
import com.solvarix.util.StringUtil;
import com.solvarix.util.TokenUtil;

import nortador.pack.UserAccountPack;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StaffToolListActivity extends AppCompatActivity {

	private ListView mListView;

	private final String TAG = StaffToolListActivity.class.getSimpleName();
	/**
	 * These codes tie each row to its action in onItemClick. They must stay final fields set from
	 * literals, because the switch there uses them as case labels, and case labels need
	 * compile-time constants.
	 */
	private final String ITEM_CODE_HOSPITALIZE_LIST = "ITEM_CODE_HOSPITALIZE_LIST";
	private final String ITEM_CODE_OPERATION_SCHEDULE = "ITEM_CODE_OPERATION_SCHEDULE";
	private final String ITEM_CODE_DIANTHUS_PAY_STAFF = "ITEM_CODE_DIANTHUS_PAY_STAFF";
	private final String ITEM_CODE_DIANTHUS_TICKETS = "ITEM_CODE_DIANTHUS_TICKETS";
	private final String ITEM_CODE_EIP_SYSTEM = "ITEM_CODE_EIP_SYSTEM";
	private final String ITEM_CODE_BEAUTY_SURGERY_SCHEDULE = "ITEM_CODE_BEAUTY_SURGERY_SCHEDULE";
	private final String ITEM_CODE_NEWBORN_LIST = "ITEM_CODE_NEWBORN_LIST";
	private final String ITEM_CODE_HOUSEKEEPING = "ITEM_CODE_HOUSEKEEPING";
	private final String ITEM_CODE_SIGN_DOC = "ITEM_CODE_SIGN_DOC";
	private final String ITEM_CODE_BABY_MONITOR = "ITEM_CODE_BABY_MONITOR";

	private final String ITEM_CODE_STAFF_VERIFICATION = "ITEM_CODE_STAFF_VERIFICATION";

	private final String ITEM_CODE_RATING = "ITEM_CODE_RATING";

	private final String ITEM_CODE_EXPERIMENT = "ITEM_CODE_EXPERIMENT";

	/**
	 * initUI only ever puts USER_TYPE_ADULT or USER_TYPE_DOCTOR into user_type. It only puts
	 * USER_TYPE_STAFF, USER_TYPE_CASHIER or 0 into staff_type.
	 */
	private final int USER_TYPE_NOT_LOGGED_IN = 100;
	private final int USER_TYPE_ADULT = 200;
	private final int USER_TYPE_CHILD = 300;
	private final int USER_TYPE_DOCTOR = 400;
	private final int USER_TYPE_STAFF = 500;
	private final int USER_TYPE_CASHIER = 600;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staff_tool_list);
		setTitle("員工專區");

		// The list is not filled here. onResume fills it through initUI, so it is rebuilt from the
		// current login info every time this screen comes back.
		mListView = (ListView) this.findViewById(R.id.list);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.staff_tool_list_menu, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		// 透過R.id取得XML檔案中定義的MenuItem
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home closes this screen instead of navigating to a parent.
				finish();
				return true;
			case R.id.setting:
				// 顯示設定頁面
				Intent intent = new Intent(this,StaffAccountSettingActivity.class);
				// Coming back from settings runs onResume, which rebuilds the list from whatever
				// login info is stored then.
				startActivity(intent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


	/**
	 * One menu row. code selects the click action, the bitmap is decoded once when the row is
	 * created, and name and subname fill the two text lines.
	 */
	private class MainChoice {
		private String code;
		private Bitmap icon_bitmap;
		private String name;
		private String subname;

		public MainChoice() {
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public Bitmap getIcon_bitmap() {
			return icon_bitmap;
		}

		public void setIcon_bitmap(Bitmap icon_bitmap) {
			this.icon_bitmap = icon_bitmap;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSubname() {
			return subname;
		}

		public void setSubname(String subname) {
			this.subname = subname;
		}
	}


	// 建立一個「個別項目」
	private MainChoice createItem(String code, int icon_id, String name, String subname) {
		// A new bitmap is decoded for every item each time the list is rebuilt, because
		// genListItems runs on every resume.
		Bitmap icon = BitmapFactory.decodeResource(this.getResources(), icon_id);
		MainChoice item = new MainChoice();

		item.setCode(code);
		item.setIcon_bitmap(icon);
		item.setName(name);
		item.setSubname(subname);

		return item;
	}


	/**
	 * The order of the add calls is the display order. When user_type is USER_TYPE_DOCTOR, four
	 * doctor entries come first, giving 11 rows. Any other value gives only the 7 shared entries,
	 * starting with housekeeping.
	 */
	private List<MainChoice> genListItems(int user_type, int staff_type) {
		List<MainChoice> items = new ArrayList<>();


		if (user_type == USER_TYPE_DOCTOR) {

			items.add(createItem(ITEM_CODE_HOSPITALIZE_LIST, R.drawable.icon_rooms, "住院清單", "Admission List"));

		}

		if (user_type == USER_TYPE_DOCTOR) {

			items.add(createItem(ITEM_CODE_OPERATION_SCHEDULE, R.drawable.icon_operation, "開刀房清單", "Operation Schedule"));

		}

		if (user_type == USER_TYPE_DOCTOR) {

			items.add(createItem(ITEM_CODE_BEAUTY_SURGERY_SCHEDULE, R.drawable.icon_beauty_surgery, "醫美手術及特約門診清單", "Surgery Schedule"));

		}

		if (user_type == USER_TYPE_DOCTOR) {
			items.add(createItem(ITEM_CODE_NEWBORN_LIST, R.drawable.icon_newborn_list, "新生兒住院清單", "Newborn List"));
		}

		items.add(createItem(ITEM_CODE_HOUSEKEEPING, R.drawable.icons_housekeeping, "房務清單", "Housekeeping"));

		items.add(createItem(ITEM_CODE_DIANTHUS_PAY_STAFF, R.drawable.icon_dianthus_pay, "晴苑員工活動/課程", "Meadow Staff Events/Classes"));


		items.add(createItem(ITEM_CODE_DIANTHUS_TICKETS, R.drawable.icon_ticket, "電子兌換券", "Meadow Tickets"));

		items.add(createItem(ITEM_CODE_STAFF_VERIFICATION, R.drawable.icon_soclose, "員工熟客VIP驗證區", "SoClose Staff VIP"));


		items.add(createItem(ITEM_CODE_EIP_SYSTEM, R.drawable.icon_exit, "EIP系統", "EIP System"));


		items.add(createItem(ITEM_CODE_SIGN_DOC, R.drawable.icon_sign_doc, "電子表單簽核", "Digi-Signature"));

		items.add(createItem(ITEM_CODE_EXPERIMENT, R.drawable.icon_experiment, "功能測試區", "Under Development"));

		return items;
	}


	@Override
	protected void onResume() {
		super.onResume();

		// The list is rebuilt on every resume so that its entries follow the latest stored
		// account.
		initUI();
	}


	private void initUI() {
		// Get logged in user info
		UserAccountPack user_info = LoginUtil.getLoginInfo(this);

		// Determine the user relation
		int user_type = (user_info.getDoctor() == 0) ? USER_TYPE_ADULT : USER_TYPE_DOCTOR;

		int staff_type = 0;
		// A type other than "staff" or "cashier" leaves staff_type at 0.
		if(user_info.getType().equals("staff")) {
			staff_type = USER_TYPE_STAFF;
		}
		else if(user_info.getType().equals("cashier")) {
			staff_type = USER_TYPE_CASHIER;
		}

		List<MainChoice> items = genListItems(user_type, staff_type);
		// A new adapter replaces the previous one on each rebuild, and the click listener is
		// attached again along with it.
		MainAdapter adapter = new MainAdapter(this, items);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnListItemClickListener());
	}


	// 自訂的list adapter
	private class MainAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		// 儲存選項所對應的資料
		private List<MainChoice> items;

		public MainAdapter(Context context, List<MainChoice> items) {
			// The adapter keeps the list reference it was given. getCount, getItem and getView all
			// read from that same list.
			this.items = items;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}


		/*
		* BaseAdapter class overrides this method by
		* returning the number of items in the list.
		*/
		@Override
		public int getCount() {
			return this.items.size();
		}


        /*
        * BaseAdapter class overrides this method by
        * returning the item at a specify index in the list.
        */
		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}


		/*
		* BaseAdapter class overrides this method by
		* returning the item id at a specify position in the list.
		*/
		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so onItemClick finds its row by position through
			// getItemAtPosition rather than by id.
			return 0;
		}


		/*
		* BaseAdapter class overrides this method by
		* returning the inflated view of the item.
		*/
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Rows are recycled. A new row is inflated once and its three child views are cached
			// in a holder stored as the view's tag. A reused row gets its holder back from the
			// tag. In both cases all three fields are then rebound, because a recycled row still
			// shows the data of its earlier position.
			final MainItemViewHolder holder;

			final MainChoice item = this.items.get(position);


			// 全新的「列表項目」
			if (view == null) {
				// 產生一個放置選項用的容器
				view = this.inflater.inflate(R.layout.menuitem, null);

				// 建立選項的配接器
				holder = new MainItemViewHolder();
				// 設定選項圖示
				holder.icon = (ImageView) view.findViewById(R.id.imgSetting);

				// 設定選項文字
				holder.text_main = (TextView) view.findViewById(R.id.txtSetting);
				holder.text_sub = (TextView) view.findViewById(R.id.subtxtSetting);

				// 設定「列表項目」的viewholder
				view.setTag(holder);
			}
			// 已存在的「列表項目」
			else {
				// 透過容器的標籤取得選項配接器
				holder = (MainItemViewHolder) view.getTag();
			}

			holder.icon.setImageBitmap(item.getIcon_bitmap());

			holder.text_main.setText(item.getName());
			holder.text_sub.setText(item.getSubname());

			return view;
		}
	}


	private void enterBabyMonitor() {
		Intent intent = new Intent(this, BabyMonitorActivity.class);
		// Tells BabyMonitorActivity that the caller is staff. It does this with that activity's
		// own constant, not this class's USER_TYPE_STAFF.
		intent.putExtra("user_type", BabyMonitorActivity.USER_TYPE_STAFF);
		startActivity(intent);
	}


	private class OnListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> av, View view, int position, long id) {
			// getItemAtPosition returns what MainAdapter.getItem gives, which is the MainChoice at
			// that position.
			MainChoice item = (MainChoice) av.getItemAtPosition(position);

			// Login info is read again on every tap. The patient number is sent as "pno" to the
			// operation and beauty-surgery schedule screens.
			UserAccountPack user_info = LoginUtil.getLoginInfo(StaffToolListActivity.this);
			String patient_number = user_info.getMfm_serial();

			// A code with no matching case does nothing.
			switch (item.getCode()) {
				case ITEM_CODE_HOSPITALIZE_LIST:
					Intent hospitalize_intent = new Intent(StaffToolListActivity.this, HospitalizeListActivity.class);
					startActivity(hospitalize_intent);

					break;

				case ITEM_CODE_NEWBORN_LIST:
					Intent newborn_intent = new Intent(StaffToolListActivity.this, NewbornListActivity.class);
					startActivity(newborn_intent);

					break;

				case ITEM_CODE_HOUSEKEEPING:
					Intent housekeeping_intent = new Intent(StaffToolListActivity.this, HousekeepingActivity.class);
					startActivity(housekeeping_intent);

					break;

				case ITEM_CODE_OPERATION_SCHEDULE:
					Intent operation_schedule_intent = new Intent(StaffToolListActivity.this, OperationScheduleActivity.class);
					operation_schedule_intent.putExtra("pno", patient_number);
					startActivity(operation_schedule_intent);

					break;

				case ITEM_CODE_BEAUTY_SURGERY_SCHEDULE:
					Intent beauty_surgery_intent = new Intent(StaffToolListActivity.this, BeautySurgeryListActivity.class);
					beauty_surgery_intent.putExtra("pno", patient_number);
					startActivity(beauty_surgery_intent);

					break;

				case ITEM_CODE_DIANTHUS_PAY_STAFF:
					Intent pay_intent = new Intent(StaffToolListActivity.this, StaffPayActivity.class);
					// putExtra takes the account object directly, which the language only allows
					// if UserAccountPack is Serializable or Parcelable. The pay and ticket screens
					// receive it under the key "user".
					pay_intent.putExtra("user", user_info);
					startActivity(pay_intent);

					break;

				case ITEM_CODE_DIANTHUS_TICKETS:
					Intent ticket_intent = new Intent(StaffToolListActivity.this, DianthusTicketActivity.class);
					ticket_intent.putExtra("user", user_info);

					startActivity(ticket_intent);

					break;

				case ITEM_CODE_EIP_SYSTEM:
					// 根據EIP顯示的開啟方式進入
					if(LoginUtil.isEIPOpenInBrowser(StaffToolListActivity.this)) {

						Intent eip_intent = new Intent(android.content.Intent.ACTION_VIEW,
								Uri.parse(getEIPURL()));
						startActivity(eip_intent);

					}
					else {

						Intent eip_intent = new Intent(StaffToolListActivity.this, EipSystemActivity.class);

						// 傳遞參數給EIP使用
						eip_intent.putExtra( "origin", EipSystemActivity.FROM_ACTIVITY );
						startActivity(eip_intent);

					}

					break;

				case ITEM_CODE_SIGN_DOC:
					// 根據簽核顯示的開啟方式進入
					if(LoginUtil.isSignOpenInBrowser(StaffToolListActivity.this)) {
						// 產生新的access token與取得URL
						fetchSignUrlAndOpen();
					}
					else {
						Intent sign_doc_intent = new Intent(StaffToolListActivity.this, SignDocActivity.class);
						startActivity(sign_doc_intent);
					}

					break;

				case ITEM_CODE_BABY_MONITOR:
					enterBabyMonitor();

					break;

				case ITEM_CODE_STAFF_VERIFICATION:
					Intent svc_intent = new Intent(StaffToolListActivity.this, StaffVerificationActivity.class);
					startActivity(svc_intent);
					// These entries close this list after launching. Back from them therefore does
					// not return here, which is why StaffVerificationActivity starts a new
					// StaffToolListActivity when it leaves.
					finish();

					break;

				case ITEM_CODE_RATING:
					Intent rating_intent = new Intent(StaffToolListActivity.this, StaffRatingActivity.class);
					startActivity(rating_intent);
					finish();

					break;

				case ITEM_CODE_EXPERIMENT:
					Intent experiment_intent = new Intent(StaffToolListActivity.this, ExperimentActivity.class);
					startActivity(experiment_intent);
					finish();


					break;


			}
		}

	}

	/**
	 * Builds the browser EIP link. Key, patient serial, twid, name, push registration id and
	 * factor are joined with hyphens and hashed with TokenUtil.genMD5. For example, serial "123",
	 * twid "X1", name "N" and device id "d9" hash the text key-123-X1-N-d9-factor. Reordering the
	 * fields or changing the separator changes the hash. A null field is appended as the text
	 * "null".
	 */
	private String getEIPURL() {
		String url_base = "https://app.clinic.example/StaffEIP/webRedirect.php";

		// 取得使用者資料并組成 access token
		UserAccountPack user_info = LoginUtil.getLoginInfo(this);
		String mfm_serial = user_info.getMfm_serial();

		String twid = user_info.getTwid();
		String name = user_info.getName();

		// 取得推播識別碼
		String deviceid = FcmUtil.getRegistrationId(this);

		// 固定的部分
		String key = "TOKEN_PREFIX_PLACEHOLDER";
		String factor = "TOKEN_SUFFIX_PLACEHOLDER";

		StringBuilder sb = new StringBuilder();
		sb.append(key).append("-");
		sb.append(mfm_serial).append("-");
		sb.append(twid).append("-");
		sb.append(name).append("-");
		sb.append(deviceid).append("-");
		sb.append(factor);

		String access_token = TokenUtil.genMD5(sb.toString());

		// Only name goes through Uri.encode. The serial, twid, device id and token are inserted as
		// they are.
		String url = url_base + "?patientNo=" + mfm_serial + "&twid=" + twid + "&name=" + Uri.encode(name) + "&deviceid=" + deviceid + "&access_token=" + access_token;

		return url;
	}


	/**
	 * Returns as soon as the task starts. The URL is opened later on the UI thread by
	 * GetUrlTask.onPostExecute.
	 */
	private void fetchSignUrlAndOpen() {
		String url_base = "https://app.clinic.example/sign/url.php";

		// 取得使用者資料
		UserAccountPack user_info = LoginUtil.getLoginInfo(this);

		String url = url_base + "?patientNo=" + user_info.getMfm_serial() + "&twid=" + user_info.getTwid() + "&access_token=" + genAccessToken();

		new GetUrlTask(url).execute();
	}


	/**
	 * The token covers the pairs patientNo and twid, in that order. StaffVerificationActivity
	 * builds the same two pairs for its own token.
	 */
	private String genAccessToken() {
		// 取得使用者資料
		UserAccountPack user_info = LoginUtil.getLoginInfo(this);
		String mfm_serial = user_info.getMfm_serial();
		String twid = user_info.getTwid();

		List<AccessTokenParam> params = new ArrayList<>();
		params.add(new AccessTokenParam("patientNo", mfm_serial));
		params.add(new AccessTokenParam("twid", twid));

		return TokenUtil.genAccessToken(params);
	}


	/**
	 * Performs the GET off the main thread in doInBackground. The JSON result is then handled on
	 * the UI thread in onPostExecute, where starting activities and showing dialogs take place.
	 */
	private class GetUrlTask extends AsyncTask<Void, Void, String>
	{
		private String m_request_url;

		public GetUrlTask( String url ) {
			m_request_url = url;
		}

		@Override
		protected String doInBackground(Void... params) {
			String content;

			try {
				URL url = new URL(m_request_url);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setRequestMethod("GET");

				// getInputStream throws an IOException when the HTTP status is 400 or above. In
				// that case content becomes a fixed text that is not JSON, so the JSONObject
				// constructor in onPostExecute throws and the network dialog appears.
				InputStream input = connection.getInputStream();
				content = StringUtil.convertInputStream(input);
				input.close();
				connection.disconnect();
			} catch (IOException e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				content = "Exception Occurred.";
			}

			return content;
		}


		@Override
		protected void onPostExecute(String content) {
			try {
				JSONObject root = new JSONObject(content);
				// A missing "success" key counts as failure.
				boolean is_success = (root.has("success")) ? root.getBoolean("success") : false;

				// 執行成功
				if (is_success) {
					// 沒有資料
					if (!root.has("response")) {
						return;
					}

					JSONObject response_obj = root.getJSONObject("response");

					if(response_obj.has("url")) {

						String result_url = response_obj.getString("url");

						Intent sign_doc_url_intent = new Intent(android.content.Intent.ACTION_VIEW,
								Uri.parse(result_url));
						startActivity(sign_doc_url_intent);

					}

				}
				else {
					// A failure reply shows the server's "msg" text. A failure reply without "msg"
					// shows nothing.
					if(root.has("msg")) {
						String msg = root.getString("msg");

						showErrorDialog(msg);
					}
				}
			} catch (Exception e) {
				// Any exception here, including the parse failure from doInBackground's fallback
				// text, ends in the network-check dialog.
				Log.e(TAG, String.valueOf(e.getMessage()));
				showErrorDialog("請檢查您的網路連線。");
			}
		}
	}

	/**
	 * Must run on the UI thread. Its only caller, onPostExecute, already does. The single button
	 * only dismisses the dialog.
	 */
	private void showErrorDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 確定按鈕
			}
		});

		builder.create().show();
	}



	/**
	 * Static, so each holder keeps no reference to the activity. One holder is stored per row view
	 * through setTag.
	 */
	private static class MainItemViewHolder {
		ImageView icon;
		TextView text_main;
		TextView text_sub;
	}

}
