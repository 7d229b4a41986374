/*
 * Shows a rating page for the logged-in patient in the inherited web view. onCreate builds the top
 * bar and configures the web view. It then signs the patient number with TokenUtil.genAccessToken
 * and adds the number and the token as encoded query parameters with Uri.Builder. Leaving, either
 * by the close button or by back on the first page, starts StaffToolListActivity and then finishes
 * this one. As on the other web screens, the close button is shown only once the web view has
 * history.
 */
package tw.com.brideren;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.LoginUtil;
import com.solvarix.util.TokenUtil;

import nortador.pack.UserAccountPack;

import java.util.ArrayList;
import java.util.List;

import tw.com.brideren.webapp.WebAppActivity;

/**
 * 服務滿意度
 *
 */
public class StaffRatingActivity extends WebAppActivity
{
    /**
     * Kept as a field so onPageLoadFinish can toggle the close button on the bar built in
     * setupTitleBar.
     */
    private View mTopBarView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupTitleBar();
        setWebviewModes();

        UserAccountPack user_info = LoginUtil.getLoginInfo(this);
        String pno = user_info.getMfm_serial();

        // Query params
        List<AccessTokenParam> params = new ArrayList<>();
        params.add(new AccessTokenParam("patientNo", pno));
        String token = TokenUtil.genAccessToken(params);
        // The token is computed before access_token is added, so it covers patientNo alone; the
        // loop below then sends both pairs. For example, patientNo 123 gives
        // ?patientNo=123&access_token= followed by the token.
        params.add(new AccessTokenParam("access_token", token));

        // Build URL
        Uri.Builder builder = Uri.parse("https://app.clinic-portal.example/StaffScore/webScore.php").buildUpon();
        for(AccessTokenParam p : params)
        {
            // appendQueryParameter percent-encodes each name and value, unlike the string joining
            // on the other screens.
            builder.appendQueryParameter(p.name, p.value.toString());
        }

        String url = builder.build().toString();

        loadWebPage(url);
    }

    /**
     * 設置上方 title bar。
     */
    private void setupTitleBar()
    {
        String service_name = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) getSystemService(service_name);
        mTopBarView = inflater.inflate(R.layout.top_bar_for_web_app_3, null);
        LinearLayout back_btn_v = (LinearLayout) mTopBarView.findViewById(R.id.back_button);
        back_btn_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getWebview().canGoBack())
                {
                    getWebview().goBack();
                }
                else
                {
                    // On the first page there is no history, so back leaves for the tool list
                    // instead of closing straight away.
                    returnToStaffTools();
                }
            }
        });

        ImageButton close_btn = (ImageButton) mTopBarView.findViewById(R.id.close_activity_button);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToStaffTools();
            }
        });
        close_btn.setVisibility(View.INVISIBLE);

        TextView title = (TextView) mTopBarView.findViewById(R.id.title_tv);
        title.setText("服務滿意度");
        setTopBar(mTopBarView);
    }

    /**
     * 回到同仁工具清單 activity
     */
    private void returnToStaffTools()
    {
        // Opens the tool list explicitly before finishing, so leaving lands there whichever screen
        // started this one.
        Intent intent = new Intent(StaffRatingActivity.this, StaffToolListActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 設定 webview mode。
     */
    private void setWebviewModes()
    {
        WebViewParam param = new WebViewParam();
        param.enable_download = false;
        param.do_clear_cache_and_cookie = true;
        param.enable_zoom = false;
        param.is_wide_view = false;
        param.enable_java_scrpit = true;
        // Links that dial a phone are turned off here, unlike the other web screens; zoom and
        // downloads are off as well.
        param.enable_url_call_phone = false;
        setupWebview(param);
    }

    @Override
    protected void onPageLoadFinish()
    {
        super.onPageLoadFinish();

        // Close shows only after navigation. Right after the first load canGoBack is false and it
        // stays hidden.
        if(getWebview().canGoBack())
            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.VISIBLE);
        else
            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.INVISIBLE);

        setTopBar(mTopBarView);
    }
}
