/*
 * Opens a staff-purchase balance page in the shared web view, in one of two modes chosen by the
 * type of the account passed in the launching Intent under "user". A "cashier" gets a top bar
 * whose menu leads to the transaction history or to the QR scanner, while a "staff" user gets a
 * button that goes straight to the history. Both modes then call showPage, which configures the
 * web view and loads the URL from genURL. genURL sends the account fields and the push
 * registration id as query parameters and adds an MD5 token built from the same values, so the two
 * lists must stay in step.
 */
package com.solvarix.staff_pay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.solvarix.util.FcmUtil;
import com.solvarix.util.TokenUtil;

import nortador.pack.UserAccountPack;

import tw.com.brideren.R;
import tw.com.brideren.webapp.WebAppActivity;

public class StaffPayActivity extends WebAppActivity {
    public StaffPayActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras nothing beyond the base class's onCreate is set up.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            UserAccountPack p = (UserAccountPack) extras.getSerializable("user");
            String type = p.getType();
            // The two checks are separate ifs; a type that matches neither string leaves the
            // screen with no top bar and no page loaded.
            if (type.equals("cashier")) {
                showCashierMode(p);
            }
            if (type.equals("staff")) {
                showStaffMode(p);
            }
        }
    }

    /**
     * Builds the balance URL; only the name goes through Uri.encode before it enters the query,
     * while the token below uses the raw name.
     */
    private String genURL(UserAccountPack p) {
        String patient_no = p.getMfm_serial();
        String twid = p.getTwid();
        String name = p.getName();
        String deviceid = FcmUtil.getRegistrationId(this);
        String url = "https://staffpay.store.example/balance.php";
        url = url + "?patientNo=" + patient_no;
        url = url + "&twid=" + twid;
        url = url + "&name=" + Uri.encode(name);
        url = url + "&deviceid=" + deviceid;

        // Fixed leading text, patient number, twid, raw name and device id are joined with dashes
        // in that order and closed with fixed trailing text, then hashed by genMD5; for example,
        // values A, B, C and D give the leading text, then -A-B-C-D-, then the trailing text.
        String token_string = "TOKEN_PREFIX-";
        token_string = token_string + patient_no +"-";
        token_string = token_string + twid +"-";
        token_string = token_string + name +"-";
        token_string = token_string + deviceid +"-TOKEN_SUFFIX";

        String access_token = TokenUtil.genMD5(token_string);

        url = url + "&access_token=" + access_token;
        return url;
    }

    private void showCashierMode(UserAccountPack p) {
        setupCashierTopBar();
        showPage(p);
    }

    /**
     * Both modes call this after their own top bar has been set up.
     */
    private void showPage(UserAccountPack p) {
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

    /**
     * In the cashier bar, the close button finishes the activity and the left button opens a menu
     * with history and scan entries.
     */
    private void setupCashierTopBar() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.top_bar_for_web_app_2, null);

        ImageButton cancel = (ImageButton) v.findViewById(R.id.close_activity_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title_tv = (TextView) v.findViewById(R.id.title_tv);
        title_tv.setText("員購支付");


        final Button optionButton = (Button) v.findViewById(R.id.top_bar_left_button);
        optionButton.setText("選項");
        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The menu is rebuilt on every tap and anchored to the option button; returning
                // true marks every click as handled, including ids that match no case.
                PopupMenu popupMenu = new PopupMenu(StaffPayActivity.this, optionButton);

                popupMenu.getMenuInflater().inflate(R.menu.staff_pay_cashier_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.history:
                                goToHistory();
                                break;
                            case R.id.scan:
                                goToScanner();
                                break;
                        }
                        return true;
                    }
                });

                popupMenu.show();
            }
        });

        setTopBar(v);
    }

    private void showStaffMode(UserAccountPack p) {
        setupStaffTopBar();
        showPage(p);
    }

    private void setupStaffTopBar() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.top_bar_for_web_app_2, null);

        ImageButton cancel = (ImageButton) v.findViewById(R.id.close_activity_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title_tv = (TextView) v.findViewById(R.id.title_tv);
        title_tv.setText("員購支付");


        // In staff mode the same left button goes straight to the history screen, and there is no
        // scan entry.
        final Button historyButton = (Button) v.findViewById(R.id.top_bar_left_button);
        historyButton.setText("員購明細");
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                goToHistory();

            }
        });

        setTopBar(v);
    }

    /**
     * The history screen reads the login record on its own, so nothing is passed in the Intent.
     */
    private void goToHistory() {
        Intent intent = new Intent(this, StaffPayHistoryActivity.class);

        startActivity(intent);
    }

    /**
     * Launches the scanner; its decoded codes go on to StaffPayScanResultActivity and do not come
     * back here.
     */
    private void goToScanner() {
        Intent intent = new Intent(this, StaffPayScanActivity.class);

        startActivity(intent);
    }

}
