/*
 * Sends the account update to the membership server in the background and hands the parsed reply
 * to EditAccountActivity. The constructor builds the whole request URL once, with action
 * update_account plus the identity, password and email parameters. doInBackground sends it through
 * BaseRequestTask and parses the reply into a UserAccountPack. The activity is held only weakly,
 * so a closed screen is not kept alive and receives no callback.
 */
package com.solvarix.edit_account;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.UrlUtil;

import nortador.pack.UserAccountPack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tw.com.brideren.BaseRequestTask;

public class EditAccountRequestTask extends BaseRequestTask<Void, UserAccountPack> {

    private WeakReference<EditAccountActivity> mWeakActivity;
    private String mURL = "";

    public EditAccountRequestTask(EditAccountActivity activity, String twid, String birthday, String mfm_serial, int idx, String pwd, String email) {
        mWeakActivity = new WeakReference<EditAccountActivity>(activity);
        List<AccessTokenParam> paramArray = new ArrayList<>();
        paramArray.add(new AccessTokenParam("action", "update_account"));
        paramArray.add(new AccessTokenParam("twid", twid));
        paramArray.add(new AccessTokenParam("birthday", birthday));
        paramArray.add(new AccessTokenParam("mfm_serial", mfm_serial));
        // idx is turned into text by string concatenation, so 42 becomes "42".
        paramArray.add(new AccessTokenParam("idx", idx + ""));
        paramArray.add(new AccessTokenParam("password", pwd));
        paramArray.add(new AccessTokenParam("email", email));

        // Parameter values are fixed into the URL here, so later changes to the form do not affect
        // this request.
        mURL = UrlUtil.genUrl("https://app.clinic.example/MemberShip/appRequest.php?", paramArray);
    }

    @Override
    protected UserAccountPack doInBackground(Void... voids) {
        String responseResult = sendRequest(mURL);

        // The parsed result may be null, which the activity reports as a connection failure.
        return parseReply(responseResult, UserAccountPack.class);
    }

    @Override
    protected void onPostExecute(UserAccountPack account) {
        // If the activity has already been collected, the reply is dropped.
        if (mWeakActivity.get() != null) {
            mWeakActivity.get().onEditAccountDone(account);
        }
    }
}
