/*
 * Sends a one-off GET request, off the main thread, that marks a message read on the server. The
 * constructor builds the full URL up front and signs the three identifiers with an access token
 * computed from the same name/value pairs. doInBackground fetches the response body, and
 * onPostExecute only logs it.
 */
package com.solvarix.message;

import android.os.AsyncTask;
import android.util.Log;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.StringUtil;
import com.solvarix.util.TokenUtil;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MarkMessageAsReadTask extends AsyncTask<Void, Void, String> {
    /**
     * Held weakly so a running request does not keep a closed activity alive; nothing below reads
     * it.
     */
    private WeakReference<MessageCenterActivity> mWeakActivity;
    private String mURL;

    public MarkMessageAsReadTask(MessageCenterActivity activity, String patientNo, String twid, String messageId) {
        mWeakActivity = new WeakReference<>(activity);

        // These pairs feed the token, and they match the query parameters appended below.
        List<AccessTokenParam> list_param = new ArrayList<AccessTokenParam>();
        list_param.add(new AccessTokenParam("patientNo", patientNo));
        list_param.add(new AccessTokenParam("twid", twid));
        list_param.add(new AccessTokenParam("messageId", messageId));

        mURL = "https://app.clinic.example/MessageCenter/readNotify.php?patientNo="
                + patientNo + "&twid=" + twid + "&messageId=" + messageId
                + "&access_token=" + TokenUtil.genAccessToken(list_param);
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            URL url = new URL(mURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both the connect and read limits are 30 seconds.
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();

            InputStream is = conn.getInputStream();
            String response = StringUtil.convertInputStream(is);

            if (is != null) {
                is.close();
            }
            conn.disconnect();

            return response;
        }
        catch (Exception e) {
            // Any failure, including a bad URL, a timeout or an HTTP error status thrown from
            // getInputStream, ends in a null response.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        // A null response is logged as the text "null".
        Log.d("MarkMessageAsReadTask", "Response: " + response);
    }
}
