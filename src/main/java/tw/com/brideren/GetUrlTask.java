/*
 * Fetches a redirect address from a server off the main thread and opens it, with a deeplink
 * appended, through an ACTION_VIEW intent. doInBackground returns the raw response body, or a
 * fixed text when I/O fails. onPostExecute runs on the main thread and parses that text as JSON. A
 * true success flag with response.url starts the intent, a false flag shows the server's msg in a
 * dialog, and text that is not JSON, including the failure text, shows a network error dialog.
 */
package tw.com.brideren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.solvarix.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 *  向server取得要導向的網址
 */
public class GetUrlTask extends AsyncTask<Void, Void, String> {

    private final String TAG = GetUrlTask.class.getSimpleName();
    private String m_request_url;
    /**
     * Used on the main thread to start the viewer intent and to build the error dialogs.
     */
    private Activity mActivity;
    private String mDeeplink;

    public GetUrlTask(String request_url, Activity activity, String deeplink) {

        m_request_url = request_url;
        mActivity = activity;
        mDeeplink = deeplink;
    }

    @Override
    protected String doInBackground(Void... voids) {

        String result_string = null;

        try{

            URL request_url = new URL(m_request_url);
            HttpURLConnection urlConnection = (HttpURLConnection) request_url.openConnection();
            urlConnection.setRequestMethod("GET");
            // For HTTP error statuses (400 and up) getInputStream throws an IOException, which
            // leads to the fixed failure text.
            InputStream in = urlConnection.getInputStream();
            result_string = StringUtil.convertInputStream(in);
            in.close();
            urlConnection.disconnect();
        }
        catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            // This text is not JSON, so parsing in onPostExecute fails and the network error
            // dialog is shown.
            result_string = "Exception Occurred.";
        }

        return result_string;
    }

    @Override
    protected void onPostExecute(String result) {

        try{
            JSONObject result_json = new JSONObject(result);

            // A response without a success key counts as failure.
            boolean is_success = false;
            if(result_json.has("success")){
                is_success = result_json.getBoolean("success");
            }

            if(is_success){
                if(result_json.has("response")){
                    JSONObject response_json = result_json.getJSONObject("response");
                    if(response_json.has("url")){
                        String redirect_url = response_json.getString("url");

                        Intent intent = null;
                        try{
                            // The deeplink is URL-encoded as UTF-8 and added with "&", so the
                            // server URL is expected to already carry a query string. Example: a
                            // deeplink of "a b" becomes deep_link=a+b. If building the URL throws,
                            // for instance because mDeeplink is null, the bare server URL is
                            // opened instead.
                            String final_url = redirect_url + "&deep_link=" + URLEncoder.encode(mDeeplink, "UTF-8");
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(final_url));
                        }
                        catch (Exception ex){
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirect_url));
                        }

                        mActivity.startActivity(intent);
                    }
                }
            }
            else{

                if(result_json.has("msg")){
                    String message = result_json.getString("msg");
                    showErrorDialog(message);
                }
            }
        }
        catch (Exception ex){
            Log.e(TAG, ex.getMessage());
            showErrorDialog("請檢查您的網路連線。");
        }
    }

    /**
     * The OK button only dismisses the dialog.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
        alert.setMessage(message);
        alert.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        alert.create().show();
    }
}
