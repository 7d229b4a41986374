/*
 * Shows the server's response to a scanned QR code in the shared web view, under an action bar
 * whose home item closes the screen. onCreate reads the "qr_data" extra from the scanner, sets up
 * the web view and loads the URL from genURL. genURL adds the current login record, the push
 * registration id and an MD5 token to the query. Nothing loads when the Intent has no extras.
 */
package com.solvarix.staff_pay;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import com.solvarix.util.FcmUtil;
import com.solvarix.util.LoginUtil;
import com.solvarix.util.TokenUtil;

import nortador.pack.UserAccountPack;

import tw.com.brideren.webapp.WebAppActivity;

public class StaffPayScanResultActivity extends WebAppActivity {
    public StaffPayScanResultActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().show();
        setTitle("員購支付");

        Bundle extras = getIntent().getExtras();

        if (extras != null) {


            WebViewParam param = new WebViewParam();
            param.enable_download = false;
            param.do_clear_cache_and_cookie = true;
            param.enable_zoom = false;
            param.is_wide_view = false;
            param.enable_java_scrpit = true;
            param.enable_url_call_phone = true;
            setupWebview(param);

            // A missing "qr_data" key gives null here, and that null is carried into genURL.
            String qr_data = extras.getString("qr_data");
            loadWebPage(genURL(qr_data));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private String genURL(String qr_data){
        // The account comes from LoginUtil; the scanner passes only the QR text.
        UserAccountPack p = LoginUtil.getLoginInfo(this);

        String patient_no = p.getMfm_serial();
        String twid = p.getTwid();
        String name = p.getName();
        String deviceid = FcmUtil.getRegistrationId(this);
        String url = "https://staffpay.store.example/scan.php";
        // Scanned content is untrusted, so it is encoded before going into the query
        url = url + "?qrcode=" + Uri.encode(qr_data);

        url = url + "&patientNo=" + patient_no;
        url = url + "&twid=" + twid;
        url = url + "&name=" + Uri.encode(name);
        url = url + "&deviceid=" + deviceid;

        // The token covers the raw QR text first, then the same fields as the other staff-pay
        // pages; the hash uses the raw values, so the encoding done in the URL has no effect on
        // it.
        String token_string = "TOKEN_PREFIX-";
        token_string = token_string + qr_data +"-";
        token_string = token_string + patient_no +"-";
        token_string = token_string + twid +"-";
        token_string = token_string + name +"-";
        token_string = token_string + deviceid +"-TOKEN_SUFFIX";

        String access_token = TokenUtil.genMD5(token_string);
        url = url + "&access_token=" + access_token;

        return url;
    }
}
