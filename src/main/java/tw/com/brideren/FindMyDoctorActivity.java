/*
 * Shows a fixed doctor-lookup web page inside the shared web-app screen, with the title taken from
 * a string resource. onCreate builds the top bar, applies the web view settings and then loads the
 * page. mTopBarView is kept so that onPageLoadFinish can show the close button once the web view
 * has history. Back steps through web history and finishes the activity on the first page, while
 * the close button finishes at once.
 */
package tw.com.brideren;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.brideren.webapp.WebAppActivity;

/**
 *  我的主治醫師
 */
public class FindMyDoctorActivity extends WebAppActivity {

    /**
     * Kept so that onPageLoadFinish can toggle the close button after each load.
     */
    private View mTopBarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setupTitleBar();
        setWebviewModes();
        loadWebPage("http://www.care-site.example/MC/ugC_FindDoctor.asp?hidDoctorID=1&FromAPP=1");
    }

    private void setupTitleBar() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mTopBarView = inflater.inflate(R.layout.top_bar_for_web_app_3, null);

        // 上一頁
        LinearLayout back_button_area = (LinearLayout) mTopBarView.findViewById(R.id.back_button);
        // Navigates back within the web view when possible, and finishes only from the first page.
        back_button_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getWebview().canGoBack()){
                    getWebview().goBack();
                }
                else{
                    finish();
                }
            }
        });

        // 關閉Activity
        ImageButton close_activity_button = (ImageButton) mTopBarView.findViewById(R.id.close_activity_button);
        close_activity_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Hidden at start, because there is no history yet to step out of.
        close_activity_button.setVisibility(View.INVISIBLE);

        // 顯示標題列
        String title_text = getResources().getString(R.string.find_my_doctor);
        TextView title_tv = (TextView) mTopBarView.findViewById(R.id.title_tv);
        title_tv.setText(title_text);
        setTopBar(mTopBarView);
    }

    private void setWebviewModes() {

        // Applied in onCreate before loadWebPage. JavaScript is on, downloads, zoom and phone
        // links are off, and cache and cookies are cleared.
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
            // The close button appears only when the back area would navigate history instead of
            // finishing.
            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.VISIBLE);
        }
        else{
            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.INVISIBLE);
        }
        setTopBar(mTopBarView);
    }
}
