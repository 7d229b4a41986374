package com.solvarix.main_page;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.StringUtil;
import com.solvarix.util.TokenUtil;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the member's unread message count from the message centre ({"count": n}) and hands it
 * to MainActivity; null when the request or the reply fails.
 */
public class GetUnreadCountTask extends AsyncTask<Void, Void, GetUnreadCountTask.GetUnreadCountResultBean> {
    private WeakReference<MainActivity> mWeakActivity;
    private String mURL;

    public GetUnreadCountTask(MainActivity activity, String patientNo, String twid) {
        mWeakActivity = new WeakReference<>(activity);

        List<AccessTokenParam> list_param = new ArrayList<AccessTokenParam>();
        list_param.add(new AccessTokenParam("patientNo", patientNo));
        list_param.add(new AccessTokenParam("twid", twid));

        mURL = "https://app.clinic.example/MessageCenter/getUnreadCount.php?patientNo="
                + patientNo + "&twid=" + twid
                + "&access_token=" + TokenUtil.genAccessToken(list_param);
    }

    @Override
    protected GetUnreadCountResultBean doInBackground(Void... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(mURL).openConnection();
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();

            InputStream is = conn.getInputStream();
            String response = StringUtil.convertInputStream(is);
            is.close();

            return new Gson().fromJson(response, GetUnreadCountResultBean.class);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(GetUnreadCountResultBean bean) {
        MainActivity activity = mWeakActivity.get();

        if (activity != null && !activity.isFinishing()) {
            activity.onGetUnreadCountDone(bean);
        }
    }

    public static class GetUnreadCountResultBean {
        private int count;

        public int getCount() {
            return count;
        }
    }
}
