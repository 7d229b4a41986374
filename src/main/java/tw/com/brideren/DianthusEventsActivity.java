/*
 * Opens an events web page, chosen by the "origin" extra: either a home page built from the
 * signed-in user or a deep link passed in the intent. onCreate builds the top bar, sets up the web
 * view and computes mHomepageUrl before loading, because the back button compares against that
 * address and falls back to it. onPageLoadFinish shows the close button only while there is web
 * history.
 */
package tw.com.brideren;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvarix.util.FcmUtil;
import com.solvarix.util.LoginUtil;
import com.solvarix.util.TokenUtil;

import nortador.pack.UserAccountPack;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import tw.com.brideren.webapp.WebAppActivity;

public class DianthusEventsActivity extends WebAppActivity {


	/**
	 * These are the values of the "origin" extra; any other value, including 0 when the extra is
	 * missing, leaves the web view with nothing loaded.
	 */
	public static final int FROM_MAIN_ACTIVITY = 200;
	public static final int FROM_NOTIFICATION = 100;

	private View mTopBarView;
	private String mHomepageUrl = "";


	//----------------------------------------------------------------------------------------------
	// Override methods

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupTopBar();

		WebViewParam wvp = new WebViewParam();
		wvp.enable_download = false;
		wvp.do_clear_cache_and_cookie = true;
		wvp.enable_zoom = true;
		wvp.is_wide_view = false;
		wvp.enable_java_scrpit = true;
		wvp.enable_url_call_phone = true;
		setupWebview(wvp);

		// The home address is computed even for a deep link, so the back button can still return
		// to the home page from there.
		mHomepageUrl = genHomePageUrl();

		Bundle extra = getIntent().getExtras();
		int origin = extra.getInt("origin");

		if (origin == FROM_MAIN_ACTIVITY) {
			loadWebPage(mHomepageUrl);
		} else if (origin == FROM_NOTIFICATION) {
			String url = extra.getString("deeplink");
			loadWebPage(url);
		}
	}

	//----------------------------------------------------------------------------------------------
	// Private methods

	private String genHomePageUrl() {
		String path = "DianthusEvents/index.php";

		UserAccountPack uap = LoginUtil.getLoginInfo(this);

		String registration_id = FcmUtil.getRegistrationId(this);
		// These start empty so that, without a signed-in user, the address and token still build
		// with blank fields.
		String patient_no = "";
		String twid = "";
		String name = "";

		if (uap != null) {
			patient_no = uap.getMfm_serial();
			twid = uap.getTwid();
			name = uap.getName();
		}

		// With no signed-in user the three middle fields are empty, so the joined string holds
		// three dashes in a row before the registration id.
		String orig = "EVENT_TOKEN_PREFIX-" + patient_no + "-" + twid + "-" + name + "-" + registration_id + "-EVENT_TOKEN_SUFFIX";

		String token = TokenUtil.genMD5(orig);


		StringBuilder sb = new StringBuilder();
		sb.append("https://")
				.append("app.health-portal.example")
				.append("/").append(path)
				.append("?patientNo=")
				.append(patient_no)
				.append("&twid=")
				.append(twid)
				.append("&name=")
				.append(name)
				.append("&deviceid=")
				.append(registration_id)
				.append("&access_token=")
				.append(token);

		String result = sb.toString();

		return result;
	}

	private void setupTopBar() {
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTopBarView = li.inflate(R.layout.top_bar_for_web_app_3, null);

		LinearLayout back_button = (LinearLayout) mTopBarView.findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The URL is decoded so that a percent-encoded address from the web view can equal
				// mHomepageUrl, which holds raw values; a null URL leaves "", which never matches.
				String currentUrl = "";
				try {
					if (getWebview().getUrl() != null)
						currentUrl = URLDecoder.decode(getWebview().getUrl(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// There are three outcomes: on the home page the activity closes; elsewhere with
				// history it steps back; with no history, as right after opening a deep link, it
				// loads the home page instead of closing.
				if (currentUrl.equals(mHomepageUrl)) {
					finish();
				}
				else if (getWebview().canGoBack()) {
					getWebview().goBack();
				}
				else {
					loadWebPage(mHomepageUrl);
				}
			}
		});

		ImageButton close_activity_button = (ImageButton) mTopBarView.findViewById(R.id.close_activity_button);
		close_activity_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// The button stays hidden until onPageLoadFinish finds history to go back through.
		close_activity_button.setVisibility(View.INVISIBLE);

		TextView titel_tv = (TextView) mTopBarView.findViewById(R.id.title_tv);
		titel_tv.setText("樂安活動");


		setTopBar(mTopBarView);
	}

	@Override
	protected void onPageLoadFinish() {
		super.onPageLoadFinish();

		if (getWebview().canGoBack()) {
			mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.VISIBLE);
		} else {
			mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.INVISIBLE);
		}

		setTopBar(mTopBarView);
	}



}
