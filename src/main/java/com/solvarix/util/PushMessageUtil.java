/*
 * Turns a push payload into a PushMessageBean, shows it in a modal dialog, and, when the user
 * accepts, routes to a screen chosen by the bean's integer push type. Routing checks login state
 * through LoginUtil and sends logged-out users to LoginChooseTypeActivity for most types. The
 * staff-only types do nothing when the user is not staff. Two of the staff types reach web pages:
 * one builds a signed EIP address from the logged-in user's fields and device registration id, and
 * the other hands a signed sign-service address to GetUrlTask. Callers pass the bean from
 * genPushMessageBean to showPushDialog, which needs it non-null.
 */
package com.solvarix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.solvarix.birth_record.BirthRecordChooseBabyActivity;
import com.solvarix.feedback.FeedbackHistoryActivity;
import com.solvarix.login.LoginChooseTypeActivity;
import com.solvarix.main_page.ThreeDimenPortalActivity;
import com.solvarix.model.AccessTokenParam;
import com.solvarix.model.PushMessageBean;
import com.solvarix.partner.PartnerActivity;
import com.solvarix.registration.RegistrationActivity;
import com.solvarix.vip.VipActivity;
import com.solvarix.waiting.WaitingReminderActivity;

import nortador.pack.UserAccountPack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brideren.BabyMonitorActivity;
import tw.com.brideren.DianthusEventsActivity;
import tw.com.brideren.EipSystemActivity;
import tw.com.brideren.GetUrlTask;
import tw.com.brideren.LatestNewsActivity;
import tw.com.brideren.SignDocActivity;
import tw.com.brideren.StaffRatingActivity;
import tw.com.brideren.StaffVerificationActivity;

public class PushMessageUtil {

