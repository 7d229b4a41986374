/*
 * Opens a fixed test page inside the shared web-app screen, under a titled top bar. onCreate
 * installs the bar, applies the web view settings and then loads the page, in that order. Leaving,
 * either through the back area on the first page or through the close button, starts
 * StaffToolListActivity and then finishes this activity. onPageLoadFinish shows the close button
 * once the web view has history.
 */
package tw.com.brideren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.brideren.webapp.WebAppActivity;

/**
 *  功能測試區
 */
public class ExperimentActivity extends WebAppActivity {

    /**
     * Kept so that onPageLoadFinish can change the close button after each load.
     */
    private View mTopBarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setupTitleBar();
        setWebviewModes();
        loadWebPage("https://app.care-portal.example/TestArea/main.php");
    }

    private void setupTitleBar() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mTopBarView = inflater.inflate(R.layout.top_bar_for_web_app_3, null);

        // 上一頁
        LinearLayout back_button_area = (LinearLayout) mTopBarView.findViewById(R.id.back_button);
        // Goes back in web history when it can; otherwise it leaves through returnToStaffTools.
        back_button_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getWebview().canGoBack()){
                    getWebview().goBack();
                }
                else{
                    returnToStaffTools();
                }
            }
        });

        // 關閉Activity
        ImageButton close_activity_button = (ImageButton) mTopBarView.findViewById(R.id.close_activity_button);
        close_activity_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToStaffTools();
            }
        });
        // Hidden until onPageLoadFinish finds a page to go back to.
        close_activity_button.setVisibility(View.INVISIBLE);

        // 顯示標題列
        TextView title_tv = (TextView) mTopBarView.findViewById(R.id.title_tv);
        title_tv.setText("功能測試區");
        setTopBar(mTopBarView);
    }

    /**
     * Starts the staff tool list before finishing, so leaving opens that list rather than only
     * closing this screen.
     */
    private void returnToStaffTools() {
        Intent i = new Intent(this, StaffToolListActivity.class);
        startActivity(i);
        finish();
    }

    private void setWebviewModes() {

        // setWebviewModes runs before loadWebPage in onCreate. Downloads, zoom and phone links are
        // off, JavaScript is on, and cache and cookies are cleared.
        WebViewParam web_view_param = new WebViewParam();
        web_view_param.enable_download = false;
        web_view_param.do_clear_cache_and_cookie = true;
        web_view_param.enable_zoom = false;
        web_view_param.is_wide_view = false;
        web_view_param.enable_java_scrpit = true;
        web_view_param.enable_url_call_phone = false;
        setupWebview(web_view_param);
    }

    @Override
    protected void onPageLoadFinish() {

        super.onPageLoadFinish();

        /*
         *  網頁導向完成後，再判斷是否顯示關閉按鈕、及設定標題列
         */
        if(getWebview().canGoBack()){
            // The button is visible only while history exists, because the back area then
            // navigates within the page instead of leaving.
            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.VISIBLE);
        }
        else{
            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.INVISIBLE);
        }
        setTopBar(mTopBarView);
    }
}
