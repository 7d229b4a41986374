/*
 * Shows a report page in the WebAppActivity web view, with the action bar visible and the title
 * from the "title" extra. showWebPage sets up the view and loads the "url" extra directly or, when
 * "isPdf" is set, as a URL-encoded parameter of a hosted document viewer page. finish empties the
 * window's views before closing, and Back goes through the same finish.
 */
package com.solvarix.report;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import java.net.URLEncoder;

import tw.com.brideren.webapp.WebAppActivity;

public class ReportWebViewActivity extends WebAppActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = this.getSupportActionBar();
        // Needs a theme that supplies a support action bar; getSupportActionBar() returns null
        // otherwise.
        actionBar.show();
        ReportWebViewActivity.this.setTitle(getIntent().getExtras().getString("title"));
        showWebPage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showWebPage() {
        WebViewParam webViewParam = new WebViewParam();
        webViewParam.enable_zoom = true;
        webViewParam.is_wide_view = false;
        webViewParam.enable_java_scrpit = true;
        webViewParam.do_clear_cache_and_cookie = false;
        webViewParam.enable_url_call_phone = false;
        webViewParam.enable_download = false;
        // The settings must be applied before any load call below.
        setupWebview(webViewParam);
        boolean isPdf = getIntent().getExtras().getBoolean("isPdf", false);
        String url = getIntent().getExtras().getString("url");
        if (isPdf) {
            String webUrl = "https://drive.google.com/viewerng/viewer?embedded=true&url=";
            // Encoding keeps the report URL's own "?" and "&" from splitting the viewer's query.
            // For example, "a?b=1&c=2" becomes "a%3Fb%3D1%26c%3D2".
            url = webUrl + URLEncoder.encode(url);
            loadWebPage(url);
        } else {
            loadWebPage(url);
        }
    }

    @Override
    public void finish() {
        // Removes every view from the window's decor view, including the web view, before the
        // activity closes.
        ViewGroup vg = (ViewGroup) (getWindow().getDecorView());
        vg.removeAllViews();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Skips the superclass back handling and closes the screen at once.
        this.finish();
    }
}
