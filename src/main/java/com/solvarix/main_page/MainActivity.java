package com.solvarix.main_page;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.solvarix.about.AboutActivity;
import com.solvarix.birth_record.BirthRecordChooseBabyActivity;
import com.solvarix.dianthus_ticket.DianthusTicketActivity;
import com.solvarix.edit_account.EditAccountActivity;
import com.solvarix.eye.EyeActivity;
import com.solvarix.feedback.FeedbackActivity;
import com.solvarix.growth_chart.GrowthChartChooseBabyTypeActivity;
import com.solvarix.images.GastroenterologyImagesFolderListActivity;
import com.solvarix.images.ImagesChooseTypeActivity;
import com.solvarix.images.ImagesFolderListActivity;
import com.solvarix.images_breast.BreastImagesChooseTypeActivity;
import com.solvarix.login.LoginChooseTypeActivity;
import com.solvarix.message.MessageCenterActivity;
import com.solvarix.model.Advertisement;
import com.solvarix.model.PushMessageBean;
import com.solvarix.partner.PartnerActivity;
import com.solvarix.pregnancy_tools.ContractionTimerActivity;
import com.solvarix.registration.RegistrationActivity;
import com.solvarix.report.ChooseReportTypeActivity;
import com.solvarix.shopping.ShoppingActivity;
import com.solvarix.staff_pay.StaffPayActivity;
import com.solvarix.teeth.TeethBabyListActivity;
import com.solvarix.teeth.TeethWebViewActivity;
import com.solvarix.treatment_item.TreatmentWebViewActivity;
import com.solvarix.util.DMGSystemUtil;
import com.solvarix.util.FcmUtil;
import com.solvarix.util.LoginUtil;
import com.solvarix.util.PushMessageUtil;
import com.solvarix.util.UrlUtil;
import com.solvarix.util.pagingscroller.Pager;
import com.solvarix.vaccine.VaccineBabyListActivity;
import com.solvarix.vaccine.VaccineWebviewActivity;
import com.solvarix.videos.VideosActivity;
import com.solvarix.vip.VipActivity;
import com.solvarix.waiting.QueuingActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import nortador.pack.UserAccountPack;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brideren.BabyMonitorActivity;
import tw.com.brideren.DMGApplication;
import tw.com.brideren.DianthusEventsActivity;
import tw.com.brideren.DianthusPayActivity;
import tw.com.brideren.FindMyDoctorActivity;
import tw.com.brideren.HospitalizeListActivity;
import tw.com.brideren.LatestNewsActivity;
import tw.com.brideren.OperationScheduleActivity;
import tw.com.brideren.R;
import tw.com.brideren.SplashScreen;
import tw.com.brideren.StaffToolListActivity;
import tw.com.brideren.ToolListActivity;
import tw.com.brideren.webapp.GeneralWebAppActivity;
import tw.com.brideren.webapp.GeneralWebViewActivity;

public class MainActivity extends AppCompatActivity {
	public static final int START_TYPE_NORMAL = 100;
	public static final int START_TYPE_FROM_GCM = 200;
	public static final int START_TYPE_FROM_FCM = 300;
	private final String TAG = getClass().getSimpleName();
	private List<Advertisement> advertisements = new ArrayList<>();
	/**
	 * Set to a feature value (2 ultrasound, 4 3D, 8 vaccine) just before one of those screens
	 * opens, then read in onStart when the user comes back. 0 means no ad is pending.
	 */
	private int needShowAd = 0;
	private ListView mListView;
	private TextView mTextViewUnreadCount;

	private final int REQUEST_CODE_EDIT_ACCOUNT = 100;

	/**
	 * The item codes are final Strings with constant initializers. That makes them constant
	 * expressions, which the switch in OnListItemClickListener needs as case labels. Removing
	 * final breaks that switch.
	 */
	private final String ITEM_CODE_ENDOSCOPIC_SURGERY = "ITEM_CODE_ENDOSCOPIC_SURGERY";
	private final String ITEM_CODE_BREAST = "ITEM_CODE_BREAST";
	private final String ITEM_CODE_3D = "ITEM_CODE_3D";
	private final String ITEM_CODE_BIRTH_RECORD = "ITEM_CODE_BIRTH_RECORD";
	private final String ITEM_CODE_ULTRASOUND_IMAGES = "ITEM_CODE_ULTRASOUND_IMAGES";
	private final String ITEM_CODE_BIRTH_TOOLS = "ITEM_CODE_BIRTH_TOOLS";
	private final String ITEM_CODE_GROWTH_CURVE = "ITEM_CODE_GROWTH_CURVE";
	private final String ITEM_CODE_TEST_REPORTS = "ITEM_CODE_TEST_REPORTS";
	private final String ITEM_CODE_APPOINTMENTS_AND_CLASSROOM = "ITEM_CODE_APPOINTMENTS_AND_CLASSROOM";
	private final String ITEM_CODE_WAITING_REMINDER = "ITEM_CODE_WAITING_REMINDER";
	private final String ITEM_CODE_NEWS = "ITEM_CODE_NEWS";
	private final String ITEM_CODE_BRANCH = "ITEM_CODE_BRANCH";
	private final String ITEM_CODE_PRODUCT_AND_SERVICES = "ITEM_CODE_PRODUCT_AND_SERVICES";
	private final String ITEM_CODE_ABOUT_DIANTHUS = "ITEM_CODE_ABOUT_DIANTHUS";
	private final String ITEM_CODE_VACCINE = "ITEM_CODE_VACCINE";
	private final String ITEM_CODE_FEEDBACK = "ITEM_CODE_FEEDBACK";
	private final String ITEM_CODE_DIANTHUS_PAY = "ITEM_CODE_DIANTHUS_PAY";
	private final String ITEM_CODE_DIANTHUS_TICKETS = "ITEM_CODE_DIANTHUS_TICKETS";
	private final String ITEM_CODE_DIANTHUS_EVENTS = "ITEM_CODE_DIANTHUS_EVENTS";
	private final String ITEM_CODE_STAFF_TOOL_LIST = "ITEM_CODE_STAFF_TOOL_LIST";
	private final String ITEM_CODE_BABY_TEETH = "ITEM_CODE_BABY_TEETH";
	private final String ITEM_CODE_VIP = "ITEM_CODE_VIP";
	private final String ITEM_CODE_PARTNER = "ITEM_CODE_PARTNER";
	private final String ITEM_CODE_SHOPPING = "ITEM_CODE_SHOPPING";
	private final String ITEM_CODE_BABY_MONITOR = "ITEM_CODE_BABY_MONITOR";
	private final String ITEM_CODE_VIDEOS = "ITEM_CODE_VIDEOS";
	private final String ITEM_CODE_FIND_MY_DOCTOR = "ITEM_CODE_FIND_MY_DOCTOR";
	private final String ITEM_CODE_ONLINE_EDUCATION = "ITEM_CODE_ONLINE_EDUCATION";
	private final String ITEM_CODE_FREQUENT_ASK = "ITEM_CODE_FREQUENT_ASK";
	private final String ITEM_CODE_EYE = "ITEM_CODE_EYE";
	private final String ITEM_DIANTHUS_POSTPARTUM_CENTER = "ITEM_DIANTHUS_POSTPARTUM_CENTER";
	private final String ITEM_DIANTHUS_POSTPARTUM_NOURISHMENT_DIET = "ITEM_DIANTHUS_POSTPARTUM_NOURISHMENT_DIET";
	private final String ITEM_CODE_VACCINATION_RECORDS = "ITEM_CODE_VACCINATION_RECORDS";
	private final String ITEM_GASTROENTEROLOGY_IMAGE = "ITEM_GASTROENTEROLOGY_IMAGE";
	private final String ITEM_CODE_NUWACARE = "ITEM_CODE_NUWACARE";
	private final String ITEM_CODE_MEDICAL_IMAGING = "ITEM_CODE_MEDICAL_IMAGING";

