/*
 * Registers the device and user with a remote devices endpoint on a background thread, and passes
 * the parsed reply to the main screen. The constructor only stores values. doInBackground then
 * calls sendRequest up to RETRY_LIMIT times and stops early once the reply JSON holds a true
 * "success". onPostExecute parses the last reply and delivers it only while the weakly held
 * context is still alive and is a MainActivity.
 */
package com.solvarix.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.solvarix.main_page.MainActivity;
import com.solvarix.util.CoreUtility;
import com.solvarix.util.StringUtil;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConnectUserInfoAndGcmIdTask extends AsyncTask<Void, Void, String>
{
    /**
     * At most three POSTs go out per run; there is no wait between them.
     */
    private final int RETRY_LIMIT = 3;
    private String m_data_patient_no;
    private String m_data_twid;
    private String m_data_device_os;
    private String m_data_device_token;
    private String m_data_app_version;
    private String m_data_access_token;
    private String m_password;
    /**
     * Held weakly so the task does not keep a closed screen in memory. sendRequest reads
     * ANDROID_ID through it, and onPostExecute checks it before calling back.
     */
    private WeakReference<Context> mWeakReference;

    public ConnectUserInfoAndGcmIdTask(
            Context context,
            String pno, String twid,
            String os,
            String token,
            String version,
            String token_str,
            String pwd)
    {
        mWeakReference = new WeakReference<Context>(context);

        m_data_device_os = os;
        m_data_patient_no = pno;
        m_data_twid = twid;
        m_data_device_token = token;
        m_data_app_version = version;
        m_data_access_token = token_str;
        m_password = pwd;

        Log.e("GCM", "Device Token: " + m_data_device_token);
    }

    @Override
    protected String doInBackground(Void... params)
    {
        boolean isSuccess = false;
        String response_string = "";

        // Each pass overwrites response_string, so the value returned is the last attempt's body.
        // If all three attempts fail, that is the third failure text.
        for(int i = 0; i < RETRY_LIMIT; i++)
        {
            response_string = sendRequest();

            try
            {
                // A failure text such as "Error :timeout" is not JSON, so parsing throws and the
                // pass counts as failed. A JSON reply without a "success" key leaves isSuccess
                // false, so the loop retries.
                JSONObject jsonObject = new JSONObject(response_string);
                if (jsonObject.has("success"))
                {
                    isSuccess = jsonObject.getBoolean("success");
                }
            }
            catch (Exception e)
            {
                Log.e("FCMx", e.getMessage());
                isSuccess = false;
            }

            if(isSuccess)
            {
                break;
            }
        }

        return response_string;
    }

    /**
     * Builds a JSON body from the stored fields and the device properties, POSTs it, and returns
     * the reply text. It never throws: any exception is turned into "Error :" plus the message.
     */
    private String sendRequest()
    {
        String response_string = "";

        try
        {
            Log.e("FCM", "Calling API: ConnectUserInfoAndGcmIdTask");

            Map<String, String> map = new HashMap<>();
            map.put("patientNo", m_data_patient_no);
            map.put("twid", m_data_twid);
            map.put("deviceOs", m_data_device_os);
            // osVersion carries the numeric API level, and osSDK carries the release string.
            map.put("osVersion", "" + Build.VERSION.SDK_INT);
            map.put("osSDK", Build.VERSION.RELEASE);
            map.put("appVersion", m_data_app_version);
            map.put("credential", m_password);
            map.put("deviceToken", m_data_device_token);
            map.put("deviceBrand", Build.BRAND);
            map.put("deviceModel", Build.MODEL);
            map.put("deviceId", Settings.Secure.getString(mWeakReference.get().getContentResolver(), Settings.Secure.ANDROID_ID));

            Log.e("FCM", "url="+ "https://api.healthcenter.example/app/devices");

            // the request body carries the credential, so it is not logged
            String jsonString = CoreUtility.getJSONString(map);

            URL connectURL = new URL("https://api.healthcenter.example/app/devices");
            HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();
            // Encoded to UTF-8 before the headers are set, so Content-Length counts bytes, not
            // characters. For example, two CJK characters give 6 bytes.
            byte[] data = jsonString.getBytes(Charset.forName("UTF-8"));

            conn.setDoOutput(true);
            // A redirect reply is read as is and is not followed to another address.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestProperty("Content-Length", Integer.toString(data.length));
            conn.setUseCaches(false);

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();

            // getInputStream throws for 4xx and 5xx statuses, so those end in the catch as an
            // "Error :" string.
            InputStream istream = conn.getInputStream();
            response_string = StringUtil.convertInputStream(istream);
            istream.close();
            conn.disconnect();

            Log.e("FCM", "Calling API: response_string=" + response_string);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            response_string = "Error :" + e.getMessage();
        }

        return response_string;
    }

    @Override
    protected void onPostExecute(String response_string)
    {
        // json stays null when the reply is not JSON, and MainActivity then receives null.
        JSONObject json = null;
        try
        {
            json = new JSONObject(response_string);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if(mWeakReference.get() != null)
        {
            // Any other kind of context gets no callback.
            if(mWeakReference.get() instanceof MainActivity)
            {
                ((MainActivity)(mWeakReference.get())).onConnectUserInfoTaskDone(json);
            }
        }
    }
}