    /**
     * Each known key is read only if present, so absent keys leave the bean's own defaults in
     * place. A value of the wrong kind makes the method return null instead of a partly filled
     * bean, as does text that is not a JSON object. For example, "read":"yes" is rejected by
     * getBoolean and throws JSONException. Callers must check for null before showing the dialog.
     */
    public static PushMessageBean genPushMessageBean(String pushMsg) {
        PushMessageBean bean = new PushMessageBean();

        try {
            JSONObject json = new JSONObject(pushMsg);

            if (json.has("push_type")) {
                bean.setPushType(json.getInt("push_type"));
            }

            if (json.has("deep_link")) {
                bean.setDeeplink(json.getString("deep_link"));
            }

            if (json.has("msg")) {
                bean.setMsg(json.getString("msg"));
            }

            if (json.has("count")) {
                bean.setCount(json.getInt("count"));
            }

            if (json.has("messageId")) {
                bean.setMessageID(json.getInt("messageId"));
            }

            if (json.has("read")) {
                bean.setRead(json.getBoolean("read"));
            }

            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The dialog cannot be dismissed by back press or by an outside touch, so the user must pick
     * one of the two buttons. The bean must be non-null, since getMsg is called before anything
     * else.
     */
    public static void showPushDialog(final Activity activity, final PushMessageBean pushMessageBean) {
        String msg = pushMessageBean.getMsg();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setCancelable(false);

        // Add the buttons
        dialogBuilder.setPositiveButton("\u524d\u5f80\u67e5\u770b", new DialogInterface.OnClickListener() {
            // Navigation happens only here, after the user confirms, using the activity and bean
            // captured as finals; the activity must still be alive at that point.
            public void onClick(DialogInterface dialog, int id) {
                goToTargetScreen(activity, pushMessageBean);
            }
        });
        dialogBuilder.setNegativeButton("\u7a0d\u5f8c\u518d\u770b", new DialogInterface.OnClickListener() {
            // The listener is empty because AlertDialog already dismisses itself on any button
            // click.
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Dispatches on getPushType through one if-else chain; each branch starts at most one activity
     * and returns, and a type matching no branch only produces the log line. Types 100, 200, 500,
     * 510 and 1100 open with no login check. Types 300 and 600 through 1000 fall back to
     * LoginChooseTypeActivity when nobody is logged in. Types 400 to 430 additionally return
     * without doing anything for non-staff users, before that login check.
     */
    private static void goToTargetScreen(Activity activity, PushMessageBean pushMessageBean) {
        Log.d("Push", "Push Type: " + pushMessageBean.getPushType());
        if (pushMessageBean.getPushType() == 100) {
            Intent intent = new Intent(activity, LatestNewsActivity.class);
            activity.startActivity(intent);
            return;
        }
        else if (pushMessageBean.getPushType() == 200) {
            Intent intent = new Intent(activity, WaitingReminderActivity.class);
            activity.startActivity(intent);
            return;
        }
        else if (pushMessageBean.getPushType() == 300) {
            Intent intent = null;

            if (LoginUtil.isUserLoggedin(activity)) {
                intent = new Intent(activity, FeedbackHistoryActivity.class);
            }
            else {
                intent = new Intent(activity, LoginChooseTypeActivity.class);
            }

            activity.startActivity(intent);
            return;
        }
        else if (pushMessageBean.getPushType() == 400) {
            if (!LoginUtil.isUserStaff(activity)) { // 一般使用者, 離開
                return;
            }
            Intent intent = null;

            if (LoginUtil.isUserLoggedin(activity)) {
                String deeplink = pushMessageBean.getDeeplink();
                if (LoginUtil.isSignOpenInBrowser(activity)) { // 外瀏覽器簽署
                    // No activity is started by this method on this path; fetchSignUrlAndOpen
                    // passes the deeplink on to GetUrlTask, and the return skips the startActivity
                    // below.
                    fetchSignUrlAndOpen(activity, deeplink);
                    return;
                }
                else { // MFM內瀏覽器簽署
                    intent = new Intent(activity, SignDocActivity.class);
                    intent.putExtra("deeplink", deeplink);
                }
            }
            else {
                intent = new Intent(activity, LoginChooseTypeActivity.class);
            }

            activity.startActivity(intent);
            return;
        }
        else if (pushMessageBean.getPushType() == 410) {
            if (!LoginUtil.isUserStaff(activity)) { // 一般使用者, 離開
                return;
            }
            Intent intent = null;
            String deeplink = pushMessageBean.getDeeplink();

            if (LoginUtil.isUserLoggedin(activity)) {
                // With the browser preference, the deep link is appended as one URL-encoded query
                // value after the signed EIP address, so a deeplink such as "a b&c" becomes
                // deep_link=a+b%26c and cannot split the query. URLEncoder throws only if UTF-8
                // were unsupported, and in that case the base address opens without the deep link.
                if (LoginUtil.isEIPOpenInBrowser(activity)) {
                    try {
                        intent = new Intent(Intent.ACTION_VIEW
                            , Uri.parse(getEIPURL(activity) + "&deep_link=" + URLEncoder.encode(deeplink, "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getEIPURL(activity)));
                    }
                }
                else {
                    // The in-app path tags the launch as coming from a notification and passes the
                    // deeplink unencoded.
                    intent = new Intent(activity, EipSystemActivity.class);
                    intent.putExtra("origin", EipSystemActivity.FROM_NOTIFICATION);
                    intent.putExtra("deeplink", deeplink);
                }
            }
            else {
                intent = new Intent(activity, LoginChooseTypeActivity.class);
            }

            activity.startActivity(intent);
            return;
        }
        else if (pushMessageBean.getPushType() == 420) {
            if (!LoginUtil.isUserStaff(activity)) { // 一般使用者, 離開
                return;
            }
            Intent intent = null;

            if (LoginUtil.isUserLoggedin(activity)) {
                intent = new Intent(activity, StaffVerificationActivity.class);
            }
            else {
                intent = new Intent(activity, LoginChooseTypeActivity.class);
            }

            activity.startActivity(intent);
            return;
        }
        else if (pushMessageBean.getPushType() == 430) {
            if (!LoginUtil.isUserStaff(activity)) { // 一般使用者, 離開
                return;
            }
            Intent intent = null;

            if (LoginUtil.isUserLoggedin(activity)) {
                intent = new Intent(activity, StaffRatingActivity.class);
            }
            else {
                intent = new Intent(activity, LoginChooseTypeActivity.class);
            }

            activity.startActivity(intent);
            return;
        }
        else if (pushMessageBean.getPushType() == 500) {
        	String deeplink = pushMessageBean.getDeeplink();
            // Opens the events screen with no login or staff check, tagged as a notification
            // launch, with the deeplink passed as it came.
            Intent intent = new Intent(activity, DianthusEventsActivity.class);
            intent.putExtra("origin", DianthusEventsActivity.FROM_NOTIFICATION);
            intent.putExtra("deeplink", deeplink);
            activity.startActivity(intent);
            return;
        }
        else if (pushMessageBean.getPushType() == 510) {
        	String deeplink = pushMessageBean.getDeeplink();
        	// The deeplink is handed to whichever app handles ACTION_VIEW for that URI, so the
        	// payload picks the destination directly.
        	activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)));
            return;
        }
        else if (pushMessageBean.getPushType() == 600) {
            Intent intent = null;

            if (LoginUtil.isUserLoggedin(activity)) {
                intent = new Intent(activity, VipActivity.class);
            }
            else {
                intent = new Intent(activity, LoginChooseTypeActivity.class);
            }

            activity.startActivity(intent);
            return;
        }
        else if (pushMessageBean.getPushType() == 700) {
            Intent intent = null;

            if (LoginUtil.isUserLoggedin(activity)) {
                intent = new Intent(activity, PartnerActivity.class);
            }
            else {
                intent = new Intent(activity, LoginChooseTypeActivity.class);
            }

            activity.startActivity(intent);
            return;
        }
        else if (pushMessageBean.getPushType() == 800) {
            Intent intent = null;

            if (LoginUtil.isUserLoggedin(activity)) {
                intent = new Intent(activity, BabyMonitorActivity.class);
				intent.putExtra("user_type", BabyMonitorActivity.USER_TYPE_STAFF);
            }
            else {
                intent = new Intent(activity, LoginChooseTypeActivity.class);
            }

            activity.startActivity(intent);
            return;
        }
        else if (pushMessageBean.getPushType() == 900) {
            Intent intent = null;

            if (LoginUtil.isUserLoggedin(activity)) {
                intent = new Intent(activity, ThreeDimenPortalActivity.class);
            }
            else {
                intent = new Intent(activity, LoginChooseTypeActivity.class);
            }

            activity.startActivity(intent);
            return;
        }
        else if (pushMessageBean.getPushType() == 1000) {
            Intent intent = null;

            if (LoginUtil.isUserLoggedin(activity)) {
                // The current login record is attached as the "user" extra, and it is fetched only
                // after the login check has passed.
                UserAccountPack user = LoginUtil.getLoginInfo(activity);
                intent = new Intent(activity, BirthRecordChooseBabyActivity.class);
                intent.putExtra("user", user);
            }
            else {
                intent = new Intent(activity, LoginChooseTypeActivity.class);
            }

            activity.startActivity(intent);
            return;
        }
        else if (pushMessageBean.getPushType() == 1100) {
            Intent intent = new Intent(activity, RegistrationActivity.class);
            activity.startActivity(intent);
            return;
        }
    }

    /**
     * Needs a logged-in user, because the login record is dereferenced without a null check; both
     * calls in this class come after isUserLoggedin. The token is the MD5 of patient number, twid,
     * name and the FCM registration id, joined by hyphens between two fixed strings. It includes
     * no date, so it stays the same across days unless one of those values changes. Only the name
     * is percent-encoded in the query: a name "A B" is hashed as "A B" but sent as name=A%20B,
     * while the other values go in as they are.
     */
    private static String getEIPURL(Activity activity) {
        UserAccountPack user = LoginUtil.getLoginInfo(activity);
        String patientNo = user.getMfm_serial();
        String twid = user.getTwid();
        String name = user.getName();
        String deviceId = FcmUtil.getRegistrationId(activity);
        String accessToken = TokenUtil.genMD5("EIP_SALT_PREFIX"
                + "-" + patientNo
                + "-" + twid
                + "-" + name
                + "-" + deviceId
                + "-" + "EIP_SALT_SUFFIX");
        String url = "https://app.clinic.example/StaffEIP/webRedirect.php"
                + "?patientNo=" + patientNo
                + "&twid=" + twid
                + "&name=" + Uri.encode(name)
                + "&deviceid=" + deviceId
                + "&access_token=" + accessToken;
        return url;
    }

    /**
     * The sign-service address carries the patient number, twid and a date-based token from
     * genAccessToken, and is passed with the deeplink to a new GetUrlTask. Like getEIPURL, it
     * dereferences the login record, so it must run only for a logged-in user.
     */
    private static void fetchSignUrlAndOpen(Activity activity, String deeplink) {
        UserAccountPack user = LoginUtil.getLoginInfo(activity);
        String patientNo = user.getMfm_serial();
        String twid = user.getTwid();

        String url = "https://app.clinic.example/sign/url.php"
            + "?patientNo=" + patientNo
            + "&twid=" + twid
            + "&access_token=" + genAccessToken(activity);
        new GetUrlTask(url, activity, deeplink).execute();
    }

    /**
     * Delegates to TokenUtil.genAccessToken with patientNo and twid, which sorts them and mixes in
     * today's date. The token therefore differs from day to day for the same patient.
     */
    private static String genAccessToken(Activity activity) {
        UserAccountPack user = LoginUtil.getLoginInfo(activity);
        String patientNo = user.getMfm_serial();
        String twid = user.getTwid();

        List<AccessTokenParam> accessTokenParams = new ArrayList<AccessTokenParam>();
        accessTokenParams.add(new AccessTokenParam("patientNo", patientNo));
        accessTokenParams.add(new AccessTokenParam("twid", twid));

        return TokenUtil.genAccessToken(accessTokenParams);
    }

}
