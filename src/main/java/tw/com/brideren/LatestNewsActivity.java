/*
 * Shows a news page inside the inherited web view, under a custom top bar. onCreate builds the bar
 * first, then configures the web view and loads a fixed address. After each page load,
 * onPageLoadFinish shows the close button only when the web view has history to go back through,
 * then applies the bar again. The bar's back button steps back through web history and closes the
 * screen once there is no history left, while the system back key is ignored.
 */
package tw.com.brideren;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.brideren.webapp.WebAppActivity;

/**
 * 最新消息。
 *
 */
public class LatestNewsActivity extends WebAppActivity
{
    /**
     * Kept as a field because onPageLoadFinish has to toggle the close button on the same bar view
     * that setupTopBar built.
     */
    private View mTopBarView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupTopBar();
        String url = "https://app.clinic-portal.example/LatestNews/getNewsList.php";
        showWebPage(url);
    }

    /**
     * 設置上方 title bar。
     */
    private void setupTopBar()
    {
        String service_name = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) getSystemService(service_name);
        mTopBarView = inflater.inflate(R.layout.top_bar_for_web_app_3, null);
        LinearLayout back_btn_v = (LinearLayout) mTopBarView.findViewById(R.id.back_button);
        back_btn_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, after the user follows one link, canGoBack is true and a tap
                // returns to the list; on the first page the same tap closes the activity.
                if(getWebview().canGoBack())
                    getWebview().goBack();
                else
                    finish();
            }
        });

        ImageButton close_btn = (ImageButton) mTopBarView.findViewById(R.id.close_activity_button);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts hidden because the first page has no history; onPageLoadFinish shows it once the
        // user has navigated away.
        close_btn.setVisibility(View.INVISIBLE);

        TextView title = (TextView) mTopBarView.findViewById(R.id.title_tv);
        title.setText("最新消息");
        setTopBar(mTopBarView);
    }

    /**
     * 顯示 web page。
     *
     * @param url - 網址
     */
    protected void showWebPage(String url)
    {
        // 頁面設定。 - 影響頁面顯示效果
        WebViewParam param = new WebViewParam();
        param.enable_zoom = true;
        param.is_wide_view = false;
        param.enable_java_scrpit = true;
        param.do_clear_cache_and_cookie = true;
        param.enable_url_call_phone = true;
        param.enable_download = false;
        // Runs before loadWebPage so these settings already apply to the first load.
        setupWebview(param);

        // 顯示 WebPage。
        loadWebPage(url);
    }

    @Override
    protected void onPageLoadFinish()
    {
        super.onPageLoadFinish();

        if(getWebview().canGoBack())
            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.VISIBLE);
        else
            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.INVISIBLE);

        setTopBar(mTopBarView);
    }

    /**
     * The empty body means the hardware back key neither leaves the screen nor navigates the web
     * view; only the bar buttons do.
     */
    @Override
    public void onBackPressed()
    {
        // Do nothing
    }
}
