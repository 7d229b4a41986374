/*
 * Shows the payment transaction history web page for the account in the "user" extra, under the
 * standard action bar rather than a custom top bar. Its address carries the same token formula and
 * query fields as DianthusPayActivity and differs only in the page path.
 */
package tw.com.brideren;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import com.solvarix.util.FcmUtil;
import com.solvarix.util.TokenUtil;

import nortador.pack.UserAccountPack;

import tw.com.brideren.webapp.WebAppActivity;

public class DianthusPayHistoryActivity extends WebAppActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().show();
		setTitle("樂安支付");

		Bundle extras = getIntent().getExtras();
		// Without extras the screen keeps only the action bar and its title; no web view setup or
		// page load happens.
		if (extras == null) {
			return;
		}

		WebViewParam wvp = new WebViewParam();
		wvp.enable_download = false;
		wvp.do_clear_cache_and_cookie = true;
		wvp.enable_zoom = false;
		wvp.is_wide_view = false;
		wvp.enable_java_scrpit = true;
		wvp.enable_url_call_phone = true;
		setupWebview(wvp);

		UserAccountPack uap = (UserAccountPack) extras.getSerializable("user");
		loadWebPage(genURL(uap));
	}

	// 組合交易明細頁網址，並加上 accessToken 當參數
	private String genURL(UserAccountPack uap) {

		String patient_no = uap.getMfm_serial();
		String twid = uap.getTwid();
		String name = uap.getName();
		String registration_id = FcmUtil.getRegistrationId(this);
		String orig = "PAY_TOKEN_PREFIX-" + patient_no + "-" + twid + "-" + name + "-" + registration_id + "-PAY_TOKEN_SUFFIX";
		String token = TokenUtil.genMD5(orig);

		StringBuilder sb = new StringBuilder();
		sb.append("https://pay.health-portal.example/history.php")
		.append("?patientNo=").append(patient_no)
		.append("&twid=").append(twid)
		.append("&name=").append(Uri.encode(name))
		.append("&deviceid=").append(registration_id)
		.append("&access_token=").append(token);

		String result = sb.toString();

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home item closes the screen, and every other item goes to the
		// superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
