/*
 * Shows the clinic's treatment-item list in the shared web screen with zoom enabled. The title,
 * url and zoom flag go into its own intent before super.onCreate, which reads them.
 */
package com.solvarix.treatment_item;

import android.os.Bundle;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.UrlUtil;

import java.util.ArrayList;

import tw.com.brideren.webapp.GeneralWebAppActivity;

/**
 * The clinic's treatment items (診療項目).
 */
public class TreatmentWebViewActivity extends GeneralWebAppActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(INTENT_TITLE, "診療項目");
        // Built from an empty parameter list, because the page needs no member fields.
        getIntent().putExtra(INTENT_URL, UrlUtil.genUrl("https://app.clinic.example/TreatmentItem/webList.php",
                new ArrayList<AccessTokenParam>()));
        getIntent().putExtra(INTENT_ENABLE_ZOOM, true);
        super.onCreate(savedInstanceState);
    }
}
