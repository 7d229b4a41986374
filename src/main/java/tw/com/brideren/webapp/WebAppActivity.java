/*
 * Hosts a full-screen WebView that a subclass sets up through setupWebview with a WebViewParam and
 * then drives with loadWebPage. loadWebPage takes either one URL or a list that is loaded one page
 * at a time, with three seconds between pages. A custom WebViewClient sends intent, dial,
 * messaging-app, short-video-link and "#interact#" URLs to other activities or to subclass hooks.
 * After each page finishes, the client reads a JSON command appended to the URL after "#inncom#",
 * which can close the activity, download an image, open a store page, show an advertisement or
 * open an outside link. Image downloads go through the runtime storage-permission check and a
 * download task that reports back through onTaskDone_download, and a success dialog then offers to
 * share the file. Page JavaScript alerts, confirms and prompts are shown as native dialogs.
 */
package tw.com.brideren.webapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.solvarix.images.DownloadImageTask;
import com.solvarix.main_page.MainActivity;
import com.solvarix.model.Advertisement;
import com.solvarix.util.LogUtil;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brideren.R;

public class WebAppActivity extends AppCompatActivity {
    private String TAG = "WebAppActivity";
    private RelativeLayout mTopBoxHolder;
    private WebView mWebview;
    private ProgressBar mProgressBar;


