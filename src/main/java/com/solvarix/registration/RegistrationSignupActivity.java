/*
 * Loads a registration web page whose address comes from the launching Intent's "url" extra, under
 * a top bar with a close button and a fixed title. onCreate builds the bar, configures the WebView
 * with download, zoom and wide view off and JavaScript and phone-number links on, then loads the
 * page.
 */
package com.solvarix.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import tw.com.brideren.R;
import tw.com.brideren.webapp.WebAppActivity;

public class RegistrationSignupActivity extends WebAppActivity
{
    @Override
    public void onCreate(  Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setupTopBar();

        WebViewParam param                   = new WebViewParam();
        param.enable_download = false;
        param.do_clear_cache_and_cookie = true;
        param.enable_zoom = false;
        param.is_wide_view = false;
        param.enable_java_scrpit = true;
        param.enable_url_call_phone = true;
        setupWebview(param);

        // The caller supplies the address through the "url" extra; this activity has no default
        // address of its own.
        Bundle   extras = getIntent().getExtras();
        String   url = extras.getString("url");

        loadWebPage(url);
    }

    private void setupTopBar()
    {
        ImageButton  close_activity_button;
        TextView     title_tv;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // No reference to the bar is kept, because nothing changes it after setup.
        View top_bar_view = inflater.inflate(R.layout.top_bar_for_web_app_1, null);

        close_activity_button = top_bar_view.findViewById(R.id.close_activity_button);
        close_activity_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });


        title_tv = top_bar_view.findViewById(R.id.title_tv);
        title_tv.setText("網路掛號");


        setTopBar(top_bar_view);
    }
}
