package com.solvarix.login;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.UrlUtil;

import nortador.pack.UserAccountPack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tw.com.brideren.BaseRequestTask;

public class LoginRequestTask extends BaseRequestTask<Void, UserAccountPack> {
    private WeakReference<LoginActivity> mWeakActivity;

    private String mURL = "";

    public LoginRequestTask(LoginActivity activity, String twId, String birthday, String password) {
        this.mWeakActivity = new WeakReference<>(activity);

        List<AccessTokenParam> params = new ArrayList<>();

        AccessTokenParam param = new AccessTokenParam("action", "login");
        params.add(param);
        AccessTokenParam param2 = new AccessTokenParam("birthday", birthday);
        params.add(param2);
        AccessTokenParam param3 = new AccessTokenParam("twid", twId);
        params.add(param3);
        AccessTokenParam param4 = new AccessTokenParam("password", password);
        params.add(param4);

        mURL = UrlUtil.genUrl("https://app.clinic.example/MemberShip/appRequest.php?", params);
    }

    @Override
    protected UserAccountPack doInBackground(Void... params) {
        String responseString = sendRequest(mURL);
        UserAccountPack userAccountPack = null;

        userAccountPack = parseReply(responseString, UserAccountPack.class);

        return userAccountPack;
    }

    @Override
    protected void onPostExecute(UserAccountPack userAccountPack) {
        if(mWeakActivity.get() != null){
            mWeakActivity.get().onLoginTaskDone(userAccountPack);
        }
    }
}
