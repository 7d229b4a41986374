/*
 * Shows a bundled HTML page chosen by the code extra sent from LittleDetailActivity, using web
 * view flags that differ from the remote-page screens. Back and the home button both close the
 * screen directly instead of stepping through page history.
 */
package com.solvarix.about;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;

import tw.com.brideren.webapp.WebAppActivity;

public class LittleDetailWebViewActivity extends WebAppActivity
{
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      getSupportActionBar().show();
      setTitle("小細節大不同");

      Bundle extras = getIntent().getExtras();
      // A missing code falls back to 0, which builds the path to 0.html.
      int code = extras.getInt("code", 0);
      readHtmlFormAssets(code);
   }

   private void readHtmlFormAssets(int code)
   {
      WebViewParam param = new WebViewParam();
      param.enable_download = false;
      param.do_clear_cache_and_cookie = true;
      param.enable_zoom = true;
      param.is_wide_view = true;
      param.enable_java_scrpit = false;
      param.enable_url_call_phone = false;
      setupWebview(param);
      WebView webview = getWebview();
      webview.loadUrl("file:///android_asset/html/little_detail/"+code+".html");
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      switch (item.getItemId())
      {
         case android.R.id.home:
            finish();
            break;
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   public void finish()
   {
      // Runs for back, home and any other finish call, clearing the window's views before the
      // activity closes.
      ViewGroup view = (ViewGroup) getWindow().getDecorView();
      if (view != null)
         view.removeAllViews();
      super.finish();
   }

   @Override
   public void onBackPressed()
   {
      finish();
   }
}
