/*
 * Exercises the pregnancy tools reached from the main menu: contraction timer, movement counter,
 * and the blood pressure, blood sugar and body temperature recorders. Each test logs in, opens the
 * tool list and takes the Intent for the chosen tool. It either starts that Intent or first seeds
 * the tool's database class with timed rows and then builds the activity from it. Saving a record
 * is expected to upload the tool's history to the stub server, which the uploaded helper reads and
 * removes per script name and patient number. List rows are read by asking the adapter for a fresh
 * view at a position.
 */
package tw.com.brideren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.solvarix.db.BodyTempDB;
import com.solvarix.db.ContractionTimerDB;
import com.solvarix.main_page.MainActivity;
import com.solvarix.pregnancy_tools.ContractionTimerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PregnancyToolsTest {

    /** The recorder's screen, opened from the main menu through the tool list. */
    private static Intent tool(String name) {
        // Logging in is part of each lookup because the tool list row is gated. Callers reuse the
        // returned Intent to build the activity after seeding data.
        Host.logIn("A223456781", "19900101", "pass1234", 999);
        Activity tools = Host.start(Host.tapMenu(Host.main(), "妊娠小工具"));
        Host.tapRow(tools.findViewById(R.id.anylist), name);
        return shadowOf(tools).getNextStartedActivity();
    }

    /**
     * Waits for an upload under the script name and patient number, then removes it so a later
     * call waits for a fresh upload rather than seeing this one again. The result is that upload's
     * history array.
     */
    private static JsonArray uploaded(String tool) {
        Host.waitFor(() -> Host.server.uploads.containsKey(tool + "/M1001"));
        return Host.server.uploads.remove(tool + "/M1001").getAsJsonArray("history");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for a new view at the position rather than reading the on-screen child, so
     * rows outside the visible area can be read too.
     */
    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void contractionTimerKeepsRunningAcrossLeavingAndUploads() throws Exception {
        ActivityController<ContractionTimerActivity> controller =
                Robolectric.buildActivity(ContractionTimerActivity.class, tool("宮縮計時器")).setup();
        // Starting the timer switches the label to the tap-to-end prompt.
        controller.get().findViewById(R.id.start_stop_button).performClick();
        assertEquals("點擊結束", ((TextView) controller.get().findViewById(R.id.start_stop_label)).getText().toString());
        // The activity is destroyed while timing and the test sleeps just over a second. The
        // rebuilt activity, given the same Intent, must still show the running label, so the
        // running contraction has to outlive the activity.
        controller.pause().stop().destroy();
        Thread.sleep(1100);

        ActivityController<ContractionTimerActivity> back =
                Robolectric.buildActivity(ContractionTimerActivity.class, controller.get().getIntent()).setup();
        ContractionTimerActivity timer = back.get();
        assertEquals("點擊結束", ((TextView) timer.findViewById(R.id.start_stop_label)).getText().toString());
        timer.findViewById(R.id.start_stop_button).performClick();
        assertEquals("點擊開始", ((TextView) timer.findViewById(R.id.start_stop_label)).getText().toString());
        // A pause and resume after stopping must not bring the running state back.
        back.pause().resume();
        assertEquals("a stopped contraction stays stopped", "點擊開始",
                ((TextView) timer.findViewById(R.id.start_stop_label)).getText().toString());

        // Stopping uploads a history of one record. Its row shows a duration of 1秒 and a dash for
        // frequency, since no earlier contraction exists to measure from.
        assertEquals(1, uploaded("appContraction.php").size());
        Host.waitFor(() -> "上傳完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1秒", text(row(timer, 0), R.id.duration_tv));
        assertEquals("-", text(row(timer, 0), R.id.frequency_tv));

        // Clearing from the menu asks for confirmation, and confirming empties the list.
        shadowOf(timer).clickMenuItem(R.id.action_clear_data);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ((ListView) timer.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void contractionIntervalsDividersAndAveragesFollowTheRecords() {
        Intent intent = tool("宮縮計時器");
        // Six records over two days, in ms, listed newest first. Frequency is the gap between
        // consecutive starts: t4-t3 is 6,300,000-1,200,000 = 85 min, t3-t2 is 870 s = 14 min 30 s,
        // and t2-t1 is 330 s = 5 min 30 s. t1 gets a dash even though y2 precedes it, so gaps are
        // not measured across the day break; y2-y1 is 600 s = 10 min.
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.DECEMBER, 16, 10, 0, 0);
        long today = day.getTimeInMillis();
        long yesterday = today - 24 * 3600_000L;
        ContractionTimerDB db = new ContractionTimerDB(Host.application());
        db.insert("y1", yesterday, yesterday + 30_000);
        db.insert("y2", yesterday + 600_000, yesterday + 640_000);
        db.insert("t1", today, today + 40_000);
        db.insert("t2", today + 330_000, today + 380_000);
        db.insert("t3", today + 1_200_000, today + 1_260_000);
        db.insert("t4", today + 6_300_000, today + 6_330_000);
        db.closeDB();

        Activity timer = Robolectric.buildActivity(ContractionTimerActivity.class, intent).setup().get();
        // The entries at positions 4 and 7 are date divider rows that follow their day's records.
        // There the null entry checks the date text instead: today at 4 and yesterday at 7.
        String[] frequencies = {"85分0秒", "14分30秒", "5分30秒", "-", null, "10分0秒", "-", null};
        for (int i = 0; i < frequencies.length; i++) {
            View row = row(timer, i);
            if (frequencies[i] == null) {
                assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(i == 4 ? today : yesterday)), text(row, R.id.date_tv));
            } else {
                assertEquals("row " + i, frequencies[i], text(row, R.id.frequency_tv));
            }
        }
        // Averages count back from the newest record. The 30 and 60 minute windows hold only t4's
        // 85 min gap, and 90 minutes also takes t3's, giving (85 + 14.5) / 2 = 49 min 45 s. The
        // overall figure of 35 min is (85 + 14.5 + 5.5) / 3, so yesterday's 10 min gap is not in
        // it.
        assertEquals("85分0秒", ((TextView) timer.findViewById(R.id.avg_30_tv)).getText().toString());
        assertEquals("85分0秒", ((TextView) timer.findViewById(R.id.avg_60_tv)).getText().toString());
        assertEquals("49分45秒", ((TextView) timer.findViewById(R.id.avg_90_tv)).getText().toString());
        assertEquals("35分0秒", ((TextView) timer.findViewById(R.id.avg_all_tv)).getText().toString());
    }

    @Test
    public void movementCounterCountsUntilTheTimeIsUpAndRetriesAFailedUpload() {
        Activity counter = Host.start(tool("胎動計數器"));
        View ring = counter.findViewById(R.id.start_stop_button);
        // The first tap on the ring opens a duration dialog, and choosing ten minutes starts
        // counting. Each later tap adds one, so three taps show 3.
        ring.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choice_10_min).performClick();
        for (int i = 0; i < 3; i++) ring.performClick();
        assertEquals("3", ((TextView) counter.findViewById(R.id.count_tv)).getText().toString());

        // Going offline makes the first upload fail, which must produce the network dialog. The
        // flag is reset in finally so no later test stays offline.
        Host.offline = true;
        try {
            // action_test_upload ends the count without waiting out the ten minutes and shows the
            // completion prompt, whose positive button starts the upload.
            shadowOf(counter).clickMenuItem(R.id.action_test_upload);
            assertEquals("計數已完成,我們將上傳您的計數結果", Host.dialogText());
            Host.press(DialogInterface.BUTTON_POSITIVE);
            Host.waitFor(() -> "請檢查您的網路連線".equals(Host.dialogText()));
        } finally {
            Host.offline = false;
        }
        // Pressing the network dialog's button retries the upload, which now reaches the stub. The
        // history holds three entries, and the first carries the count of 3.
        Host.press(DialogInterface.BUTTON_POSITIVE);
        JsonArray history = uploaded("appMovement.php");
        assertEquals(3, history.size());
        assertEquals(3, history.get(0).getAsJsonObject().get("count").getAsInt());

        // Reset asks for confirmation, and confirming sets the count back to 0.
        shadowOf(counter).clickMenuItem(R.id.action_reset);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", ((TextView) counter.findViewById(R.id.count_tv)).getText().toString());
    }

    private static Dialog addDialog(Activity recorder) {
        // Each press of the add button shows a new dialog, which this returns for filling in.
        recorder.findViewById(R.id.add_record_button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void bloodPressureKeepsNumbersNewestFirst() throws Exception {
        Activity recorder = Host.start(tool("血壓記錄器"));
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.no_record).getVisibility());

        // With 12a as the systolic value, OK leaves the dialog open and saves nothing. Correcting
        // only that field and pressing OK again saves and uploads.
        Dialog dialog = addDialog(recorder);
        ((EditText) dialog.findViewById(R.id.systolic_level_et)).setText("12a");
        ((EditText) dialog.findViewById(R.id.diastolic_level_et)).setText("80");
        dialog.findViewById(R.id.ok_button).performClick();
        assertTrue("input that is not a number keeps the dialog open", dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.systolic_level_et)).setText("118");
        dialog.findViewById(R.id.ok_button).performClick();
        uploaded("appBloodPressure.php");
        // The short sleep keeps the two records' timestamps apart, so newest-first order is well
        // defined.
        Thread.sleep(5);
        dialog = addDialog(recorder);
        ((EditText) dialog.findViewById(R.id.systolic_level_et)).setText("125");
        ((EditText) dialog.findViewById(R.id.diastolic_level_et)).setText("85");
        dialog.findViewById(R.id.ok_button).performClick();

        // The upload holds both records with 125 first, and the list shows the same order. The
        // header row becomes visible once records exist, where no_record showed before.
        JsonArray history = uploaded("appBloodPressure.php");
        assertEquals(2, history.size());
        assertEquals(125, history.get(0).getAsJsonObject().get("systolic").getAsInt());
        assertEquals("125", text(row(recorder, 0), R.id.systolic_level_tv));
        assertEquals("118", text(row(recorder, 1), R.id.systolic_level_tv));
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.header_row).getVisibility());
    }

    @Test
    public void bloodSugarShowsPeriodNames() {
        Activity recorder = Host.start(tool("血糖記錄器"));
        Dialog dialog = addDialog(recorder);
        ((Spinner) dialog.findViewById(R.id.period_spinner)).setSelection(3);
        ((EditText) dialog.findViewById(R.id.sugar_level_et)).setText("95");
        dialog.findViewById(R.id.ok_button).performClick();

        // Spinner position 3 is uploaded as period 4, one above the index. The list shows that
        // period's name and the level with its mg/dl unit.
        JsonArray history = uploaded("appBloodSugar.php");
        assertEquals(4, history.get(0).getAsJsonObject().get("period").getAsInt());
        assertEquals("中餐後", text(row(recorder, 0), R.id.period_tv));
        assertEquals("95 mg/dl", text(row(recorder, 0), R.id.suger_level_tv));
    }

    @Test
    public void bodyTemperatureCountsMenstrualDaysAndEditsRows() {
        Intent intent = tool("基礎體溫表");
        // Seeds five morning readings a to e on days 1, 2, 5, 25 and 26 of one month, with flags
        // 1, 2, 3, 2, 1.
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.DECEMBER, 1, 7, 0, 0);
        BodyTempDB db = new BodyTempDB(Host.application());
        db.insert("a", 36.4, day.getTimeInMillis(), 1);
        day.add(Calendar.DAY_OF_MONTH, 1);
        db.insert("b", 36.3, day.getTimeInMillis(), 2);
        day.add(Calendar.DAY_OF_MONTH, 3);
        db.insert("c", 36.5, day.getTimeInMillis(), 3);
        day.add(Calendar.DAY_OF_MONTH, 20);
        db.insert("d", 36.8, day.getTimeInMillis(), 2);
        day.add(Calendar.DAY_OF_MONTH, 1);
        db.insert("e", 36.9, day.getTimeInMillis(), 1);
        db.closeDB();

        Activity recorder = Robolectric.buildActivity(com.solvarix.pregnancy_tools.BodyTempRecorderActivity.class, intent).setup().get();
        // Expected day counts, newest first. Flag 2 starts a period at day 1, as with d and b. e
        // is one day after d, so it shows 2, and c is three days after b, so it shows 4. a comes
        // before any start and stays blank.
        String[] days = {"2", "1", "4", "1", ""};
        for (int i = 0; i < days.length; i++) {
            assertEquals("row " + i, days[i], text(row(recorder, i), R.id.menstrual_text_tv));
        }
        // The start row d carries the period-start note.
        assertEquals("月經開始", text(row(recorder, 1), R.id.note_text_tv));

        ListView list = recorder.findViewById(R.id.list);
        // Editing row e opens a dialog whose temperature spinner is preset to e's 36.90.
        list.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner temp = dialog.findViewById(R.id.temp_spinner);
        assertEquals("36.90", temp.getSelectedItem().toString());
        // Position 0 of the spinner is 37.55, so saving replaces e's value. The upload carries all
        // five rows newest first, and the edited row keeps its day count of 2.
        temp.setSelection(0);
        dialog.findViewById(R.id.ok_button).performClick();
        JsonArray history = uploaded("appTemperature.php");
        assertEquals(5, history.size());
        assertEquals(37.55, history.get(0).getAsJsonObject().get("temperature").getAsDouble(), 0.001);
        assertEquals(2, history.get(0).getAsJsonObject().get("day").getAsInt());
        assertEquals("37.55", text(row(recorder, 0), R.id.temp_tv));

        // Tapping the instructions shows a dialog whose text begins with a bullet.
        recorder.findViewById(R.id.instruction_tv).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_tv)).getText().toString().startsWith("●"));
    }

    @Test
    public void bannerImageOpensTheContractionTimer() {
        Host.logIn("A223456781", "19900101", "pass1234", 999);
        MainActivity main = Host.main();
        android.view.ViewGroup pages = (android.view.ViewGroup) ((android.view.ViewGroup) main.findViewById(R.id.scrollView)).getChildAt(0);
        // The banner's last page holds a function image. Tapping it starts the contraction timer
        // with the logged-in account as the user extra, whose getMfm_serial is the patient number.
        pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.banner_function_iv).performClick();
        Intent timer = shadowOf(main).getNextStartedActivity();
        assertEquals(ContractionTimerActivity.class.getName(), timer.getComponent().getClassName());
        assertEquals("M1001", ((nortador.pack.UserAccountPack) timer.getSerializableExtra("user")).getMfm_serial());
    }
}
