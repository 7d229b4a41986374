/*
 * Shows one patient's vaccination record in the web view inherited from WebAppActivity. onCreate
 * reads the patient number passed under "pno" and calls showWebPage. That method configures the
 * view through setupWebview, then loads a fixed record page with the patient number and a
 * TokenUtil access token as query parameters. Finishing, whether from the home button or the back
 * key, strips the window's views before the base finish runs.
 */
package com.solvarix.vaccine;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.TokenUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tw.com.brideren.webapp.WebAppActivity;

public class VaccineWebviewActivity extends WebAppActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().show();
        setTitle("疫苗接種紀錄");
        Bundle extras = getIntent().getExtras();
        // The list screen puts the baby's pno under this key.
        String patientNo = extras.getString("pno");
        showWebPage(patientNo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }



    private String genTokenKey(String patientNo)
    {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf_yyyymmdd = new SimpleDateFormat("yyyyMMdd");

        StringBuffer sb = new StringBuffer();
        sb.append("AcmeMed");
        sb.append("-");
        sb.append(sdf_yyyymmdd.format(c.getTime()));
        sb.append("-");
        sb.append(patientNo);
        sb.append("-");
        sb.append("PartnerCo");
        return sb.toString();
    }

    private void showWebPage(String patientNo)
    {
        WebViewParam wvp = new WebViewParam();
        wvp.enable_zoom = true;
        wvp.is_wide_view = false;
        wvp.enable_java_scrpit = true;
        wvp.do_clear_cache_and_cookie = false;
        wvp.enable_url_call_phone = false;
        wvp.enable_download = false;
        // The settings are applied before any page is loaded.
        setupWebview(wvp);
        List<AccessTokenParam> list_param = new ArrayList<AccessTokenParam>();
        list_param.add(new AccessTokenParam("patientNo",patientNo));
        // The token is built from the same patientNo name-value pair that is sent in the query.
        String accessToken = TokenUtil.genAccessToken(list_param);
        String req_url = "https://app.vaccine-clinic.example/VaccineRecord/index.php";
        // Uri.Builder percent-encodes each appended value, so reserved characters in the patient
        // number or token still give a valid query.
        Uri.Builder uriBuilder = Uri.parse(req_url).buildUpon();
        uriBuilder.appendQueryParameter("patientNo", patientNo);
        uriBuilder.appendQueryParameter("access_token", accessToken);
        String url = uriBuilder.build().toString();
        loadWebPage(url);
    }

    /**
     * Removing every child of the decor view first detaches the web view from the window before
     * the activity closes.
     */
    @Override
    public void finish()
    {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }

    @Override
    public void onBackPressed()
    {
        // Back always closes the screen through the finish override above and skips any base-class
        // back handling.
        finish();
    }
}
