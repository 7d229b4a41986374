package com.solvarix.util;

import android.util.Log;

import tw.com.brideren.BuildConfig;

public class LogUtil {
    /**
     * Logs web-page loading, in debug builds only.
     */
    public static void debugWeb(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }
}
