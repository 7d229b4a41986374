/*
 * Covers the staff area opened from the main menu's staff row. It logs in as a doctor, a staff
 * member or a cashier and checks which rows each sees and which address each row loads.
 * staffList() logs in, stores device id dev9 and starts the staff list; tap() and page() click a
 * named row of R.id.list and start what it returns. Addresses are checked either with signed(),
 * which blanks a validated token, or against a token recomputed by md5 from the fields and, for
 * some pages, today(). The cashier's pop-up and scan steps reuse ServicesTest.pick and
 * ServicesTest.scan.
 */
package tw.com.brideren;

import static clinicstub.ClinicServer.md5;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import clinicstub.ClinicServer;

import com.solvarix.staff_pay.StaffPayScanActivity;
import com.solvarix.util.FcmUtil;
import com.solvarix.util.LoginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StaffTest {

    private static StaffToolListActivity staffList(String twid, String birthday, String password) {
        Host.logIn(twid, birthday, password, 999);
        FcmUtil.storeRegistrationId(Host.application(), "dev9");
        // Host.start is generic, so the returned screen is typed as the staff list without a cast.
        return Host.start(Host.tapMenu(Host.main(), "員工專區"));
    }

    private static StaffToolListActivity doctor() {
        return staffList("B123456780", "19750303", "doc1234");
    }

    private static StaffToolListActivity staff() {
        return staffList("C223456783", "19880404", "staff123");
    }

    private static List<String> rows(Activity list) {
        return Host.rows(list.findViewById(R.id.list));
    }

    private static Intent tap(Activity list, String row) {
        // The row must already be in the adapter, since no loading is waited for here.
        Host.tapRow(list.findViewById(R.id.list), row);
        return shadowOf(list).getNextStartedActivity();
    }

    private static String page(Activity list, String row) {
        return Host.loadedUrl(Host.start(tap(list, row)));
    }

    private static String signed(String url) throws Exception {
        assertTrue(url, ClinicServer.hasValidToken(url));
        return url.replaceAll("access_token=.*", "access_token=");
    }

    private static String today() {
        // yyyyMMdd date used by the date-bound tokens, which therefore change each day.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    @Test
    public void doctorsGetTheirRowsAboveTheCommonOnes() {
        // The staff member's rows form the common list, which starts with the housekeeping row and
        // has no doctor rows.
        List<String> common = rows(staff());
        assertEquals("房務清單", common.get(0));
        assertTrue(!common.contains("住院清單"));
        List<String> doctor = rows(doctor());
        assertEquals(List.of("住院清單", "開刀房清單", "醫美手術及特約門診清單", "新生兒住院清單"), doctor.subList(0, 4));
        // A doctor's list is exactly four extra rows followed by the whole common list in the same
        // order.
        assertEquals(common, doctor.subList(4, doctor.size()));
    }

    @Test
    public void doctorPagesAreSigned() throws Exception {
        StaffToolListActivity list = doctor();
        assertEquals("https://app.care-portal.example/RoomInfo/Mon/index.php?patientNo=D3001&twid=B123456780&dept=&access_token=", signed(page(list, "住院清單")));
        assertEquals("https://app.clinic-portal.example/OperationInfo/display.php?patientNo=D3001&dept=&access_token=", signed(page(list, "開刀房清單")));
        // This token is an uppercase md5 over the date alone, so it is compared whole instead of
        // going through signed().
        assertEquals("https://app.health-portal.example/SurgeryInfo/webDisplay.php?patientNo=D3001&access_token="
                + md5("SURGERY_TOKEN_PREFIX-" + today() + "-SURGERY_TOKEN_SUFFIX").toUpperCase(), page(list, "醫美手術及特約門診清單"));
        assertEquals("https://app.clinic-portal.example/RoomInfo/Baby/index.php?patientNo=D3001&twid=B123456780&dept=&access_token=", signed(page(list, "新生兒住院清單")));
    }

    @Test
    public void staffPagesAndTheirWayBack() throws Exception {
        StaffToolListActivity list = staff();
        // Here the token is a path segment: md5 over a query-like string of the fields plus
        // today's date.
        assertEquals("https://app.housekeeping.care-portal.example/bed/S4001/C223456783/"
                + md5("TOKEN_SALT_PREFIX&patientNo=S4001&twid=C223456783&TOKEN_SALT_SUFFIX&" + today()), page(list, "房務清單"));

        Activity verification = Host.start(tap(list, "員工熟客VIP驗證區"));
        // Opening the verification page finishes the staff list.
        assertTrue(list.isFinishing());
        assertEquals("https://app.clinic.example/soclose/staffVerification.php?patientNo=S4001&twid=C223456783&access_token=", signed(Host.loadedUrl(verification)));
        verification.findViewById(R.id.close_activity_button).performClick();
        // Because the list has finished, closing starts a new staff list rather than returning to
        // the old one.
        assertEquals(StaffToolListActivity.class.getName(), shadowOf(verification).getNextStartedActivity().getComponent().getClassName());

        // A fresh staff list is needed, since the earlier one has finished.
        Activity experiment = Host.start(tap(staff(), "功能測試區"));
        assertEquals("https://app.care-portal.example/TestArea/main.php", Host.loadedUrl(experiment));
        experiment.findViewById(R.id.close_activity_button).performClick();
        assertEquals(StaffToolListActivity.class.getName(), shadowOf(experiment).getNextStartedActivity().getComponent().getClassName());

        assertEquals("https://app.clinic-portal.example/StaffScore/webScore.php?patientNo=S4001&access_token=",
                signed(Host.loadedUrl(Robolectric.buildActivity(StaffRatingActivity.class).setup().get())));
        // user_type 200 loads one baby monitor page and 100 loads the history page.
        assertEquals("https://app.health-portal.example/modoo/dr.php?patientNo=S4001&twid=C223456783&access_token=",
                signed(Host.loadedUrl(Robolectric.buildActivity(BabyMonitorActivity.class, new Intent().putExtra("user_type", 200)).setup().get())));
        assertEquals("https://app.health-portal.example/modoo/history.php?patientNo=S4001&twid=C223456783&access_token=",
                signed(Host.loadedUrl(Robolectric.buildActivity(BabyMonitorActivity.class, new Intent().putExtra("user_type", 100)).setup().get())));
    }

    @Test
    public void staffPayForStaffAndCashiers() throws Exception {
        Activity pay = Host.start(tap(staff(), "晴苑員工活動/課程"));
        String query = "?patientNo=S4001&twid=C223456783&name=%E5%BC%B5%E8%AD%B7%E7%90%86%E5%B8%AB&deviceid=dev9&access_token="
                + md5("TOKEN_PREFIX-S4001-C223456783-張護理師-dev9-TOKEN_SUFFIX");
        assertEquals("https://staffpay.store.example/balance.php" + query, Host.loadedUrl(pay));
        // The left top-bar button is labelled for the staff purchase history it opens.
        assertEquals("員購明細", ((TextView) pay.findViewById(R.id.top_bar_left_button)).getText().toString());
        pay.findViewById(R.id.top_bar_left_button).performClick();
        assertEquals("https://staffpay.store.example/history.php" + query, Host.loadedUrl(Host.start(shadowOf(pay).getNextStartedActivity())));

        // A doctor's balance page hashes the doctor's own fields.
        assertEquals("https://staffpay.store.example/balance.php?patientNo=D3001&twid=B123456780&name=%E9%99%B3%E9%86%AB%E5%B8%AB&deviceid=dev9&access_token="
                + md5("TOKEN_PREFIX-D3001-B123456780-陳醫師-dev9-TOKEN_SUFFIX"), Host.loadedUrl(Host.start(tap(doctor(), "晴苑員工活動/課程"))));

        // The cashier's staff pay screen opens a pop-up with history and scan entries, each
        // needing its own click.
        Activity cashier = Host.start(tap(staffList("D123456782", "19850606", "cash1234"), "晴苑員工活動/課程"));
        cashier.findViewById(R.id.top_bar_left_button).performClick();
        assertTrue(Host.loadedUrl(Host.start(ServicesTest.pick(cashier, R.id.history))).startsWith("https://staffpay.store.example/history.php?patientNo=S4002&"));
        cashier.findViewById(R.id.top_bar_left_button).performClick();
        Intent toScanner = ServicesTest.pick(cashier, R.id.scan);

        // The scanner asks for the camera on every SDK from 23 on.
        Activity asking = Host.start(toScanner);
        // The first start has no camera permission, so it must ask for it; the same intent is
        // started again after the grant.
        assertEquals(Manifest.permission.CAMERA, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(Host.application()).grantPermissions(Manifest.permission.CAMERA);
        StaffPayScanActivity scanner = Host.start(toScanner);
        // The code A&B 1 is encoded in the query as A%26B%201 but hashed raw.
        assertEquals("https://staffpay.store.example/scan.php?qrcode=A%26B%201&patientNo=S4002&twid=D123456782&name=%E6%9D%8E%E5%87%BA%E7%B4%8D&deviceid=dev9&access_token="
                        + md5("TOKEN_PREFIX-A&B 1-S4002-D123456782-李出納-dev9-TOKEN_SUFFIX"),
                Host.loadedUrl(Host.start(ServicesTest.scan(scanner, "A&B 1"))));
        // Pending intents are cleared so the null check sees only what the second scan starts.
        shadowOf(scanner).clearNextStartedActivities();
        assertNull("one code, one result screen", ServicesTest.scan(scanner, "A&B 1"));
    }

    @Test
    public void eipOpensItsPageAndAPushsDeepLink() {
        Activity eip = Host.start(tap(staff(), "EIP系統"));
        String url = "https://app.care-portal.example/StaffEIP/webRedirect.php?patientNo=S4001&twid=C223456783&name=%E5%BC%B5%E8%AD%B7%E7%90%86%E5%B8%AB&deviceid=dev9&access_token="
                + md5("<TOKEN_PREFIX>-S4001-C223456783-張護理師-dev9-<TOKEN_SUFFIX>");
        // Opened from the list, the EIP screen loads its signed redirect page.
        assertEquals(url, Host.loadedUrl(eip));

        Activity fromPush = Robolectric.buildActivity(EipSystemActivity.class, new Intent()
                .putExtra("origin", 100).putExtra("deeplink", "https://app.care-portal.example/StaffEIP/news/7")).setup().get();
        WebView view = fromPush.findViewById(R.id.webview);
        // Opened from a push with a deep link, it still loads the redirect page first.
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Only after that page finishes and three seconds pass does it load the deep link.
        assertEquals("https://app.care-portal.example/StaffEIP/news/7", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void signingGetsItsUrlFromTheServer() {
        Activity sign = Host.start(tap(staff(), "電子表單簽核"));
        // The sign page's address comes from the server asynchronously, so the test waits for a
        // load.
        Host.waitFor(() -> Host.loadedUrl(sign) != null);
        assertTrue(Host.loadedUrl(sign).startsWith("https://app.clinic-portal.example/sign/webSign.php?patientNo=S4001&access_token="));

        // With open-in-browser set, a fresh staff list starts an outside view intent whose data is
        // the sign address.
        LoginUtil.setSignOpenInBrowser(sign, true);
        StaffToolListActivity list = Robolectric.buildActivity(StaffToolListActivity.class).setup().get();
        Host.tapRow(list.findViewById(R.id.list), "電子表單簽核");
        Host.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertTrue(shadowOf(list).getNextStartedActivity().getDataString().startsWith("https://app.clinic.example/sign/webSign.php?patientNo=S4001&"));

        Activity pushed = Robolectric.buildActivity(SignDocActivity.class,
                new Intent().putExtra("deeplink", "https://app.clinic-portal.example/sign/doc/12")).setup().get();
        // A pushed deep link is loaded as given.
        assertEquals("https://app.clinic-portal.example/sign/doc/12", Host.loadedUrl(pushed));

        Host.logIn("A223456781", "19900101", "pass1234", 999);
        Robolectric.buildActivity(SignDocActivity.class).setup();
        // A member without signing rights gets a no-permission dialog instead of a page.
        Host.waitFor(() -> "您沒有電子表單簽核的權限".equals(Host.dialogText()));
    }
}
