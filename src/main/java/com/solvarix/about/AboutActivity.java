/*
 * Opens a fixed remote page in the inherited web view, configured by a set of flags passed to
 * setupWebview before the page is loaded. The system back key and the action bar's home button
 * both call goBackOrFinish, so the user steps back through visited pages and the screen closes
 * only once no earlier page is left.
 */
package com.solvarix.about;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import tw.com.brideren.webapp.WebAppActivity;

public class AboutActivity extends WebAppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().show();
		setTitle("關於晴悅");
		WebViewParam param = new WebViewParam();
		param.enable_zoom = true;
		param.is_wide_view = false;
		param.enable_java_scrpit = true;
		param.do_clear_cache_and_cookie = false;
		param.enable_url_call_phone = true;
		param.enable_download = false;
		setupWebview(param);
		loadWebPage("https://app.clinic.example/AboutClinic/");
	}

	@Override
	public void onBackPressed() {
		goBackOrFinish();
	}

	private void goBackOrFinish()
	{
		WebView webview = getWebview();
		if (webview.canGoBack()) {
			webview.goBack();
		} else { 
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// 點選返回按鈕時
			goBackOrFinish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
