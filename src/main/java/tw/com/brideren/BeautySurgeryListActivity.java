/*
 * Shows a surgery list web page for the patient number passed in the "pno" extra. onCreate first
 * stores the address in mURL, then builds the top bar and the web view, because showWebPage loads
 * whatever mURL holds. The access token depends only on the current date, not on the patient. The
 * back key does nothing, so the close button in the top bar is the way out.
 */
package tw.com.brideren;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvarix.util.TokenUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import tw.com.brideren.webapp.WebAppActivity;

public class BeautySurgeryListActivity extends WebAppActivity {
	
	private String mURL;
	
	//----------------------------------------------------------------------------------------------
    // Override methods
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        
        Bundle extras = getIntent().getExtras();
        // getString returns null when the key is missing, and the address then ends with
        // patientNo=null.
        String patient_no = extras.getString("pno");

        mURL = genURL(patient_no);
        
        setupTitleBar();
        showWebPage();
    }
	
	@Override
    public void finish() {   	
		
		// Empties the window's decor view before calling super.finish(), so the web view and the
		// top bar are detached before the activity is torn down.
		ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
		viewGroup.removeAllViews();
    	
        super.finish();
    }
    
    // Back key is intentionally ignored
    @Override
    public void onBackPressed() {
    }
    
    //----------------------------------------------------------------------------------------------
    // Private methods
    
    private void setupTitleBar() {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View top_bar_view = li.inflate(R.layout.top_bar_for_web_app_1, null);

        ImageButton close_activity_button = (ImageButton) top_bar_view.findViewById(R.id.close_activity_button);
        close_activity_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        
        TextView titel_tv = (TextView) top_bar_view.findViewById(R.id.title_tv);
        titel_tv.setText("醫美手術清單");
        
        setTopBar(top_bar_view);

    }

    private String genURL(String patient_no) {
    	
    	StringBuilder sb = new StringBuilder();
    	
  		String url = "https://app.health-portal.example/SurgeryInfo/webDisplay.php";
  		
  		// 把病歷號組到網址上面
  		sb.append(url);
  		sb.append("?patientNo=").append(patient_no);
  		sb.append("&access_token=").append(genAccessToken());
  		
  		return sb.toString();
    }
    
    private String genAccessToken() {
    	
    	StringBuilder sb = new StringBuilder();
    	// Calendar.getInstance uses the device's default time zone, so the date, and with it the
    	// token, follows the device clock and changes at local midnight.
    	Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        
        String key = "SURGERY_TOKEN_PREFIX-" + sdf.format(cal.getTime()) + "-SURGERY_TOKEN_SUFFIX";
        sb.append(TokenUtil.genMD5(key).toUpperCase());
        
		return sb.toString();
    }
    
    private void showWebPage() {
    	WebViewParam wvp = new WebViewParam();
        wvp.enable_zoom = false;
        wvp.is_wide_view = false;
        wvp.enable_java_scrpit = true;
        // Unlike the other web screens here, this one keeps cache and cookies between openings.
        wvp.do_clear_cache_and_cookie = false;
        wvp.enable_url_call_phone = true;
        wvp.enable_download = false;
        setupWebview(wvp);

        loadWebPage(mURL);
    }

}