	private final int USER_TYPE_NOT_LOGGED_IN = 100;
	private final int USER_TYPE_ADULT = 200;
	private final int USER_TYPE_CHILD = 300;
	private final int USER_TYPE_DOCTOR = 400;
	private final int USER_TYPE_STAFF = 500;
	private final int USER_TYPE_CASHIER = 600;

	private Pager pager;

	// Shows a push dialog when a message arrives while this screen is in the foreground
	private BroadcastReceiver myBRReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("start_type", 0);
			Log.e(TAG, "start_type===" + type);
			// Only FCM-started messages open a dialog. Other start types are only logged.
			if (type == START_TYPE_FROM_FCM) {
				String serverMessage = intent.getStringExtra("server_message");
				Log.e(TAG, "serverMessage=" + serverMessage);
				PushMessageBean bean = PushMessageUtil.genPushMessageBean(serverMessage);
				PushMessageUtil.showPushDialog(MainActivity.this, bean);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The theme must provide a support action bar, or this call throws a NullPointerException.
		getSupportActionBar().hide();
		setupMessageCenterButton();

		pager = (Pager) findViewById(R.id.scrollView);

		mListView = (ListView) findViewById(R.id.listSetting);
		mTextViewUnreadCount = (TextView) findViewById(R.id.textview_unread_count);

		// show alert dialog if user disabled app notification by
		// system settings
		checkNotificationEnabledAndShowDialog();

		int type = getIntent().getIntExtra("start_type", 0);
		Log.e(TAG, "start_type000===" + type);
		// A tapped push notification takes the same path as the broadcast.
		myBRReceiver.onReceive(this, getIntent());

		// An ad passed in the launching intent opens at once, before the ad list fetch starts.
		Advertisement advertisement = (Advertisement) getIntent().getSerializableExtra("advertisement");
		if (advertisement != null) {
			openAdvertisement(advertisement);
		}

		// The ad list is fetched once per creation. Until it finishes, initBanner from onResume
		// shows only the main banner.
		AdvertisementListTask advertisementListTask = new AdvertisementListTask();
		advertisementListTask.execute(UrlUtil.getAdvertisementListUrl(this));
	}

	/**
	 * Always clears the pager first, because this runs on every onResume and again when the ad
	 * list arrives. Without the clear, pages would pile up. Ad pages come first and the main
	 * banner is always last.
	 */
	private void initBanner() {
		pager.clearPage();
		int count = 0;

		count += addAdvertisementBanner();
		count += addMainBanner();

		// Auto-turns every 5000 ms only when there are at least two pages. A lone main banner
		// stays still.
		if (count > 1) {
			pager.startTurning(5000);
		}
	}

	/**
	 * Here a login user type of 100 means child, which is a different numbering from the
	 * USER_TYPE_* constants. It is mapped to 300 (child), 200 (adult) or 100 (not logged in).
	 * Always adds exactly one page.
	 */
	private int addMainBanner() {
		int patient_type;

		if (isUserLoggedin()) {
			UserAccountPack uap = LoginUtil.getLoginInfo(this);

			if (uap.getLoginUserType() == 100)// child
			{
				patient_type = USER_TYPE_CHILD;
			} else// adult
			{
				patient_type = USER_TYPE_ADULT;
			}
		} else // not logged in
		{
			patient_type = USER_TYPE_NOT_LOGGED_IN;
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.main_activity_banner, null);

		BannerViewHolder bannerViewHolder = new BannerViewHolder();
		bannerViewHolder.image = (ImageView) view.findViewById(R.id.banner_iv);
		bannerViewHolder.version = (TextView) view.findViewById(R.id.version_tv);
		bannerViewHolder.account_type_iv = (ImageView) view.findViewById(R.id.account_type_iv);
		bannerViewHolder.functionImage = (ImageView) view.findViewById(R.id.banner_function_iv);
		bannerViewHolder.functionImage.setOnClickListener(new OnBannerImageClickListener());
		view.setTag(bannerViewHolder);
		if (patient_type == USER_TYPE_ADULT) {
			bannerViewHolder.account_type_iv.setVisibility(View.VISIBLE);
			bannerViewHolder.account_type_iv.setImageResource(R.drawable.icon_login_type_adult);
			// The function image opens the contraction timer and is shown only on the adult
			// banner.
			bannerViewHolder.functionImage.setVisibility(View.VISIBLE);
		} else if (patient_type == USER_TYPE_NOT_LOGGED_IN) {
			bannerViewHolder.account_type_iv.setVisibility(View.GONE);
			bannerViewHolder.functionImage.setVisibility(View.GONE);
		} else {
			bannerViewHolder.account_type_iv.setVisibility(View.VISIBLE);
			bannerViewHolder.account_type_iv.setImageResource(R.drawable.icon_login_type_child);
			bannerViewHolder.functionImage.setVisibility(View.GONE);
		}

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionNum = pInfo.versionCode + "";

			bannerViewHolder.version.setText("個人醫學查詢 v" + versionNum);
		} catch (NameNotFoundException e) {
			bannerViewHolder.version.setText("個人醫學查詢");
			e.printStackTrace();
		}

		pager.addPage(view);

