/*
 * Shows the user's page in the web view host, under a custom top bar. onCreate builds the top bar
 * first. Only when LoginUtil returns an account does it configure the web view and load the
 * address from genURL, which is made from that account's serial and twid plus a token over both.
 * The top bar's back button steps back through web history before closing, and onPageLoadFinish
 * shows the close button only once there is history to leave.
 */
package com.solvarix.vip;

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

public class VipActivity extends WebAppActivity {

    private View mTopBarView;

    final private String m_title_text = "晴光熟客";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupTopBar();

        // With no logged-in account the method stops here, so the top bar shows but no web view is
        // configured and no page loads.
        UserAccountPack loginUser = LoginUtil.getLoginInfo(this);

        if (loginUser == null)
            return;

        WebViewParam param = new WebViewParam();
        param.enable_download = false;
        param.do_clear_cache_and_cookie = true;
        param.enable_zoom = false;
        param.is_wide_view = false;
        param.enable_java_scrpit = true;
        param.enable_url_call_phone = true;

        setupWebview(param);

        loadWebPage(genURL(loginUser));
    }

    /**
     * The same two values go into the token and, unchanged, into the query, so the token covers
     * exactly the parameters the page receives; the list order, patientNo then twid, is passed to
     * TokenUtil as it stands.
     */
    private String genURL(UserAccountPack loginUser) {
        String patientNo = loginUser.getMfm_serial();
        String login_twid = loginUser.getTwid();

        List<AccessTokenParam> paramList = new ArrayList<AccessTokenParam>();
        paramList.add(new AccessTokenParam("patientNo", patientNo));
        paramList.add(new AccessTokenParam("twid", login_twid));

        String token = TokenUtil.genAccessToken(paramList);

        return "https://app.clinic-service.example/soclose/certificates.php?patientNo=" + patientNo
                + "&twid=" + login_twid + "&access_token=" + token;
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
        // Hidden at first because a freshly opened page has no history; onPageLoadFinish reveals
        // it.
        btnClose.setVisibility(View.INVISIBLE);

        // Text title
        TextView tvTitle = mTopBarView.findViewById(R.id.title_tv);
        tvTitle.setText(m_title_text);

        setTopBar(mTopBarView);
    }

    protected void onPageLoadFinish() {
        super.onPageLoadFinish();

        // Rechecked after each load so the close button appears only when back would step back in
        // the page rather than finish; setTopBar is then called again with the same view.
        if (getWebview().canGoBack()) {
            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.VISIBLE);
        } else {
            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.INVISIBLE);
        }

        setTopBar(mTopBarView);
    }
}
