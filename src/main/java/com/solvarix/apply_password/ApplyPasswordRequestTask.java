/*
 * Builds the password request address from the three form values when constructed, fetches it on a
 * background thread, parses the JSON reply into ApplyPasswordRequestTaskResult, and hands that
 * result to the activity on the main thread.
 */
package com.solvarix.apply_password;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.UrlUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tw.com.brideren.BaseRequestTask;

public class ApplyPasswordRequestTask extends BaseRequestTask<Void, ApplyPasswordRequestTaskResult> {

    private String mURL = "";
    /**
     * Weak so a pending request does not keep a closed activity in memory.
     */
    private WeakReference<ApplyPasswordActivity> mWeakActivity;

    public ApplyPasswordRequestTask(ApplyPasswordActivity activity, String twid, String birthday, String phone) {
        mWeakActivity = new WeakReference<>(activity);

        List<AccessTokenParam> list = new ArrayList<>();
        list.add(new AccessTokenParam("action", "apply"));
        list.add(new AccessTokenParam("twid", twid));
        list.add(new AccessTokenParam("birthday", birthday));
        list.add(new AccessTokenParam("phone", phone));
        // UrlUtil.genUrl joins the base address with the parameter list; the fixed action value
        // apply is sent alongside the three user values in this order.
        mURL = UrlUtil.genUrl("https://app.clinic-portal.example/MemberShip/appRequest.php?", list);
    }

    @Override
    protected ApplyPasswordRequestTaskResult doInBackground(Void... voids) {
        String jsonResult = sendRequest(mURL);

        // The activity treats a null result, or one without a code, as a connection failure.
        return parseReply(jsonResult, ApplyPasswordRequestTaskResult.class);
    }

    @Override
    protected void onPostExecute(ApplyPasswordRequestTaskResult result) {

        // If the activity has already been collected, the result is discarded.
        if (mWeakActivity.get() != null)
            mWeakActivity.get().onApplyPasswordDone(result);
    }
}
