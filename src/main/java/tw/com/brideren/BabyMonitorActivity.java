/*
 * Opens a web page for the signed-in user, either a client history page or a staff page, chosen by
 * the "user_type" extra. onCreate builds the custom top bar, configures the web view, then loads
 * the address genURL makes from the stored login info and a generated access token. mTopBarView is
 * shared with onPageLoadFinish, which shows or hides the close button after each load.
 */
package tw.com.brideren;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.LoginUtil;
import com.solvarix.util.TokenUtil;

import nortador.pack.UserAccountPack;

import java.util.ArrayList;
import java.util.List;

import tw.com.brideren.webapp.WebAppActivity;

public class BabyMonitorActivity extends WebAppActivity {

    /**
     * Only USER_TYPE_CLIENT is actually tested, so USER_TYPE_STAFF and any other value both lead
     * to the staff page.
     */
    public static final int USER_TYPE_STAFF = 200;
    public static final int USER_TYPE_CLIENT = 100;


    private View mTopBarView;

    //----------------------------------------------------------------------------------------------
    // Override methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This has to run before any page loads, because onPageLoadFinish reads mTopBarView.
        setupTopBar();

        WebViewParam wvp = new WebViewParam();
        wvp.enable_download = false;
        // Cache and cookies are cleared so each opening starts without web data stored from an
        // earlier visit.
        wvp.do_clear_cache_and_cookie = true;
        wvp.enable_zoom = true;
        wvp.is_wide_view = false;
        wvp.enable_java_scrpit = true;
        wvp.enable_url_call_phone = true;
        setupWebview(wvp);

        Bundle extra = getIntent().getExtras();
        // getInt yields 0 when the key is absent, and in genURL 0 falls to the staff page.
        int user_type = extra.getInt("user_type");

        loadWebPage(genURL(user_type));
    }
    
    //----------------------------------------------------------------------------------------------
    // Private methods

    private String genURL(int user_type) {

        UserAccountPack uap = LoginUtil.getLoginInfo(this);

        String patient_no = uap.getMfm_serial();
        String twid = uap.getTwid();
        String name = uap.getName();

        // Token generate
        List<AccessTokenParam> params = new ArrayList<>();
        // The token covers only patientNo and twid, the same two values that are placed in the
        // query below.
        params.add(new AccessTokenParam("patientNo", patient_no));
        params.add(new AccessTokenParam("twid", twid));

        StringBuilder sb = new StringBuilder();

        // 民眾
        if (user_type == USER_TYPE_CLIENT) {
            sb.append("https://app.health-portal.example/modoo/history.php");
        }
        // 員工
        else {
            sb.append("https://app.health-portal.example/modoo/dr.php");
        }

        // For a client, the result has the form of the history page address followed by
        // ?patientNo=<serial>&twid=<twid>&access_token=<token>.
        sb.append("?patientNo=").append(patient_no);
        sb.append("&twid=").append(twid);
        sb.append("&access_token=").append(TokenUtil.genAccessToken(params));

        return sb.toString();
    }

    private void setupTopBar() {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTopBarView = li.inflate(R.layout.top_bar_for_web_app_3, null);

        LinearLayout back_button = (LinearLayout) mTopBarView.findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back steps through the web view's own history and leaves the activity only when
                // no history is left.
                if (getWebview().canGoBack()) {
                    getWebview().goBack();
                } else {
                    finish();
                }
            }
        });

        ImageView close_activity_button = (ImageView) mTopBarView.findViewById(R.id.close_activity_button);
        close_activity_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The button starts hidden; onPageLoadFinish shows it once the web view has history to go
        // back through.
        close_activity_button.setVisibility(View.INVISIBLE);

        TextView titel_tv = (TextView) mTopBarView.findViewById(R.id.title_tv);
        titel_tv.setText("萌動胎心音監測");


        setTopBar(mTopBarView);
    }

    @Override
    protected void onPageLoadFinish() {
        super.onPageLoadFinish();

        // After each load, the close button is visible only while back navigation is possible, so
        // the user can leave a nested page in one tap; setTopBar is then called again with the
        // same view.
        if (getWebview().canGoBack()) {
            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.VISIBLE);
        } else {
            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.INVISIBLE);
        }

        setTopBar(mTopBarView);
    }

}
