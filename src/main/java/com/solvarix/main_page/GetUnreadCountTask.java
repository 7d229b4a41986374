/*
 * Runs the request for the member's unread message count in the background. The constructor builds
 * the whole url up front and signs patientNo and twid with TokenUtil. doInBackground sends the
 * request and parses the reply with Gson. onPostExecute hands the bean, or null, to MainActivity
 * only while that activity is alive and not finishing.
 */
package com.solvarix.main_page;

import com.google.gson.Gson;
import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.TokenUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tw.com.brideren.BaseRequestTask;

/**
 * Fetches the member's unread message count from the message centre ({"count": n}) and hands it
 * to MainActivity; null when the request or the reply fails.
 */
public class GetUnreadCountTask extends BaseRequestTask<Void, GetUnreadCountTask.GetUnreadCountResultBean> {
    private WeakReference<MainActivity> mWeakActivity;
    private String mURL;

    public GetUnreadCountTask(MainActivity activity, String patientNo, String twid) {
        mWeakActivity = new WeakReference<>(activity);

        List<AccessTokenParam> list_param = new ArrayList<AccessTokenParam>();
        list_param.add(new AccessTokenParam("patientNo", patientNo));
        list_param.add(new AccessTokenParam("twid", twid));

        // The same two values are sent as plain query parameters and are also fed to the token,
        // patientNo before twid. They are joined exactly as given, without URL encoding.
        mURL = "https://app.clinic.example/MessageCenter/getUnreadCount.php?patientNo="
                + patientNo + "&twid=" + twid
                + "&access_token=" + TokenUtil.genAccessToken(list_param);
    }

    @Override
    protected GetUnreadCountResultBean doInBackground(Void... params) {
        try {
            return new Gson().fromJson(sendRequest(mURL), GetUnreadCountResultBean.class);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(GetUnreadCountResultBean bean) {
        MainActivity activity = mWeakActivity.get();

        if (activity != null && !activity.isFinishing()) {
            activity.onGetUnreadCountDone(bean);
        }
    }

    public static class GetUnreadCountResultBean {
        /**
         * Gson fills this from the reply's "count" field; it stays 0 when that field is absent.
         */
        private int count;

        public int getCount() {
            return count;
        }
    }
}
