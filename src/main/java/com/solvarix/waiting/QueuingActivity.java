/*
 * Opens the queue information web page in the web view host for the logged-in patient, or with an
 * empty patient number when nobody is logged in. onCreate sets up the top bar, configures the web
 * view with zoom, download and wide view on, then loads the address from genUrl. The back button
 * steps back through web history before finishing, and onPageLoadFinish shows the close button
 * only while there is history.
 */
package com.solvarix.waiting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.LoginUtil;
import com.solvarix.util.TokenUtil;

import nortador.pack.UserAccountPack;

import java.util.ArrayList;
import java.util.List;

import tw.com.brideren.R;
import tw.com.brideren.webapp.WebAppActivity;

public class QueuingActivity extends WebAppActivity {

    private View mTopBarView;

    final private String mTitleText = "叫號提醒";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupTopBar();
        setupWebview();
        loadWebPage(genUrl());
    }

    private void setupWebview() {
        WebViewParam param = new WebViewParam();
        param.enable_download = true;
        param.do_clear_cache_and_cookie = true;
        param.enable_zoom = true;
        param.is_wide_view = true;
        param.enable_java_scrpit = true;
        param.enable_url_call_phone = true;

        setupWebview(param);
    }

    private String genUrl() {
        // Stays empty for a guest, so the page still loads, with an empty patientNo parameter.
        String patientNo = "";
        if (LoginUtil.isUserLoggedin(this)) {
            UserAccountPack loginInfo = LoginUtil.getLoginInfo(this);
            patientNo = loginInfo.getMfm_serial();
        }

        List<AccessTokenParam> param = new ArrayList<>();
        param.add(new AccessTokenParam("patientNo", patientNo));

        // Unlike VipActivity, the query here is assembled by TokenUtil from the parameter list
        // rather than by string concatenation.
        String url = TokenUtil.buildGetRequestUrl("https://app.clinic-service.example/WaitReminder/webQueueInfo.php", param);
        return url;
    }

    private void setupTopBar() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        mTopBarView = inflater.inflate(R.layout.top_bar_for_web_app_3, null);

        LinearLayout back_button = (LinearLayout) mTopBarView.findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getWebview().canGoBack()) {
                    getWebview().goBack();
                } else {
                    finish();
                }
            }
        });

        ImageButton btnClose = (ImageButton) mTopBarView.findViewById(R.id.close_activity_button);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Hidden until a loaded page has history to go back from.
        btnClose.setVisibility(View.INVISIBLE);

        // Text title
        TextView tvTitle = (TextView) mTopBarView.findViewById(R.id.title_tv);
        tvTitle.setText(mTitleText);

        setTopBar(mTopBarView);
    }

    @Override
    protected void onPageLoadFinish() {
        super.onPageLoadFinish();

        // Runs after every page load so the close button follows canGoBack; setTopBar is then
        // called again with the same view.
        if (getWebview().canGoBack()) {
            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.VISIBLE);
        } else {
            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.INVISIBLE);
        }
        setTopBar(mTopBarView);
    }
}
