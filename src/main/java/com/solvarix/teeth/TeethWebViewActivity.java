/*
 * Shows one baby's dental record page in a configured web view built on WebAppActivity. onCreate
 * shows the action bar and reads the "pno" extra sent by TeethBabyListActivity. showWebPage then
 * sets up the web view, signs the patient number into an access token and loads the page with both
 * values as query parameters.
 */
package com.solvarix.teeth;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.TokenUtil;

import java.util.ArrayList;
import java.util.List;

import tw.com.brideren.R;
import tw.com.brideren.webapp.WebAppActivity;

public class TeethWebViewActivity extends WebAppActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getSupportActionBar().show();

        setTitle(getResources().getString(R.string.baby_tooth_record_ch));

        Bundle bundle = getIntent().getExtras();
        String baby_pno = bundle.getString("pno");

        showWebPage(baby_pno);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if(id == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * setupWebview must run before loadWebPage so that zoom and JavaScript settings apply to the
     * first page.
     */
    private void showWebPage(String baby_pno)
    {
        WebViewParam param1 = new WebViewParam();
        param1.enable_zoom = true;
        param1.is_wide_view = false;
        param1.enable_java_scrpit = true;
        param1.do_clear_cache_and_cookie = false;
        param1.enable_url_call_phone = false;
        param1.enable_download = false;

        setupWebview(param1);

        // 產生 URL
        List<AccessTokenParam> list_params = new ArrayList<>();
        list_params.add(new AccessTokenParam("patientNo", baby_pno));
        // The token is made from the same patientNo value that goes into the query, so the two
        // match.
        String access_token = TokenUtil.genAccessToken(list_params);

        Uri.Builder builder = Uri.parse("https://app.healthcenter.example/DentalRecord/index.php").buildUpon();
        // appendQueryParameter percent-encodes each value, so unusual characters in the number do
        // not break the URL.
        builder.appendQueryParameter("patientNo", baby_pno);
        builder.appendQueryParameter("access_token", access_token);

        String url = builder.build().toString();
        loadWebPage(url);
    }

    /**
     * Clears every view from the window before finishing, which takes the web view off screen
     * before the activity closes.
     */
    @Override
    public void finish()
    {
        ((ViewGroup) (getWindow().getDecorView())).removeAllViews();
        super.finish();
    }

    /**
     * Back closes the screen through finish, so the view teardown above always runs.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }
}
