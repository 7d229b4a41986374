/*
 * Exercises the waiting-room screens against the shared clinic server. The first test checks that
 * the queue page opens with a url signed for the logged-in patient. The second registers the
 * device token and steps from the clinic list to a doctor's number, then to the reminder screen,
 * setting and cancelling a reminder. Each step is checked both on screen and in
 * Host.server.reminders. The third test edits the server's queue data in place to drive refreshes,
 * a closed clinic and an offline failure, then restores that data.
 */
package tw.com.brideren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import clinicstub.ClinicServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.solvarix.util.FcmUtil;
import com.solvarix.waiting.DoctorNumberActivity;
import com.solvarix.waiting.WaitingReminderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaitingRoomTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The wait also ends when a dialog appears, so a fetch that fails with a message does not
     * leave the caller waiting for an adapter that never comes.
     */
    private static ExpandableListView clinics(WaitingReminderActivity waiting) {
        ExpandableListView list = waiting.findViewById(R.id.expList);
        Host.waitFor(() -> list.getExpandableListAdapter() != null || Host.dialogText() != null);
        return list;
    }

    private static String child(ExpandableListView list, int child, int id) {
        // Asks the adapter for a fresh child view of group 0 (null convertView), so the text can
        // be read whether or not that row is laid out on screen.
        View row = list.getExpandableListAdapter().getChildView(0, child, false, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void queuingPageIsThePatientsSignedQueue() throws Exception {
        Host.logIn("A223456781", "19900101", "pass1234", 999);
        String url = Host.loadedUrl(Host.start(Host.tapMenu(Host.main(), "叫號提醒 (候診, 批價, 領藥)")));
        assertTrue(url, url.startsWith("https://app.clinic-service.example/WaitReminder/webQueueInfo.php?patientNo=M1001&access_token="));
        // hasValidToken recomputes the token from the url's other parameters and today's date, so
        // this holds only on the day the url was made.
        assertTrue(ClinicServer.hasValidToken(url));
    }

    @Test
    public void aReminderIsSetForADoctorAndCancelled() {
        // The stored id becomes the device_token the reminder calls send, and is the key looked up
        // in Host.server.reminders below.
        FcmUtil.storeRegistrationId(Host.application(), "token-w1");
        WaitingReminderActivity waiting = Robolectric.buildActivity(WaitingReminderActivity.class).setup().get();
        ExpandableListView list = clinics(waiting);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(0));
        assertEquals("產科: 陳醫師", child(list, 0, R.id.txtName));
        assertEquals("18", child(list, 0, R.id.txtCount));

        // With group 0 expanded, flat position 0 is the group header and position 1 is its first
        // child, the 陳醫師 row.
        list.performItemClick(null, 1, 0);
        Intent toDoctor = shadowOf(waiting).getNextStartedActivity();
        DoctorNumberActivity doctor = Host.start(toDoctor);
        assertEquals("18", text(doctor, R.id.current_num_tv));
        assertEquals("無設定", text(doctor, R.id.txtSetting));

        doctor.findViewById(R.id.rlSetting).performClick();
        Intent toSet = shadowOf(doctor).getNextStartedActivity();
        Activity set = Host.start(toSet);
        set.findViewById(R.id.txtAlert).performClick();
        Host.waitFor(() -> "您已設定了陳醫師產科19號".equals(Host.dialogText()));
        // The server keeps {rmid, remind_number} per token, so index 1 is the chosen number and
        // index 0 the rmid.
        assertEquals("19", Host.server.reminders.get("token-w1")[1]);
        assertEquals("501", Host.server.reminders.get("token-w1")[0]);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        // Robolectric does not pass results between activities on its own, so the test hands the
        // setting screen's result intent to the doctor screen.
        shadowOf(doctor).receiveResult(toSet, Activity.RESULT_OK, shadowOf(set).getResultIntent());
        assertEquals("19", text(doctor, R.id.txtSetting));

        // A new instance from the same intent must show 19 from saved state, which the
        // SharedPreferences check confirms was written.
        DoctorNumberActivity again = Host.start(toDoctor);
        assertEquals("19", text(again, R.id.txtSetting));
        assertEquals(19, again.getSharedPreferences("dmgsystem", Context.MODE_PRIVATE).getInt("number", 0));

        set = Host.start(toSet);
        set.findViewById(R.id.txtcancelAlert).performClick();
        Host.waitFor(() -> Host.dialogText() != null && Host.dialogText().startsWith("您已取消候診提醒"));
        // The server drops a token's entry only when remind_number parses to 0, so null here means
        // the cancel sent 0.
        assertNull(Host.server.reminders.get("token-w1"));
    }

    @Test
    public void refreshFetchesAgainAndAClosedClinicSaysSo() {
        WaitingReminderActivity waiting = Robolectric.buildActivity(WaitingReminderActivity.class).setup().get();
        ExpandableListView list = clinics(waiting);
        JsonElement queue = Host.server.data.get("queue");
        // getWaitInfo.php serves data.get("queue") as it stands, so editing TTime here changes
        // what the next refresh shows in txtCount.
        queue.getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("Record").get(0).getAsJsonObject().addProperty("TTime", "20");
        try {
            waiting.findViewById(R.id.txtUpdate).performClick();
            Host.waitFor(() -> "20".equals(child(list, 0, R.id.txtCount)));
            queue.getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("Record").get(0).getAsJsonObject().addProperty("TTime", "21");
            shadowOf(waiting).clickMenuItem(R.id.action_update);
            Host.waitFor(() -> "21".equals(child(list, 0, R.id.txtCount)));

            // An empty queue array is what brings up the not-yet-open message.
            Host.server.data.add("queue", new JsonArray());
            Robolectric.buildActivity(WaitingReminderActivity.class).setup().get();
            Host.waitFor(() -> "目前尚未開診，請於開診後再點擊查閱，謝謝您！".equals(Host.dialogText()));
            Host.press(DialogInterface.BUTTON_POSITIVE);

            Host.offline = true;
            Robolectric.buildActivity(WaitingReminderActivity.class).setup().get();
            Host.waitFor(() -> "連線發生異常!".equals(Host.dialogText()));
            Host.press(DialogInterface.BUTTON_POSITIVE);
            assertNull(Host.closedBeforeItsTask(WaitingReminderActivity.class, null));
        } finally {
            Host.offline = false;
            queue.getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("Record").get(0).getAsJsonObject().addProperty("TTime", "18");
            // Puts the original array back in place of the empty one added above.
            Host.server.data.add("queue", queue);
        }
    }
}
