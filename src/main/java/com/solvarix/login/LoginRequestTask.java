/*
 * Sends the login request off the main thread and passes the parsed UserAccountPack back to
 * LoginActivity. The constructor builds the whole request URL once from the action, birthday, twid
 * and password parameters. doInBackground fetches it with sendRequest and parses the reply with
 * parseReply, both inherited from BaseRequestTask. onPostExecute then forwards the result, which
 * may be null.
 */
package com.solvarix.login;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.UrlUtil;

import nortador.pack.UserAccountPack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tw.com.brideren.BaseRequestTask;

public class LoginRequestTask extends BaseRequestTask<Void, UserAccountPack> {
    /**
     * Held weakly so a pending request does not keep a closed LoginActivity alive; if the activity
     * has been collected, the result is dropped.
     */
    private WeakReference<LoginActivity> mWeakActivity;

    private String mURL = "";

    public LoginRequestTask(LoginActivity activity, String twId, String birthday, String password) {
        this.mWeakActivity = new WeakReference<>(activity);

        List<AccessTokenParam> params = new ArrayList<>();

        params.add(new AccessTokenParam("action", "login"));
        params.add(new AccessTokenParam("birthday", birthday));
        params.add(new AccessTokenParam("twid", twId));
        params.add(new AccessTokenParam("password", password));

        mURL = UrlUtil.genUrl("https://app.clinic.example/MemberShip/appRequest.php?", params);
    }

    @Override
    protected UserAccountPack doInBackground(Void... params) {
        // Runs on a background thread, so the network call does not block the screen.
        String responseString = sendRequest(mURL);
        return parseReply(responseString, UserAccountPack.class);
    }

    @Override
    protected void onPostExecute(UserAccountPack userAccountPack) {
        if(mWeakActivity.get() != null){
            mWeakActivity.get().onLoginTaskDone(userAccountPack);
        }
    }
}
