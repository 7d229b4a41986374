/*
 * Opens a form-signing page in the inherited web view, either directly from a "deeplink" Intent
 * extra or from an address fetched from the server. Without a non-empty deeplink,
 * fetchUrlAndShowPage sends the user's patient number, ID and a token signed over those two
 * values. GetUrlTask runs the GET off the main thread, and onPostExecute reads the JSON reply. On
 * success it loads response.url; otherwise it shows the reply's msg in a dialog whose button
 * closes the screen. The top bar works like the other web screens: back steps through web history,
 * and close appears once there is history.
 */
package tw.com.brideren;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.LoginUtil;
import com.solvarix.util.StringUtil;
import com.solvarix.util.TokenUtil;

import nortador.pack.UserAccountPack;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tw.com.brideren.webapp.WebAppActivity;

/**
 * 電子表單簽核。
 *
 */
public class SignDocActivity extends WebAppActivity
{
    private final String TAG = "SignDocActivity";
    /**
     * Kept as a field so onPageLoadFinish can toggle the close button on the bar built here.
     */
    private View mTopBarView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupTitleBar();
        // The bar and web view modes are set before anything loads, because either branch below
        // loads a page right away or when the reply arrives.
        setWebviewModes();

        // 取得 deeplink
        String deeplink = "";
        // Intent.getExtras returns null when no extras were sent, so data.getString throws. The
        // catch then leaves deeplink empty, and the server fetch runs instead.
        try
        {
            Bundle data = getIntent().getExtras();
            deeplink = data.getString("deeplink");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // 有帶入 deeplink 的場景
        if(deeplink != null && !deeplink.isEmpty())
        {
            loadWebPage(deeplink);
        }
        // 沒有帶入 deeplink 的場景
        else
        {
            fetchUrlAndShowPage();
        }
    }

    /**
     * 設置上方 title bar。
     */
    private void setupTitleBar()
    {
        String service_name = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) getSystemService(service_name);
        mTopBarView = inflater.inflate(R.layout.top_bar_for_web_app_3, null);
        LinearLayout back_btn_v = (LinearLayout) mTopBarView.findViewById(R.id.back_button);
        back_btn_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getWebview().canGoBack())
                {
                    getWebview().goBack();
                }
                else
                {
                    finish();
                }
            }
        });

        ImageButton close_btn = (ImageButton) mTopBarView.findViewById(R.id.close_activity_button);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        close_btn.setVisibility(View.INVISIBLE);

        TextView title = (TextView) mTopBarView.findViewById(R.id.title_tv);
        title.setText("電子表單簽核");
        setTopBar(mTopBarView);
    }

    /**
     * 設定 webview mode。
     */
    private void setWebviewModes()
    {
        WebViewParam param = new WebViewParam();
        // Unlike the newborn and operation screens, downloads are allowed here and the cache and
        // cookies are cleared.
        param.enable_download = true;
        param.do_clear_cache_and_cookie = true;
        param.enable_zoom = true;
        param.is_wide_view = false;
        param.enable_java_scrpit = true;
        param.enable_url_call_phone = true;
        setupWebview(param);
    }

    /**
     * 向server取得 web page url，並在confirm成功後顯示頁面
     */
    private void fetchUrlAndShowPage()
    {
        // 取得 User Info
        UserAccountPack user_info = LoginUtil.getLoginInfo(this);
        String pno = user_info.getMfm_serial();
        String id = user_info.getTwid();

        // 設定傳 server 取得url 參數。
        String access_token = genAccessToken();
        String base_url = "https://app.clinic-portal.example/sign/url.php";
        String request_url = base_url +
                "?patientNo=" + pno +
                "&twid=" + id +
                "&access_token=" + access_token;

        GetUrlTask task = new GetUrlTask(request_url);
        // AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread,
        // so loadWebPage and the dialog are called on the UI thread.
        task.execute();
    }

    /**
     * 產生 Access Token。
     *
     * @return - md5 後的 token
     */
    private String genAccessToken()
    {
        // 取得 User Info
        UserAccountPack user_info = LoginUtil.getLoginInfo(this);
        String pno = user_info.getMfm_serial();
        String id = user_info.getTwid();

        // 取得 token
        List<AccessTokenParam> params = new ArrayList<>();
        params.add(new AccessTokenParam("patientNo", pno));
        params.add(new AccessTokenParam("twid", id));
        String token = TokenUtil.genAccessToken(params);

        return token;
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
     * 跳出 dialog，顯示 msg
     *
     * @param msg - 顯示的訊息
     */
    private void showErrorDialog(String msg)
    {
        AlertDialog.Builder ad_builder = new AlertDialog.Builder(this);
        ad_builder.setMessage(msg);
        ad_builder.setPositiveButton("確定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The dialog's only button closes the whole activity, so a confirmed error ends
                // the screen.
                finish();
            }
        });
        ad_builder.create().show();
    }

    /**
     * 向server request 取得電子表單的 url
     *
     *
     */
    private class GetUrlTask extends AsyncTask<Void, Void, String>
    {
        /**
         * The full request address with its query is built by fetchUrlAndShowPage; the task only
         * sends it.
         */
        private String m_request_url;

        /**
         * Constructor
         *
         * @param request_url - 傳 server 的request
         */
        public GetUrlTask(String request_url)
        {
            m_request_url = request_url;
        }

        @Override
        protected String doInBackground(Void... params)
        {
            String result = "";
            HttpURLConnection urlConnection = null;

            try
            {
                URL url = new URL(m_request_url);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // HttpURLConnection throws IOException here for error status codes as well as for
                // connection failures.
                InputStream in = urlConnection.getInputStream();
                result = StringUtil.convertInputStream(in);
                in.close();
                urlConnection.disconnect();
            }
            catch (IOException e)
            {
                // This text is not JSON, so new JSONObject in onPostExecute throws and the
                // network-check dialog is shown.
                result = "Exception Occurred.";
                Log.e(TAG, String.valueOf(e.getMessage()));
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                JSONObject reply = new JSONObject(result);

                // 執行錯誤，跳出 dialog 顯示 message
                boolean success = (reply.has("success")) ? reply.getBoolean("success") : false;
                if(!success)
                {
                    if(reply.has("msg"))
                    {
                        String msg = reply.getString("msg");
                        showErrorDialog(msg);
                    }
                    return;
                }

                // 執行成功，顯示 web page
                if(reply.has("response"))
                {
                    JSONObject response = reply.getJSONObject("response");

                    if(response.has("url"))
                    {
                        String url = response.getString("url");
                        loadWebPage(url);
                    }
                }
            }
            catch (Exception e)
            {
                // Reached by any JSON parse or type error, including the non-JSON text from a
                // failed request.
                Log.e(TAG, String.valueOf(e.getMessage()));
                showErrorDialog("請檢查您的網路連線。");
            }
        }
    }

}
