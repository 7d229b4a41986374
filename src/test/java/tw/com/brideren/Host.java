package tw.com.brideren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import android.widget.EditText;

import com.solvarix.login.LoginActivity;
import com.solvarix.main_page.MainActivity;
import com.solvarix.util.LoginUtil;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import clinicstub.ClinicServer;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.function.BooleanSupplier;

/**
 * The host's part: the clinic's stand-in server and the device's network, which sends
 * https://HOST/PATH to it as http://127.0.0.1:PORT/HOST/PATH. Both are set up once per JVM.
 */
public final class Host {
    public static final ClinicServer server;
    /** With the device offline, every request of the app fails. */
    public static volatile boolean offline;
    /** While set, every request is answered 200 with this page (a proxy's or server's error page) in place of the server's reply. */
    public static volatile String page;

    static {
        try {
            server = new ClinicServer();
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return page == null ? local(u).openConnection() : new java.net.HttpURLConnection(u) {
                        @Override
                        public void connect() {
                        }

                        @Override
                        public void disconnect() {
                        }

                        @Override
                        public boolean usingProxy() {
                            return false;
                        }

                        @Override
                        public int getResponseCode() {
                            return HTTP_OK;
                        }

                        @Override
                        public java.io.OutputStream getOutputStream() {
                            return new java.io.ByteArrayOutputStream();
                        }

                        @Override
                        public java.io.InputStream getInputStream() {
                            return new java.io.ByteArrayInputStream(page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                        }
                    };
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Host() {
    }

    /** Where the device's network sends https://HOST/PATH: http://127.0.0.1:PORT/HOST/PATH, or nowhere when offline. */
    private static URL local(URL u) throws IOException {
        if (offline) throw new IOException("offline");
        return new URL("http", "127.0.0.1", server.port(), "/" + u.getHost() + u.getFile());
    }

    private static boolean picassoRouted;

    /** Picasso fetches over OkHttp, not URL: its client goes the same way, before the app's first Picasso.get(). */
    static synchronized void routePicasso(android.content.Context context) {
        if (picassoRouted) return;
        picassoRouted = true;
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder().addInterceptor(chain -> !chain.request().isHttps()
                ? chain.proceed(chain.request())
                : chain.proceed(chain.request().newBuilder().url(local(chain.request().url().url())).build())).build();
        com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(context)
                .downloader(new com.squareup.picasso.OkHttp3Downloader(client)).build());
    }

    /** Runs the main looper, its clock going on, until the condition holds (background tasks and Picasso's batches call back through it). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** The main screen as the splash starts it, once its menu is up. */
    public static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("start_type", 100)).setup().get();
        ListView menu = main.findViewById(R.id.listSetting);
        waitFor(() -> menu.getChildCount() > 0);
        return main;
    }

    /** Taps the list row that shows the given text. */
    public static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                list.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Taps a main-menu row and returns the screen it starts (null when it starts none). */
    public static Intent tapMenu(Activity main, String text) {
        tapRow(main.findViewById(R.id.listSetting), text);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Starts the screen an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The url the screen's web view was last told to load. */
    public static String loadedUrl(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The text of the dialog in front (a progress dialog aside): its message, or its dialogview title. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog instanceof android.app.ProgressDialog) return null;
        TextView content = dialog.findViewById(R.id.txtContent);
        if (content != null) return content.getText().toString();
        return dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage().toString() : null;
    }

    /** Presses a button of the alert dialog in front. */
    public static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static android.app.Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** Types the id, birthday and password into the login screen and taps 登入. */
    public static void submitLogin(LoginActivity login, String twid, String birthday, String password) {
        ((EditText) login.findViewById(R.id.edtAdmin)).setText(twid);
        ((EditText) login.findViewById(R.id.edtBirth)).setText(birthday);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.txtLogin).performClick();
    }

    /** Logs in through the login screen (userType 999 adult, 100 child) and closes its dialog. */
    public static void logIn(String twid, String birthday, String password, int userType) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("login_user_type", userType)).setup().get();
        submitLogin(login, twid, birthday, password);
        waitFor(() -> LoginUtil.getLoginInfo(login) != null && twid.equals(LoginUtil.getLoginInfo(login).getTwid())
                && dialogText() != null);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** Installs an app with a launcher screen on the device. */
    public static void install(Activity activity, String packageName) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
        android.content.ComponentName main = new android.content.ComponentName(packageName, packageName + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Starts a screen and closes it before its background task runs, then runs the task: the text of any dialog that then shows. */
    public static String closedBeforeItsTask(Class<? extends Activity> screen, Intent intent) {
        org.robolectric.android.util.concurrent.PausedExecutorService tasks = new org.robolectric.android.util.concurrent.PausedExecutorService();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(tasks);
        Robolectric.buildActivity(screen, intent).setup().pause().stop().destroy();
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return dialogText();
    }

    /** The main texts of a list's rows (menuitem rows), in order. */
    public static java.util.List<String> rows(ListView list) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtSetting)).getText().toString());
        }
        return rows;
    }
}
