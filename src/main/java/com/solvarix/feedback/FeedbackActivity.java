package com.solvarix.feedback;

import android.os.Bundle;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import nortador.pack.UserAccountPack;
import tw.com.brideren.webapp.GeneralWebAppActivity;

/**
 * The feedback form page for the member passed as the "user" extra.
 */
public class FeedbackActivity extends GeneralWebAppActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(INTENT_TITLE, "意見反映");
        getIntent().putExtra(INTENT_URL, genUrl("https://app.clinic-service.example/feedback/form.php",
                (UserAccountPack) getIntent().getSerializableExtra("user")));
        getIntent().putExtra(INTENT_ENABLE_ZOOM, false);
        super.onCreate(savedInstanceState);
    }

    /**
     * The page url for the member: patientNo, twid and their access_token.
     */
    static String genUrl(String page, UserAccountPack user) {
        List<AccessTokenParam> list = new ArrayList<AccessTokenParam>();
        list.add(new AccessTokenParam("patientNo", user.getMfm_serial()));
        list.add(new AccessTokenParam("twid", user.getTwid()));
        return UrlUtil.genUrl(page, list);
    }
}
