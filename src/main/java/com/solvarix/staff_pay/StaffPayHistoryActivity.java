/*
 * Shows the staff-purchase transaction history in the shared web view, under the support action
 * bar, whose home item closes the screen. The account comes from LoginUtil and not from the
 * Intent, and when that returns null nothing is loaded. genURL builds the same query and MD5 token
 * as the balance screen and differs only in the page path.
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

public class StaffPayHistoryActivity extends WebAppActivity {
    public StaffPayHistoryActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is shown so that its home item, handled in onOptionsItemSelected, can
        // close the activity.
        getSupportActionBar().show();
        setTitle("員購交易明細");

        UserAccountPack p = LoginUtil.getLoginInfo(this);

        // With no login record the web view is neither set up nor loaded, leaving a blank page.
        if (p != null) {

            WebViewParam param = new WebViewParam();
            param.enable_download = false;
            param.do_clear_cache_and_cookie = true;
            param.enable_zoom = false;
            param.is_wide_view = false;
            param.enable_java_scrpit = true;
            param.enable_url_call_phone = true;
            setupWebview(param);

            loadWebPage(genURL(p));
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

    /**
     * The name is percent-encoded for the URL, and the device id comes from FcmUtil for this
     * install.
     */
    private String genURL(UserAccountPack p) {
        String patient_no = p.getMfm_serial();
        String twid = p.getTwid();
        String name = p.getName();
        String deviceid = FcmUtil.getRegistrationId(this);
        String url = "https://staffpay.store.example/history.php";
        url = url + "?patientNo=" + patient_no;
        url = url + "&twid=" + twid;
        url = url + "&name=" + Uri.encode(name);
        url = url + "&deviceid=" + deviceid;

        // The token order is fixed text, patient number, twid, raw name, device id; it must cover
        // the same fields as the query above, with the name left unencoded here.
        String token_string = "TOKEN_PREFIX-";
        token_string = token_string + patient_no +"-";
        token_string = token_string + twid +"-";
        token_string = token_string + name +"-";
        token_string = token_string + deviceid +"-TOKEN_SUFFIX";

        String access_token = TokenUtil.genMD5(token_string);

        url = url + "&access_token=" + access_token;
        return url;
    }

}
