/*
 * Hosts a web page inside the shared web-app screen, under a custom top bar that shows a title
 * passed in by the launching intent. onCreate reads the title, builds the top bar, configures the
 * web view and then loads one fixed channel page. The back button walks back through the web
 * view's history and closes the activity only when there is none left. After each page load the
 * close button is shown when there is history to go back through and hidden otherwise, and the bar
 * is handed to setTopBar again.
 */
package com.solvarix.videos;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.brideren.R;
import tw.com.brideren.webapp.WebAppActivity;

public class VideosActivity extends WebAppActivity {

    /**
     * Extra key the caller must put in the launching intent; the value becomes the top-bar title.
     */
    public static final String INTENT_TITLE = "INTENT_TITLE" ;

    /**
     * Kept after setupTopBar so that onPageLoadFinish can switch the close button's visibility.
     */
    private View mTopBarView = null ;

    private String title = "" ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before setupTopBar because the title text view is filled from this field while the
        // bar is built.
        title = getIntent().getExtras().getString(INTENT_TITLE) ;

        setupTopBar();

        // The web view is configured with these options before the page is loaded on the next
        // lines.
        WebViewParam param = new WebViewParam();
        param.enable_download = false ;
        param.do_clear_cache_and_cookie = true ;
        param.enable_zoom = false ;
        param.is_wide_view = false ;
        param.enable_java_scrpit = true ;
        param.enable_url_call_phone = false ;

        this.setupWebview(param);
        this.loadWebPage("https://app.videoportal.example/TalkVideo/channel.php");
    }

    private void setupTopBar(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        mTopBarView = inflater.inflate(R.layout.top_bar_for_web_app_3, null);

        LinearLayout back_button = (LinearLayout) mTopBarView.findViewById(R.id.back_button);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back steps through the page history first and finishes the activity only at the
                // first page.
                if(getWebview().canGoBack()){
                    getWebview().goBack();
                }else{
                    finish();
                }
            }
        });

        final ImageButton close_activity_button = (ImageButton) mTopBarView.findViewById(R.id.close_activity_button);

        close_activity_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Starts hidden because the first page has no history; onPageLoadFinish shows it once
        // there is some.
        close_activity_button.setVisibility(View.INVISIBLE);

        TextView title_tv = (TextView)mTopBarView.findViewById(R.id.title_tv) ;
        title_tv.setText(title);

        setTopBar(mTopBarView);
    }

    @Override
    protected void onPageLoadFinish(){
        super.onPageLoadFinish();

        // The close button is visible only when back would step to an earlier page instead of
        // closing.
        if(this.getWebview().canGoBack()){
            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.VISIBLE);
        }else{
            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.INVISIBLE);
        }
        setTopBar(mTopBarView);
    }
}
