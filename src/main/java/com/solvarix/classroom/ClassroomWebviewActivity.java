/*
 * Shows a classroom web page in a WebView under a custom top bar. onCreate inflates the bar,
 * configures the WebView and then loads a URL built from the logged-in account. When no login info
 * exists it loads a guest URL instead. Either URL carries an MD5 access token that changes each
 * day. The bar's back button steps through web history before closing, and after each page load
 * the close button is shown only when there is history to go back through.
 */
package com.solvarix.classroom;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvarix.util.FcmUtil;
import com.solvarix.util.LoginUtil;
import com.solvarix.util.TokenUtil;

import nortador.pack.UserAccountPack;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import tw.com.brideren.R;
import tw.com.brideren.webapp.WebAppActivity;

public class ClassroomWebviewActivity
        extends WebAppActivity {

    /**
     * Inflated once in setupTopBar and read again by onPageLoadFinish to toggle the close button.
     */
    private View mTopBarView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bar is built before loadWebPage runs, so mTopBarView is already set when
        // onPageLoadFinish first dereferences it.
        setupTopBar();
        setupWebview();
        loadWebPage(genUrl());
    }

    private void setupWebview() {
        WebViewParam param = new WebViewParam();
        param.enable_download = false;
        param.do_clear_cache_and_cookie = true;
        param.enable_zoom = true;
        param.is_wide_view = false;
        param.enable_java_scrpit = true;
        param.enable_url_call_phone = true;
        setupWebview(param);
    }

    // Builds the classroom URL; the access token is an MD5 over the query values and today's date
    private String genUrl() {
        UserAccountPack user_acc_pack = LoginUtil.getLoginInfo(this);
        Calendar current = Calendar.getInstance();
        // Day stamp in yyyyMMdd form, taken from the device clock in the default time zone, so the
        // token below changes at local midnight.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        String date_str = fmt.format(current.getTime());
        // Guest path: without login info the URL carries only source and the token, and the hashed
        // message keeps dashes where the user fields would go.
        if (user_acc_pack == null) {
            String url = "https://classroom.clinic.example/?source=app&access_token=";
            String msg = "classroom-" + "----" + "app-" + date_str + "-TOKEN_SALT";
            String token = TokenUtil.genMD5(msg);
            return url + token;
        }
        String patient_id = user_acc_pack.getMfm_serial();
        String twid = user_acc_pack.getTwid();
        String name = user_acc_pack.getName();
        String deviceid = FcmUtil.getRegistrationId(this);

        // The order and separators of these fields are part of the hashed input, so changing
        // either yields a different token; a null field is concatenated as the text null.
        String msg = "classroom-" + patient_id + "-" + twid + "-" + name + "-" + deviceid + "-app-" + date_str + "-TOKEN_SALT";
        String token = TokenUtil.genMD5(msg);
        // Only name goes through Uri.encode; the token is hashed over the raw name, and the other
        // values are appended as they are.
        String url = "https://classroom.clinic.example/?patientNo="
                + patient_id
                + "&twid="
                + twid
                + "&name="
                + Uri.encode(name)
                + "&deviceid="
                + deviceid
                + "&access_token="
                + token
                + "&source=app";
        return url;
    }

    private void setupTopBar() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTopBarView = inflater.inflate(R.layout.top_bar_for_web_app_3, null);

        // Back steps through the WebView's history and finishes the activity only when nothing is
        // left to go back to.
        LinearLayout btn_back = (LinearLayout) mTopBarView.findViewById(R.id.back_button);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getWebview().canGoBack())
                    getWebview().goBack();
                else
                    finish();
            }
        });

        ImageButton btn_close = (ImageButton) mTopBarView.findViewById(R.id.close_activity_button);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Hidden at start; onPageLoadFinish shows it once there is history.
        btn_close.setVisibility(View.INVISIBLE);

        TextView title = (TextView)mTopBarView.findViewById(R.id.title_tv);
        title.setText("課程預約");

        setTopBar(mTopBarView);
    }

    @Override
    protected void onPageLoadFinish() {
        super.onPageLoadFinish();
        // Re-evaluated after every load, so the close button appears once the user has moved past
        // the first page, and the bar is handed to setTopBar again.
        if(getWebview().canGoBack()){
            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.VISIBLE);
        }else{
            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.INVISIBLE);
        }
        setTopBar(mTopBarView);
    }
}
