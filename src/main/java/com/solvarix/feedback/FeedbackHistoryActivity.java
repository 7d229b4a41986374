/*
 * Shows the logged-in member's feedback history in the shared web screen. onCreate puts the title,
 * the signed url and the zoom flag into its own intent before the parent's onCreate reads them.
 */
package com.solvarix.feedback;

import android.os.Bundle;

import com.solvarix.util.LoginUtil;

import tw.com.brideren.webapp.GeneralWebAppActivity;

/**
 * The logged-in member's feedback and the clinic's replies (push type 300).
 */
public class FeedbackHistoryActivity extends GeneralWebAppActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(INTENT_TITLE, "意見反映紀錄");
        // Expects a stored login, since the member's patientNo and twid come from it.
        getIntent().putExtra(INTENT_URL, FeedbackActivity.genUrl("https://app.clinic-service.example/feedback/history.php",
                LoginUtil.getLoginInfo(this)));
        getIntent().putExtra(INTENT_ENABLE_ZOOM, false);
        super.onCreate(savedInstanceState);
    }
}
