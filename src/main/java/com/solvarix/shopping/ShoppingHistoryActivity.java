/*
 * Shows the user's order history page in the shared web view, under a top bar whose back control
 * steps through the web history before closing the screen. It keeps the same order as the shop
 * screen: top bar, then web view settings, then the URL from genURL. genURL has TokenUtil sign
 * patientNo and twid and passes both values plus the token as query parameters. The shop screen's
 * options menu opens this screen.
 */
package com.solvarix.shopping;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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

public class ShoppingHistoryActivity  extends WebAppActivity {


    /**
     * The top bar is inflated in setupTopBar and handed to the base class.
     */
    private View    mTopBarView;

    public ShoppingHistoryActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTopBar();

        // These are the same web view settings as the shop screen, except that show_zoom_buttons
        // keeps whatever default WebViewParam gives it.
        WebViewParam param = new WebViewParam();
        param.enable_download = false;
        param.do_clear_cache_and_cookie = true;
        param.enable_zoom = true;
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

        // The token input pairs must match the patientNo and twid values appended below, under the
        // same names.
        List<AccessTokenParam> token_params = new ArrayList<AccessTokenParam>();
        token_params.add(new AccessTokenParam("patientNo", patient_no));
        token_params.add(new AccessTokenParam("twid", twid));

        String access_token = TokenUtil.genAccessToken(token_params);

        String url = "https://shop.store.example/history.php";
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
                // Back moves through pages loaded inside the web view and closes the activity only
                // when none is left.
                if (getWebview().canGoBack()) {
                    getWebview().goBack();
                } else {
                    finish();
                }
            }
        });

        final Button rightButton = (Button) mTopBarView.findViewById(R.id.button_right);
        // The layout's right button has no use on this screen, so it is hidden.
        rightButton.setVisibility(View.INVISIBLE);


        TextView title_tv = (TextView) mTopBarView.findViewById(R.id.title_tv);
        title_tv.setText("訂購紀錄");
        setTopBar(mTopBarView);
    }

}
