/*
 * Drives the records screens under Robolectric: it logs in as one of several test identities and
 * walks from the main menu through lists of kinds, baby pickers and chart lists to the page or
 * file each row opens. The helpers chain together. as() logs in and returns the main screen, and
 * tap() clicks a named row on whichever list the screen holds and returns the intent it started.
 * loaded() waits until a list fills or a dialog appears, and page() starts an intent and checks
 * that the loaded address carries a token the stub server accepts. Server failures are simulated
 * through the shared Host.page body, which is always reset afterwards.
 */
package tw.com.brideren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import clinicstub.ClinicServer;

import com.solvarix.main_page.Get3DWebViewActivity;
import com.solvarix.main_page.MainActivity;
import com.solvarix.report.ReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import tw.com.brideren.webapp.GeneralWebAppActivity;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /**
     * The patient numbers expected in later addresses depend on which of these two is logged in.
     */
    private static final String ADULT = "A223456781", CHILD = "F123456784";

    private static MainActivity as(String twid) {
        // Any id other than the three named ones falls to the last branch; CHILD is logged in with
        // 100 where every other identity uses 999.
        if (twid.equals(ADULT)) Host.logIn(ADULT, "19900101", "pass1234", 999);
        else if (twid.equals(CHILD)) Host.logIn(CHILD, "20200505", "kid1234", 100);
        else if (twid.equals("B123456780")) Host.logIn(twid, "19750303", "doc1234", 999);
        else Host.logIn(twid, "19880404", "staff123", 999);
        // Returns the main screen so callers can tap its menu entries straight away.
        return Host.main();
    }

    /** Taps a row of the screen's list (list_view, anylist or list) and returns what it starts. */
    private static Intent tap(Activity screen, String row) {
        // The first id that gives a list with an adapter wins, so a screen holding both list_view
        // and anylist is always tapped on list_view.
        int[] ids = {R.id.list_view, R.id.anylist, R.id.list};
        for (int id : ids) {
            ListView list = screen.findViewById(id);
            if (list != null && list.getAdapter() != null) {
                Host.tapRow(list, row);
                // getNextStartedActivity removes the intent it returns, so each tap's intent can
                // be read only once.
                return shadowOf(screen).getNextStartedActivity();
            }
        }
        // Reached when none of the lists exists or none has an adapter yet; screens that load
        // their rows from the server need loaded() first.
        throw new AssertionError("no list");
    }

    private static <T extends Activity> T loaded(T screen) {
        // Only these two ids are waited on, so a screen whose list is R.id.list is returned at
        // once.
        for (int id : new int[]{R.id.list_view, R.id.anylist}) {
            ListView list = screen.findViewById(id);
            // && binds tighter than ||, so the wait ends on a non-empty adapter or on any dialog;
            // empty or failed loads end through the dialog.
            if (list != null) Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 || Host.dialogText() != null);
        }
        return screen;
    }

    private static String page(Intent intent) throws Exception {
        String url = Host.loadedUrl(Host.start(intent));
        // The url is the assertion message, so a rejected token shows the full address.
        assertTrue(url, ClinicServer.hasValidToken(url));
        return url;
    }

    @Test
    public void labResultsListAndOpenTheirPdf() {
        // The same kinds screen is reused for every tap below, including the failure check at the
        // end.
        Activity kinds = Host.start(Host.tapMenu(as(ADULT), "檢驗報告"));
        Activity reports = loaded(Host.start(tap(kinds, "檢驗報告")));
        ListView list = reports.findViewById(R.id.anylist);
        // The stub serves two lab reports, and row 0 reads back with this label.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("檢驗項目：血液常規", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtItem)).getText().toString());

        // Row 1 is not yet downloadable, so tapping it only opens a dialog with that message.
        list.performItemClick(null, 1, 1);
        assertEquals("實驗中尚無法下載", Host.dialogText());
        // The dialog is closed before the next click, so the following wait sees only the file
        // opening.
        Host.press(DialogInterface.BUTTON_POSITIVE);

        list.performItemClick(null, 0, 0);
        // The PDF opens asynchronously, so the test waits for a started activity before reading
        // it.
        Host.waitFor(() -> shadowOf(reports).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(reports).getNextStartedActivity();
        // The started intent is a chooser; the view intent sits inside it as EXTRA_INTENT, and its
        // uri must come from the app's file provider authority.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("tw.com.brideren.fileprovider", view.getData().getAuthority());

        failsCleanly(tap(kinds, "檢驗報告"));
    }

    /** Behind an error page a report list says the data failed, and one closed before its list comes shows nothing. */
    private static void failsCleanly(Intent reports) {
        // Host.page is static and shared, so the finally block clears it even when an assertion
        // fails, keeping the error body out of other tests.
        Host.page = "<html>502 Bad Gateway</html>";
        try {
            loaded(Host.start(reports));
            // Loading behind the error page ends in this data-failure dialog rather than an empty
            // list.
            assertEquals("資料處理異常，請聯繫秋館診所。", Host.dialogText());
            Host.press(DialogInterface.BUTTON_POSITIVE);
            // A second start of the same intent, closed before its task finishes, must leave
            // nothing behind.
            assertNull(Host.closedBeforeItsTask(ReportActivity.class, reports));
        } finally {
            Host.page = null;
        }
    }

    /**
     * Builds the view for row 0 and reads its item label, so anylist must already have an adapter
     * with a row; call it after loaded().
     */
    private static String firstReport(Activity reports) {
        ListView list = reports.findViewById(R.id.anylist);
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtItem)).getText().toString();
    }

    @Test
    public void healthReportsForTheMemberABabyOrTheChild() throws Exception {
        Activity kinds = Host.start(Host.tapMenu(as(ADULT), "檢驗報告"));
        assertEquals("檢驗項目：成人健檢", firstReport(loaded(Host.start(tap(kinds, "個人健檢報告")))));
        // This kind opens a baby picker, and picking a baby opens that baby's report list.
        Activity babies = loaded(Host.start(tap(kinds, "兒童健檢報告")));
        assertEquals("檢驗項目：兒童健檢", firstReport(loaded(Host.start(tap(babies, "姓名: 王小寶")))));
        babies = loaded(Host.start(tap(kinds, "新生兒篩檢報告")));
        // Newborn screening opens a web page rather than a list, addressed by the picked baby's
        // patient number.
        assertTrue(page(tap(babies, "姓名: 王小花")).startsWith("https://app.clinic-service.example/ReportInfo/Baby/getNewbornExam.php?patientNo=B2002&"));

        // Logged in as the child, the same kinds open directly without a picker and use the
        // child's own patient number.
        kinds = Host.start(Host.tapMenu(as(CHILD), "檢驗報告"));
        assertEquals("檢驗項目：兒童健檢", firstReport(loaded(Host.start(tap(kinds, "兒童健檢報告")))));
        assertTrue(page(tap(kinds, "新生兒篩檢報告")).contains("?patientNo=B2001&"));

        failsCleanly(tap(kinds, "兒童健檢報告"));
    }

    @Test
    public void babyPickersWithNoBabiesSayNoData() {
        // The stub has no babies for this identity.
        Activity kinds = Host.start(Host.tapMenu(as("B123456780"), "檢驗報告"));
        Activity babies = loaded(Host.start(tap(kinds, "兒童健檢報告")));
        assertEquals("查無資料", Host.dialogText());
        Host.press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the no-data dialog closes the picker.
        assertTrue(babies.isFinishing());

        // A picker left before its list arrives shows nothing.
        assertNull(Host.closedBeforeItsTask(com.solvarix.teeth.TeethBabyListActivity.class, Host.tapMenu(Host.main(), "寶寶牙齒紀錄")));
    }

    @Test
    public void growthCurvesOpenTheirChartPages() throws Exception {
        Activity types = Host.start(Host.tapMenu(as(ADULT), "成長曲線"));
        Activity charts = Host.start(tap(types, "胎兒 11週~40週"));
        // The fetal chart list has four rows.
        assertEquals(4, ((ListView) charts.findViewById(R.id.list_view)).getAdapter().getCount());
        assertEquals("https://app.clinic-service.example/GrowChart/Baby/display.php?from=app&patientNo=M1001&type=weight&access_token=",
                page(tap(charts, "體重 EBW 曲線")).replaceAll("access_token=.*", "access_token="));
        Activity babies = loaded(Host.start(tap(types, "幼兒 0歲~7歲")));
        charts = Host.start(tap(babies, "姓名: 王小花"));
        assertTrue(page(tap(charts, "身高曲線")).startsWith("https://app.clinic-service.example/GrowChart/Child/display.php?from=app&patientNo=B2002&type=height&"));

        types = Host.start(Host.tapMenu(as(CHILD), "成長曲線"));
        // The child sees only two growth types.
        assertEquals(2, ((ListView) types.findViewById(R.id.list_view)).getAdapter().getCount());
        charts = Host.start(tap(types, "兒童/青少年 7-18歲"));
        assertTrue(page(tap(charts, "體重曲線")).startsWith("https://app.clinic-service.example/GrowChart/Child/teenageDisplay.php?from=app&patientNo=B2001&"));
    }

    @Test
    public void birthRecordChartsAndNewbornPhotos() throws Exception {
        Activity babies = loaded(Host.start(Host.tapMenu(as(ADULT), "生產全紀錄")));
        Activity items = Host.start(tap(babies, "姓名: 王小寶"));
        // Five rows: the four charts checked in the loop and the photo row.
        assertEquals(5, ((ListView) items.findViewById(R.id.list_view)).getAdapter().getCount());
        // Each pair is a row label and the page name expected in its address.
        for (String[] c : new String[][]{{"黃疸紀錄", "jaundice"}, {"體重紀錄", "weight"}, {"奶量紀錄", "milk"}, {"大小便紀錄", "peepoop"}}) {
            assertTrue(c[0], page(tap(items, c[0])).startsWith("https://app.clinic-portal.example/BirthChart/" + c[1] + ".php?patientNo=B2001&from=app&"));
        }
        Intent photos = tap(items, "新生兒照片");
        // The type extra 200 reappears as type=200 in the folder address checked below.
        assertEquals(200, photos.getIntExtra("type", 0));
        Activity folders = loaded(Host.start(photos));
        // Folder rows are labelled by date, and the date ends the opened address.
        Intent folder = tap(folders, "2020-05-06");
        String url = folder.getStringExtra(GeneralWebAppActivity.INTENT_URL);
        assertTrue(url, url.startsWith("https://app.clinic.example/ImageReport/webFolder.php?patientNo=B2001&"));
        assertTrue(url, url.endsWith("&type=200&date=2020-05-06"));
    }

    @Test
    public void vaccinesAndTeethForAChildOrAPickedBaby() throws Exception {
        MainActivity child = as(CHILD);
        assertTrue(page(Host.tapMenu(child, "小兒常規疫苗全紀錄")).startsWith("https://app.vaccine-clinic.example/VaccineRecord/index.php?patientNo=B2001&"));
        assertTrue(page(Host.tapMenu(child, "寶寶牙齒紀錄")).startsWith("https://app.healthcenter.example/DentalRecord/index.php?patientNo=B2001&"));

        MainActivity adult = as(ADULT);
        Activity babies = loaded(Host.start(Host.tapMenu(adult, "小兒常規疫苗全紀錄")));
        assertTrue(page(tap(babies, "姓名: 王小花")).contains("?patientNo=B2002&"));
        babies = loaded(Host.start(Host.tapMenu(adult, "寶寶牙齒紀錄")));
        assertTrue(page(tap(babies, "姓名: 王小寶")).contains("?patientNo=B2001&"));

        // With a single baby the teeth record opens straight away.
        Activity single = Host.start(Host.tapMenu(as("C223456783"), "寶寶牙齒紀錄"));
        // With a single baby the picker finishes itself and starts the record directly, so the
        // test waits for it to finish before reading the started intent.
        Host.waitFor(single::isFinishing);
        assertTrue(page(shadowOf(single).getNextStartedActivity()).contains("?patientNo=B2003&"));
    }

    private static int folders(Intent intent) {
        Activity list = loaded(Host.start(intent));
        ListView folders = list.findViewById(R.id.anylist);
        // A list that never got an adapter counts as 0 folders, which is how a no-data result is
        // measured instead of failing.
        return folders.getAdapter() == null ? 0 : folders.getAdapter().getCount();
    }

    @Test
    public void imageFoldersComeFromTheServer() {
        assertEquals(1, folders(Host.tapMenu(as(CHILD), "超音波影像")));

        MainActivity adult = as(ADULT);
        Activity kinds = Host.start(Host.tapMenu(adult, "超音波影像"));
        assertEquals(1, folders(tap(kinds, "超音波影像")));
        Activity breast = Host.start(Host.tapMenu(adult, "乳房影像"));
        assertEquals(1, folders(tap(breast, "乳房攝影")));
        assertEquals(0, folders(tap(breast, "乳房超音波")));
        // An empty folder list also shows the no-data dialog, which is closed before the next menu
        // tap.
        assertEquals("查無資料", Host.dialogText());
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Intent laparoscopy = Host.tapMenu(adult, "腹腔鏡影像");
        // Each image kind travels as a type extra that ends up in the folder address.
        assertEquals(500, laparoscopy.getIntExtra("type", 0));
        assertEquals(1, folders(laparoscopy));
        Activity gastro = loaded(Host.start(Host.tapMenu(adult, "內科影像")));
        assertEquals("內科影像", gastro.getTitle().toString());
        // The gastro list's folder address carries type=600 and the tapped date.
        assertTrue(tap(gastro, "2026-09-09").getStringExtra(GeneralWebAppActivity.INTENT_URL).contains("&type=600&date=2026-09-09"));
    }

    @Test
    public void threeDimensionReportHandsOffOrTeaches() throws Exception {
        MainActivity adult = as(ADULT);
        Activity portal = Host.start(Host.tapMenu(adult, "3D互動報告"));
        // Opening the 3D report writes a hand-off file to public Downloads that holds a code and
        // the member's patient number.
        File handOff = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "inncom.threed");
        assertEquals("dianthus:M1001", new String(Files.readAllBytes(handOff.toPath()), "UTF-8").trim());
        // Without the companion package installed, the portal starts the tutorial web view.
        Intent tutorial = shadowOf(portal).getNextStartedActivity();
        assertEquals(Get3DWebViewActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals("https://app.clinic.example/Report3d/webTutorial.php?device=Android", Host.loadedUrl(Host.start(tutorial)));

        // Once the package is installed, a second tap sends an ACTION_SEND with a deep link
        // instead of the tutorial.
        Host.install(adult, "report4d.inncom.cloud");
        portal = Host.start(Host.tapMenu(adult, "3D互動報告"));
        Intent send = shadowOf(portal).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("juni://3dreport?cli=dianthus&pno=M1001", send.getDataString());
    }
}
