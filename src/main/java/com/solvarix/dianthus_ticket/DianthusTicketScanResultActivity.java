/*
 * Shows the server's answer for a scanned code. It reads the code text from the "qr_data" extra,
 * configures the web view, then loads a scan address that combines the code with the logged-in
 * account's fields. The up button closes the screen.
 */
package com.solvarix.dianthus_ticket;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import com.solvarix.util.FcmUtil;
import com.solvarix.util.LoginUtil;
import com.solvarix.util.TokenUtil;

import nortador.pack.UserAccountPack;

import tw.com.brideren.webapp.WebAppActivity;

public class DianthusTicketScanResultActivity extends WebAppActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().show();
        this.setTitle("電子兌換券");

        Bundle extras = getIntent().getExtras();
        // Without extras, nothing is loaded.
        if (extras != null) {
            String qr_code = extras.getString("qr_data");

            WebViewParam webPageSettings = new WebViewParam();
            webPageSettings.enable_download = false;
            webPageSettings.do_clear_cache_and_cookie = true;
            webPageSettings.enable_zoom = false;
            webPageSettings.is_wide_view = false;
            webPageSettings.enable_java_scrpit = true;
            webPageSettings.enable_url_call_phone = true;
            setupWebview(webPageSettings);
            loadWebPage(genURL(qr_code));
        }
    }

    /**
     * The account comes from LoginUtil, not the intent. The token input puts the code first, then
     * patient number, twid, name and device id. They are dash-joined between the same fixed prefix
     * and suffix the history screen uses. The code goes into the query as is; only the name is
     * URL-encoded.
     */
    private String genURL(String qrcode) {
        UserAccountPack user = LoginUtil.getLoginInfo(this);
        String patientNo = user.getMfm_serial();
        String twid = user.getTwid();
        String name = user.getName();
        String deviceid = FcmUtil.getRegistrationId(this);
        String access_token = TokenUtil.genMD5("STAFF_PREFIX_SECRET-" + qrcode + "-" + patientNo + "-" + twid + "-" + name + "-" + deviceid + "-" + "STAFF_SUFFIX_SECRET");
        return ("https://coupon-portal.example/scan.php?qrcode=" + qrcode +
                                "&patientNo=" + patientNo +
                                "&twid=" + twid +
                                "&name=" + Uri.encode(name) +
                                "&deviceid=" + deviceid +
                                "&access_token=" + access_token);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes this screen, which returns to the scanner, whose onResume re-arms
        // it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
