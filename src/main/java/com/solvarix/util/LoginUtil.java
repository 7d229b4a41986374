/*
 * Keeps the logged-in user, two browser-choice flags and the last ad list in one private
 * SharedPreferences file. The user and the ads are stored as Gson JSON text and parsed again on
 * every read. Each getter therefore returns a fresh object, and changes to it are not saved unless
 * it is stored again. Login state is simply whether the login key exists, and every write uses
 * commit, which writes synchronously.
 */
package com.solvarix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvarix.model.Advertisement;

import java.util.ArrayList;
import java.util.List;

import nortador.pack.UserAccountPack;

/**
 * The stored login, the staff's browser settings and the last ad list, kept in SharedPreferences.
 */
public class LoginUtil {
    private static final String PREF_NAME = "login_info";
    /**
     * Absent when logged out. clearLoginInfo removes it, and every login check tests whether it is
     * there.
     */
    private static final String KEY_LOGIN = "login";
    private static final String KEY_EIP_IN_BROWSER = "eip_open_in_browser";
    private static final String KEY_SIGN_IN_BROWSER = "sign_open_in_browser";
    private static final String KEY_ADVERTISEMENTS = "advertisements";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The logged-in user, or null when logged out.
     */
    public static UserAccountPack getLoginInfo(Context context) {
        String json = getPrefs(context).getString(KEY_LOGIN, null);
        // Parses the JSON anew on each call, so isUserLoggedin and isUserStaff each cost one
        // parse.
        return json == null ? null : new Gson().fromJson(json, UserAccountPack.class);
    }

    public static void storeLoginInfo(Context context, UserAccountPack pack) {
        getPrefs(context).edit().putString(KEY_LOGIN, new Gson().toJson(pack)).commit();
    }

    public static void clearLoginInfo(Context context) {
        getPrefs(context).edit().remove(KEY_LOGIN).commit();
    }

    public static boolean isUserLoggedin(Context context) {
        return getLoginInfo(context) != null;
    }

    /**
     * Staff and cashier logins; false when logged out.
     */
    public static boolean isUserStaff(Context context) {
        UserAccountPack pack = getLoginInfo(context);
        // An exact, case-sensitive match on the stored type, so "staff" and "cashier" pass and
        // "Staff" does not.
        return pack != null && ("staff".equals(pack.getType()) || "cashier".equals(pack.getType()));
    }

    public static boolean isEIPOpenInBrowser(Context context) {
        // Both browser flags read false until they are set.
        return getPrefs(context).getBoolean(KEY_EIP_IN_BROWSER, false);
    }

    public static void setEIPOpenInBrowser(Context context, boolean openInBrowser) {
        getPrefs(context).edit().putBoolean(KEY_EIP_IN_BROWSER, openInBrowser).commit();
    }

    public static boolean isSignOpenInBrowser(Context context) {
        return getPrefs(context).getBoolean(KEY_SIGN_IN_BROWSER, false);
    }

    public static void setSignOpenInBrowser(Context context, boolean openInBrowser) {
        getPrefs(context).edit().putBoolean(KEY_SIGN_IN_BROWSER, openInBrowser).commit();
    }

    public static void setAdvertisements(Context context, List<Advertisement> advertisements) {
        getPrefs(context).edit().putString(KEY_ADVERTISEMENTS, new Gson().toJson(advertisements)).commit();
    }

    /**
     * The stored ads whose features include the given bit (Advertisement.AD_FEATURE_*).
     */
    public static List<Advertisement> getAdvertisementsByFeatures(Context context, int feature) {
        List<Advertisement> result = new ArrayList<>();
        String json = getPrefs(context).getString(KEY_ADVERTISEMENTS, null);

        if (json != null) {
            // The TypeToken keeps the element type, so the list holds Advertisement objects rather
            // than generic maps.
            List<Advertisement> all = new Gson().fromJson(json, new TypeToken<ArrayList<Advertisement>>(){}.getType());

            for (Advertisement advertisement : all) {
                // A bitwise test: an ad with features 5 (bits 1 and 4) matches feature 4 or 1 but
                // not 2, and feature 0 matches nothing.
                if ((advertisement.getFeatures() & feature) != 0) {
                    result.add(advertisement);
                }
            }
        }

        // Empty, never null, when no ads have been stored.
        return result;
    }
}
