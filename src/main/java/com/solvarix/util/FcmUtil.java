package com.solvarix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.task.ConnectUserInfoAndGcmIdTask;

import java.util.ArrayList;
import java.util.List;

import nortador.pack.UserAccountPack;

/**
 * The device's push token, and its registration with the clinic's server for the logged-in user.
 */
public class FcmUtil {
    private static final String PREF_NAME = "fcm";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored push token, or "" when there is none yet.
     */
    public static String getRegistrationId(Context context) {
        return getPrefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static void storeRegistrationId(Context context, String registrationId) {
        getPrefs(context).edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
    }

    /**
     * Registers the stored token for the logged-in user. Nothing happens when logged out or
     * without a token.
     */
    public static void connectUserInfoAndGcmId(Context context) {
        UserAccountPack pack = LoginUtil.getLoginInfo(context);
        String token = getRegistrationId(context);

        if (pack == null || token.equals("")) {
            return;
        }

        List<AccessTokenParam> list = new ArrayList<AccessTokenParam>();
        list.add(new AccessTokenParam("patientNo", pack.getMfm_serial()));
        list.add(new AccessTokenParam("twid", pack.getTwid()));

        new ConnectUserInfoAndGcmIdTask(context, pack.getMfm_serial(), pack.getTwid(), "android", token,
                getAppVersion(context), TokenUtil.genAccessToken(list), pack.getPassword()).execute();
    }

    /**
     * The same registration; with notifyCaller the server's answer reaches the calling screen
     * (MainActivity acts on it), otherwise it goes through the application context.
     */
    public static void checkAndSyncFCMToken(Context context, boolean notifyCaller) {
        connectUserInfoAndGcmId(notifyCaller ? context : context.getApplicationContext());
    }

    private static String getAppVersion(Context context) {
        try {
            return "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
