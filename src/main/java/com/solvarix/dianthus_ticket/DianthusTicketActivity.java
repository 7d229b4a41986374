/*
 * Shows the ticket web page in the shared web view screen for the account passed as the intent's
 * "user" extra, with a top bar whose left button depends on the account type. onCreate first picks
 * one of two top-bar builders, then configures the web view, then loads the address built by
 * genURL from the account fields and the device registration id. Cashier accounts get a popup menu
 * that leads to the scanner or history screens. Other accounts get a button that goes straight to
 * history. Both bars use the same layout, close button and title.
 */
package com.solvarix.dianthus_ticket;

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

public class DianthusTicketActivity extends WebAppActivity {

    /**
     * Set once in the constructor and used as the title by both top-bar builders.
     */
    private final String m_title_text;

    public DianthusTicketActivity() {
        m_title_text = "電子兌換券";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra must hold a serialized UserAccountPack; its type string picks the top bar.
            UserAccountPack user = (UserAccountPack) extras.getSerializable("user");
            // Only an exact "cashier" match gets the menu bar; any other type gets the plain
            // history button.
            if (user.getType().equals("cashier")) {
                setupTopBarCashier();
            } else {
                setupTopBarNormal();
            }
            // setupWebview runs before loadWebPage so the first page already loads with these
            // settings, after caches and cookies are cleared.
            WebAppActivity.WebViewParam webPageSettings = new WebViewParam();
            webPageSettings.enable_download = false;
            webPageSettings.do_clear_cache_and_cookie = true;
            webPageSettings.enable_zoom = false;
            webPageSettings.is_wide_view = false;
            webPageSettings.enable_java_scrpit = true;
            webPageSettings.enable_url_call_phone = true;
            setupWebview(webPageSettings);

            // When the intent has no extras, no top bar is set and no page is loaded.
            loadWebPage(genURL(user));
        }
    }

    private void setupTopBarNormal() {
        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; setTopBar is what places it on screen.
        View topbarView = mInflater.inflate(R.layout.top_bar_for_web_app_2, null);
        
        ImageButton closeButton = (ImageButton) topbarView.findViewById(R.id.close_activity_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        TextView title_tv = (TextView) topbarView.findViewById(R.id.title_tv);
        title_tv.setText(m_title_text);

        Button top_bar_left_button = (Button) topbarView.findViewById(R.id.top_bar_left_button);
        top_bar_left_button.setText("兌換明細");
        top_bar_left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHistory();
            }
        });

        setTopBar(topbarView);
    }

    /**
     * Puts patient number, twid, name, device id and access token into the query. The token is
     * TokenUtil.genMD5 of one dash-joined string: a fixed prefix, those four values in that order,
     * then a fixed suffix. Changing the order or the separators gives a different token. Only the
     * name is URL-encoded; the other values go in as they are.
     */
    private String genURL(UserAccountPack user) {
        String patientNo = user.getMfm_serial();
        String twid = user.getTwid();
        String name = user.getName();
        // The same device id goes into both the token input and the query, so the two always
        // match.
        String deviceid = FcmUtil.getRegistrationId(this);
        String access_token = TokenUtil.genMD5("TICKET_PREFIX_SECRET-" + patientNo + "-" + twid + "-" + name + "-" + deviceid + "-" + "TICKET_SUFFIX_SECRET");
        return ("https://coupon-portal.example/?patientNo=" + patientNo +
                "&twid=" + twid +
                "&name=" + Uri.encode(name) +
                "&deviceid=" + deviceid +
                "&access_token=" + access_token);
    }

    private void setupTopBarCashier() {
        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View topbarView = mInflater.inflate(R.layout.top_bar_for_web_app_2, null);

        ImageButton closeButton = (ImageButton) topbarView.findViewById(R.id.close_activity_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title_tv = (TextView) topbarView.findViewById(R.id.title_tv);
        title_tv.setText(m_title_text);

        // Declared final so the click listener can use it as the anchor for the popup.
        final Button top_bar_left_button = (Button) topbarView.findViewById(R.id.top_bar_left_button);
        top_bar_left_button.setText("選項");
        top_bar_left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(DianthusTicketActivity.this, top_bar_left_button);
                popup.getMenuInflater().inflate(R.menu.ticket_cashier_menu, popup.getMenu()); //inflating menu from xml resource
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Items other than scan and history do nothing, yet the click is still
                        // reported as handled because true is returned.
                        switch (item.getItemId()) {
                            case R.id.scan:
                                goToScanner();
                                break;
                            case R.id.history:
                                goToHistory();
                                break;
                        }
                        return true;
                    }
                });
                popup.show();//showing popup menu
            }
        });

        setTopBar(topbarView);
    }

    /**
     * The new screen opens on top without finishing this one, so going back returns here.
     */
    private void goToHistory() {
        Intent intent = new Intent(DianthusTicketActivity.this, DianthusTicketHistoryActivity.class);
        startActivity(intent);
    }

    private void goToScanner() {
        Intent intent = new Intent(DianthusTicketActivity.this, DianthusTicketScanActivity.class);
        startActivity(intent);
    }
}
