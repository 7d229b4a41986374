/*
 * Shows the inpatient list web page for the logged-in user inside the shared web-app screen.
 * onCreate installs a top bar with a close button, applies web view settings that keep cache and
 * cookies, and loads a URL built from the account's serial and twid values. The URL carries an
 * access token from TokenUtil.genAccessToken. finish removes every view from the window before the
 * normal finish.
 */
package tw.com.brideren;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.LoginUtil;
import com.solvarix.util.TokenUtil;

import nortador.pack.UserAccountPack;

import java.util.ArrayList;
import java.util.List;

import tw.com.brideren.webapp.WebAppActivity;

/**
 *  住院清單
 */
public class HospitalizeListActivity extends WebAppActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setupTitleBar();

        // Cache and cookies are kept here rather than cleared before loading.
        WebViewParam web_view_param = new WebViewParam();
        web_view_param.enable_zoom = false;
        web_view_param.is_wide_view = false;
        web_view_param.enable_java_scrpit = true;
        web_view_param.do_clear_cache_and_cookie = false;
        web_view_param.enable_url_call_phone = true;
        web_view_param.enable_download = false;
        setupWebview(web_view_param);

        UserAccountPack user_data = LoginUtil.getLoginInfo(this);
        String uid = user_data.getMfm_serial();
        String idno = user_data.getTwid();

        // The token is computed from the same names and values, in the same order, as the query
        // parameters below, including the empty dept. Change both together.
        List<AccessTokenParam> params = new ArrayList<>();
        params.add(new AccessTokenParam("patientNo", uid));
        params.add(new AccessTokenParam("twid", idno));
        params.add(new AccessTokenParam("dept", ""));

        String url = "https://app.care-portal.example/RoomInfo/Mon/index.php";
        url += "?patientNo=" + uid;
        url += "&twid=" + idno;
        // dept is sent empty, matching the empty value included in the token.
        url += "&dept=";
        url += "&access_token=" + TokenUtil.genAccessToken(params);
        loadWebPage(url);
    }

    private void setupTitleBar() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Only the close button and the title are wired from this layout, so the bar offers no
        // back navigation through web history.
        View top_bar_view = inflater.inflate(R.layout.top_bar_for_web_app_1, null);
        ImageButton close_activity_button = (ImageButton) top_bar_view.findViewById(R.id.close_activity_button);
        close_activity_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title_tv = (TextView) top_bar_view.findViewById(R.id.title_tv);
        title_tv.setText("住院清單");

        setTopBar(top_bar_view);
    }

    /**
     * Empties the window's decor view, including the web view, before the normal finish runs.
     */
    @Override
    public void finish() {

        ((ViewGroup)getWindow().getDecorView()).removeAllViews();
        super.finish();
    }
}
