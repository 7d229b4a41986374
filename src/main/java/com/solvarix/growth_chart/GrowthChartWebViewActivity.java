package com.solvarix.growth_chart;

import android.os.Bundle;

import tw.com.brideren.webapp.GeneralWebAppActivity;

/**
 * Shows a chart page: the caller passes its "title" and its signed "url".
 */
public class GrowthChartWebViewActivity extends GeneralWebAppActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(INTENT_TITLE, getIntent().getStringExtra("title"));
        getIntent().putExtra(INTENT_URL, getIntent().getStringExtra("url"));
        getIntent().putExtra(INTENT_ENABLE_ZOOM, true);
        super.onCreate(savedInstanceState);
    }
}
