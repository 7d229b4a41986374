/*
 * Fetches the waiting-room data from a fixed HTTPS endpoint off the UI thread and hands the parsed
 * ReminderPack to a WaitingInfoTaskUser. onPreExecute shows a blocking progress dialog, and
 * doInBackground performs the GET and parses the JSON body. onPostExecute then closes the dialog
 * and calls onTaskDone. The user is held only through a WeakReference, and it must also be an
 * Activity, because both UI callbacks cast it to one.
 */
package com.solvarix.waiting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.solvarix.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import nortador.bo.ReminderBO;
import nortador.pack.ReminderPack;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

public class WaitingInfoRequestTask extends AsyncTask<Void, Void, ReminderPack> {

    private ProgressDialog mProgressDialog;

    /**
     * Weak so that a pending request does not keep a closed screen in memory; get() returns null
     * once the screen has been collected.
     */
    private WeakReference<WaitingInfoTaskUser> mWeakActivity;

    public WaitingInfoRequestTask(WaitingInfoTaskUser activity) {
        mWeakActivity = new WeakReference<WaitingInfoTaskUser>(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        WaitingInfoTaskUser activity = mWeakActivity.get();
        if(activity != null){
            // The four-argument show is indeterminate and cannot be cancelled by the user, so it
            // stays up until onPostExecute cancels it.
            mProgressDialog = ProgressDialog.show((Activity)activity, "", "資料更新中...", true);
        }
    }

    @Override
    protected ReminderPack doInBackground(Void... params) {
        // Created up front so that the catch block always has a pack to mark as failed, even when
        // the error happens before parsing.
        ReminderPack response = new ReminderPack();
        String strURL = "https://app.clinic-service.example/WaitReminder/getWaitInfo.php";
        try{
            URL url = new URL(strURL);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            // Both timeouts are in milliseconds, 30 000 each, so a dead server fails after about
            // 30 seconds in each phase.
            conn.setReadTimeout(30 * 1000);
            conn.setConnectTimeout(30 * 1000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            InputStream inputstream = conn.getInputStream();
            String strJson = StringUtil.convertInputStream(inputstream);
            if(inputstream != null) inputstream.close();
            conn.disconnect();
            Gson gson = new GsonBuilder().create();
            // A body that starts with '[' is a bare array of hospitals and is wrapped in a new
            // pack with no code; anything else, including a body with leading whitespace, is
            // parsed as a whole pack object.
            if(strJson.indexOf("[") == 0){
                ArrayList<ReminderBO> reminderList = gson.fromJson(strJson, new TypeToken<Collection<ReminderBO>>() {
                }.getType());
                response = new ReminderPack();
                response.setReminderBOs(reminderList);
            }else{
                response = gson.fromJson(strJson, ReminderPack.class);
            }

        }catch(Exception e){
            // Every failure ends here, whether connecting, an HTTP error status that makes
            // getInputStream throw, or malformed JSON, and the result carries code "fail", which
            // onTaskDone turns into an error dialog.
            e.printStackTrace();
            response.setCode("fail");
            response.setMsg("連線發生異常!");
        }
        return response;
    }

    @Override
    protected void onPostExecute(ReminderPack reminderPack) {
        // If the user is gone or destroyed, the dialog is not cancelled and no callback runs.
        WaitingInfoTaskUser activity = mWeakActivity.get();
        if(activity != null && !((Activity)activity).isDestroyed()){
            if(mProgressDialog != null && mProgressDialog.isShowing()){
                mProgressDialog.cancel();
            }
            activity.onTaskDone(reminderPack);
        }
    }
}
