/*
 * Sends one set or cancel reminder request on a background thread and hands the parsed outcome
 * back to SetReminderActivity. The constructor builds the full request address with UrlUtil from
 * the device token, a fixed device type, rmid and remind_number. onPreExecute shows a progress
 * dialog, and doInBackground runs a GET and reads the JSON reply into a SetReminderResultBean.
 * onPostExecute closes the dialog and calls onTaskDone.
 */
package com.solvarix.waiting;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.StringUtil;
import com.solvarix.util.UrlUtil;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SetReminderTask extends AsyncTask<Void, Void, SetReminderTask.SetReminderResultBean> {

    public static final int ACTION_SET = 100;

    public static final int ACTION_CANCEL = 200;

    private int mAction = 0;

    /**
     * Held weakly so a running request does not keep a closed activity alive; if the activity is
     * gone, the dialog is skipped and the result is dropped.
     */
    private WeakReference<SetReminderActivity> mWeakActivity;
    private ProgressDialog mProgressDialog;

    private String mURL;

    public SetReminderTask(SetReminderActivity a, String deviceToken, String rmid, String remind_number, int action) {
        mWeakActivity = new WeakReference<SetReminderActivity>(a);
        mAction = action;

        List<AccessTokenParam> paramList = new ArrayList<>();
        paramList.add(new AccessTokenParam("device_token", deviceToken));
        paramList.add(new AccessTokenParam("device_type", "2"));
        paramList.add(new AccessTokenParam("rmid", rmid));
        paramList.add(new AccessTokenParam("remind_number", remind_number));

        String url = UrlUtil.genUrl("https://app.clinic-service.example/WaitReminder/setReminder.php", paramList);

        mURL = url;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        SetReminderActivity activity = mWeakActivity.get();
        if (activity != null) {
            mProgressDialog = ProgressDialog.show(activity, "", "資料傳送中...", true);
        }
    }

    @Override
    protected SetReminderResultBean doInBackground(Void... arg0) {
        SetReminderResultBean resultBean = new SetReminderResultBean();
        // The action is recorded first so onTaskDone can tell a set reply from a cancel reply.
        resultBean.setAction(mAction);
        // Any failure in the request or parsing is caught, including a 30-second timeout or a body
        // that is not JSON. The task then returns null, which the activity shows as not completed.
        try {
            URL url = new URL(mURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(30 * 1000);
            conn.setConnectTimeout(30 * 1000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            InputStream inputStream = conn.getInputStream();
            String resultString = StringUtil.convertInputStream(inputStream);
            if (inputStream != null)
                inputStream.close();
            conn.disconnect();

            JSONObject json = new JSONObject(resultString);

            // code : success
            // msg : 設定的醒號

            if (json.has("code")) {
                String code = json.getString("code");
                // Only the exact text success counts; a missing code also leaves isSuccess false.
                if (code.equals("success")) {
                    resultBean.setSuccess(true);
                } else {
                    resultBean.setSuccess(false);
                }
            }

            if (json.has("msg")) {
                // msg is read as an integer; a value that is not a number throws and turns the
                // whole reply into null.
                int msg = json.getInt("msg");
                resultBean.setMsg(msg);
            }

            return resultBean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(SetReminderResultBean result) {
        // The dialog exists only if the activity was still alive in onPreExecute.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }

        SetReminderActivity a = mWeakActivity.get();
        if (a != null) {
            a.onTaskDone(result);
        }
    }

    /**
     * Outcome of one request: which action ran, whether the reply's code was success, and the
     * integer msg, which is 0 when absent.
     */
    public class SetReminderResultBean {
        private int action = 0;
        private boolean isSuccess = false;
        private int msg = 0;

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public void setSuccess(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public int getMsg() {
            return msg;
        }

        public void setMsg(int msg) {
            this.msg = msg;
        }
    }
}
