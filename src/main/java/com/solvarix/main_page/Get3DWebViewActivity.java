/*
 * Shows a fixed tutorial web page inside the shared web-app host, under a custom top bar. onCreate
 * builds the bar first, then applies the web view settings, then loads the URL from genUrl, so the
 * settings are in place before the page loads. Each time a page finishes loading, onPageLoadFinish
 * shows or hides the close button depending on whether the web view has history, and hands the bar
 * to the host again. The back control steps through web history before it closes the activity.
 */
package com.solvarix.main_page;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.brideren.R;
import tw.com.brideren.webapp.WebAppActivity;

public class Get3DWebViewActivity extends WebAppActivity {

	/**
	 * Kept as a field so onPageLoadFinish can find the close button again after setup.
	 */
	private View mTopBarView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setupTopBar();
		setupWebview();
		
		String url = genUrl();
		loadWebPage(url);
	}
	
	private void setupWebview(){
		WebViewParam param = new WebViewParam();
		param.enable_download = false;
		param.do_clear_cache_and_cookie = true;
		param.enable_zoom = true;
		param.is_wide_view = false;
		param.enable_java_scrpit = true;
		param.enable_url_call_phone = true;
		
		setupWebview(param);
	}
	
	private void setupTopBar(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTopBarView = inflater.inflate(R.layout.top_bar_for_web_app_3, null);
		LinearLayout mLayoutBack = (LinearLayout)mTopBarView.findViewById(R.id.back_button);
		mLayoutBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Back first steps through in-page history, and the activity closes only when
				// there is none left.
				if (getWebview().canGoBack()) {
					getWebview().goBack();
				}
				else {
					finish();
				}
			}
		});
		
		ImageButton mBtnClose = (ImageButton)mTopBarView.findViewById(R.id.close_activity_button);
		mBtnClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Hidden at first because the first page has no history; onPageLoadFinish shows it once
		// the user has navigated.
		mBtnClose.setVisibility(View.INVISIBLE);
		
		TextView mTvTitle = (TextView)mTopBarView.findViewById(R.id.title_tv);
		mTvTitle.setText("3D互動報告");
		
		//設定top bar
		setTopBar(mTopBarView);
		hideTopBar();
	}
	
	@Override
	protected void onPageLoadFinish() {
		super.onPageLoadFinish();
		// Once the user is at least one page deep, close gives a one-tap exit where back would
		// need several taps.
		if (getWebview().canGoBack()) {
			View closeBtn = mTopBarView.findViewById(R.id.close_activity_button);
			closeBtn.setVisibility(View.VISIBLE);
		}
		else {
			View closeBtn = mTopBarView.findViewById(R.id.close_activity_button);
			closeBtn.setVisibility(View.INVISIBLE);
		}

		// Passes the updated bar to the host again after its visibility change.
		setTopBar(mTopBarView);
	}

	private String genUrl(){
		String url = "https://app.clinic.example/Report3d/webTutorial.php";

		// 加上 device
		url += "?device=Android";
		// The result is ".../webTutorial.php?device=Android", and no other parameter is added.
		return url;
	}
}
