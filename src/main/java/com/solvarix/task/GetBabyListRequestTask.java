/*
 * Fetches a user's baby list with a GET built from the patient number and twid, turns it into a
 * GetBabyListResponseBean off the main thread, and returns it to a weakly held listener. The URL
 * is built once in the constructor. doInBackground sends the request and wraps the reply, and
 * onPostExecute delivers the result unless the listener is gone.
 */
package com.solvarix.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.model.GetBabyListInterface;
import com.solvarix.model.GetBabyListResponseBean;
import com.solvarix.util.StringUtil;
import com.solvarix.util.UrlUtil;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

// 取得使用者的 baby list
public class GetBabyListRequestTask extends AsyncTask<Void, Void, GetBabyListResponseBean>
{
    /**
     * Weak, so a closed screen waiting on the reply is not kept alive.
     */
    private WeakReference<GetBabyListInterface> mWeakActivity;
    private String mURL = "";

    public GetBabyListRequestTask(
            GetBabyListInterface target,
            String pno,
            String twid)
    {
        mWeakActivity = new WeakReference<GetBabyListInterface>(target);

        List<AccessTokenParam> params = new ArrayList<>();
        params.add(new AccessTokenParam("patientNo", pno));
        params.add(new AccessTokenParam("twid", twid));

        // Both parameters are fixed here at construction, so later changes to the caller's values
        // do not reach the request.
        mURL = UrlUtil.genUrl("https://app.healthcenter.example/MedicalInfo/babyInfo.php", params);
    }

    private String sendRequest()
    {
        try
        {
            URL url = new URL(mURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both the connect and read limits are 30 000 ms. A timeout throws, and sendRequest
            // returns null.
            conn.setReadTimeout(30 * 1000);
            conn.setConnectTimeout(30 * 1000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();

            InputStream istream = conn.getInputStream();
            String response = StringUtil.convertInputStream(istream);

            if(istream != null)
            {
                istream.close();
            }
            conn.disconnect();

            return response;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Null stands for every failure, including HTTP error statuses, which make getInputStream
        // throw.
        return null;
    }

    @Override
    protected GetBabyListResponseBean doInBackground(Void... params)
    {
        String response_json_string = sendRequest();

        GetBabyListResponseBean response_bean = null;
        // A failed request yields a null bean, so the listener must handle null.
        if(response_json_string != null)
        {
            response_bean = new GetBabyListResponseBean(response_json_string);
        }

        return response_bean;
    }

    @Override
    protected void onPostExecute(GetBabyListResponseBean response)
    {
        GetBabyListInterface target = mWeakActivity.get();
        // A screen that is gone by now gets nothing, so no dialog shows on it.
        if(target != null && !(target instanceof Activity && ((Activity) target).isDestroyed()))
        {
            target.onTaskDone_GetBabyList(response);
        }
    }
}
