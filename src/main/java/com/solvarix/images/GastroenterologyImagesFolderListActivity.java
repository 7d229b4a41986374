package com.solvarix.images;

import android.os.Bundle;

/**
 * The patient's gastroenterology (內科) image folders; the caller passes only the patientNo.
 */
public class GastroenterologyImagesFolderListActivity extends ImagesFolderListActivity {
    public static final int TYPE_GASTROENTEROLOGY = 600;

    @Override
    protected void readExtras(Bundle extras) {
        mTitle = "內科影像";
        mType = TYPE_GASTROENTEROLOGY;
        mPatientNo = extras.getString("patientNo");
        mTwid = "";
    }
}
