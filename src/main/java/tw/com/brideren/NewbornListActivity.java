/*
 * Loads a list page for the logged-in user into the inherited web view. onCreate builds a title
 * bar that has only a close button and configures the web view without clearing its cache or
 * cookies. It then reads the patient number and ID from the stored login info, signs them with
 * TokenUtil.genAccessToken, and appends both values and the token to the page address as query
 * parameters. finish empties the window's views before closing.
 */
package tw.com.brideren;

import android.content.Context;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tw.com.brideren.webapp.WebAppActivity;

/**
 * 新生兒住院清單
 *
 */
public class NewbornListActivity extends WebAppActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupTitleBar();

        // 頁面設定。
        WebViewParam param = new WebViewParam();
        param.enable_zoom = false;
        param.is_wide_view = false;
        param.enable_java_scrpit = true;
        param.do_clear_cache_and_cookie = false;
        param.enable_url_call_phone = true;
        param.enable_download = false;
        setupWebview(param);

        // 產生access token 與 URL
        UserAccountPack user_info = LoginUtil.getLoginInfo(this);
        String pno = user_info.getMfm_serial();
        String id = user_info.getTwid();
        // dept is empty but is still included in both the token parameters and the query string,
        // so the signed pairs and the sent pairs match one for one: patientNo, twid, dept.
        String dept = "";
        List<AccessTokenParam> params = new ArrayList<>();
        params.add(new AccessTokenParam("patientNo", pno));
        params.add(new AccessTokenParam("twid", id));
        params.add(new AccessTokenParam("dept", dept));
        String access_token = TokenUtil.genAccessToken(params);
        String url = "https://app.clinic-portal.example/RoomInfo/Baby/index.php?" +
                "patientNo=" + pno +
                "&twid=" + id +
                "&dept=" + dept +
                "&access_token=" + access_token;

        // 顯示 WebPage。
        loadWebPage(url);
    }

    /**
     * 設定上方 title bar。
     */
    private void setupTitleBar()
    {
        String service_name = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) getSystemService(service_name);
        View title_view = inflater.inflate(R.layout.top_bar_for_web_app_1, null);

        ImageButton close_btn = (ImageButton) title_view.findViewById(R.id.close_activity_button);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) title_view.findViewById(R.id.title_tv);
        title.setText("新生兒住院清單");

        setTopBar(title_view);
    }

    /**
     * 產生 Access Token。
     *
     * @return - md5 後的 token
     */
    private String genAccessToken()
    {
        // The token changes once per calendar day in the device's default time zone. Today's date
        // in yyyyMMdd form is placed between fixed text, hashed with genMD5 and upper-cased.
        Calendar today = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String today_str = sdf.format(today.getTime());
        String token_source = "TOKEN_PREFIX-" + today_str + "-TOKEN_SUFFIX";
        String token = TokenUtil.genMD5(token_source);
        return token.toUpperCase();
    }

    @Override
    public void finish()
    {
        // Empties the window's root view, taking the web view and the title bar with it, before
        // the normal finish runs.
        ViewGroup decor_view = (ViewGroup) getWindow().getDecorView();
        decor_view.removeAllViews();
        super.finish();
    }
}
