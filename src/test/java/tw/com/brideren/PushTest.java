/*
 * Covers messages reaching the user: the message centre page, Firebase pushes turned into
 * notifications and dialogs, and which screen a push dialog's positive button opens for each
 * push_type. Pushes are passed straight to DianFirebaseMessagingService.onMessageReceived. The
 * notification's saved content intent is then used to build MainActivity as a tap would. The stub
 * server's message data is shared across tests, so the test that marks a message read restores it
 * in finally.
 */
package tw.com.brideren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import clinicstub.ClinicServer;

import com.google.gson.JsonElement;
import com.google.firebase.messaging.RemoteMessage;
import com.solvarix.main_page.MainActivity;
import com.solvarix.message.MessageCenterActivity;
import com.solvarix.util.PushMessageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import tw.com.brideren.service.DianFirebaseMessagingService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static RemoteMessage message(String pushType, String body) {
        // Builds a RemoteMessage with both a data map holding title and push_type and a
        // notification part whose body is the text the notification and dialog are expected to
        // show.
        Map<String, String> data = new HashMap<>();
        data.put("title", "禾馨通知");
        data.put("push_type", pushType);
        return new RemoteMessage(data, new RemoteMessage.Notification(null, "禾馨通知", body));
    }

    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns the class name when the started Intent names a component, otherwise its data
        // string for links opened outside, or null when nothing was started. Each call consumes
        // one started Intent.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    @Test
    public void messageCentreOpensAMessageAndMarksItRead() throws Exception {
        Host.logIn("A223456781", "19900101", "pass1234", 999);
        MainActivity main = Host.main();
        TextView badge = main.findViewById(R.id.textview_unread_count);
        Host.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // The badge count is read first so the later checks can expect exactly one fewer unread.
        int unread = Integer.parseInt(badge.getText().toString());

        main.findViewById(R.id.imageview_message_center).performClick();
        MessageCenterActivity centre = Host.start(shadowOf(main).getNextStartedActivity());
        String url = Host.loadedUrl(centre);
        // The message list URL carries the patient number, the ID, deviceType=android and a token
        // the stub accepts.
        assertTrue(url, url.startsWith("https://app.clinic.example/MessageCenter/getMessageList.php?patientNo=M1001&twid=A223456781&deviceType=android&access_token="));
        assertTrue(ClinicServer.hasValidToken(url));

        // The page reports a tapped message through a #interact# URL whose tail is this JSON in
        // Base64. An unread message of push_type 100 is expected to be marked read at the stub,
        // shown in a dialog with its msg, and routed to the news screen by the positive button.
        String link = "{\"data\":{\"push_type\":100,\"msg\":\"本週末門診時間調整\",\"messageId\":11,\"read\":false}}";
        WebView view = centre.findViewById(R.id.webview);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://app.clinic.example/MessageCenter/list#interact#"
                + Base64.encodeToString(link.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        try {
            Host.waitFor(() -> Host.server.unreadCount("M1001") == unread - 1);
            assertEquals("本週末門診時間調整", Host.dialogText());
            Host.press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(LatestNewsActivity.class.getName(), started(centre));

            // A newly built main screen fetches the lowered count for its badge.
            TextView after = Host.main().findViewById(R.id.textview_unread_count);
            Host.waitFor(() -> String.valueOf(unread - 1).equals(after.getText().toString()));
        } finally {
            // Setting message 11 back to unread keeps the shared stub data as other tests expect
            // it.
            for (JsonElement m : Host.server.data.getAsJsonArray("messages")) {
                if (m.getAsJsonObject().get("messageId").getAsInt() == 11) m.getAsJsonObject().addProperty("read", false);
            }
        }
    }

    @Test
    public void aPushPostsANotificationAndShowsItsDialog() {
        Host.logIn("A223456781", "19900101", "pass1234", 999);
        MainActivity main = Host.main();
        DianFirebaseMessagingService service = Robolectric.buildService(DianFirebaseMessagingService.class).create().get();
        // A push_type 500 message posts one notification on the my_fcm channel with the body as
        // its text. The running main screen also shows the body in a dialog whose positive button
        // opens the events screen with origin 100.
        service.onMessageReceived(message("500", "孕期講座報名開始"));

        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("my_fcm"));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("孕期講座報名開始", shadowOf(notification).getContentText().toString());

        Host.waitFor(() -> "孕期講座報名開始".equals(Host.dialogText()));
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Intent events = shadowOf(main).getNextStartedActivity();
        assertEquals(DianthusEventsActivity.class.getName(), events.getComponent().getClassName());
        assertEquals(100, events.getIntExtra("origin", 0));

        // Tapping the notification starts the main screen, which shows the same dialog.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The tap intent carries start_type 300. A main screen built from it shows the same dialog
        // and routes to the events screen again.
        assertEquals(300, tap.getIntExtra("start_type", 0));
        MainActivity fromTap = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals("孕期講座報名開始", Host.dialogText());
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(DianthusEventsActivity.class.getName(), started(fromTap));

        // A data-only push carries its text in the data.
        Map<String, String> data = new HashMap<>();
        data.put("title", "禾馨通知");
        data.put("push_type", "100");
        data.put("msg", "本週末門診時間調整");
        // With no notification part, the msg data field becomes the text. The test expects this
        // message's text at index 0 of the posted notifications.
        service.onMessageReceived(new RemoteMessage(data, null));
        assertEquals("本週末門診時間調整", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void aLaterNotificationOpensItsOwnMessage() {
        Host.logIn("A223456781", "19900101", "pass1234", 999);
        DianFirebaseMessagingService service = Robolectric.buildService(DianFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message("500", "孕期講座報名開始"));
        service.onMessageReceived(message("100", "本週末門診時間調整"));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are picked by their text rather than by position.
        Notification second = null;
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if ("本週末門診時間調整".equals(shadowOf(n).getContentText().toString())) second = n;
        }
        // Tapping the second notification must open its own message, the news screen for push_type
        // 100, not the earlier events push.
        MainActivity fromTap = Robolectric.buildActivity(MainActivity.class, shadowOf(second.contentIntent).getSavedIntent()).setup().get();
        assertEquals("本週末門診時間調整", Host.dialogText());
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LatestNewsActivity.class.getName(), started(fromTap));
    }

    private static String route(Activity main, int pushType) {
        // Builds a push bean from JSON with the given push_type and a deep link ending in that
        // type, shows its dialog on the main screen, presses OK and returns what was started.
        PushMessageUtil.showPushDialog(main, PushMessageUtil.genPushMessageBean(
                "{\"push_type\":\"" + pushType + "\",\"msg\":\"m\",\"deep_link\":\"https://app.clinic.example/deep/" + pushType + "\"}"));
        Host.press(DialogInterface.BUTTON_POSITIVE);
        return started(main);
    }

    @Test
    public void pushTypesRouteToTheirScreens() {
        MainActivity main = Host.main();
        // While logged out, types 300 and 600 lead to the login choice screen instead of their
        // feature.
        assertEquals(com.solvarix.login.LoginChooseTypeActivity.class.getName(), route(main, 300));
        assertEquals(com.solvarix.login.LoginChooseTypeActivity.class.getName(), route(main, 600));

        Host.logIn("A223456781", "19900101", "pass1234", 999);
        // Each pair maps a push_type to the screen it opens for the patient account.
        Object[][] patient = {
                {100, LatestNewsActivity.class}, {200, com.solvarix.waiting.WaitingReminderActivity.class},
                {300, com.solvarix.feedback.FeedbackHistoryActivity.class}, {500, DianthusEventsActivity.class},
                {600, com.solvarix.vip.VipActivity.class}, {700, com.solvarix.partner.PartnerActivity.class},
                {800, BabyMonitorActivity.class}, {900, com.solvarix.main_page.ThreeDimenPortalActivity.class},
                {1000, com.solvarix.birth_record.BirthRecordChooseBabyActivity.class},
                {1100, com.solvarix.registration.RegistrationActivity.class},
        };
        for (Object[] c : patient) {
            assertEquals("push " + c[0], ((Class<?>) c[1]).getName(), route(main, (Integer) c[0]));
        }
        // Type 510 has no screen of its own and opens its deep_link, seen as the intent's data,
        // while 400 starts nothing for the patient account.
        assertEquals("https://app.clinic.example/deep/510", route(main, 510));
        assertEquals("staff pages are not for patients", null, route(main, 400));

        // After logging in with the second account, types 400 to 430 open their screens.
        Host.logIn("C223456783", "19880404", "staff123", 999);
        Object[][] staff = {
                {400, SignDocActivity.class}, {410, EipSystemActivity.class},
                {420, StaffVerificationActivity.class}, {430, StaffRatingActivity.class},
        };
        for (Object[] c : staff) {
            assertEquals("push " + c[0], ((Class<?>) c[1]).getName(), route(main, (Integer) c[0]));
        }
    }
}
