/*
 * Checks the service pages reached from the main menu: shopping, pay, tickets, partner doctors,
 * feedback, appointments and classes, each by the exact web address it loads. adult() logs in a
 * member and stores device id dev1, which reappears as deviceid in several addresses. Addresses
 * whose token the stub server can validate are compared after signed() blanks everything from
 * access_token on. Others are compared with the full token, recomputed by md5 over the same fields
 * joined with hyphens. pick() and scan() are package-visible and are reused by StaffTest for the
 * cashier pop-up menu and the scan screen.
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
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.widget.PopupMenu;

import clinicstub.ClinicServer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.solvarix.classroom.ClassroomWebviewActivity;
import com.solvarix.dianthus_ticket.DianthusTicketActivity;
import com.solvarix.dianthus_ticket.DianthusTicketHistoryActivity;
import com.solvarix.main_page.MainActivity;
import com.solvarix.registration.RegistrationSignupActivity;
import com.solvarix.shopping.ShoppingHistoryActivity;
import com.solvarix.util.FcmUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private static MainActivity adult() {
        Host.logIn("A223456781", "19900101", "pass1234", 999);
        // The id is stored after login and before any screen starts, so every page built in the
        // test carries dev1.
        FcmUtil.storeRegistrationId(Host.application(), "dev1");
        return Host.main();
    }

    private static String signed(String url) throws Exception {
        assertTrue(url, ClinicServer.hasValidToken(url));
        // The regex takes the rest of the string, leaving a fixed address that can be compared
        // exactly.
        return url.replaceAll("access_token=.*", "access_token=");
    }

    /** Picks an item of the pop-up menu in front. */
    static Intent pick(Activity activity, int item) {
        // Uses the most recently shown pop-up, so call this right after the click that opens it.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is invoked directly with the item found by id, and the intent it starts is
        // returned.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Hands the scan screen's callback a decoded code, as the camera's scanner would. */
    static Intent scan(Activity scanner, String code) throws Exception {
        // getDeclaredField looks only at the screen's own class, so the scanner must declare a
        // field named callback itself.
        java.lang.reflect.Field field = scanner.getClass().getDeclaredField("callback");
        field.setAccessible(true);
        ((BarcodeCallback) field.get(scanner)).barcodeResult(
                new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
        // Returns null when the callback started nothing.
        return shadowOf(scanner).getNextStartedActivity();
    }

    @Test
    public void shoppingPagesAreTheMembers() throws Exception {
        MainActivity main = adult();
        assertEquals("https://shop.store.example/category.php?patientNo=M1001&twid=A223456781&access_token=",
                signed(Host.loadedUrl(Host.start(Host.tapMenu(main, "禾馨嚴選")))));
        assertEquals("https://shop.store.example/history.php?patientNo=M1001&twid=A223456781&access_token=",
                signed(Host.loadedUrl(Robolectric.buildActivity(ShoppingHistoryActivity.class).setup().get())));
    }

    @Test
    public void payShowsTheBalanceAndTheHistory() {
        Activity pay = Host.start(Host.tapMenu(adult(), "禾馨支付"));
        // The name is percent-encoded UTF-8 in the query but hashed as plain text; the token is
        // md5 over the fields joined by hyphens between a fixed prefix and suffix.
        String query = "?patientNo=M1001&twid=A223456781&name=%E7%8E%8B%E5%B0%8F%E7%BE%8E&deviceid=dev1&access_token="
                + md5("PAY_TOKEN_PREFIX-M1001-A223456781-王小美-dev1-PAY_TOKEN_SUFFIX");
        assertEquals("https://pay.health-portal.example/balance.php" + query, Host.loadedUrl(pay));
        // The left top-bar button opens the history, whose address ends with the same query and
        // token.
        pay.findViewById(R.id.top_bar_left_button).performClick();
        Activity history = Host.start(shadowOf(pay).getNextStartedActivity());
        assertTrue(Host.loadedUrl(history).startsWith("https://pay.health-portal.example/history.php?"));
        assertTrue(Host.loadedUrl(history).endsWith(query));
    }

    @Test
    public void ticketsForPatientsAndCashiers() throws Exception {
        Activity tickets = Host.start(Host.tapMenu(adult(), "電子兌換券"));
        assertEquals("https://coupon-portal.example/?patientNo=M1001&twid=A223456781&name=%E7%8E%8B%E5%B0%8F%E7%BE%8E&deviceid=dev1&access_token="
                + md5("TICKET_PREFIX_SECRET-M1001-A223456781-王小美-dev1-TICKET_SUFFIX_SECRET"), Host.loadedUrl(tickets));
        tickets.findViewById(R.id.top_bar_left_button).performClick();
        assertEquals(DianthusTicketHistoryActivity.class.getName(), shadowOf(tickets).getNextStartedActivity().getComponent().getClassName());

        // A second login as a cashier with device id dev2; the ticket screen is built directly
        // with the stored login info as its user extra.
        Host.logIn("D123456782", "19850606", "cash1234", 999);
        FcmUtil.storeRegistrationId(Host.application(), "dev2");
        Activity cashier = Robolectric.buildActivity(DianthusTicketActivity.class,
                new Intent().putExtra("user", com.solvarix.util.LoginUtil.getLoginInfo(Host.application()))).setup().get();
        // The pop-up closes after each pick, so it is opened again before the scan choice.
        cashier.findViewById(R.id.top_bar_left_button).performClick();
        assertTrue(Host.loadedUrl(Host.start(pick(cashier, R.id.history))).startsWith("https://coupon-portal.example/history.php?patientNo=S4002&"));
        cashier.findViewById(R.id.top_bar_left_button).performClick();
        // The camera is granted first so the scan screen starts without asking.
        shadowOf(Host.application()).grantPermissions(Manifest.permission.CAMERA);
        Activity scanner = Host.start(pick(cashier, R.id.scan));
        // The scanned code comes first in both the query and the hashed string.
        assertEquals("https://coupon-portal.example/scan.php?qrcode=T-778&patientNo=S4002&twid=D123456782&name=%E6%9D%8E%E5%87%BA%E7%B4%8D&deviceid=dev2&access_token="
                        + md5("STAFF_PREFIX_SECRET-T-778-S4002-D123456782-李出納-dev2-STAFF_SUFFIX_SECRET"),
                Host.loadedUrl(Host.start(scan(scanner, "T-778"))));
        // Scanning the same code again is expected to start nothing.
        assertNull("one code, one result screen", scan(scanner, "T-778"));
    }

    @Test
    public void partnerDoctorsPageIsForPartners() throws Exception {
        assertTrue(!rows(adult()).contains("合作醫師專區"));
        Host.logIn("F223456786", "19920202", "temp1234", 999);
        MainActivity main = Host.main();
        assertTrue(rows(main).contains("合作醫師專區"));
        assertEquals("https://app.clinic-portal.example/partner/list.php?patientNo=M1002&twid=F223456786&access_token=",
                signed(Host.loadedUrl(Host.start(Host.tapMenu(main, "合作醫師專區")))));
    }

    @Test
    public void partnerPageLoadsOnceStorageIsGranted() throws Exception {
        Host.logIn("F223456786", "19920202", "temp1234", 999);
        Intent intent = Host.tapMenu(Host.main(), "合作醫師專區");
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK level 32 makes the screen ask for storage before loading; the real level is
        // restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            Activity partner = Host.start(intent);
            ShadowActivity.PermissionsRequest request = shadowOf(partner).getLastRequestedPermission();
            shadowOf(Host.application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Delivers the grant the way the system would after the request.
            partner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            // The sleep lets background work finish, and idling then runs whatever it posted to
            // the main thread.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Host.loadedUrl(partner).startsWith("https://app.clinic-portal.example/partner/list.php?"));
            // No error dialog may remain once the page has loaded.
            assertNull(Host.dialogText());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private static java.util.List<String> rows(MainActivity main) {
        // Reads the row labels of the main screen's settings list.
        return Host.rows(main.findViewById(R.id.listSetting));
    }

    @Test
    public void feedbackFormAndHistory() throws Exception {
        assertEquals("https://app.clinic-service.example/feedback/form.php?patientNo=M1001&twid=A223456781&access_token=",
                signed(Host.loadedUrl(Host.start(Host.tapMenu(adult(), "意見反映")))));
        assertEquals("https://app.clinic-service.example/feedback/history.php?patientNo=M1001&twid=A223456781&access_token=",
                signed(Host.loadedUrl(Robolectric.buildActivity(com.solvarix.feedback.FeedbackHistoryActivity.class).setup().get())));
    }

    @Test
    public void appointmentsAndClassesWithOrWithoutALogin() throws Exception {
        // With nobody logged in, patientNo and twid are sent empty.
        assertEquals("https://app.clinic-service.example/reservation/overview.php?patientNo=&twid=&from=android&access_token=",
                signed(Host.loadedUrl(Host.start(Host.tapMenu(Host.main(), "預約掛號")))));
        // Class tokens depend on today's date in yyyyMMdd form.
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The signed-out address carries only source and token; its four empty fields between
        // classroom and app leave five hyphens in the hashed string.
        assertEquals("https://classroom.clinic.example/?source=app&access_token=" + md5("classroom-----app-" + date + "-TOKEN_SALT"),
                Host.loadedUrl(Robolectric.buildActivity(ClassroomWebviewActivity.class).setup().get()));

        MainActivity main = adult();
        assertEquals("https://app.clinic-service.example/reservation/overview.php?patientNo=M1001&twid=A223456781&from=android&access_token=",
                signed(Host.loadedUrl(Host.start(Host.tapMenu(main, "預約掛號")))));
        // Logged in, the same screen puts the member's fields in the address, and they also feed
        // the hash.
        String classroom = Host.loadedUrl(Robolectric.buildActivity(ClassroomWebviewActivity.class).setup().get());
        assertTrue(classroom, classroom.startsWith("https://classroom.clinic.example/?patientNo=M1001&twid=A223456781&name=%E7%8E%8B%E5%B0%8F%E7%BE%8E&deviceid=dev1&access_token="
                + md5("classroom-M1001-A223456781-王小美-dev1-app-" + date + "-TOKEN_SALT")));

        // The signup screen loads the url extra as given, without adding a token.
        assertEquals("https://app.clinic-service.example/reservation/signup.php?id=3",
                Host.loadedUrl(Robolectric.buildActivity(RegistrationSignupActivity.class,
                        new Intent().putExtra("url", "https://app.clinic-service.example/reservation/signup.php?id=3")).setup().get()));
    }
}
