/*
 * Drives the app's account flows screen by screen under Robolectric: each test builds real
 * activities, types into their fields, clicks views, and then reads the dialogs, the started
 * intents, the stored login info and the test server's records through Host. Replies come back
 * through the main looper, so every step that waits on the network goes through Host.waitFor
 * before it asserts. Host's static state lasts across tests. The tests put back the offline flag,
 * the canned page, the changed passwords, the temporary flag and the minimum version in finally
 * blocks.
 */
package tw.com.brideren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import clinicstub.ClinicServer;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.solvarix.apply_password.ApplyPasswordActivity;
import com.solvarix.edit_account.EditAccountActivity;
import com.solvarix.login.LoginActivity;
import com.solvarix.login.LoginChooseTypeActivity;
import com.solvarix.main_page.MainActivity;
import com.solvarix.util.FcmUtil;
import com.solvarix.util.LoginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import nortador.pack.UserAccountPack;
import tw.com.brideren.service.DianFirebaseMessagingService;
import tw.com.brideren.webapp.GeneralWebAppActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Reads every menu row's main text in adapter order; the adapter builds each row again, so
     * rows scrolled out of view are included too.
     */
    private static List<String> menu(Activity main) {
        return Host.rows(main.findViewById(R.id.listSetting));
    }

    /**
     * Casts the view to TextView, so it works for buttons too; an id missing from the screen ends
     * in a NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * On a logged-out main screen the right button opens the type chooser; the adult button passes
     * login type 999, which the stored login info must then carry.
     */
    @Test
    public void adultLogsInFromTheMainScreen() {
        MainActivity main = Host.main();
        main.findViewById(R.id.button_right).performClick();
        LoginChooseTypeActivity chooser = Host.start(shadowOf(main).getNextStartedActivity());
        chooser.findViewById(R.id.adult_button).performClick();
        Intent toLogin = shadowOf(chooser).getNextStartedActivity();
        assertEquals(999, toLogin.getIntExtra("login_user_type", 0));

        LoginActivity login = Host.start(toLogin);
        Host.submitLogin(login, "A223456781", "19900101", "pass1234");
        // The login info is read only after a dialog shows, which happens after the background
        // reply is handled; pressing that dialog's positive button is what must finish the login
        // screen.
        Host.waitFor(() -> Host.dialogText() != null);
        UserAccountPack stored = LoginUtil.getLoginInfo(login);
        assertEquals("M1001", stored.getMfm_serial());
        assertEquals("pass1234", stored.getPassword());
        assertEquals(999, stored.getLoginUserType());
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(login.isFinishing());

        // A fresh main screen reads the stored login, so its two buttons and its menu now reflect
        // this adult, non-staff account.
        MainActivity after = Host.main();
        assertEquals("登出", text(after, R.id.button_right));
        assertEquals("帳號設定", text(after, R.id.button_left));
        assertTrue(menu(after).contains("妊娠小工具"));
        assertFalse(menu(after).contains("員工專區"));
    }

    @Test
    public void loginChecksItsInputBeforeSending() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("login_user_type", 999)).setup().get();
        // Each row holds an id, a birthday, a password and the dialog text expected. For example,
        // A223456782 differs from the valid A223456781 only in its last digit, a22345678 is lower
        // case and one digit short, 19901301 has month 13, and 29900101 lies in the future.
        String[][] cases = {
                {"", "19900101", "pass1234", "身分證字號不可為空白"},
                {"A223456782", "19900101", "pass1234", "身分證字號格式錯誤"},
                {"a22345678", "19900101", "pass1234", "身分證字號格式錯誤"},
                {"A223456781", "", "pass1234", "生日不可為空白"},
                {"A223456781", "19901301", "pass1234", "生日格式錯誤"},
                {"A223456781", "1990/1/1", "pass1234", "生日格式錯誤"},
                {"A223456781", "29900101", "pass1234", "生日格式錯誤"},
                {"A223456781", "19900101", "", "密碼不可為空白"},
                {"A223456781", "19900101", "p@ss", "密碼格式錯誤"},
        };
        for (String[] c : cases) {
            Host.submitLogin(login, c[0], c[1], c[2]);
            // The three inputs form the failure message so that a failing case names itself. The
            // newest dialog is the one read, so the rows need no press between them.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], Host.dialogText());
        }
        // No case may reach a stored login, since each one must fail before a successful reply.
        assertNull(LoginUtil.getLoginInfo(login));
    }

    /**
     * A wrong password reaches the server and comes back as a refusal dialog, not a validation
     * message.
     */
    @Test
    public void loginShowsTheServersRefusalAndTheLostConnection() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("login_user_type", 999)).setup().get();
        Host.submitLogin(login, "A223456781", "19900101", "wrong123");
        Host.waitFor(() -> Host.dialogText() != null);
        assertEquals("身分證字號、生日或密碼錯誤", Host.dialogText());

        // While offline is set, Host.local throws IOException for every https request, which the
        // app must report as a connection failure; finally clears it so later tests keep their
        // network.
        Host.offline = true;
        try {
            // The refusal dialog is dismissed first; otherwise the wait below would pass at once
            // on the stale dialog still showing.
            Host.press(DialogInterface.BUTTON_POSITIVE);
            Host.submitLogin(login, "A223456781", "19900101", "pass1234");
            Host.waitFor(() -> Host.dialogText() != null);
            assertEquals("連線失敗，請檢查您的網路連線", Host.dialogText());
        } finally {
            Host.offline = false;
        }
        assertNull(LoginUtil.getLoginInfo(login));
    }

    /**
     * A child login (type 100) must hide two rows and keep a third, and two further accounts must
     * each see the staff row.
     */
    @Test
    public void menuFollowsTheMemberType() {
        Host.logIn("F123456784", "20200505", "kid1234", 100);
        List<String> child = menu(Host.main());
        assertFalse(child.contains("3D互動報告"));
        assertFalse(child.contains("妊娠小工具"));
        assertTrue(child.contains("成長曲線"));

        // Each logIn replaces the stored login, so each new main screen shows only the latest
        // account's menu.
        Host.logIn("B123456780", "19750303", "doc1234", 999);
        assertTrue(menu(Host.main()).contains("員工專區"));
        Host.logIn("D123456782", "19850606", "cash1234", 999);
        assertTrue(menu(Host.main()).contains("員工專區"));
    }

    /**
     * On a logged-in main screen the same right button asks for confirmation. Confirming it clears
     * the stored login and restarts through SplashScreen, after which a new main screen shows the
     * login label again.
     */
    @Test
    public void logOutReturnsThroughTheSplash() {
        Host.logIn("A223456781", "19900101", "pass1234", 999);
        MainActivity main = Host.main();
        main.findViewById(R.id.button_right).performClick();
        assertEquals("是否確定登出？", Host.dialogText());
        Host.press(DialogInterface.BUTTON_POSITIVE);

        assertNull(LoginUtil.getLoginInfo(main));
        assertTrue(main.isFinishing());
        assertEquals(SplashScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登入", text(Host.main(), R.id.button_right));
    }

    /**
     * This account carries the temporary-password flag, so the login answer is a change-password
     * prompt instead of success, and confirming it opens account settings with the id and serial
     * M1002 filled in.
     */
    @Test
    public void firstLoginChangesThePasswordInAccountSettings() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("login_user_type", 999)).setup().get();
        Host.submitLogin(login, "F223456786", "19920202", "temp1234");
        Host.waitFor(() -> Host.dialogText() != null);
        assertEquals("林美華您好,因安全考量,第一次登入請立即變更登入密碼方可查詢資料", Host.dialogText());
        Host.press(DialogInterface.BUTTON_POSITIVE);
        EditAccountActivity edit = Host.start(shadowOf(login).getNextStartedActivity());
        assertEquals("F223456786", text(edit, R.id.txtID));
        assertEquals("M1002", text(edit, R.id.txtSerial));

        // Each row holds a password, its confirmation, an email and the text expected. Keeping the
        // temporary password is refused first, "new 1" holds a space and is five characters long,
        // and "hua.example.com" lacks an at sign.
        String[][] cases = {
                {"temp1234", "temp1234", "hua@example.com", "請更新密碼!"},
                {"", "", "hua@example.com", "密碼不可為空白"},
                {"new 1", "new 1", "hua@example.com", "密碼格式錯誤"},
                {"newpass1", "", "hua@example.com", "確認密碼不可為空白"},
                {"newpass1", "newpass1", "", "電子信箱不可為空白"},
                {"newpass1", "newpass1", "hua.example.com", "電子信箱格式錯誤"},
                {"newpass1", "newpass2", "hua@example.com", "密碼不一致"},
        };
        for (String[] c : cases) {
            fill(edit, c[0], c[1], c[2]);
            assertEquals(c[3], Host.dialogText());
        }

        // A successful update changes the server's record, so finally puts back the temporary
        // password and the flag of 1 for later runs.
        try {
            fill(edit, "newpass1", "newpass1", "hua2@example.com");
            // The update runs in the background, so this waits on the stored password. The server
            // must then hold the new password with tmp at 0, and the stored login must hold the
            // new email.
            Host.waitFor(() -> "newpass1".equals(LoginUtil.getLoginInfo(edit).getPassword()));
            assertEquals("newpass1", Host.server.member("F223456786").get("password").getAsString());
            assertEquals(0, Host.server.member("F223456786").get("tmp").getAsInt());
            assertEquals("hua2@example.com", LoginUtil.getLoginInfo(edit).getEmail());

            // After a fresh login with the new password, the stored flag must read 0 as well.
            Host.logIn("F223456786", "19920202", "newpass1", 999);
            assertEquals(0, LoginUtil.getLoginInfo(edit).getTmp());
        } finally {
            Host.server.member("F223456786").addProperty("password", "temp1234");
            Host.server.member("F223456786").addProperty("tmp", 1);
        }
    }

    /**
     * Sets all three fields before the click, so each case starts from its own values rather than
     * what the previous case left behind.
     */
    private static void fill(EditAccountActivity edit, String password, String again, String mail) {
        ((EditText) edit.findViewById(R.id.edtPWD)).setText(password);
        ((EditText) edit.findViewById(R.id.edtCheckPWD)).setText(again);
        ((EditText) edit.findViewById(R.id.edtMail)).setText(mail);
        edit.findViewById(R.id.txtUpdateAccount).performClick();
    }

    /**
     * The left button of a logged-in main screen opens account settings with the name and current
     * password already filled in.
     */
    @Test
    public void accountSettingsBindABabyAndLogOut() throws Exception {
        Host.logIn("A223456781", "19900101", "pass1234", 999);
        MainActivity main = Host.main();
        main.findViewById(R.id.button_left).performClick();
        Intent toEdit = shadowOf(main).getNextStartedActivity();
        EditAccountActivity edit = Host.start(toEdit);
        assertEquals("王小美", text(edit, R.id.txtName));
        assertEquals("pass1234", ((EditText) edit.findViewById(R.id.edtPWD)).getText().toString());

        // Binding a child opens the general web screen. Its url must carry serial M1001 as
        // patientNo and a token that ClinicServer.hasValidToken accepts.
        edit.findViewById(R.id.txtBindBaby).performClick();
        Intent bind = shadowOf(edit).getNextStartedActivity();
        assertEquals("非禾馨寶寶歸附", bind.getStringExtra(GeneralWebAppActivity.INTENT_TITLE));
        String url = Host.loadedUrl(Host.start(bind));
        assertTrue(url, url.startsWith("https://app.clinic.example/BindChild/webRegister.php?patientNo=M1001&"));
        assertTrue(ClinicServer.hasValidToken(url));

        // Logging out here must end the settings screen with result code 500. The test hands that
        // result back to the main screen with receiveResult and then expects the stored login to
        // be gone.
        edit.findViewById(R.id.txtLogout).performClick();
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(500, shadowOf(edit).getResultCode());
        shadowOf(main).receiveResult(toEdit, 500, null);
        assertNull(LoginUtil.getLoginInfo(main));
    }

    /**
     * The password form first shows the agreement text, which is accepted before the form is used.
     */
    @Test
    public void applyForAPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("login_user_type", 999)).setup().get();
        login.findViewById(R.id.txtGetPWD).performClick();
        ApplyPasswordActivity form = Host.start(shadowOf(login).getNextStartedActivity());
        assertEquals(form.getString(R.string.agreement_dialog_content), Host.dialogText());
        Host.press(DialogInterface.BUTTON_POSITIVE);

        // With a canned page, every request gets HTTP 200 and an HTML body, so this checks that a
        // reply which is not the expected data is still reported as a connection failure.
        Host.page = "<html>502 Bad Gateway</html>";
        try {
            send(form, "A223456781", "19900101", "0912345678");
            Host.waitFor(() -> Host.dialogText() != null);
            assertEquals("連線失敗，請檢查您的網路連線", Host.dialogText());
            Host.press(DialogInterface.BUTTON_POSITIVE);
        } finally {
            Host.page = null;
        }

        // A phone number that does not match the record is refused by the server; the wait matches
        // the exact text, so only that dialog ends it.
        send(form, "A223456781", "19900101", "0900000000");
        Host.waitFor(() -> "資料與病歷不符，請洽櫃台".equals(Host.dialogText()));
        Host.press(DialogInterface.BUTTON_POSITIVE);

        // With the matching phone the request succeeds, and confirming that dialog must close the
        // form.
        send(form, "A223456781", "19900101", "0912345678");
        Host.waitFor(() -> "密碼簡訊發送成功，請稍候收到密碼後登入系統，謝謝您！".equals(Host.dialogText()));
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
    }

    /**
     * Fills all three fields before clicking, so each send replaces the previous values.
     */
    private static void send(ApplyPasswordActivity form, String id, String birthday, String phone) {
        ((EditText) form.findViewById(R.id.edtAdmin)).setText(id);
        ((EditText) form.findViewById(R.id.edtBirth)).setText(birthday);
        ((EditText) form.findViewById(R.id.edtPhone)).setText(phone);
        form.findViewById(R.id.txtGetPWD).performClick();
    }

    /**
     * The forgotten-password link opens a web screen whose url starts with the forget-password
     * page and carries a token the server accepts.
     */
    @Test
    public void forgottenPasswordOpensItsPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("login_user_type", 999)).setup().get();
        login.findViewById(R.id.txtForgetPWD).performClick();
        String url = Host.loadedUrl(Host.start(shadowOf(login).getNextStartedActivity()));
        assertTrue(url, url.startsWith("https://app.clinic.example/MemberShip/webForgetPassword.php?access_token="));
        assertTrue(ClinicServer.hasValidToken(url));
    }

    /**
     * A new push token must be stored locally at once, then sent in the background under serial
     * M1001 together with the app version 3670; the wait checks both the key and the token.
     */
    @Test
    public void aNewTokenIsRegisteredForTheMember() {
        Host.logIn("A223456781", "19900101", "pass1234", 999);
        FirebaseMessagingService service = Robolectric.buildService(DianFirebaseMessagingService.class).create().get();
        service.onNewToken("token-a1");
        assertEquals("token-a1", FcmUtil.getRegistrationId(service));
        Host.waitFor(() -> Host.server.devices.containsKey("M1001")
                && "token-a1".equals(Host.server.devices.get("M1001").get("deviceToken").getAsString()));
        assertEquals("3670", Host.server.devices.get("M1001").get("appVersion").getAsString());
    }

    /**
     * A stored token makes the main screen register on start. Changing the password on the server
     * first makes the answer report a change made elsewhere, and confirming it clears the stored
     * login.
     */
    @Test
    public void mainScreenActsOnTheRegistrationAnswer() {
        Host.logIn("A223456781", "19900101", "pass1234", 999);
        FcmUtil.storeRegistrationId(Host.application(), "token-a2");
        Host.server.member("A223456781").addProperty("password", "changed9");
        try {
            MainActivity main = Host.main();
            Host.waitFor(() -> "您的密碼已在其他裝置變更，請重新登入".equals(Host.dialogText()));
            Host.press(DialogInterface.BUTTON_POSITIVE);
            assertNull(LoginUtil.getLoginInfo(main));
        } finally {
            Host.server.member("A223456781").addProperty("password", "pass1234");
        }

        Host.logIn("A223456781", "19900101", "pass1234", 999);
        // A minimum of 9999 exceeds the app version 3670, so the answer asks for an update and
        // confirming opens the store page; finally restores 3000, which lies below 3670.
        Host.server.data.addProperty("minAppVersion", 9999);
        try {
            MainActivity main = Host.main();
            Host.waitFor(() -> "請更新至最新版本".equals(Host.dialogText()));
            Host.press(DialogInterface.BUTTON_POSITIVE);
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals("market://details?id=tw.com.brideren", store.getDataString());
        } finally {
            Host.server.data.addProperty("minAppVersion", 3000);
        }
    }

    /**
     * A staff account opens its settings from the staff list's options menu. There the EIP toggle
     * starts off, and turning both toggles on sets both browser preferences.
     */
    @Test
    public void staffSettingsChooseWhereEipAndSigningOpen() {
        Host.logIn("C223456783", "19880404", "staff123", 999);
        StaffToolListActivity staff = Robolectric.buildActivity(StaffToolListActivity.class).setup().get();
        shadowOf(staff).clickMenuItem(R.id.setting);
        StaffAccountSettingActivity settings = Host.start(shadowOf(staff).getNextStartedActivity());
        ToggleButton eip = settings.findViewById(R.id.eipButton);
        ToggleButton sign = settings.findViewById(R.id.signButton);
        assertFalse(eip.isChecked());
        // Both toggles are pressed by real touches at their centre, so a toggle with no size would
        // not change.
        touch(settings, eip);
        touch(settings, sign);
        assertTrue(LoginUtil.isEIPOpenInBrowser(settings));
        assertTrue(LoginUtil.isSignOpenInBrowser(settings));

        // In browser mode the EIP row starts a view intent for the redirect page with staff serial
        // S4001. After the toggle is turned off, the same row starts EipSystemActivity instead.
        Host.tapRow(staff.findViewById(R.id.list), "EIP系統");
        Intent eipPage = shadowOf(staff).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, eipPage.getAction());
        assertTrue(eipPage.getDataString().startsWith("https://app.clinic.example/StaffEIP/webRedirect.php?patientNo=S4001&"));

        touch(settings, eip);
        assertFalse(LoginUtil.isEIPOpenInBrowser(settings));
        Host.tapRow(staff.findViewById(R.id.list), "EIP系統");
        assertEquals(EipSystemActivity.class.getName(), shadowOf(staff).getNextStartedActivity().getComponent().getClassName());
    }

    /** A finger's tap at the middle of the view, as the screen shows it: a view with no room gets none. */
    private static void touch(Activity activity, View view) {
        // getLocationInWindow gives the top-left corner in window coordinates; adding half the
        // size finds the centre, so a 200 by 80 view at (40, 300) is tapped at (140, 340).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Dispatching to the decor view lets the normal hit test choose the target, rather than
        // calling the toggle directly.
        View window = activity.getWindow().getDecorView();
        // A DOWN followed by an UP at the same spot, both at time 0, makes a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs the click and anything it posts before the caller reads the
        // preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
