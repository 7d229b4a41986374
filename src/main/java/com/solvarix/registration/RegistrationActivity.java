/*
 * Loads a web page inside WebAppActivity under a custom top bar. onCreate builds the bar first,
 * then configures the WebView, then loads a URL that carries the logged-in user's identifiers and
 * an access token computed over the same values. The bar's back button walks the WebView history
 * and closes the activity only when none is left. After each page load onPageLoadFinish shows the
 * close button only while history exists, using the mTopBarView that setupTopBar stored, so
 * setupTopBar must run before any page finishes loading.
 */
package com.solvarix.registration;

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

public class RegistrationActivity extends WebAppActivity
{
    private final String m_title_text  = "預約掛號/院所參訪/課程報名";
    /**
     * Inflated once in setupTopBar and reused by onPageLoadFinish to toggle the close button; it
     * is null until setupTopBar runs.
     */
    private       View   mTopBarView;

    @Override
    public void onCreate(  Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // The bar is built before the page is requested because onPageLoadFinish dereferences
        // mTopBarView.
        setupTopBar();
        setupWebview();
        loadWebPage(genUrl());

    }

    private void setupWebview()
    {
        WebViewParam param                   = new WebViewParam();

        // The inherited setupWebview(param) reads these flags; this screen turns every one of them
        // on.
        param.enable_download = true;
        param.do_clear_cache_and_cookie = true;
        param.enable_zoom = true;
        param.is_wide_view = true;
        param.enable_java_scrpit = true;
        param.enable_url_call_phone = true;

        setupWebview(param);
    }
    private String genUrl()
    {
        // With no login info both identifiers stay empty strings, and the URL and token are still
        // built, just with empty values.
        UserAccountPack userAccountPack = LoginUtil.getLoginInfo(this);
        String mfm_serial = "";
        String twid = "";
        if (userAccountPack != null) {
            mfm_serial = userAccountPack.getMfm_serial();
            twid = userAccountPack.getTwid();
        }

        String sURL = "https://app.clinic-service.example/reservation/overview.php?";


        // The token is generated from the same three name/value pairs, in the same order, that are
        // appended to the query string below, so changing a value in only one place makes the
        // token cover different values than the URL sends.
        List<AccessTokenParam> params = new ArrayList<>();
        params.add(new AccessTokenParam("patientNo", mfm_serial));
        params.add(new AccessTokenParam("twid", twid));
        params.add(new AccessTokenParam("from", "android"));
        String access_token = TokenUtil.genAccessToken(params);

        // For identifiers A1 and B2 the result is
        // overview.php?patientNo=A1&twid=B2&from=android&access_token=<token>, with each value
        // appended as given.
        sURL += "patientNo=" + mfm_serial + "&";
        sURL += "twid=" + twid + "&";
        sURL += "from=android&";
        sURL += "access_token=" + access_token;

        return sURL;
    }
    @Override
    protected void onPageLoadFinish()
    {
        super.onPageLoadFinish();

        // let close button visible
        if (getWebview().canGoBack())
        {
            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.VISIBLE);
        }
        else
        {
            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.INVISIBLE);
        }
        setTopBar(mTopBarView);
    }

    private void setupTopBar()
    {
        LinearLayout back_button;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mTopBarView = inflater.inflate(R.layout.top_bar_for_web_app_3, null);
        back_button = mTopBarView.findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() // Back button
        {
            @Override
            public void onClick(View v)
            {
                // Back steps through WebView history first and finishes only when the first page
                // is showing.
                if (getWebview().canGoBack())
                {
                    getWebview().goBack();
                }
                else
                {
                    finish();
                }
            }
        });


        ImageButton close_activity_button = mTopBarView.findViewById(R.id.close_activity_button);
        close_activity_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // Hidden at first; onPageLoadFinish decides visibility after each load.
        close_activity_button.setVisibility(View.INVISIBLE);

        TextView title_tv = mTopBarView.findViewById(R.id.title_tv);
        title_tv.setText(m_title_text);

        setTopBar(mTopBarView);
    }
}
