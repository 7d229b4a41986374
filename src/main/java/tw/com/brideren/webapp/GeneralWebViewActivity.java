/*
 * Opens one of a fixed set of server pages, chosen by the intent's integer extra "page_code", in
 * the inherited web view with the top bar hidden. showPage first applies the settings through
 * setupWebview, then maps the code to a URL and loads it.
 */
package tw.com.brideren.webapp;

import android.os.Bundle;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.TokenUtil;

import java.util.ArrayList;

public class GeneralWebViewActivity extends WebAppActivity {

	// [input: Intent]
	public static final int PAGE_CODE_ONLINE_EDUCATION = 100;
	public static final int PAGE_CODE_FREQUENT_ASK = 101;
	@Deprecated
	public static final int PAGE_CODE_POSTPARTUM_CENTER = 102;
	@Deprecated
	public static final int PAGE_CODE_POSTPARTUM_NOURISHMENT_DIET = 103;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 不顯示 top bar
		hideTopBar();

		// 顯示對應的網頁
		int page_code = getIntent().getExtras().getInt("page_code");
		showPage( page_code );
	}

	private void showPage(int page_code){
		// 設定網頁顯示值
		WebViewParam param = new WebViewParam();
		param.enable_download = true;
		// Set to true here, while GeneralWebAppActivity sets it to false.
		param.do_clear_cache_and_cookie = true;
		param.enable_zoom = true;
		param.show_zoom_buttons = false;
		param.is_wide_view = false;
		param.enable_java_scrpit = true;
		param.enable_url_call_phone = true;
		setupWebview(param);

		// The list stays empty here. Only codes 100 and 101 go through buildGetRequestUrl, while
		// 102 and 103 use fixed URLs.
		ArrayList<AccessTokenParam> access_token_params = new ArrayList<>();
		String url = null;

		// 顯示網頁
		switch( page_code ){
			case PAGE_CODE_ONLINE_EDUCATION:
				url = TokenUtil.buildGetRequestUrl( "https://app.womens-health.example/OnlineEdu/webCover.php" , access_token_params );
				break;
			case PAGE_CODE_FREQUENT_ASK:
				url = TokenUtil.buildGetRequestUrl( "https://app.womens-health.example/FaqInfo/webDisplay.php" , access_token_params );
				break;
			case PAGE_CODE_POSTPARTUM_CENTER:
				url = "https://app.womens-health.example/PostpartumCenter/webIntro.php" ;
				break;
			case PAGE_CODE_POSTPARTUM_NOURISHMENT_DIET:
				url = "https://app.womens-health.example/PostpartumCenter/webNourishment.php" ;
				break;
			default:
				break;
		}
		// An unknown code goes to default and leaves url null, so nothing loads. This includes the
		// 0 that getInt returns when "page_code" is missing.
		if( url != null && url.length() > 0) {
			loadWebPage(url);
		}
	}

}
