/*
 * Shows a web page inside the WebAppActivity base with a custom title bar. onCreate builds the
 * bar, configures the WebView through a WebViewParam, then loads a fixed test URL. The bar's back
 * button walks back through WebView history and closes the activity only when no history is left.
 * The X button stays hidden until onPageLoadFinish finds history to go back to. mTopBarView is
 * inflated once and reused, so each page load updates that same view and hands it to setTopBar
 * again.
 */
package tw.com.brideren;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.LoginUtil;
import com.solvarix.util.TokenUtil;

import nortador.pack.UserAccountPack;

import java.util.ArrayList;
import java.util.List;

import tw.com.brideren.webapp.WebAppActivity;

/**
 * @功能說明	WebAppActivity範本
 * @使用說明	custom title bar
 */
public class TestWebviewActivity extends WebAppActivity{

	/**
	 * Inflated in setupTitleBar and read again in onPageLoadFinish, so setupTitleBar must run
	 * before any page finishes loading.
	 */
	private View				mTopBarView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters here: the title bar and WebView settings are in place before loadWebPage
		// starts the first request and before the first onPageLoadFinish needs mTopBarView.
		setupTitleBar();
		
		setWebviewModes();
		
		loadWebPage("https://app.clinic.example/utils/testJSconfirm.php");
	}
	
	private void setupTitleBar()
	{
		LayoutInflater layoutInflater	= (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
		mTopBarView			    		= layoutInflater.inflate(R.layout.top_bar_for_web_app_3, null);

		LinearLayout title_backbtn 		= (LinearLayout) mTopBarView.findViewById(R.id.back_button);
		title_backbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Back first moves through the page history; only with no history left does it
				// leave the activity.
				if ( getWebview().canGoBack() )
					getWebview().goBack();
				else
					finish();
			}
		});

		ImageButton title_closebtn		= (ImageButton) mTopBarView.findViewById(R.id.close_activity_button);
		title_closebtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
		title_closebtn.setVisibility(View.INVISIBLE);	// hide in initial state

		TextView title_tv				= (TextView) mTopBarView.findViewById(R.id.title_tv);
		title_tv.setText("Test");

		setTopBar(mTopBarView);
	}
	
	private void setWebviewModes()
	{
		// All settings are collected in one WebViewParam and applied together by setupWebview;
		// is_wide_view is off and the other five flags are on.
		WebViewParam webParam	= new WebViewParam();
		webParam.enable_download			= true;
		webParam.do_clear_cache_and_cookie	= true;
		webParam.enable_zoom				= true;
		webParam.is_wide_view				= false;
		webParam.enable_java_scrpit			= true;
		webParam.enable_url_call_phone		= true;
		
		setupWebview(webParam);
	}


	private String genAccessToken()
	{
		UserAccountPack userAccountPack = LoginUtil.getLoginInfo(this);
		String patientNo				= userAccountPack.getMfm_serial();
		String twid						= userAccountPack.getTwid();

		// Parameters go in as name/value pairs, patientNo taken from getMfm_serial and twid from
		// getTwid, and TokenUtil receives them in this list order.
		List<AccessTokenParam> tokenParamList	= new ArrayList<AccessTokenParam>();
		tokenParamList.add(new AccessTokenParam("patientNo", patientNo));
		tokenParamList.add(new AccessTokenParam("twid", twid));

		return TokenUtil.genAccessToken(tokenParamList);
	}
	
	@Override
	protected void onPageLoadFinish()
	{
		super.onPageLoadFinish();
		
		// show/hide X button according to webview history
		if ( getWebview().canGoBack() )
			((ImageButton)mTopBarView.findViewById(R.id.close_activity_button)).setVisibility(View.VISIBLE);
		else
			((ImageButton)mTopBarView.findViewById(R.id.close_activity_button)).setVisibility(View.INVISIBLE);

		// The bar is handed to setTopBar again after its X button visibility changes, as in
		// setupTitleBar.
		setTopBar(mTopBarView);
	}
	
	
}
