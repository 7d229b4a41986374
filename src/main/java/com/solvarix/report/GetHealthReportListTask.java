/*
 * Fetches a health report list on a background thread and hands it back to a ReportActivity. The
 * constructor builds the full GET URL once from type, patient number and birthday. onPreExecute
 * shows a progress dialog, doInBackground sends the request and parses the reply through
 * GetReportListTaskResult.fromReply, and onPostExecute closes the dialog and calls
 * onGetReportListDone. The activity is held only weakly, so each UI step first checks that it
 * still exists.
 */
package com.solvarix.report;

import android.app.ProgressDialog;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.TokenUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tw.com.brideren.BaseRequestTask;

public class GetHealthReportListTask extends BaseRequestTask<Void, GetReportListTaskResult>
{
    private final static String TAG = GetHealthReportListTask.class.getSimpleName();
    private WeakReference<ReportActivity> mWeakActivity;
    private ProgressDialog                mProgressDialog;
    private String mURL = "";

    public GetHealthReportListTask(ReportActivity activity, String twid, String birthday, String type)
    {
        super();


        mWeakActivity = new WeakReference<ReportActivity>(activity);

        // 1.build  URL
        String base_url = "https://app.clinic-service.example/ReportInfo/appHealthReport.php";
        List<AccessTokenParam> params = new ArrayList();

        params.add(new AccessTokenParam("type", type));
        // The twid argument is sent under the name patientNo here, whereas GetReportListTask sends
        // it as twid.
        params.add(new AccessTokenParam("patientNo", twid));
        params.add(new AccessTokenParam("birthday", birthday));

        mURL = TokenUtil.buildGetRequestUrl(base_url, params);
    }

    protected void onPreExecute()
    {
        super.onPreExecute();

        ReportActivity activity = mWeakActivity.get();

        if (activity != null)
        {
            mProgressDialog = ProgressDialog.show(activity, "", "下載資料中...", true);
        }

    }

    @Override
    protected GetReportListTaskResult doInBackground(Void... voids)
    {
        return GetReportListTaskResult.fromReply(sendRequest(mURL));
    }

    @Override
    protected void onPostExecute(GetReportListTaskResult result)
    {
        ReportActivity activity = mWeakActivity.get();

        // The dialog is dismissed only while the activity is alive; a destroyed activity gets
        // neither the dismissal nor the callback.
        if (mProgressDialog != null && mProgressDialog.isShowing() && activity != null && !activity.isDestroyed())
        {
            mProgressDialog.dismiss();
        }

        // result is null when the request fails or the body is not JSON, and is passed on as it
        // is.
        if (activity != null && !activity.isDestroyed())
        {
            activity.onGetReportListDone(result);
        }
    }

}
