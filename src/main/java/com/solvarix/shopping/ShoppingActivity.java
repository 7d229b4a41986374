/*
 * Opens the shop's category page in the shared web view for the logged-in user, under a top bar
 * whose back control steps through the web history before closing the screen. onCreate builds the
 * top bar first, then configures the web view through a WebViewParam, then loads the URL from
 * genURL, so setupWebview runs before loadWebPage. genURL reads the login record and asks
 * TokenUtil to derive an access token from the same two identifiers it puts in the query string.
 * The options menu leads to ShoppingHistoryActivity or closes this screen.
 */
package com.solvarix.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.LoginUtil;
import com.solvarix.util.TokenUtil;

import nortador.pack.UserAccountPack;

import java.util.ArrayList;
import java.util.List;

import tw.com.brideren.R;
import tw.com.brideren.webapp.WebAppActivity;

public class ShoppingActivity  extends WebAppActivity {


    /**
     * The inflated top bar is kept for the life of the activity; its child views are looked up
     * once in setupTopBar and the bar is handed to the base class through setTopBar.
     */
    private View    mTopBarView;

    public ShoppingActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTopBar();

        // These are settings for the base class's setupWebview: downloads are off, cache and
        // cookie clearing is requested on each open, and zoom is on without the on-screen zoom
        // buttons.
        WebViewParam param = new WebViewParam();
        param.enable_download = false;
        param.do_clear_cache_and_cookie = true;
        param.enable_zoom = true;
        param.show_zoom_buttons = false;
        param.is_wide_view = false;
        param.enable_java_scrpit = true;
        param.enable_url_call_phone = true;
        setupWebview(param);

        loadWebPage(genURL());
    }

    private String genURL() {
        UserAccountPack info = LoginUtil.getLoginInfo(this);

        String patient_no = info.getMfm_serial();
        String twid = info.getTwid();

        // The token is built from the same patientNo and twid names and values that are appended
        // to the query below, so the two lists have to be changed together.
        List<AccessTokenParam> token_params = new ArrayList<AccessTokenParam>();
        token_params.add(new AccessTokenParam("patientNo", patient_no));
        token_params.add(new AccessTokenParam("twid", twid));

        String access_token = TokenUtil.genAccessToken(token_params);

        String url = "https://shop.store.example/category.php";
        url = url + "?patientNo=" + patient_no;
        url = url + "&twid=" + twid;
        url = url + "&access_token=" + access_token;

        return url;
    }

    private void setupTopBar() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

        mTopBarView = inflater.inflate(R.layout.top_bar_for_web_app_4, null);

        LinearLayout back = (LinearLayout) mTopBarView.findViewById(R.id.back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first moves through pages visited inside the web view, and it closes the
                // activity only when there is no earlier page.
                if (getWebview().canGoBack()) {
                    getWebview().goBack();
                } else {
                    finish();
                }
            }
        });

        final Button rightButton = (Button) mTopBarView.findViewById(R.id.button_right);
        rightButton.setText("選項");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The menu is rebuilt on every tap and anchored to the button; the listener
                // returns true for every item, including ids that match no case, so each click
                // counts as handled.
                PopupMenu popupMenu = new PopupMenu(ShoppingActivity.this, rightButton);

                popupMenu.getMenuInflater().inflate(R.menu.shopping_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.history:
                                goToHistory();
                                break;
                            case R.id.home:
                                finish();
                                break;
                        }
                        return true;
                    }
                });

                popupMenu.show();
            }
        });
        rightButton.setVisibility(View.INVISIBLE);


        TextView title_tv = (TextView) mTopBarView.findViewById(R.id.title_tv);
        title_tv.setText("精選商店");

        // The finished bar is passed to the base class only after all its listeners and texts are
        // in place.
        setTopBar(mTopBarView);
    }

    private void goToHistory() {
        Intent intent = new Intent(this, ShoppingHistoryActivity.class);
        startActivity(intent);
    }

}