		return 1;
	}

	/**
	 * Returns the number of ad pages added, which is 0 when the list is null or empty. Entries
	 * without a landscape image are skipped.
	 */
	private int addAdvertisementBanner() {
		int count = 0;

		if (advertisements == null || !(advertisements.size() > 0)) {
			return count;
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < advertisements.size(); i++) {
			Advertisement advertisement = advertisements.get(i);

			if (advertisement == null || advertisement.getLandscape() == null || advertisement.getLandscape().isEmpty()) {
				continue;
			}

			View view = inflater.inflate(R.layout.main_activity_advertisement, null);
			ImageView ivAdvertisement = (ImageView) view.findViewById(R.id.image);
			// The tag is the index into advertisements, not the page index, so skipped entries do
			// not shift the lookup in OnAdvertisementImageClickListener.
			ivAdvertisement.setTag(i);

			// Picasso loads the image asynchronously, so the page is added before the image
			// appears.
			Picasso.get().load(advertisement.getLandscape()).into(ivAdvertisement);

			ivAdvertisement.setOnClickListener(new OnAdvertisementImageClickListener());

			count++;
			pager.addPage(view);
		}

		return count;
	}

	/**
	 * Stores the new intent so later getIntent calls see it. onCreate's extras are read only at
	 * creation.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// A first-time login forces a logout. It also drops any pending ad, because logoutUser
		// finishes this screen.
		if (DMGApplication.getInstance().isFirstTimeLoginAndDoLogout()) {
			DMGApplication.getInstance().setFirstTimeLoginAndDoLogout(false);
			logoutUser();

			needShowAd = 0;
		} else if (needShowAd != 0) {
			// Picks one pending ad at random. needShowAd is cleared before any ad is shown, so
			// each trip shows at most one.
			List<Advertisement> advertisements = LoginUtil.getAdvertisementsByFeatures(this, needShowAd);

			needShowAd = 0;

			if (advertisements != null && advertisements.size() > 0) {
				// Math.random() is in [0, 1), so the cast gives 0..size-1. With 3 ads, indexes 0,
				// 1 and 2 are equally likely.
				Advertisement advertisement = advertisements.get((int) (Math.random() * advertisements.size()));
				openAdvertisement(advertisement);
			}
		}
	}

	/**
	 * Without a portrait image the link opens straight away. A target of "browser" (any case) uses
	 * an external viewer, and anything else uses the in-app web view. With a portrait image, a
	 * fullscreen dialog is shown instead.
	 */
	private void openAdvertisement(Advertisement advertisement) {
		if (advertisement == null || advertisement.getPortrait() == null || advertisement.getPortrait().isEmpty()) {

			if (advertisement.getTarget() != null && advertisement.getTarget().equalsIgnoreCase("browser")) {
				openUrl(advertisement.getLink(), false);
			} else {
				openUrl(advertisement.getLink(), true);
			}

			return;
		}

		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_advertisement_display);

		Log.e(TAG, "openAdvertisement::" + advertisement);

		ImageView imageView = (ImageView) dialog.findViewById(R.id.image);
		Picasso.get().load(advertisement.getPortrait()).into(imageView);

		// The image is tappable only when a non-empty link exists. The close button always
		// dismisses the dialog.
		if (advertisement.getLink() != null && !advertisement.getLink().isEmpty()) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

					if (advertisement.getTarget() != null && advertisement.getTarget().equalsIgnoreCase("browser")) {
						openUrl(advertisement.getLink(), false);
					} else {
						openUrl(advertisement.getLink(), true);
					}
				}
			});

		}

		ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * In-app pages open in GeneralWebAppActivity with zoom off. Otherwise an ACTION_VIEW intent is
	 * handed to the system.
	 */
	private void openUrl(String uri, String title, boolean inApp) {
		if (inApp) {
			Intent webviewIntent = new Intent(this, GeneralWebAppActivity.class);
			webviewIntent.putExtra(GeneralWebAppActivity.INTENT_TITLE, title);
			webviewIntent.putExtra(GeneralWebAppActivity.INTENT_URL, uri);
			webviewIntent.putExtra(GeneralWebAppActivity.INTENT_ENABLE_ZOOM, false);
			startActivity(webviewIntent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			startActivity(intent);
		}
	}

	/**
	 * Callers without a title pass an empty one.
	 */
	private void openUrl(String uri, boolean inApp) {
		openUrl(uri, "", inApp);
	}

	// show alert dialog if user disabled app notification by system
	// settings, at most once every 14 days
	private void checkNotificationEnabledAndShowDialog() {
		// The dialog is shown at most once per 14 days: 14 × 86,400,000 = 1,209,600,000 ms. On
		// first run the stored time defaults to 0, so the difference always exceeds the limit.
		if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
			SharedPreferences sharedPref = getSharedPreferences("dianthus_main_activity", Context.MODE_PRIVATE);

			long lastAlertDialogTimestamp = sharedPref.getLong("PREF_KEY_ALERT_NOTIFICATION_DISABLED_TIMESTAMP", 0);
			long currentTimestamp = System.currentTimeMillis();

			if (currentTimestamp - lastAlertDialogTimestamp > TimeUnit.MILLISECONDS.convert(14, TimeUnit.DAYS)) {
				// Show alert dialog, and then save the timestamp
				DMGSystemUtil.showNotificationDisabledDialog(this);

				SharedPreferences.Editor e = sharedPref.edit();
				e.putLong("PREF_KEY_ALERT_NOTIFICATION_DISABLED_TIMESTAMP", currentTimestamp);
				// commit writes synchronously, so the timestamp is stored before onCreate goes on.
				e.commit();
			}
		}
	}

	private boolean isUserLoggedin() {
		if (LoginUtil.getLoginInfo(this) != null) {
			return true;
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == REQUEST_CODE_EDIT_ACCOUNT) {
			// A result of 500 from account editing ends the session.
			if (resultCode == EditAccountActivity.RESULT_CODE_LOGOUT) {
				logoutUser();
			}
		}
	}

	/**
	 * One menu row. The code drives click routing, and name and subname are the two displayed
	 * lines.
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

	/**
	 * Decodes a fresh bitmap for every item each time the list is rebuilt.
	 */
	private MainChoice createItem(String code, int icon_resource, String name, String subname) {
		Resources res = getResources();
		Bitmap icon = BitmapFactory.decodeResource(res, icon_resource);

		MainChoice mainChoice = new MainChoice();

		mainChoice.setCode(code);
		mainChoice.setIcon_bitmap(icon);
		mainChoice.setName(name);
		mainChoice.setSubname(subname);

		return mainChoice;
	}

	/**
	 * The order of additions is the display order. Children lose 3D, breast, endoscopic, birth
	 * tools and birth record. The staff list appears for staff or cashier level, or for doctors.
	 */
	private List<MainChoice> genListItems(int my_age_type, int staff_level) {
		List<MainChoice> items = new ArrayList<MainChoice>();

		items.add(createItem(ITEM_CODE_NEWS, R.drawable.icon_05, "最新消息", "News"));
		items.add(createItem(ITEM_CODE_ABOUT_DIANTHUS, R.drawable.icon_07, "關於禾馨", "About Dianthus"));
		items.add(createItem(ITEM_CODE_BRANCH, R.drawable.icon_branch, "禾馨據點", "Dianthus Branch"));
		items.add(createItem(ITEM_CODE_NUWACARE, R.drawable.icons_nuwcare, "禾馨宜蘊生殖中心", "NUWA FERTILITY CENTER"));
		items.add(createItem(ITEM_DIANTHUS_POSTPARTUM_CENTER, R.drawable.icons_postpartum_center,
				getResources().getString(R.string.main_item_postpartum_center_ch),
				getResources().getString(R.string.main_item_postpartum_center_en)));
		items.add(createItem(ITEM_DIANTHUS_POSTPARTUM_NOURISHMENT_DIET, R.drawable.icons_postpartum_nourishment,
				getResources().getString(R.string.main_item_postpartum_nourishment_diet_ch),
				getResources().getString(R.string.main_item_postpartum_nourishment_diet_en)));
		items.add(createItem(ITEM_CODE_VIDEOS, R.drawable.icons_videos, "孕產新知&衛教QA影片", "Dianthus Talk & Maternal QA Video"));
		items.add(createItem(ITEM_CODE_FIND_MY_DOCTOR, R.drawable.icon_search,
				getResources().getString(R.string.find_my_doctor), "Look For My Doctor"));

		items.add(createItem(ITEM_CODE_APPOINTMENTS_AND_CLASSROOM, R.drawable.icon_03, "預約掛號", "Appointment"));
		items.add(createItem(ITEM_CODE_WAITING_REMINDER, R.drawable.icon_04, "叫號提醒 (候診, 批價, 領藥)", "Queuing Notification"));
		items.add(createItem(ITEM_CODE_ULTRASOUND_IMAGES, R.drawable.icon_01, "超音波影像", "Ultrasound Imaging"));
		items.add(createItem(ITEM_GASTROENTEROLOGY_IMAGE, R.drawable.icons_gastroenterology_image, "內科影像", "Gastroenterology Imaging"));
		items.add(createItem(ITEM_CODE_MEDICAL_IMAGING, R.drawable.icons_medical_imaging, "醫學影像", "Medical imaging"));

		// Hide the 3D system for children
		if (my_age_type != USER_TYPE_CHILD) {
			items.add(createItem(ITEM_CODE_3D, R.drawable.icon_3d, "3D互動報告", "3D Interactive System"));
		}

		// 乳房影像
		if (my_age_type != USER_TYPE_CHILD) {
			items.add(createItem(ITEM_CODE_BREAST, R.drawable.icon_breast, "乳房影像", "Breast Imaging"));
		}

		// 腹腔鏡影像
		if (my_age_type != USER_TYPE_CHILD) {
			items.add(createItem(ITEM_CODE_ENDOSCOPIC_SURGERY, R.drawable.icon_laparoscope, "腹腔鏡影像", "Endoscopic Surgery"));
		}

		items.add(createItem(ITEM_CODE_GROWTH_CURVE, R.drawable.icon_chart, "成長曲線", "Growth Curve"));
		items.add(createItem(ITEM_CODE_TEST_REPORTS, R.drawable.icon_02, "檢驗報告", "Laboratory Result"));

		if (my_age_type != USER_TYPE_CHILD) {
			items.add(createItem(ITEM_CODE_BIRTH_TOOLS, R.drawable.icon_tools, "妊娠小工具", "Baby Monitor Utilities"));
		}

		if (my_age_type != USER_TYPE_CHILD) {
			items.add(createItem(ITEM_CODE_BIRTH_RECORD, R.drawable.icon_birth_record, "生產全紀錄", "Birth Record"));
		}

		items.add(createItem(ITEM_CODE_VACCINE, R.drawable.icon_vaccine, "小兒常規疫苗全紀錄", "Children's Routine Vaccination Records"));

		items.add(createItem(ITEM_CODE_VACCINATION_RECORDS, R.drawable.icons_vaccination_records, "疫苗接種紀錄", "Vaccination Records"));

		items.add(createItem(ITEM_CODE_BABY_TEETH, R.drawable.icons_tooth,
				getResources().getString(R.string.baby_tooth_record_ch), getResources().getString(R.string.baby_tooth_record_en)));

		items.add(createItem(ITEM_CODE_EYE, R.drawable.icon_eye, getResources().getString(R.string.main_item_eye_ch),
				getResources().getString(R.string.main_item_eye_en)));

		items.add(createItem(ITEM_CODE_SHOPPING, R.drawable.icon_shopping, "禾馨嚴選", "Dianthus Selected"));

		items.add(createItem(ITEM_CODE_DIANTHUS_EVENTS, R.drawable.icon_event2, "馨活動", "Dianthus Events"));
		items.add(createItem(ITEM_CODE_DIANTHUS_PAY, R.drawable.icon_dianthus_pay, "禾馨支付", "Dianthus Pay"));
		items.add(createItem(ITEM_CODE_DIANTHUS_TICKETS, R.drawable.icon_ticket, "電子兌換券", "Dianthus Tickets"));
		items.add(createItem(ITEM_CODE_VIP, R.drawable.icon_soclose, "禾馨熟客", "We Are So Close"));

		items.add(createItem(ITEM_CODE_PRODUCT_AND_SERVICES, R.drawable.icon_06, "診療項目", "Products & Services"));

		items.add(createItem(ITEM_CODE_FREQUENT_ASK, R.drawable.icon_frequent_ask, "常見問題", "Frequently Asked Question"));
		items.add(createItem(ITEM_CODE_FEEDBACK, R.drawable.icon_feedback, "意見反映", "In-app Feedback"));

		if (isPartner()) {
			items.add(createItem(ITEM_CODE_PARTNER, R.drawable.icon_partner, "合作醫師專區", "Dianthus Partner"));
		}

		// staff_level holds 500 or 600 from initUI, which match USER_TYPE_STAFF and
		// USER_TYPE_CASHIER.
		if (staff_level == USER_TYPE_CASHIER || staff_level == USER_TYPE_STAFF || my_age_type == USER_TYPE_DOCTOR) {
			items.add(createItem(ITEM_CODE_STAFF_TOOL_LIST, R.drawable.icon_rooms, "員工專區", "Dianthus Staff"));
		}

		return items;
	}

	/**
	 * A nonzero partner flag on the stored login counts as a partner. Logged-out users never are.
	 */
	private boolean isPartner() {
		UserAccountPack uap = LoginUtil.getLoginInfo(this);

		if (uap == null) {
			return false;
		}

		return uap.getPartner() != 0;
	}

	/**
	 * The whole UI is rebuilt on every resume, so logging in or out elsewhere is reflected on
	 * return.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Log.e(TAG, "onResume::checkAndSyncFCMToken");

		FcmUtil.checkAndSyncFCMToken(this, true);

		this.invalidateOptionsMenu();

		initUI();

		getUnreadCount();

		if (isUserLoggedin()) {
			setupLogoutButton();
			setupAccountSettingButton();
		} else {
			setupLoginButton();
		}

		// Registered here and unregistered in onPause, so the two must stay paired.
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. From Android 13 on, only this app's own broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(myBRReceiver, new IntentFilter("message_center"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myBRReceiver, new IntentFilter("message_center"));
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterReceiver(myBRReceiver);
	}

	/**
	 * Bound once in onCreate. Login is checked on each tap, not at bind time.
	 */
	private void setupMessageCenterButton() {
		ImageView imageViewMessageCenter = (ImageView) findViewById(R.id.imageview_message_center);

		imageViewMessageCenter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isUserLoggedin()) {
					Intent intent = new Intent(MainActivity.this, MessageCenterActivity.class);
					MainActivity.this.startActivity(intent);
				} else {
					showNeedLoginDialog();
				}
			}
		});

	}

	/**
	 * Hides the left button. setupAccountSettingButton makes it visible again after login.
	 */
	private void setupLoginButton() {
		TextView textViewRight = (TextView) findViewById(R.id.button_right);
		textViewRight.setText("登入");
		TextView textViewLeft = (TextView) findViewById(R.id.button_left);
		textViewLeft.setVisibility(View.GONE);

		textViewRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, LoginChooseTypeActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});
	}

	private void setupLogoutButton() {
		TextView textViewRight = (TextView) findViewById(R.id.button_right);
		textViewRight.setText("登出");
		textViewRight.setVisibility(View.VISIBLE);

		textViewRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showConfirmLogoutDialog();
			}
		});
	}

	private void setupAccountSettingButton() {
		TextView textViewLeft = (TextView) findViewById(R.id.button_left);
		textViewLeft.setText("帳號設定");
		textViewLeft.setVisibility(View.VISIBLE);

		textViewLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				UserAccountPack uap = LoginUtil.getLoginInfo(MainActivity.this);
				Intent intent = new Intent(MainActivity.this, EditAccountActivity.class);
				intent.putExtra("user", uap);
				// Started for a result so that onActivityResult can log out when the result is
				// 500.
				MainActivity.this.startActivityForResult(intent, REQUEST_CODE_EDIT_ACCOUNT);
			}
		});
	}

	/**
	 * A login with a null type is logged out. "staff" maps to level 500, "cashier" to 600, and any
	 * other type to 0, which shows no staff items. A nonzero doctor flag overrides the child or
	 * adult type in the show*Mode methods.
	 */
	private void initUI() {
		if (!isUserLoggedin()) // Not logged in
		{
			showDefaultMode();
		} else {
			UserAccountPack uap = LoginUtil.getLoginInfo(this);
			boolean isDoctor = uap.getDoctor() != 0;
			int staff_level = 0;
			if (uap.getType() == null) {
				logoutUser();
			} else if (uap.getType().equals("staff")) {
				staff_level = USER_TYPE_STAFF;
			} else if (uap.getType().equals("cashier")) {
				staff_level = USER_TYPE_CASHIER;
			}

			// A login user type of 100 is a child account, as in addMainBanner.
			if (uap.getLoginUserType() == 100) {
				showChildMode(isDoctor, staff_level);
			} else {
				showAdultMode(isDoctor, staff_level);
			}
		}
	}

	/**
	 * A doctor replaces the child type, so the items hidden from children still appear.
	 */
	private void showChildMode(boolean isDoctor, int staff_level) {
		int my_age_type;
		if (isDoctor) {
			my_age_type = USER_TYPE_DOCTOR;
		} else {
			my_age_type = USER_TYPE_CHILD;
		}

		List<MainChoice> items = genListItems(my_age_type, staff_level);
		initBanner();

		MainAdapter mainAdapter = new MainAdapter(this, items);
		mListView.setAdapter(mainAdapter);
		mListView.setOnItemClickListener(new OnListItemClickListener());
	}

	/**
	 * 100 and 100 mean not logged in with no staff level. All child-hidden items are listed, and
	 * each one asks for login on tap.
	 */
	private void showDefaultMode() {
		List<MainChoice> items = genListItems(USER_TYPE_NOT_LOGGED_IN, USER_TYPE_NOT_LOGGED_IN);
		initBanner();

		MainAdapter mainAdapter = new MainAdapter(this, items);

		mListView.setAdapter(mainAdapter);
		mListView.setOnItemClickListener(new OnListItemClickListener());
	}

	private void showAdultMode(boolean isDoctor, int staff_level) {
		int my_age_type;
		if (isDoctor) {
			my_age_type = USER_TYPE_DOCTOR;
		} else {
			my_age_type = USER_TYPE_ADULT;
		}
		List<MainChoice> items = genListItems(my_age_type, staff_level);
		initBanner();

		MainAdapter mainAdapter = new MainAdapter(this, items);
		mListView.setAdapter(mainAdapter);
		mListView.setOnItemClickListener(new OnListItemClickListener());
	}

	private void enterPostpartumCenter() {
		Intent intent = new Intent(this, GeneralWebAppActivity.class);
		intent.putExtra(GeneralWebAppActivity.INTENT_TITLE, getString(R.string.main_item_postpartum_center_ch));
		intent.putExtra(GeneralWebAppActivity.INTENT_URL, UrlUtil.getPostpartumCenterUrl());
		intent.putExtra(GeneralWebAppActivity.INTENT_ENABLE_ZOOM, false);
		startActivity(intent);
	}

	private void enterPostpartumNourishmentDiet() {
		Intent intent = new Intent(this, GeneralWebAppActivity.class);
		intent.putExtra(GeneralWebAppActivity.INTENT_TITLE, getString(R.string.main_item_postpartum_nourishment_diet_ch));
		intent.putExtra(GeneralWebAppActivity.INTENT_URL, UrlUtil.getPostpartumCenterNourishmentUrl());
		intent.putExtra(GeneralWebAppActivity.INTENT_ENABLE_ZOOM, true);
		startActivity(intent);
	}

	private void enterFrequentAsk() {
		Intent intent = new Intent(this, GeneralWebViewActivity.class);
		intent.putExtra("page_code", GeneralWebViewActivity.PAGE_CODE_FREQUENT_ASK);
		startActivity(intent);
	}

	private void enterOnlineEducation() {
		Intent intent = new Intent(this, GeneralWebViewActivity.class);
		intent.putExtra("page_code", GeneralWebViewActivity.PAGE_CODE_ONLINE_EDUCATION);
		startActivity(intent);
	}

	private void goToQueuing() {
		Intent intent = new Intent(this, QueuingActivity.class);
		startActivity(intent);
	}

	private void enterFindMyDoctor() {
		Intent intent = new Intent(this, FindMyDoctorActivity.class);
		startActivity(intent);
	}

	private void enter3D() {
		if (!isUserLoggedin()) {
			showNeedLoginDialog();
			return;
		}

		// Set before starting the screen so onStart shows a feature-4 ad on return.
		needShowAd = Advertisement.AD_FEATURE_3D;
		Intent intent = new Intent(this, ThreeDimenPortalActivity.class);
		startActivity(intent);
	}

	private void enterShopping() {
		if (!isUserLoggedin()) {
			showNeedLoginDialog();
			return;
		}

		Intent intent = new Intent(this, ShoppingActivity.class);
		startActivity(intent);
	}

	private void enterBabyMonitor() {
		if (isUserLoggedin()) {
			Intent intent = new Intent(this, BabyMonitorActivity.class);
			intent.putExtra("user_type", BabyMonitorActivity.USER_TYPE_CLIENT);
			startActivity(intent);
		} else {
			showNeedLoginDialog();
		}
	}

	private void enterDianthusVideos(String title) {
		Intent intent = new Intent(this, VideosActivity.class);
		intent.putExtra(VideosActivity.INTENT_TITLE, title);
		startActivity(intent);
	}

	private void enterDianthusEvents() {
		Intent intent = new Intent(this, DianthusEventsActivity.class);
		intent.putExtra("origin", DianthusEventsActivity.FROM_MAIN_ACTIVITY);
		startActivity(intent);
	}

	private void enterStaffPay() {
		if (isUserLoggedin()) {
			UserAccountPack uap = LoginUtil.getLoginInfo(this);

			Intent intent = new Intent(this, StaffPayActivity.class);
			intent.putExtra("user", uap);
			startActivity(intent);
		} else {
			showNeedLoginDialog();
		}
	}

	private void enterPartner() {
		if (isUserLoggedin()) {
			Intent intent = new Intent(this, PartnerActivity.class);
			startActivity(intent);
		} else {
			showNeedLoginDialog();
		}
	}

	private void enterFeedback() {
		if (isUserLoggedin()) {
			UserAccountPack uap = LoginUtil.getLoginInfo(this);

			Intent intent = new Intent(this, FeedbackActivity.class);
			intent.putExtra("user", uap);
			startActivity(intent);
		} else {
			showNeedLoginDialog();
		}
	}

	private void enterRegistrationAndClassroom() {
		Intent intent = new Intent(this, RegistrationActivity.class);
		startActivity(intent);
	}

	private void enterOperationSchedule() {
		if (isUserLoggedin()) {
			UserAccountPack uap = LoginUtil.getLoginInfo(this);
			String mfm_serial = uap.getMfm_serial();

			Intent intent = new Intent(this, OperationScheduleActivity.class);
			intent.putExtra("pno", mfm_serial);
			startActivity(intent);
		} else {
			showNeedLoginDialog();
		}
	}

	private void enterHospitalizeList() {
		if (isUserLoggedin()) {
			UserAccountPack uap = LoginUtil.getLoginInfo(this);
			String mfm_serial = uap.getMfm_serial();

			Intent intent = new Intent(this, HospitalizeListActivity.class);
			intent.putExtra("pno", mfm_serial);
			startActivity(intent);
		} else {
			showNeedLoginDialog();
		}
	}

	private void enterEye() {
		if (!isUserLoggedin()) {
			showNeedLoginDialog();
			return;
		}
		Intent intent = new Intent(this, EyeActivity.class);
		startActivity(intent);
	}

	private void enterBabyTeeth() {
		if (isUserLoggedin()) {
			UserAccountPack uap = LoginUtil.getLoginInfo(this);

			if (uap.getLoginUserType() == 100)// 兒童
			{
				Intent intent = new Intent(this, TeethWebViewActivity.class);
				intent.putExtra("pno", uap.getMfm_serial());
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, TeethBabyListActivity.class);
				intent.putExtra("user", uap);
				startActivity(intent);
			}
		} else {
			showNeedLoginDialog();
		}
	}

	private void enterVaccine() {
		if (isUserLoggedin()) {
			// Set before starting the screen so onStart shows a feature-8 ad on return.
			needShowAd = Advertisement.AD_FEATURE_VACCINE;
			UserAccountPack uap = LoginUtil.getLoginInfo(this);

			if (uap.getLoginUserType() == 100)// 兒童
			{
				Intent intent = new Intent(this, VaccineWebviewActivity.class);
				intent.putExtra("pno", uap.getMfm_serial());
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, VaccineBabyListActivity.class);
				intent.putExtra("user", uap);
				startActivity(intent);
			}
		} else {
			showNeedLoginDialog();
		}
	}

	private void enterTestReports() {
		if (isUserLoggedin()) {
			UserAccountPack uap = LoginUtil.getLoginInfo(this);

			Intent intent = new Intent(this, ChooseReportTypeActivity.class);
			intent.putExtra("user", uap);
			startActivity(intent);
		} else {
			showNeedLoginDialog();
		}
	}

	private void enterVaccinationRecords() {
		if (isUserLoggedin()) {
			Intent intent = new Intent(this, GeneralWebAppActivity.class);
			intent.putExtra(GeneralWebAppActivity.INTENT_TITLE, "疫苗接種紀錄");
			intent.putExtra(GeneralWebAppActivity.INTENT_URL, UrlUtil.getVaccinationRecordsUrl(this));
			intent.putExtra(GeneralWebAppActivity.INTENT_ENABLE_ZOOM, true);
			startActivity(intent);
		} else {
			showNeedLoginDialog();
		}
	}

	private void enterVIP() {
		if (isUserLoggedin()) {
			Intent intent = new Intent(this, VipActivity.class);
			startActivity(intent);
		} else {
			showNeedLoginDialog();
		}
	}

	/**
	 * Dereferences the stored login without checking it, so callers must confirm the user is
	 * logged in first.
	 */
	private void goToEndoscopicSurgery() {
		UserAccountPack uap = LoginUtil.getLoginInfo(this);

		Intent intent = new Intent(this, ImagesFolderListActivity.class);
		intent.putExtra("title", "腹腔鏡影像");
		intent.putExtra("type", 500);
		intent.putExtra("patientNo", uap.getMfm_serial());
		intent.putExtra("twid", uap.getTwid());
		startActivity(intent);
	}

	private void enterGrowthCurve() {
		if (isUserLoggedin()) {
			Intent intent = new Intent(this, GrowthChartChooseBabyTypeActivity.class);
			startActivity(intent);
		} else {
			showNeedLoginDialog();
		}
	}

	private void enterUltrasoundImages() {
		if (isUserLoggedin()) {
			// Set before starting the screen so onStart shows a feature-2 ad on return.
			needShowAd = Advertisement.AD_FEATURE_XRAY;
			UserAccountPack uap = LoginUtil.getLoginInfo(this);

			if (uap.getLoginUserType() == 100)// 兒童
			{
				Intent intent = new Intent(this, ImagesFolderListActivity.class);
				intent.putExtra("title", "超音波影像");
				intent.putExtra("type", 100);
				intent.putExtra("patientNo", uap.getMfm_serial());
				intent.putExtra("twid", uap.getTwid());
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, ImagesChooseTypeActivity.class);
				intent.putExtra("user", uap);
				startActivity(intent);
			}
		} else {
			showNeedLoginDialog();
		}
	}

	private void showNeedLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialog_view = inflater.inflate(R.layout.dialogview, null);
		TextView txt = (TextView) dialog_view.findViewById(R.id.txtContent);
		builder.setCustomTitle(dialog_view);
		txt.setText("請先點選上方登入後才能使用此功能，謝謝!");
		builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Login info is cleared before the splash starts, so the splash sees a logged-out state.
	 * finish removes this screen.
	 */
	private void logoutUser()
	{
		LoginUtil.clearLoginInfo(this);

		Intent i = new Intent(this, SplashScreen.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}

	private void showConfirmLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialog_view = inflater.inflate(R.layout.dialogview, null);
		TextView txt = (TextView) dialog_view.findViewById(R.id.txtContent);
		builder.setCustomTitle(dialog_view);
		txt.setText("是否確定登出？");
		builder.setPositiveButton("登出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				logoutUser();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void enterGastroenterologyImage() {
		if (isUserLoggedin()) {
			UserAccountPack uap = LoginUtil.getLoginInfo(this);

			Intent intent = new Intent(this, GastroenterologyImagesFolderListActivity.class);
			intent.putExtra("patientNo", uap.getMfm_serial());
			startActivity(intent);
		} else {
			showNeedLoginDialog();
		}
	}

	/**
	 * Launches the installed app when it has a launch intent. Otherwise the store page opens,
	 * trying the market: scheme first and falling back to https when no store app handles it.
	 */
	private void enterNUWA() {
		String strPackageName = "com.nuwacare.app";

		if (isAppInstalled(strPackageName)) {
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(strPackageName);

			if (launchIntent != null) {
				startActivity(launchIntent);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + strPackageName)));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + strPackageName)));
				}
			}
		} else {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + strPackageName)));
			} catch (android.content.ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + strPackageName)));
			}
		}
	}

	/*
	 * 判斷手機是否安裝應用
	 */
	private boolean isAppInstalled(String packagename) {
		PackageManager pm = getPackageManager();
		try {
			// NameNotFoundException means the package is not installed.
			pm.getPackageInfo(packagename, 0);
			return true;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void enterMedicalImage() {
		if (isUserLoggedin()) {
			Intent intent = new Intent(this, GeneralWebAppActivity.class);
			intent.putExtra(GeneralWebAppActivity.INTENT_TITLE, "醫學影像");
			intent.putExtra(GeneralWebAppActivity.INTENT_URL, UrlUtil.getMedicalImageUrl(this));
			intent.putExtra(GeneralWebAppActivity.INTENT_ENABLE_ZOOM, true);
			startActivity(intent);
		} else {
			showNeedLoginDialog();
		}
	}

	/**
	 * Has two view types, 0 for a BannerRow and 1 for a normal item, and getItemViewType must stay
	 * within that range.
	 */
	private class MainAdapter extends BaseAdapter {
		private List<MainChoice> items;
		private LayoutInflater inflater;

		public MainAdapter(Context c, List<MainChoice> items) {
			this.items = items;
			this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int pos) {
			return items.get(pos);
		}

		public long getItemId(int pos) {
			// Every id is 0. Clicks are resolved by position, not by id.
			return 0;
		}

		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (items.get(position) instanceof BannerRow) {
				return 0;
			} else {
				return 1;
			}
		}

		public boolean isEnabled(int position) {
			if (position == -1) {
				return false;
			}

			return super.isEnabled(position);
		}

		public View getView(int position, View view, ViewGroup p) {
			View v = view;

			if (getItemViewType(position) == 0) // header
			{
				// The header branch always reads items.get(0), so a BannerRow is valid only at the
				// first position.
				BannerRow bannerRow = (BannerRow) items.get(0);
				BannerViewHolder bannerViewHolder;

				if (view == null) {
					v = inflater.inflate(R.layout.main_activity_banner, null);

					bannerViewHolder = new BannerViewHolder();
					bannerViewHolder.image = (ImageView) v.findViewById(R.id.banner_iv);
					bannerViewHolder.version = (TextView) v.findViewById(R.id.version_tv);
					bannerViewHolder.account_type_iv = (ImageView) v.findViewById(R.id.account_type_iv);
					bannerViewHolder.functionImage = (ImageView) v.findViewById(R.id.banner_function_iv);
					bannerViewHolder.functionImage.setOnClickListener(new OnBannerImageClickListener());
					v.setTag(bannerViewHolder);
				} else {
					bannerViewHolder = (BannerViewHolder) v.getTag();
				}

				if (bannerRow.getPatient_type() == USER_TYPE_ADULT) {
					bannerViewHolder.account_type_iv.setVisibility(View.VISIBLE);
					bannerViewHolder.account_type_iv.setImageResource(R.drawable.icon_login_type_adult);
					bannerViewHolder.functionImage.setVisibility(View.VISIBLE);
				} else if (bannerRow.getPatient_type() == USER_TYPE_NOT_LOGGED_IN) {
					bannerViewHolder.account_type_iv.setVisibility(View.GONE);
					bannerViewHolder.functionImage.setVisibility(View.GONE);
				} else {
					bannerViewHolder.account_type_iv.setVisibility(View.VISIBLE);
					bannerViewHolder.account_type_iv.setImageResource(R.drawable.icon_login_type_child);
					bannerViewHolder.functionImage.setVisibility(View.GONE);
				}

				try {
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					String versionNum = pInfo.versionName;
					bannerViewHolder.version.setText("個人醫學查詢 v" + versionNum);
				} catch (NameNotFoundException e) {
					bannerViewHolder.version.setText("個人醫學查詢");
					e.printStackTrace();
				}

				return v;
			}

			final MainChoice curr_item = items.get(position);
			MainItemViewHolder holder;

			if (view == null) {
				v = inflater.inflate(R.layout.menuitem, null);

				holder = new MainItemViewHolder();
				holder.icon = (ImageView) v.findViewById(R.id.imgSetting);
				holder.text_main = (TextView) v.findViewById(R.id.txtSetting);
				holder.text_sub = (TextView) v.findViewById(R.id.subtxtSetting);

				v.setTag(holder);
			} else {
				holder = (MainItemViewHolder) v.getTag();
			}

			// Views are recycled, so every field is set on each bind to avoid stale text or icons.
			holder.icon.setImageBitmap(curr_item.getIcon_bitmap());
			holder.text_main.setText(curr_item.getName());
			holder.text_sub.setText(curr_item.getSubname());

			return v;
		}
	}

	private class OnListItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			MainChoice item = (MainChoice) parent.getItemAtPosition(position);
			String item_code = item.getCode();

			// Switching on a String throws if the code is null. Every item must therefore get a
			// non-null code through createItem.
			switch (item_code) {
				case ITEM_CODE_NEWS:
					Intent intent_news = new Intent(MainActivity.this, LatestNewsActivity.class);
					intent_news.putExtra("mainitem", position);
					startActivity(intent_news);
					break;

				case ITEM_CODE_ABOUT_DIANTHUS:
					Intent intent_about_us = new Intent(MainActivity.this, AboutActivity.class);
					startActivity(intent_about_us);
					break;

				case ITEM_CODE_BRANCH: {
					String url = "https://app.clinic.example/ClinicBranch/webBranch.php";
					String title = item.getName();
					openUrl(url, title, true);
				}
				break;

				case ITEM_CODE_APPOINTMENTS_AND_CLASSROOM:
					enterRegistrationAndClassroom();
					break;

				case ITEM_CODE_WAITING_REMINDER:
					goToQueuing();
					break;

				case ITEM_CODE_FIND_MY_DOCTOR:
					enterFindMyDoctor();
					break;

				case ITEM_CODE_VIDEOS:
					enterDianthusVideos(item.getName());
					break;

				case ITEM_CODE_ULTRASOUND_IMAGES:
					enterUltrasoundImages();
					break;

				case ITEM_CODE_GROWTH_CURVE:
					enterGrowthCurve();
					break;

				case ITEM_CODE_TEST_REPORTS:
					enterTestReports();
					break;

				case ITEM_CODE_VACCINE:
					enterVaccine();
					break;

				case ITEM_CODE_DIANTHUS_PAY:
					if (isUserLoggedin()) {
						UserAccountPack uap = LoginUtil.getLoginInfo(MainActivity.this);
						Intent intent = new Intent(MainActivity.this, DianthusPayActivity.class);
						intent.putExtra("user", uap);
						startActivity(intent);
					} else {
						showNeedLoginDialog();
					}
					break;

				case ITEM_CODE_BIRTH_TOOLS:
					if (isUserLoggedin()) {
						UserAccountPack uap = LoginUtil.getLoginInfo(MainActivity.this);

						Intent intent_tool = new Intent(MainActivity.this, ToolListActivity.class);
						intent_tool.putExtra("user", uap);
						startActivity(intent_tool);
					} else {
						showNeedLoginDialog();
					}
					break;

				case ITEM_CODE_PRODUCT_AND_SERVICES:
					Intent intent_treatment_item = new Intent(MainActivity.this, TreatmentWebViewActivity.class);
					startActivity(intent_treatment_item);
					break;

				case ITEM_CODE_ENDOSCOPIC_SURGERY:
					if (isUserLoggedin()) {
						goToEndoscopicSurgery();
					} else {
						showNeedLoginDialog();
					}
					break;

				case ITEM_CODE_3D:
					enter3D();
					break;

				case ITEM_CODE_BREAST:
					if (isUserLoggedin()) {
						UserAccountPack uap = LoginUtil.getLoginInfo(MainActivity.this);

						Intent intent = new Intent(MainActivity.this, BreastImagesChooseTypeActivity.class);
						intent.putExtra("user", uap);
						startActivity(intent);
					} else {
						showNeedLoginDialog();
					}
					break;

				case ITEM_CODE_BIRTH_RECORD:
					if (isUserLoggedin()) {
						UserAccountPack uap = LoginUtil.getLoginInfo(MainActivity.this);
						Intent intent = new Intent(MainActivity.this, BirthRecordChooseBabyActivity.class);
						intent.putExtra("user", uap);
						startActivity(intent);
					} else {
						showNeedLoginDialog();
					}
					break;

				case ITEM_CODE_FEEDBACK:
					enterFeedback();
					break;

				case ITEM_CODE_DIANTHUS_EVENTS:
					enterDianthusEvents();
					break;

				case ITEM_CODE_VACCINATION_RECORDS:
					enterVaccinationRecords();
					break;

				case ITEM_CODE_BABY_TEETH:
					enterBabyTeeth();
					break;

				case ITEM_CODE_BABY_MONITOR:
					enterBabyMonitor();
					break;

				case ITEM_CODE_STAFF_TOOL_LIST:
					if (isUserLoggedin()) {
						Intent intent_staff = new Intent(MainActivity.this, StaffToolListActivity.class);
						startActivity(intent_staff);
					} else {
						showNeedLoginDialog();
					}
					break;

				case ITEM_CODE_SHOPPING:
					enterShopping();
					break;

				case ITEM_CODE_DIANTHUS_TICKETS:
					if (isUserLoggedin()) {
						UserAccountPack uap = LoginUtil.getLoginInfo(MainActivity.this);
						Intent intent = new Intent(MainActivity.this, DianthusTicketActivity.class);
						intent.putExtra("user", uap);
						startActivity(intent);
					} else {
						showNeedLoginDialog();
					}
					break;

				case ITEM_CODE_VIP:
					enterVIP();
					break;

				case ITEM_CODE_PARTNER:
					enterPartner();
					break;

				case ITEM_CODE_ONLINE_EDUCATION:
					enterOnlineEducation();
					break;

				case ITEM_CODE_FREQUENT_ASK:
					enterFrequentAsk();
					break;

				case ITEM_CODE_EYE:
					enterEye();
					break;

				case ITEM_DIANTHUS_POSTPARTUM_CENTER:
					enterPostpartumCenter();
					break;

				case ITEM_DIANTHUS_POSTPARTUM_NOURISHMENT_DIET:
					enterPostpartumNourishmentDiet();
					break;

				case ITEM_GASTROENTEROLOGY_IMAGE:
					enterGastroenterologyImage();
					break;

				case ITEM_CODE_NUWACARE:
					enterNUWA();
					break;

				case ITEM_CODE_MEDICAL_IMAGING:
					enterMedicalImage();
					break;
			}
		}
	}

	private static class MainItemViewHolder {
		ImageView icon;
		TextView text_main;
		TextView text_sub;
	}

	private static class BannerViewHolder {
		ImageView image;
		TextView version;
		ImageView account_type_iv;
		ImageView functionImage;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Action 495 shows a dialog that logs out on OK, and 505 asks for an app update. Other
	 * actions, and JSON errors, are ignored. msg stays empty when absent.
	 */
	public void onConnectUserInfoTaskDone(JSONObject json_object) {
		if (json_object != null) {
			try {
				String msg = "";
				if (json_object.has("msg")) {
					msg = json_object.getString("msg");
				}
				if (json_object.has("action")) {
					int action_code = json_object.getInt("action");

					switch (action_code) {
						case 495:
							showPasswordNotSameDialog(msg);
							break;
						case 505:
							showNeedToUpdateAppDialog(msg);
							break;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void showNeedToUpdateAppDialog(String msg) {
		if (msg == null) {
			msg = "Server Error.";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialog_view = inflater.inflate(R.layout.dialogview, null);
		TextView txt = (TextView) dialog_view.findViewById(R.id.txtContent);
		builder.setCustomTitle(dialog_view);
		txt.setText(msg);
		builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=tw.com.brideren")));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=tw.com.brideren")));
				}
			}
		});
		// The update dialog cannot be cancelled. Its only button opens the store listing, using
		// the market: scheme with an https fallback.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showPasswordNotSameDialog(String msg) {
		if (msg == null) {
			msg = "Server Error.";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = getLayoutInflater();
		View dialog_view = inflater.inflate(R.layout.dialogview, null);
		TextView txt = (TextView) dialog_view.findViewById(R.id.txtContent);
		builder.setCustomTitle(dialog_view);
		txt.setText(msg);

		builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				logoutUser();
			}
		});

		// The dialog cannot be cancelled, so the only way out is the logout button.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Hides the badge first so a count from an earlier session does not linger. No request is made
	 * when logged out.
	 */
	public void getUnreadCount() {
		mTextViewUnreadCount.setVisibility(View.GONE);

		UserAccountPack loginInfo = LoginUtil.getLoginInfo(this);
		if (loginInfo == null) {
			return;
		}

		String accountNo = loginInfo.getMfm_serial();
		String accountId = loginInfo.getTwid();

		new GetUnreadCountTask(this, accountNo, accountId).execute();
	}

	public void onGetUnreadCountDone(GetUnreadCountTask.GetUnreadCountResultBean bean) {
		if (bean == null) {
			return;
		}

		int unreadCount = bean.getCount();

		Log.d(TAG, "Unread Message Count: " + unreadCount);

		if (unreadCount > 0) {
			String unreadCountText;

			// Caps the badge text: 150 shows "99+" and 42 shows "42". Zero or a negative count
			// hides the badge.
			if (unreadCount > 99) {
				unreadCountText = "99+";
			} else {
				unreadCountText = (unreadCount + "");
			}

			mTextViewUnreadCount.setText(unreadCountText);
			mTextViewUnreadCount.setVisibility(View.VISIBLE);
		} else {
			mTextViewUnreadCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up the ad by the index stored in the view's tag. The list may have been replaced by a
	 * newer fetch since the page was built, hence the range check.
	 */
	private class OnAdvertisementImageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (advertisements == null || !(advertisements.size() > 0)) {
				return;
			}

			int position = (Integer) v.getTag();

			if (position < 0 || position >= advertisements.size()) {
				return;
			}

			Advertisement advertisement = advertisements.get(position);

			openAdvertisement(advertisement);

		}
	}

	/**
	 * Carries the banner's patient type: 100 not logged in, 200 adult, any other value child.
	 */
	private class BannerRow extends MainChoice {
		private int patient_type;

		public BannerRow(int patient_type) {
			super();
			this.patient_type = patient_type;
		}

		public int getPatient_type() {
			return patient_type;
		}

		public void setPatient_type(int patient_type) {
			this.patient_type = patient_type;
		}
	}

	/**
	 * The banner image is visible only for adults, but login is still checked at tap time.
	 */
	private class OnBannerImageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (isUserLoggedin()) {
				UserAccountPack uap = LoginUtil.getLoginInfo(MainActivity.this);
				Intent intent = new Intent(MainActivity.this, ContractionTimerActivity.class);
				intent.putExtra("user", uap);
				startActivity(intent);
			} else {
				showNeedLoginDialog();
			}
		}
	}

	/**
	 * Reads only the first line of the response, so the server must send the JSON array on a
	 * single line. The connect timeout is 15 s and the read timeout is 10 s. Any exception returns
	 * null, and onPostExecute ignores null, or a reply that is not a JSON list, keeping the
	 * previous list.
	 */
	private class AdvertisementListTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(params[0]);

				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setReadTimeout(10000);
				urlConnection.setConnectTimeout(15000);
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();

				BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));

				// readLine returns null when the body is empty. The equals call below then throws,
				// and the catch returns null.
				String result = br.readLine();
				br.close();

				if (Thread.interrupted()) {
					throw new InterruptedException();
				}

				if (result.equals("")) {
					Thread.sleep(1000);
				}

				return result;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (urlConnection != null) urlConnection.disconnect();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result == null || result.isEmpty()) {
				return;
			}

			Gson gson = new Gson();
			List<Advertisement> advertisementList;
			try {
				advertisementList = gson.fromJson(result, new TypeToken<ArrayList<Advertisement>>() {
				}.getType());
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				return;
			}
			if (advertisementList == null) {
				return;
			}

			// Replaced rather than cleared, so tags on pages already built still index the old
			// list until initBanner rebuilds.
			advertisements = new ArrayList<>();

			for (Advertisement advertisement : advertisementList) {
				// A link of "0" means no link. Blanking it means openAdvertisement attaches no
				// click handler to the portrait image.
				if (advertisement.getLink() != null && advertisement.getLink().equals("0")) {
					advertisement.setLink("");
				}

				// Only ads with feature bit 1 go into the banner. For example, features 5 (binary
				// 101) passes and features 4 (binary 100) does not. The other bits are the values
				// stored in needShowAd.
				if ((advertisement.getFeatures() & Advertisement.AD_FEATURE_HOME) > 0) {
					advertisements.add(advertisement);
				}
			}

			// The stored list is the unfiltered one, so ads without bit 1 can still be picked by
			// LoginUtil.getAdvertisementsByFeatures in onStart.
			LoginUtil.setAdvertisements(getApplicationContext(), advertisementList);
			initBanner();
		}

		@Override
		protected void onPreExecute() {
		}
	}

}
