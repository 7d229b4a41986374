/*
 * Shows the eye examination report in a web view under a custom top bar. onCreate calls the
 * WebAppActivity setup, installs the top bar, and passes a WebViewParam to setupWebview before
 * loadWebPage opens the URL from UrlUtil. The parameters turn on zoom with buttons, JavaScript and
 * phone links, turn off downloads, and request that cache and cookies be cleared. The top bar's
 * back button steps through the web history before closing the page.
 */
package com.solvarix.eye;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvarix.util.UrlUtil;

import tw.com.brideren.R;
import tw.com.brideren.webapp.WebAppActivity;

/**
 * 眼睛檢查
 *
 */

public class EyeActivity extends WebAppActivity {
    private static final String TAG = "EyeActivity";

    private View mTopBarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupTopBar();

        WebViewParam webviewParam = new WebViewParam();
        webviewParam.enable_zoom = true;
        webviewParam.is_wide_view = false;
        webviewParam.enable_java_scrpit = true;
        webviewParam.do_clear_cache_and_cookie = true;
        webviewParam.enable_url_call_phone = true;
        webviewParam.enable_download = false;
        webviewParam.show_zoom_buttons = true;
        setupWebview(webviewParam);

        loadWebPage(UrlUtil.getEyeReportUrl(this));

    }

    private void setupTopBar() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        //setup top bar
        mTopBarView = inflater.inflate(R.layout.top_bar_for_web_app_4, null);

        LinearLayout backBlock = mTopBarView.findViewById(R.id.back_button);
        backBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back first moves through the web view's history and closes the activity only
                // when there is no earlier page.
                if (getWebview().canGoBack()) {
                    getWebview().goBack();
                } else {
                    finish();
                }
            }
        });

        // The right button gets a label and an empty listener but is then set INVISIBLE, so it
        // keeps its space in the bar without showing or doing anything.
        Button editButton = (Button) mTopBarView.findViewById(R.id.button_right);
        editButton.setText("選項");
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        editButton.setVisibility(View.INVISIBLE);

        TextView titleTV = (TextView) mTopBarView.findViewById(R.id.title_tv);
        // The title comes from the main_item_eye_ch string resource.
        titleTV.setText(getResources().getString(R.string.main_item_eye_ch));

        // The bar was inflated with a null parent, so setTopBar receives a detached view to place.
        setTopBar(mTopBarView);
    }

}
