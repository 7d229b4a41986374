/*
 * Shows a page for a patient number passed in the starting Intent. onCreate reads the "pno" extra,
 * and genURL builds the address with a signed token into mURL. Only after that are the close-only
 * title bar built and the web view configured and loaded. The hardware back key is ignored, and
 * finish empties the window before closing.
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
import com.solvarix.util.TokenUtil;

import java.util.ArrayList;
import java.util.List;

import tw.com.brideren.webapp.WebAppActivity;

/**
 * 開刀清單。
 *
 */
public class OperationScheduleActivity extends WebAppActivity
{
    /**
     * Written by genURL in onCreate before showWebPage reads it, so that call order has to stay.
     */
    private String mURL;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // generate url
        Bundle data = getIntent().getExtras();
        // Needs the launching Intent to carry an extras Bundle containing "pno".
        String pno = data.getString("pno");
        mURL = genURL(pno);

        // 設定 title bar
        setupTitleBar();

        // 顯示 web page
        showWebPage();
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
        title.setText("開刀房清單");

        setTopBar(title_view);
    }

    /**
     * 產生 web page URL。
     *
     * @param pno - patient's number
     *
     * @return - url
     */
    private String genURL(String pno)
    {
        // access_token
        String dept = "";
        // The token covers patientNo and dept only, the same two pairs as the query. For example,
        // pno "123" gives patientNo=123&dept=&access_token= followed by the token.
        List<AccessTokenParam> params = new ArrayList<>();
        params.add(new AccessTokenParam("patientNo", pno));
        params.add(new AccessTokenParam("dept", dept));
        String access_token = TokenUtil.genAccessToken(params);

        String url = "https://app.clinic-portal.example/OperationInfo/display.php?" +
                "patientNo=" + pno +
                "&dept=" + dept +
                "&access_token=" + access_token;

        return url;
    }

    /**
     * 顯示 URL 
     */
    private void showWebPage()
    {
        // 頁面設定。
        WebViewParam param = new WebViewParam();
        param.enable_zoom = false;
        param.is_wide_view = false;
        param.enable_java_scrpit = true;
        param.do_clear_cache_and_cookie = false;
        param.enable_url_call_phone = true;
        param.enable_download = false;
        // Cache and cookies are kept and zoom is off; these settings must be applied before
        // loadWebPage.
        setupWebview(param);

        // 顯示 WebPage。
        loadWebPage(mURL);
    }

    @Override
    public void finish()
    {
        ViewGroup decor_view = (ViewGroup) getWindow().getDecorView();
        // Removes every child of the window's root view, including the web view, before the normal
        // finish.
        decor_view.removeAllViews();

        super.finish();
    }

    /**
     * The empty body means the hardware back key does nothing; the only way out is the close
     * button.
     */
    @Override
    public void onBackPressed()
    {
        // Do nothing.
    }
}
