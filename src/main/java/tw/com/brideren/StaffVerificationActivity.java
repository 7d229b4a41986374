/*
 * Shows the staff VIP verification web page inside the WebAppActivity host. The page URL carries
 * the patient number, twid and an access token from TokenUtil.genAccessToken. onCreate sets up the
 * custom title bar, then the webview options, then loads the page. The title bar's back button
 * steps through webview history, and once no history is left it starts a new
 * StaffToolListActivity. The close button goes there directly and is visible only when history
 * exists after a page finishes loading.
 */
package tw.com.brideren;

import android.content.Context;
import android.content.Intent;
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

public class StaffVerificationActivity extends WebAppActivity {
    private View mTopBarView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title bar is set up before the page loads because onPageLoadFinish reads
        // mTopBarView, which would still be null otherwise.
        setupTitleBar();
        setWebviewModes();

        UserAccountPack user_info = LoginUtil.getLoginInfo(this);
        String patientNo = user_info.getMfm_serial();
        String twid = user_info.getTwid();

        // 產生access token
        List<AccessTokenParam> list = new ArrayList<>();
        list.add( new AccessTokenParam( "patientNo", patientNo ) );
        list.add( new AccessTokenParam( "twid", twid ) );

        // The pairs match those in StaffToolListActivity.genAccessToken. patientNo and twid go
        // into the URL without encoding.
        String access_token = TokenUtil.genAccessToken( list );

        StringBuilder url = new StringBuilder();
        url.append( "https://app.clinic.example/soclose/staffVerification.php?" );
        url.append( "patientNo=" + patientNo );
        url.append( "&twid=" + twid );
        url.append( "&access_token=" + access_token );

        loadWebPage(url.toString());
    }

    private void setupTitleBar() {
        //TITLE BAR class
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTopBarView = inflater.inflate(R.layout.top_bar_for_web_app_3, null);

        LinearLayout ll_back = (LinearLayout) mTopBarView.findViewById(R.id.back_button);
        ll_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(getWebview().canGoBack()) {
                    getWebview().goBack();
                }
                else {
                    // The list is started again instead of returning to it, because
                    // StaffToolListActivity finished itself when it opened this screen.
                    returnToStaffTools();
                }

            }
        });

        ImageButton ib_close = (ImageButton) mTopBarView.findViewById(R.id.close_activity_button);
        ib_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                returnToStaffTools();
            }
        });

        // Hidden at first. onPageLoadFinish shows it again once the webview has history.
        ib_close.setVisibility(View.INVISIBLE);

        TextView tv_title = (TextView) mTopBarView.findViewById(R.id.title_tv);
        tv_title.setText("員工熟客VIP驗證區");


        setTopBar(mTopBarView);
    }

    private void returnToStaffTools() {
        Intent staff_tool_intent = new Intent(this, StaffToolListActivity.class);
        startActivity(staff_tool_intent);
        finish();
    }

    private void setWebviewModes() {

        // setupWebview applies these flags. Cache and cookies are cleared, JavaScript is on, and
        // downloads, zoom, wide view and phone-number links are off.
        WebViewParam webview_param = new WebViewParam();

        webview_param.enable_download = false;

        webview_param.do_clear_cache_and_cookie = true;

        webview_param.enable_zoom = false;

        webview_param.is_wide_view = false;


        // 使用javascript
        webview_param.enable_java_scrpit = true;

        webview_param.enable_url_call_phone = false;

        setupWebview(webview_param);
    }

    @Override
    protected void onPageLoadFinish() {
        // After each page load, the close button's visibility follows canGoBack, and the top bar
        // is passed to setTopBar again.
        super.onPageLoadFinish();

        // 沒有使用內建的back鍵，而是改成titlebar的
        if(getWebview().canGoBack()) {
            // 顯示關閉鍵

            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.VISIBLE);
        } else {
            // 隱藏關閉鍵
            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.INVISIBLE);
        }

        setTopBar(mTopBarView);
    }
}
