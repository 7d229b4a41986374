/*
 * Shows one web page in the inherited web view, taking its title, URL and zoom setting from the
 * launching intent's extras. onCreate fills a WebViewParam and passes it to setupWebview before
 * loadWebPage, so the settings are in place when the page loads. The back key and the action bar's
 * home item both go through goBackOrFinish, which steps back through the web view's history and
 * closes the activity only when there is no earlier page.
 */
package tw.com.brideren.webapp;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

/**
 * 通用網頁瀏覽器畫面的 Activity
 *
 */
public class GeneralWebAppActivity extends WebAppActivity {

    private static final String TAG = "GeneralWebAppActivity";

    // [input: Intent]
    public static final String INTENT_TITLE = "INTENT_TITLE";
    public static final String INTENT_URL = "INTENT_URL";
    public static final String INTENT_ENABLE_ZOOM = "INTENT_ENABLE_ZOOM";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 顯示 action bar.
        getSupportActionBar().show();

        // 網頁標題
        setTitle(getIntent().getExtras().getString(INTENT_TITLE));

        // 設定網頁顯示值
        WebViewParam param = new WebViewParam();
        // The single INTENT_ENABLE_ZOOM extra sets both zoom and the zoom buttons, and when it is
        // absent both default to false.
        param.enable_zoom = getIntent().getExtras().getBoolean(INTENT_ENABLE_ZOOM, false);
        param.show_zoom_buttons = getIntent().getExtras().getBoolean(INTENT_ENABLE_ZOOM, false);
        param.is_wide_view = false;
        param.enable_java_scrpit =  true;

        // 不清空 cache & cookie.
        param.do_clear_cache_and_cookie = false;
        param.enable_url_call_phone = true;
        param.enable_download = false;
        setupWebview(param);

        // 顯示網頁
        String url_load = getIntent().getExtras().getString(INTENT_URL);
        loadWebPage(url_load);
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    private void goBackOrFinish() {
        WebView webview = getWebview();
        if(webview.canGoBack()) {
            webview.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // 回上一頁 or 離開此 activity.
        if (id == android.R.id.home) {
            goBackOrFinish();
        }

        // The home item still reaches the superclass handler after goBackOrFinish, and that
        // handler's result is returned.
        return super.onOptionsItemSelected(item);
    }
}
