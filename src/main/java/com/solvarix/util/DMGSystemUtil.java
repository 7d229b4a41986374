/*
 * Static checks for sign-up and login input, namely a national id, a birthday and a password, plus
 * a dialog that sends the user to the app's notification settings. The checks keep no state and
 * return plain values, so any screen can call them in any order.
 */
package com.solvarix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tw.com.brideren.R;

public class DMGSystemUtil {
    /**
     * checkBirth's two results. Any invalid input, including a date in the future, gives
     * FORMAT_ERROR.
     */
    public static final int CHECK_BIRTH_RESULT_OK = 0;
    public static final int CHECK_BIRTH_RESULT_FORMAT_ERROR = 1;

    // The two-digit codes of the id's first letter, A to Z.
    private static final int[] LETTER_CODES = {10, 11, 12, 13, 14, 15, 16, 17, 34, 18, 19, 20, 21,
            22, 35, 23, 24, 25, 26, 27, 28, 29, 32, 30, 31, 33};

    /**
     * A national id: a capital letter and nine digits, the last one its check digit.
     */
    public static boolean isIdValid(String id) {
        if (id == null || !id.matches("[A-Z][0-9]{9}")) {
            return false;
        }

        // The regex has already ensured a capital A to Z, so the index runs from 0 to 25.
        int code = LETTER_CODES[id.charAt(0) - 'A'];
        // The letter's two digits weigh 1 and 9; A gives 10, which adds 1*1 + 0*9 = 1.
        int sum = code / 10 + (code % 10) * 9;

        for (int i = 1; i < 9; i++) {
            // Digits one to eight weigh 8 down to 1, and the check digit below weighs 1.
            sum += (id.charAt(i) - '0') * (9 - i);
        }

        sum += id.charAt(9) - '0';

        // For example, A123456789 gives 1 + 120 + 9 = 130, which is valid.
        return sum % 10 == 0;
    }

    /**
     * A birthday as yyyyMMdd: a real date, not in the future.
     */
    public static int checkBirth(String birthday) {
        if (birthday == null || !birthday.matches("[0-9]{8}")) {
            return CHECK_BIRTH_RESULT_FORMAT_ERROR;
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects dates that do not exist, such as month 13 or February 30,
        // instead of rolling them forward.
        format.setLenient(false);

        try {
            Date date = format.parse(birthday);
            // Today's date parses to midnight, which is not after now, so it passes.
            return date.after(new Date()) ? CHECK_BIRTH_RESULT_FORMAT_ERROR : CHECK_BIRTH_RESULT_OK;
        } catch (ParseException e) {
            return CHECK_BIRTH_RESULT_FORMAT_ERROR;
        }
    }

    /**
     * A password: 4 to 20 letters and digits.
     */
    public static boolean checkPassword(String password) {
        // "Letters" here means ASCII A to Z and a to z only. Null fails, and so does a
        // 21-character password.
        return password != null && password.matches("[A-Za-z0-9]{4,20}");
    }

    /**
     * Says that the app's notifications are off, and offers the app's notification settings.
     */
    public static void showNotificationDisabledDialog(final Activity activity) {
        View dialog_view = activity.getLayoutInflater().inflate(R.layout.dialogview, null);
        TextView txt = (TextView) dialog_view.findViewById(R.id.txtContent);
        txt.setText("您已關閉本程式的通知，將無法收到看診提醒及訊息，是否前往設定開啟通知？");

        new AlertDialog.Builder(activity)
                .setCustomTitle(dialog_view)
                .setPositiveButton("前往設定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's own notification page, which it finds by the app's
                        // package name.
                        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
