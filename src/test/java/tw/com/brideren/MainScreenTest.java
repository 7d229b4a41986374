/*
 * Drives the main screen and the web pages it opens under Robolectric. It checks the address each
 * menu row loads, the login prompt for gated rows, the ad banner's paging and taps, the unread
 * badge, the about screens, and the commands a web page sends back to the app. Most tests set up a
 * session with Host, build MainActivity through Host.main, then tap a row or view. They read the
 * Intent the activity tried to start with shadowOf(...).getNextStartedActivity(), and where needed
 * start it with Host.start to see what it loads. Host.page is a static switch on the stub server's
 * reply, so the test that sets it clears it again in a finally block.
 */
package tw.com.brideren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import clinicstub.ClinicServer;

import com.google.gson.Gson;
import com.solvarix.about.AboutListActivity;
import com.solvarix.about.LittleDetailActivity;
import com.solvarix.about.OurDoctorActivity;
import com.solvarix.eye.EyeActivity;
import com.solvarix.main_page.GetUnreadCountTask;
import com.solvarix.main_page.MainActivity;
import com.solvarix.model.Advertisement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import tw.com.brideren.webapp.GeneralWebAppActivity;
import tw.com.brideren.webapp.GeneralWebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Chains the three Host steps a menu check needs: tap the row to get the Intent it starts,
     * start that activity, and read the URL its web view loaded. Only rows that open a web page
     * fit here, because a gated row tapped while logged out gives a null Intent from tapMenu
     * instead.
     */
    private static String pageOf(Activity main, String row) {
        return Host.loadedUrl(Host.start(Host.tapMenu(main, row)));
    }

    @Test
    public void menuRowsOpenTheirPages() throws Exception {
        // Logging in before the main screen is built matters, because the signed rows below carry
        // this account's patient number and ID in their query strings, and the stub server must
        // accept their tokens.
        Host.logIn("A223456781", "19900101", "pass1234", 999);
        MainActivity main = Host.main();
        // Rows whose address has no per-user data are compared exactly. Column 0 is the menu label
        // and column 1 is the full expected URL.
        String[][] plain = {
                {"最新消息", "https://app.clinic-portal.example/LatestNews/getNewsList.php"},
                {"禾馨據點", "https://app.clinic.example/ClinicBranch/webBranch.php"},
                {"產後護理之家", "https://app.clinic.example/PostpartumCenter/webIntro.php"},
                {"產後月子餐", "https://app.clinic.example/PostpartumCenter/webNourishment.php"},
                {"孕產新知&衛教QA影片", "https://app.videoportal.example/TalkVideo/channel.php"},
                {"找醫師", "http://www.care-site.example/MC/ugC_FindDoctor.asp?hidDoctorID=1&FromAPP=1"},
                {"關於禾馨", "https://app.clinic.example/AboutClinic/"},
        };
        for (String[] row : plain) {
            // The label is the assertion message, so a failure names the row that loaded the wrong
            // page.
            assertEquals(row[0], row[1], pageOf(main, row[0]));
        }
        // These addresses end in an access token issued at run time, so only the part before the
        // token is matched with startsWith, and hasValidToken checks the token itself.
        String[][] signed = {
                {"疫苗接種紀錄", "https://app.clinic.example/VaccineRecord/webRecords.php?patientNo=M1001&access_token="},
                {"醫學影像", "https://app.clinic.example/MedicalImage/webOptPatient.php?app=RIBMD&patientNo=M1001&access_token="},
                {"眼科", "https://app.clinic.example/EyeReport/webOverview.php?patientNo=M1001&access_token="},
                {"禾馨熟客", "https://app.clinic-service.example/soclose/certificates.php?patientNo=M1001&twid=A223456781&access_token="},
                {"診療項目", "https://app.clinic.example/TreatmentItem/webList.php?access_token="},
                {"常見問題", "https://app.womens-health.example/FaqInfo/webDisplay.php?access_token="},
        };
        for (String[] row : signed) {
            String url = pageOf(main, row[0]);
            assertTrue(row[0] + ": " + url, url.startsWith(row[1]));
            assertTrue(row[0], ClinicServer.hasValidToken(url));
        }
        // The events page adds the account's name and an empty deviceid before the token, so it is
        // checked by prefix on its own rather than through the table.
        String events = pageOf(main, "馨活動");
        assertTrue(events, events.startsWith("https://app.health-portal.example/DianthusEvents/index.php?patientNo=M1001&twid=A223456781&name=王小美&deviceid=&access_token="));

        // The online education page is built straight from its activity with page_code 100, and is
        // expected to load its cover page with a token the stub accepts.
        GeneralWebViewActivity education = Robolectric.buildActivity(GeneralWebViewActivity.class,
                new Intent().putExtra("page_code", 100)).setup().get();
        String url = Host.loadedUrl(education);
        assertTrue(url, url.startsWith("https://app.womens-health.example/OnlineEdu/webCover.php?access_token="));
        assertTrue(ClinicServer.hasValidToken(url));
    }

    @Test
    public void rowsThatNeedALoginAskForIt() {
        // No login happens in this test, so EyeActivity started directly still loads its page,
        // with an empty patientNo before the token.
        String eye = Host.loadedUrl(Robolectric.buildActivity(EyeActivity.class).setup().get());
        assertTrue(eye, eye.startsWith("https://app.clinic.example/EyeReport/webOverview.php?patientNo=&access_token="));
        MainActivity main = Host.main();
        // Each gated row tapped while logged out starts nothing (tapMenu gives null) and shows the
        // login prompt dialog instead. The list also holds two rows that do not appear in the
        // signed table above.
        for (String row : new String[]{"疫苗接種紀錄", "醫學影像", "眼科", "禾馨熟客", "檢驗報告", "妊娠小工具"}) {
            assertNull(row, Host.tapMenu(main, row));
            assertEquals(row, "請先點選上方登入後才能使用此功能，謝謝!", Host.dialogText());
        }
        // The message centre icon is gated the same way, and nothing is started from it.
        main.findViewById(R.id.imageview_message_center).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void adsBecomeBannerPagesThatTurnAndOpen() {
        // An error page in place of the ad list leaves the banner as it was.
        Host.page = "<html>502 Bad Gateway</html>";
        // The error reply applies only to the first main screen; the finally block clears
        // Host.page even if the wait fails, so the second Host.main below gets the real ad list.
        try {
            Host.main();
            // Waiting until AsyncTask's shared pool has no active or queued work lets any
            // background load started by the first screen finish before Host.page is reset.
            java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
            Host.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        } finally {
            Host.page = null;
        }
        MainActivity main = Host.main();
        // The banner pages are the children of the scroll view's first child. With the stub's ad
        // list there are three: two ad pages, then a last page that holds version_tv.
        ViewGroup pages = (ViewGroup) ((ViewGroup) main.findViewById(R.id.scrollView)).getChildAt(0);
        Host.waitFor(() -> pages.getChildCount() == 3);
        assertEquals(3, pages.getChildCount());
        assertTrue(pages.getChildAt(2).findViewById(R.id.version_tv) != null);

        View scroller = main.findViewById(R.id.scrollView);
        assertEquals(0, scroller.getScrollX());
        // Advancing the main looper six seconds lets the banner's timed page turn run, moving
        // scrollX past zero. Only the fact that it turns within that time is asserted, not the
        // exact delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(scroller.getScrollX() > 0);

        // Tapping the first ad opens a dialog showing it. Tapping the dialog's image then starts
        // GeneralWebAppActivity with the ad's link in INTENT_URL, so this ad opens an in-app page.
        View firstAd = pages.getChildAt(0).findViewById(R.id.image);
        firstAd.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.image).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("https://app.clinic.example/AdPopUp/page/1", page.getStringExtra(GeneralWebAppActivity.INTENT_URL));

        // The second ad's tap starts an ACTION_VIEW intent for its link with no dialog, so the two
        // ads in the stub data cover both ways of opening.
        pages.getChildAt(1).findViewById(R.id.image).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.clinic.example/event", browser.getDataString());

        // A page built for a longer list than the current one is ignored.
        firstAd.setTag(2);
        // Tag 2 is past both ad indexes, 0 and 1, so the click finds no matching ad and starts
        // nothing.
        firstAd.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void returningFromAFeatureShowsOneOfItsAds() {
        Host.logIn("A223456781", "19900101", "pass1234", 999);
        // Each case pairs a menu row with the link of the popup ad expected after coming back from
        // that row's feature.
        String[][] cases = {
                {"超音波影像", "https://app.clinic.example/AdPopUp/page/xray?id=10"},
                {"3D互動報告", "https://app.clinic.example/AdPopUp/page/3d"},
                {"小兒常規疫苗全紀錄", "https://app.clinic.example/AdPopUp/page/vaccine"},
        };
        // The main screen is launched with start_type 100. The test waits until both the menu list
        // and the three banner pages exist, so the taps land on built views.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("start_type", 100)).setup();
        MainActivity main = controller.get();
        Host.waitFor(() -> ((ListView) main.findViewById(R.id.listSetting)).getChildCount() > 0
                && ((ViewGroup) ((ViewGroup) main.findViewById(R.id.scrollView)).getChildAt(0)).getChildCount() == 3);
        for (String[] c : cases) {
            Host.tapMenu(main, c[0]);
            // Cycling the controller through pause, stop, restart, start and resume plays a return
            // from the opened feature. A popup dialog must be showing afterwards, and its image
            // starts the in-app page for that feature's ad.
            controller.pause().stop().restart().start().resume();
            ShadowDialog.getLatestDialog().findViewById(R.id.image).performClick();
            assertEquals(c[0], c[1], shadowOf(main).getNextStartedActivity().getStringExtra(GeneralWebAppActivity.INTENT_URL));
        }
    }

    @Test
    public void unreadBadgeShowsTheMembersCount() {
        Host.logIn("A223456781", "19900101", "pass1234", 999);
        MainActivity main = Host.main();
        TextView badge = main.findViewById(R.id.textview_unread_count);
        Host.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // The expected text is read from the stub server's own unread count for this patient, so
        // changing the stub's messages needs no edit here.
        assertEquals(String.valueOf(Host.server.unreadCount("M1001")), badge.getText().toString());

        // Feeding results straight into onGetUnreadCountDone tests the display rules without the
        // network. A count of 150 is above 99 and shows as 99+, while a count of 0 hides the badge
        // with GONE.
        main.onGetUnreadCountDone(new Gson().fromJson("{\"count\":150}", GetUnreadCountTask.GetUnreadCountResultBean.class));
        assertEquals("99+", badge.getText().toString());
        main.onGetUnreadCountDone(new Gson().fromJson("{\"count\":0}", GetUnreadCountTask.GetUnreadCountResultBean.class));
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void aboutScreensShowTheirContent() throws Exception {
        // With seconditem 0 the list is expected to have three rows. Clicking position 1 starts a
        // content screen whose text equals element 1 of specialtyitem, so the position indexes
        // that array directly.
        AboutListActivity specialties = Robolectric.buildActivity(AboutListActivity.class,
                new Intent().putExtra("seconditem", 0)).setup().get();
        ListView list = specialties.findViewById(R.id.anylist);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        Activity content = Host.start(shadowOf(specialties).getNextStartedActivity());
        assertEquals(content.getResources().getStringArray(R.array.specialtyitem)[1],
                ((TextView) content.findViewById(R.id.txtContent)).getText().toString());

        // With seconditem 1 the same list screen indexes featureitem instead, here at position 0.
        AboutListActivity features = Robolectric.buildActivity(AboutListActivity.class,
                new Intent().putExtra("seconditem", 1)).setup().get();
        ((ListView) features.findViewById(R.id.anylist)).performItemClick(null, 0, 0);
        content = Host.start(shadowOf(features).getNextStartedActivity());
        assertEquals(content.getResources().getStringArray(R.array.featureitem)[0],
                ((TextView) content.findViewById(R.id.txtContent)).getText().toString());

        // In the details list, position 3 loads the asset page 4.html, one above the position.
        // Opening that asset afterwards proves the file is packaged, since AssetManager.open
        // throws when it is missing.
        LittleDetailActivity details = Robolectric.buildActivity(LittleDetailActivity.class).setup().get();
        ((ListView) details.findViewById(R.id.list)).performItemClick(null, 3, 3);
        Activity detail = Host.start(shadowOf(details).getNextStartedActivity());
        assertEquals("file:///android_asset/html/little_detail/4.html", Host.loadedUrl(detail));
        detail.getAssets().open("html/little_detail/4.html").close();

        // The doctors screen loads a fixed external page, with no token or patient data.
        assertEquals("https://app.clinic.example/app/mfm/doctors/",
                Host.loadedUrl(Robolectric.buildActivity(OurDoctorActivity.class).setup().get()));
    }

    @Test
    public void nuwaOpensTheAppOrItsStorePage() {
        // Before the other app is installed, its row opens the market page for its package.
        MainActivity main = Host.main();
        Intent store = Host.tapMenu(main, "禾馨宜蘊生殖中心");
        assertEquals("market://details?id=com.nuwacare.app", store.getDataString());

        // After Host.install, the same row launches the app instead. The launch intent may name
        // the package either through its component or through setPackage, so both are accepted.
        Host.install(main, "com.nuwacare.app");
        Intent launch = Host.tapMenu(main, "禾馨宜蘊生殖中心");
        assertEquals("com.nuwacare.app", launch.getComponent() != null ? launch.getComponent().getPackageName() : launch.getPackage());
    }

    /**
     * Sends a command the way a page does: the JSON is Base64-encoded with NO_WRAP and appended
     * after the #inncom# marker of a finished page's URL. The main looper is then idled so any
     * dialog or activity start the handler posts has happened before the caller checks.
     */
    private static void command(WebViewClient client, WebView view, String json) {
        client.onPageFinished(view, "https://app.clinic.example/page#inncom#"
                + Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a GeneralWebAppActivity with an empty title and a fixed start URL, for the command
     * and link tests.
     */
    private static GeneralWebAppActivity page() {
        return Robolectric.buildActivity(GeneralWebAppActivity.class, new Intent()
                .putExtra(GeneralWebAppActivity.INTENT_TITLE, "")
                .putExtra(GeneralWebAppActivity.INTENT_URL, "https://app.clinic.example/page")).setup().get();
    }

    @Test
    public void webPageCommandsDoWhatTheySay() {
        GeneralWebAppActivity page = page();
        WebView view = page.findViewById(R.id.webview);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // install opens the market page for the named package, and new_out_page hands its url to
        // an outside viewer as the intent's data.
        command(client, view, "{\"cmd\":\"install\",\"APP\":\"com.example.tool\"}");
        assertEquals("market://details?id=com.example.tool", shadowOf(page).getNextStartedActivity().getDataString());
        command(client, view, "{\"cmd\":\"new_out_page\",\"url\":\"https://www.clinic.example/out\"}");
        assertEquals("https://www.clinic.example/out", shadowOf(page).getNextStartedActivity().getDataString());

        // The download finishes in the background, so the test waits for the success dialog. Its
        // text names the saved file by the last path segment of the URL.
        command(client, view, "{\"cmd\":\"download\",\"url\":\"https://app.clinic.example/ImageReport/photo/us-1001-1.png\"}");
        Host.waitFor(() -> Host.dialogText() != null && Host.dialogText().startsWith("您的影像"));
        assertEquals("您的影像已經成功下載至:\n檔案管理員/禾馨醫療/us-1001-1.png", Host.dialogText());
        // The success dialog is dismissed before the next command. A URL with no file behind it
        // then brings up the network error dialog instead.
        Host.press(android.content.DialogInterface.BUTTON_POSITIVE);
        command(client, view, "{\"cmd\":\"download\",\"url\":\"https://app.clinic.example/ImageReport/none\"}");
        Host.waitFor(() -> "網路連線中斷, 請檢查您的網路連線".equals(Host.dialogText()));

        // A popup ad that is not kept goes back to the main screen with it; a link that merely
        // ends in 0 is kept, and only "0" means none.
        command(client, view, "{\"cmd\":\"popup\",\"portrait\":\"\",\"link\":\"https://app.clinic.example/AdPopUp/page/10\",\"target\":\"app\",\"keep\":0}");
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("https://app.clinic.example/AdPopUp/page/10", ((Advertisement) back.getSerializableExtra("advertisement")).getLink());
        // The literal link "0" arrives in the Advertisement as an empty link.
        command(client, view, "{\"cmd\":\"popup\",\"portrait\":\"\",\"link\":\"0\",\"target\":\"app\",\"keep\":0}");
        assertEquals("", ((Advertisement) shadowOf(page).getNextStartedActivity().getSerializableExtra("advertisement")).getLink());
        // With keep 1 nothing is started; the popup link is loaded into this same web view.
        command(client, view, "{\"cmd\":\"popup\",\"portrait\":\"\",\"link\":\"https://app.clinic.example/AdPopUp/page/2\",\"target\":\"app\",\"keep\":1}");
        assertEquals("https://app.clinic.example/AdPopUp/page/2", shadowOf(view).getLastLoadedUrl());

        // A marker with nothing after it is not acted on and the page stays open; only the
        // explicit finish command ends it.
        client.onPageFinished(view, "https://app.clinic.example/page#inncom#");
        assertFalse(page.isFinishing());
        command(client, view, "{\"cmd\":\"finish\"}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageLinksAndScriptDialogs() {
        GeneralWebAppActivity page = page();
        WebView view = page.findViewById(R.id.webview);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // tel: links become ACTION_DIAL intents, and the short video link that follows is opened
        // outside with the same Uri as its data.
        client.shouldOverrideUrlLoading(view, "tel:0227001234");
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        client.shouldOverrideUrlLoading(view, "https://youtu.be/abc");
        assertEquals(Uri.parse("https://youtu.be/abc"), shadowOf(page).getNextStartedActivity().getData());
        // A link to a chat app that is not installed here starts nothing and shows a toast asking
        // for the app instead.
        client.shouldOverrideUrlLoading(view, "http://line.naver.jp/R/msg/text/hi");
        assertEquals("請安裝 Line App", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(view, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        Intent app = shadowOf(page).getNextStartedActivity();
        assertEquals("com.example.scanner", app.getPackage());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
        // Any other web link is loaded in the same web view.
        client.shouldOverrideUrlLoading(view, "https://app.clinic.example/next");
        assertEquals("https://app.clinic.example/next", shadowOf(view).getLastLoadedUrl());

        // A one-element array lets the anonymous receiver record the value the app's confirm
        // dialog reports.
        boolean[] confirmed = {false};
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                confirmed[0] = r.getResult();
            }
        });
        // The script's confirm message is shown in a dialog. Pressing its positive button must
        // confirm the JsResult and leave the page open.
        shadowOf(view).getWebChromeClient().onJsConfirm(view, "https://app.clinic.example/next", "確定送出？", result);
        assertEquals("確定送出？", Host.dialogText());
        Host.press(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirmed[0]);
        assertFalse(page.isFinishing());
    }
}