    /**
     * Pages still waiting to load after the current one; null means no list was given. It is the
     * same list object passed to loadWebPage(List), and entries are removed from its front as each
     * page starts.
     */
    private List<String> mUrlsToLoad = null;
    /**
     * Marker that separates a page URL from the command payload read in onPageFinished; split
     * treats it as a regular expression, but it has no special characters, so it matches
     * literally.
     */
    private final String CMD_TAG = "#inncom#";
    /**
     * Request code that ties the storage request in requestPermission to its answer in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 100;
    /**
     * Image URL from the latest "download" command, kept in a field because the permission request
     * can finish later, before downloadImage reads it.
     */
    private String current_image_url = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before connectViews, because its lookups need the inflated views;
        // every method that touches the WebView, progress bar or top bar relies on this having
        // run.
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_web_app);
        connectViews();
    }

    protected WebView getWebview()
    {
        return mWebview;
    }

    protected void hideTopBar()
    {
        mTopBoxHolder.setVisibility(View.GONE);
    }

    /**
     * Replaces whatever the top bar container held with the given view, so only one custom bar is
     * shown at a time.
     */
    protected void setTopBar(View view)
    {
        mTopBoxHolder.removeAllViews();
        mTopBoxHolder.addView(view);
    }

    private void connectViews()
    {
        mTopBoxHolder = findViewById(R.id.top_box_holder);

        mWebview = findViewById( R.id.webview );
        mProgressBar = findViewById( R.id.progress_bar );
    }

    /**
     * Not calling super means the back key neither steps back through WebView history nor closes
     * the activity; the "finish" page command and the error dialog's button are the ways shown
     * here to close it.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled
    }

    /**
     * Shows the ad image in a full-screen translucent dialog when it has a portrait URL, and
     * otherwise follows its link at once. In both paths a target of "browser" in any letter case
     * opens the link in an outside app, and any other target, null included, loads it in this
     * WebView.
     */
    void openAdvertisement(Advertisement advertisement)
    {
        if(advertisement != null && advertisement.getPortrait() != null && !advertisement.getPortrait().isEmpty()) {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_advertisement_display);

            Log.e(TAG, "openAdvertisement::"+advertisement);

            ImageView image = dialog.findViewById(R.id.image);

            Picasso.get().load(advertisement.getPortrait()).into(image);
            // The image is clickable only when there is a link; the popup command turns a link of
            // "0" into an empty string, so such ads offer only the close button.
            if(advertisement.getLink() != null && !advertisement.getLink().isEmpty()) {
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is dismissed first so it does not cover the page that openUrl
                        // then loads.
                        dialog.dismiss();
                        if(advertisement.getTarget() != null && advertisement.getTarget().equalsIgnoreCase("browser"))
                            openUrl(advertisement.getLink(), false);
                        else
                            openUrl(advertisement.getLink(), true);
                    }
                });
            }

            ((ImageButton)dialog.findViewById(R.id.closeBtn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } else {
            if(advertisement.getTarget() != null && advertisement.getTarget().equalsIgnoreCase("browser"))
                openUrl(advertisement.getLink(), false);
            else
                openUrl(advertisement.getLink(), true);
        }
    }

    /**
     * In-app URLs go straight to mWebview.loadUrl, so the routing in shouldOverrideUrlLoading and
     * its counter do not apply to that first request; other URLs go to whichever app handles
     * ACTION_VIEW.
     */
    private void openUrl(String urlStr, boolean isInApp)
    {
        Log.e(TAG, "openUrl::urlStr="+urlStr);
        Log.e(TAG, "openUrl::isInApp="+isInApp);
        if(isInApp)
        {
            mWebview.loadUrl( urlStr );
        } else {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
            startActivity(viewIntent);
        }
    }

    /**
     * Options read by setupWebview, set directly through the public fields. As a non-static inner
     * class, an instance needs an enclosing WebAppActivity, for example activity.new
     * WebViewParam(). By default JavaScript, zoom, wide view, downloads and dial links are off,
     * and built-in zoom controls are on.
     */
    public class WebViewParam
    {
        public boolean enable_download = false;
        public boolean do_clear_cache_and_cookie = false;
        public boolean enable_zoom = false;
        public boolean show_zoom_buttons = true;
        public boolean is_wide_view = false;
        public boolean enable_java_scrpit = false;
        public boolean enable_url_call_phone = false;
    }

    /**
     * Installs the dialog-based chrome client and the routing web client, then applies the flags
     * to the WebView settings. It must run after onCreate has connected the views. The client
     * keeps the param object, so a later change to enable_url_call_phone still affects routing,
     * while the other flags are read only here.
     */
    protected void setupWebview( WebViewParam param )
    {
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(WebAppActivity.this)
                        .setMessage(message)
                        .setPositiveButton("確定",
                                new AlertDialog.OnClickListener()
                                {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which)
                                    {
                                        result.confirm();
                                    }
                                })
                        .create()
                        .show();

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                new AlertDialog.Builder(WebAppActivity.this)
                        .setMessage(message)
                        .setPositiveButton("確定",
                                new AlertDialog.OnClickListener()
                                {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which)
                                    {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton("取消",
                                new AlertDialog.OnClickListener()
                                {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which)
                                    {
                                        result.cancel();
                                    }
                                }).create().show();

                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, final JsPromptResult result) {
                // The text field starts with the page's default value; OK returns the edited text
                // as the prompt() result and Cancel makes prompt() return null.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WebAppActivity.this);
                final EditText edittext = new EditText(WebAppActivity.this);
                edittext.setText(defaultValue);
                alertDialogBuilder.setMessage(message);
                alertDialogBuilder.setView(edittext);
                alertDialogBuilder.setPositiveButton("確定",
                        new AlertDialog.OnClickListener()
                        {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which)
                            {
                                String value = edittext.getText().toString();
                                result.confirm(value);
                            }
                        });
                alertDialogBuilder.setNegativeButton("取消",
                        new AlertDialog.OnClickListener()
                        {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which)
                            {
                                result.cancel();
                            }
                        });

                alertDialogBuilder.show();

                return true;
            }
        });

        mWebview.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Any load error shows a message with the error code and hides the WebView; the
                // error dialog's OK button, the only way out of it, finishes the activity.
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e(TAG, "onReceivedError::loading_counter=" + loading_counter);
                Log.e(TAG, "onReceivedError::Error(" + errorCode  + "):" + description);
                Log.e(TAG, "onReceivedError::failingUrl=" + failingUrl);

                String alertMessage = "連線異常 [" + errorCode + "]";
                showErrorDialog(alertMessage);

                mWebview.setVisibility(View.INVISIBLE);
            }

            // Counts navigations this client started that have not yet finished.
            // shouldOverrideUrlLoading adds one, routes that leave the WebView take it back at
            // once, and onPageFinished takes one off. Loads started with loadUrl from outside are
            // not counted, so after the first page the counter is -1, which is why the check uses
            // <= 0. Example: start at 0; the first page finishes and the count is -1; a tapped
            // link makes it 0; that page finishes and it is -1 again.
            private int loading_counter = 0;
            // URL of the last page whose popup command was handled; a repeated finish for the same
            // URL returns early, so one ad is not opened twice.
            private String originalPopupUrl = "";

            @Override
            public void onPageStarted( WebView view, String url, Bitmap bitmap )
            {
                super.onPageStarted( view, url, bitmap );
                LogUtil.debugWeb( TAG, "onPageStarted::loading_counter=" + loading_counter );
                Log.e( TAG, "onPageStarted::url=" + url );

                // Only shown here; onPageFinished hides it once nothing is pending and no queued
                // pages remain.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loading_counter++;
                LogUtil.debugWeb( TAG, "shouldOverrideUrlLoading::loading_counter=" + loading_counter );
                Log.e( TAG, "shouldOverrideUrlLoading::url=" + url );

                if(url.startsWith("intent://"))
                {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            if (fallbackUrl != null) {
                                Log.e(TAG, "shouldOverrideUrlLoading::fallbackUrl=" + fallbackUrl );
                                view.loadUrl(fallbackUrl);
                                return true;
                            }
                            // With no fallback the app it names opens, as a browser would.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // When no app handles the intent, the exception is only logged and
                                // the current page stays.
                                e.printStackTrace();
                            }
                            // The navigation left the WebView, so no onPageFinished will balance
                            // the earlier increment.
                            loading_counter--;
                            return true;
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }

                // Dial links leave the WebView only when the param allows it; otherwise a "tel:"
                // URL reaches the final loadUrl. ACTION_DIAL opens the dialer with the number
                // filled in, without placing the call.
                if( param.enable_url_call_phone )
                {
                    if(url.startsWith("tel:"))
                    {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);

                        loading_counter--;
                        return true;
                    }
                }

                // Links on this host go to openWithLineApp, which opens them in the app whose
                // package it checks for.
                if( url.startsWith( "http://line.naver.jp/" ) )
                {
                    openWithLineApp( url );
                    loading_counter--;
                    return true;
                }

                // Any URL containing "#interact#" is passed to openWithMessageDetailPage, which
                // does nothing here, so a subclass decides what such links open.
                if (url.contains("#interact#") ) {
                    openWithMessageDetailPage( url );
                    loading_counter--;
                    return true;
                }

                // Short video links are handed to an outside ACTION_VIEW handler instead of
                // loading in the WebView.
                if (url.startsWith("https://youtu.be") ) {
                    Uri youtuUrl = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, youtuUrl);
                    startActivity(intent);
                    loading_counter--;
                    return true;
                }

                Log.e( TAG, "===>view.loadUrl" );
                // Everything else loads in this same WebView. Returning true after the explicit
                // load stops the WebView from loading the URL a second time, and the increment
                // stays until onPageFinished.
                view.loadUrl( url );
                Log.e( TAG, "<===view.loadUrl" );

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                loading_counter--;
                LogUtil.debugWeb( TAG, "onPageFinished::loading_counter=" + loading_counter );
                Log.e( TAG, "onPageFinished::mUrlsToLoad=" + mUrlsToLoad );
                // Only when no counted navigation is pending does the page count as settled. The
                // progress bar stays up while queued pages remain, the next queued page loads
                // three seconds later, and onPageLoadFinish is called.
                if(loading_counter<=0)
                {
                    if( mUrlsToLoad != null && mUrlsToLoad.size() > 0 )
                        mProgressBar.setVisibility(View.VISIBLE);
                    else
                        mProgressBar.setVisibility(View.GONE);

                    if( mUrlsToLoad != null )
                    {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // The queue is checked again because the runnable runs three
                                // seconds later, when another finish may already have taken the
                                // entry.
                                if(mUrlsToLoad != null && mUrlsToLoad.size() > 0)
                                {
                                    String url = mUrlsToLoad.get(0);
                                    mUrlsToLoad.remove(0);
                                    loadWebPage(url);
                                }
                            }
                        }, 3000);
                    }

                    onPageLoadFinish();
                }

                // Command URLs look like "page#inncom#payload"; the part after the marker is
                // Base64-decoded as UTF-8 JSON. If decoding throws, which also happens when
                // nothing follows the marker, the raw text is tried as JSON instead, and an empty
                // or unparsable payload ends in a logged JSONException. Commands run on every
                // finish, whatever the counter says.
                if(url.contains(CMD_TAG))
                {
                    String[] parts = url.split(CMD_TAG);
                    String jsonStr = "";
                    try
                    {
                        byte[] data = Base64.decode(parts[1], Base64.DEFAULT);
                        jsonStr = new String(data, "UTF-8");
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        jsonStr = parts.length > 1 ? parts[1] : "";
                    }

                    try {
                        JSONObject cmd_json = (new JSONObject(jsonStr));
                        // One object has one "cmd" value, so at most one branch below runs;
                        // commands missing their required key ("url" or "APP") are skipped or end
                        // in the caught JSONException.
                        if (cmd_json.has("cmd")) {
                            String cmd = cmd_json.getString("cmd");
                            if (cmd.equals("finish"))
                                finish();
                            if (cmd.equals("download") && cmd_json.has("url")) {
                                current_image_url = cmd_json.getString("url");
                                // The URL is stored before the permission check because, when
                                // permission must be requested, the download starts later from
                                // onRequestPermissionsResult.
                                checkPermissionAndDownload();
                            }
                            if (cmd.equals("install") && cmd_json.has("APP")) {
                                String packageName = cmd_json.getString("APP");
                                installApp(packageName);
                            }
                            // The whole payload is mapped onto Advertisement with Gson, and a link
                            // of "0" is treated as no link. A keep value of zero or less hands the
                            // ad to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing
                            // MainActivity in the task comes forward and the activities above it,
                            // this one included, close. A positive keep shows the ad here over the
                            // page.
                            if (cmd.equals("popup")) {
                                if(originalPopupUrl.equals(url))
                                    return;
                                originalPopupUrl = url;

                                Gson gson = new Gson();
                                Advertisement advertisement = gson.fromJson(jsonStr, Advertisement.class);
                                Log.e(TAG, "advertisement="+advertisement);
                                if(advertisement != null)
                                {
                                    if(advertisement.getLink() != null && advertisement.getLink().equals("0"))
                                        advertisement.setLink("");
                                    if (advertisement.getKeep() <= 0) {
                                        Intent intent = new Intent(WebAppActivity.this, MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("advertisement", advertisement);
                                        startActivity(intent);
                                    } else
                                        openAdvertisement(advertisement);
                                }
                            }
                            // Opens the given URL outside the app; a missing "url" throws a
                            // JSONException, which is caught below.
                            if(cmd.equals("new_out_page"))
                            {
                                String dest_url = cmd_json.getString("url");
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dest_url));
                                startActivity(intent);
                            }
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();

                    }

                }
            }
        });

        if( param.enable_download )
        {
            // Files are saved to the public Downloads folder through the system DownloadManager,
            // under the name from extractFileName, with a notification when done. The WebView's
            // cookies for the URL are copied over because DownloadManager, not the WebView, makes
            // the request.
            mWebview.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long size) {
                    String filename = extractFileName(contentDisposition);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.allowScanningByMediaScanner();

                    request
                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                    // Add cookie to authenticate download request
                    String cookie = CookieManager.getInstance().getCookie(url);
                    request.addRequestHeader("Cookie", cookie);

                    // Start download
                    DownloadManager downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
                    downloadManager.enqueue(request);

                }
            });
        }

        // Each setting is written both ways, so a second setupWebview call can turn it off again.
        if( param.enable_java_scrpit )
            mWebview.getSettings().setJavaScriptEnabled(true);
        else
            mWebview.getSettings().setJavaScriptEnabled(false);

        // Wide view is only ever switched on; a later call with is_wide_view false leaves the
        // earlier settings in place.
        if( param.is_wide_view )
        {
            mWebview.getSettings().setLoadWithOverviewMode(true);
            mWebview.getSettings().setUseWideViewPort(true);
        }

        if( param.enable_zoom )
            mWebview.getSettings().setSupportZoom(true);
        else
            mWebview.getSettings().setSupportZoom(false);


        // Clearing happens here, so it affects pages only when setupWebview runs before
        // loadWebPage.
        if( param.do_clear_cache_and_cookie )
        {
            clearCookies();
            mWebview.clearCache( true );
        }

        if( param.show_zoom_buttons )
            mWebview.getSettings().setBuiltInZoomControls( true );
        else
            mWebview.getSettings().setBuiltInZoomControls( false );

    }

    private void installApp(String packageName)
    {
        String url = "market://details?id=" + packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);

    }

    /**
     * Scans the installed applications for the one package. If it is found, the link opens through
     * an intent pinned to that package; otherwise a toast asks the user to install the app.
     */
    private void openWithLineApp( String linkUrl )
    {
        boolean isAppInstalled=false;
        List<ApplicationInfo> packages;
        PackageManager pm;

        pm = getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals("jp.naver.line.android"))
            {
                isAppInstalled=true;
                break;
            }
        }

        if(isAppInstalled)
        {
            Intent lineIntent = new Intent(android.content.Intent.ACTION_VIEW);
            lineIntent.setData(Uri.parse(linkUrl));
            lineIntent.setPackage("jp.naver.line.android");
            startActivity(lineIntent);
        }
        else
            Toast.makeText( this, "請安裝 Line App", Toast.LENGTH_SHORT ).show();
    }

    protected void loadWebPage( String url )
    {
        LogUtil.debugWeb( TAG, "Page URL: " + url );
        // The bar is shown before loading because onPageStarted fires only once the load actually
        // begins.
        mProgressBar.setVisibility( View.VISIBLE );
        mWebview.loadUrl( url );
    }

    /**
     * Takes the first URL, removes it from the caller's list and keeps the rest in mUrlsToLoad for
     * onPageFinished, so the list must have at least one element and support remove. Example: [A,
     * B, C] loads A and queues [B, C]; when A finishes, B loads 3 s later, leaving [C]; then C
     * loads; when C finishes the queue is empty and the bar is hidden.
     */
    protected void loadWebPage( List<String> urls )
    {
        String url = urls.get(0);
        urls.remove(0);
        mUrlsToLoad = urls;
        loadWebPage( url );
    }

    /**
     * Parses the Content-Disposition value with the Apache HTTP header classes and uses only a
     * first element named "attachment" that has a filename parameter. Everything up to the last
     * '/' or '\' is cut off, and empty, "." or ".." names fall back to "download", as does a null
     * header. Example: attachment; filename="../docs/a.pdf" gives "a.pdf", and inline;
     * filename="a.pdf" gives "download".
     */
    private String extractFileName(String contentDisposition)
    {
        Header contentDispositionHeader = new BasicHeader("Content-Disposition", contentDisposition);
        HeaderElement[] elements = contentDispositionHeader.getElements();
        if (elements.length > 0)
        {
            HeaderElement element = elements[0];
            if (element.getName().equalsIgnoreCase("attachment"))
            {
                NameValuePair fileNamePair = element.getParameterByName("filename");
                if (fileNamePair != null && fileNamePair.getValue() != null)
                {
                    String value = fileNamePair.getValue();
                    String name = value.substring(Math.max(value.lastIndexOf('/'), value.lastIndexOf('\\')) + 1);
                    if (!name.isEmpty() && !name.equals(".") && !name.equals(".."))
                        return name;
                }
            }
        }
        return "download";
    }

    private void clearCookies()
    {
        // On API 22 and up, removeAllCookies with no callback is followed by flush to persist the
        // removal. Older versions use CookieSyncManager to remove all cookies and session cookies,
        // then sync the change to storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            Log.d(TAG, "Using ClearCookies code for API >="+Build.VERSION_CODES.LOLLIPOP_MR1);
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
        else
        {
            Log.d(TAG, "Using ClearCookies code for API <"+Build.VERSION_CODES.LOLLIPOP_MR1);
            CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(this);
            cookieSyncMngr.startSync();
            CookieManager cookieManager=CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    private void checkPermissionAndDownload()
    {
        // The runtime WRITE_EXTERNAL_STORAGE check runs only on API 23 through 32; below 23 and
        // from 33 on, the download starts without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Log.d("Permission", "Device is M or above");

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
            {
                Log.d("Permission", "WRITE_EXTERNAL_STORAGE granted");
                downloadImage();
            }
            else {
                Log.d("Permission", "WRITE_EXTERNAL_STORAGE not-granted");
                requestPermission();
            }
        }
        else
        {
            Log.d("Permission", "Device is Pre-M");
            downloadImage();
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the storage request code is handled. A grant starts the pending download of
        // current_image_url; a denial, or an empty result when the request was interrupted, shows
        // the dialog that points to app settings.
        switch (requestCode)
        {
            case REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Log.d("Permission", "Granted");
                    //Download image
                    downloadImage();
                }
                else
                {
                    Log.d("Permission", "Denied");
                    showNeedPermissionDialog();
                }
                break;
        }
    }

    /**
     * Cannot be dismissed by tapping outside or pressing back. The settings button opens this
     * app's details page, where the permission can be granted by hand, and Cancel only closes the
     * dialog.
     */
    private void showNeedPermissionDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WebAppActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialog_title = inflater.inflate(R.layout.dialogview, null);
        TextView tvTitle = dialog_title.findViewById(R.id.txtContent);
        alertDialogBuilder.setCustomTitle(dialog_title);

        tvTitle.setText("下載檔案需要「讀寫儲存空間的權限」才能完成，請允許權限以繼續");

        alertDialogBuilder.setPositiveButton("前往設定",
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:tw.com.brideren"));
                        startActivity(intent);
                    }
                });

        alertDialogBuilder.setNegativeButton("取消",
                new AlertDialog.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int id) {

                    }
                });

        alertDialogBuilder.setCancelable(false);

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();

    }

    /**
     * Broadcasts a media-scanner request for the saved file so that it shows up in gallery apps.
     */
    private void addImageToGallery(String filePath) {
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        scanFileIntent.setData(uri);
        sendBroadcast(scanFileIntent);
    }

    /**
     * Uses the URL's last path segment as the file name and passes it, the URL and this activity
     * to DownloadImageTask.
     */
    private void downloadImage()
    {
        final String url = current_image_url;
        Uri uri = Uri.parse(url);
        String lastPathSegment = uri.getLastPathSegment();

        (new DownloadImageTask(this, lastPathSegment, url)).execute();
    }

    /**
     * Handles the result of an image download. A saved file is registered with the media scanner
     * and shown in the success dialog, a cancelled download gets its own message, and any other
     * status is reported as a broken network connection.
     */
    public void onTaskDone_download(final int status, String image_actual_path)
    {
        if(status == DownloadImageTask.STATUS_SAVED)
        {
            addImageToGallery( image_actual_path );
            showDownloadSuccessDialog(image_actual_path);
        }
        else if(status == DownloadImageTask.STATUS_CANCELLED)
        {
            showAlertDialog("您已經取消下載");
        }
        else
            showAlertDialog("網路連線中斷, 請檢查您的網路連線");
    }

    /**
     * Not cancelable, so only the OK button closes it.
     */
    private void showAlertDialog(String alertMessage)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WebAppActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialog_title = inflater.inflate(R.layout.dialogview, null);
        TextView tvTitle = dialog_title.findViewById(R.id.txtContent);
        alertDialogBuilder.setCustomTitle(dialog_title);

        tvTitle.setText(alertMessage);

        alertDialogBuilder.setPositiveButton("確定",
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        alertDialogBuilder.setCancelable(false);

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    private void showDownloadSuccessDialog(final String actual_path)
    {
        int pos = actual_path.indexOf("禾馨醫療");
        String store_path = "檔案管理員/" + actual_path.substring(pos);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WebAppActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialog_title = inflater.inflate(R.layout.dialogview, null);
        TextView tvTitle = dialog_title.findViewById(R.id.txtContent);
        alertDialogBuilder.setCustomTitle(dialog_title);

        tvTitle.setText("您的影像已經成功下載至:\n" + store_path);

        alertDialogBuilder.setPositiveButton("確定",
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        alertDialogBuilder.setNegativeButton("分享影像",
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Uri photoURI = Uri.parse("file://"+actual_path);
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                            try{
                                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                m.invoke(null);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);

                        shareIntent.setType(getMimeType(photoURI));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                        startActivity(Intent.createChooser(shareIntent, "分享影像"));
                    }
                });

        alertDialogBuilder.setCancelable(false);

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    /**
     * Content URIs ask the ContentResolver; other URIs take the extension from the URL text in
     * lower case. For example, ".../photo.JPG" gives "jpg" and "image/jpeg". The result is null
     * when the type is unknown.
     */
    private String getMimeType(Uri uri) {
        String mimeType = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            mimeType = getContentResolver().getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                    .toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }

    @Override
    public void finish() {
        // Removes every view from the window's decor view, the WebView included, before the normal
        // finish; the page's "finish" command and the error dialog both go through this override.
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();
        super.finish();
    }

    /**
     * Not cancelable, and its only button, OK, closes the whole activity.
     */
    private void showErrorDialog(String message)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WebAppActivity.this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialogBuilder.create().show();
    }
    /** Implement the following method in derived class if needed
     */
    protected void openWithMessageDetailPage( String url )
    {

    }

    /**
     * Called from onPageFinished whenever no counted navigation is pending, after the queue step;
     * empty here so that subclasses can react.
     */
    protected void onPageLoadFinish()
    {

    }
}
