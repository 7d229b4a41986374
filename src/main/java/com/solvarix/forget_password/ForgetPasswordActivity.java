/*
 * Shows the clinic's forgotten-password page in the shared web screen. onCreate writes the title,
 * url and zoom flag into its own intent, and it must do so before super.onCreate, which reads
 * them.
 */
package com.solvarix.forget_password;

import android.os.Bundle;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.UrlUtil;

import java.util.ArrayList;

import tw.com.brideren.webapp.GeneralWebAppActivity;

/**
 * The clinic's forgotten-password page.
 */
public class ForgetPasswordActivity extends GeneralWebAppActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(INTENT_TITLE, "忘記密碼");
        // The empty list still goes through UrlUtil.genUrl, like the member pages, but it adds no
        // member fields.
        getIntent().putExtra(INTENT_URL, UrlUtil.genUrl("https://app.clinic.example/MemberShip/webForgetPassword.php",
                new ArrayList<AccessTokenParam>()));
        getIntent().putExtra(INTENT_ENABLE_ZOOM, false);
        super.onCreate(savedInstanceState);
    }
}
