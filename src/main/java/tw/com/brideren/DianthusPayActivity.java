/*
 * Opens the payment balance web page for the account passed in the "user" extra, with a top-bar
 * button that leads to the transaction history screen. The account is kept in mUserAccountPack so
 * goToPayHistory can hand the same object on under the same key. The access token hashes the
 * patient number, twid, name and device registration id between fixed markers, built the same way
 * as in DianthusPayHistoryActivity.
 */
package tw.com.brideren;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvarix.util.FcmUtil;
import com.solvarix.util.TokenUtil;

import nortador.pack.UserAccountPack;

import tw.com.brideren.webapp.WebAppActivity;

public class DianthusPayActivity extends WebAppActivity {

	private UserAccountPack mUserAccountPack;

    //----------------------------------------------------------------------------------------------
    // Override methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs before the extras check, so an intent without extras still shows the top bar
        // but never sets up or loads the web view.
        setupTopBar();

        Bundle extras = getIntent().getExtras();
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

		mUserAccountPack = (UserAccountPack) extras.getSerializable("user");
        loadWebPage(genURL(mUserAccountPack));
    }
    
    private void setupTopBar() {    	
    	LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View top_bar_view = li.inflate(R.layout.top_bar_for_web_app_2, null);
		
		ImageButton close_activity_button = (ImageButton) top_bar_view.findViewById(R.id.close_activity_button);
		close_activity_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		TextView titel_tv = (TextView) top_bar_view.findViewById(R.id.title_tv);
		titel_tv.setText("樂安支付");
		
		// The button found by top_bar_left_button gets the transaction details label and opens
		// goToPayHistory.
		Button nav_right_button = (Button) top_bar_view.findViewById(R.id.top_bar_left_button);
		nav_right_button.setText("交易明細");
		nav_right_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goToPayHistory();
			}
		});
		
		setTopBar(top_bar_view);
	}

    //----------------------------------------------------------------------------------------------
    // Private methods

    private void goToPayHistory() {
		Intent intent = new Intent(this, DianthusPayHistoryActivity.class);
		intent.putExtra("user", mUserAccountPack);
		startActivity(intent);
	}

    private String genURL(UserAccountPack uap) {

        String patient_no = uap.getMfm_serial();
        String twid = uap.getTwid();
		String name = uap.getName();
        String registration_id = FcmUtil.getRegistrationId(this);
		// The token input uses the raw name, while the query sends the name through Uri.encode;
		// for example, a space in the name becomes %20 in the query but stays a space in the token
		// input.
		String orig = "PAY_TOKEN_PREFIX-" + patient_no + "-" + twid + "-" + name + "-" + registration_id + "-PAY_TOKEN_SUFFIX";
		String token = TokenUtil.genMD5(orig);

        StringBuilder sb = new StringBuilder();
        sb.append("https://pay.health-portal.example/balance.php")
		.append("?patientNo=").append(patient_no)
		.append("&twid=").append(twid)
		.append("&name=").append(Uri.encode(name))
		.append("&deviceid=").append(registration_id)
		.append("&access_token=").append(token);

        String result = sb.toString();

        return result;
    }


}
