/*
 * Loads a remote doctors page under a custom top bar instead of the action bar. setupTopBar runs
 * first because it inflates mTopBarView, which onPageLoadFinish later updates; the bar's back
 * button steps through web history or closes the screen, and its close button is shown only while
 * there is a page to go back to.
 */
package com.solvarix.about;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.brideren.R;
import tw.com.brideren.webapp.WebAppActivity;

public class OurDoctorActivity extends WebAppActivity
{

   private View mTopBarView;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setupTopBar();
      WebViewParam param = new WebViewParam();
      param.enable_download = false;
      param.do_clear_cache_and_cookie = true;
      param.enable_zoom = true;
      param.is_wide_view = false;
      param.enable_java_scrpit = true;
      param.enable_url_call_phone = true;
      setupWebview(param);
      loadWebPage("https://app.clinic.example/app/mfm/doctors/");
   }

   private void setupTopBar()
   {
      LayoutInflater inflater;
      inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Kept in a field so onPageLoadFinish can change the close button after each load and hand
      // the bar to setTopBar again.
      mTopBarView = inflater.inflate(R.layout.top_bar_for_web_app_3, null);

      LinearLayout btn_back = mTopBarView.findViewById(R.id.back_button);
      btn_back.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            if (getWebview().canGoBack())
            {
               getWebview().goBack();
            } else
            {
               finish();
            }
         }
      });

      ImageButton close = mTopBarView.findViewById(R.id.close_activity_button);
      close.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            finish();
         }
      });
      // Starts hidden since no earlier page exists yet; INVISIBLE still reserves its space in the
      // bar.
      close.setVisibility(View.INVISIBLE);
      TextView title = mTopBarView.findViewById(R.id.title_tv);
      title.setText("我們的醫師");
      setTopBar(mTopBarView);
   }

   @Override
   protected void onPageLoadFinish()
   {
      super.onPageLoadFinish();
      // Checked after every finished load, so following a link reveals the close button and going
      // back to the first page hides it again.
      if (getWebview().canGoBack())
      {
         View close = mTopBarView.findViewById(R.id.close_activity_button);
         close.setVisibility(View.VISIBLE);
      } else
      {
         View close = mTopBarView.findViewById(R.id.close_activity_button);
         close.setVisibility(View.INVISIBLE);
      }
      setTopBar(mTopBarView);
   }
}
