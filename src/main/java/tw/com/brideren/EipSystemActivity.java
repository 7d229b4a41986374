/*
 * Shows the staff EIP web system inside the shared web-app screen, after making sure storage write
 * permission is held on Android versions that check it at run time. onCreate builds the top bar
 * first, then either shows the page at once or asks for permission. onRequestPermissionsResult
 * continues the flow: it calls showPage when permission is granted, or opens a dialog that ends
 * the activity either way. showPage reads the "origin" extra to choose between the signed login
 * URL alone and the login URL followed by a notification deeplink. onPageLoadFinish and
 * setTitleText both work on the bar kept in mTopBarView.
 */
package tw.com.brideren;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.solvarix.util.FcmUtil;
import com.solvarix.util.LoginUtil;
import com.solvarix.util.TokenUtil;

import nortador.pack.UserAccountPack;

import java.util.ArrayList;
import java.util.List;

import tw.com.brideren.webapp.WebAppActivity;

public class EipSystemActivity extends WebAppActivity {

    /**
     * Values expected in the "origin" intent extra; showPage compares against them to pick the
     * title and the URLs to load.
     */
    public static final int FROM_NOTIFICATION = 100;
    public static final int FROM_ACTIVITY     = 200;

    private View mTopBarView;
    /**
     * Stays -1 until showPage reads the extra. If the extra matches neither constant (a missing
     * key reads as 0), no title is set and no page is loaded.
     */
    private int mOrigin = -1;
    /**
     * onRequestPermissionsResult matches this code to route the storage answer either to showPage
     * or to the explanation dialog.
     */
    private final int REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bar must be inflated before showPage runs, because setTitleText looks up the title
        // view inside mTopBarView.
        setupTopBar();

        // When permission is still needed, the page is not shown here; it is shown later from
        // onRequestPermissionsResult, and only if the user grants it.
        if(!isStoragePermissionGranted()) {
            requestPermission();
        }
        else {
            showPage();
        }
    }

    /**
     * 設定上方的工具列
     */
    private void setupTopBar() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mTopBarView = inflater.inflate(R.layout.top_bar_for_web_app_3, null);

        // 上一頁
        LinearLayout back_button_area = (LinearLayout) mTopBarView.findViewById(R.id.back_button);
        // Steps back through web history first, and closes the activity only when the web view has
        // no earlier page.
        back_button_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getWebview().canGoBack()){
                    getWebview().goBack();
                }
                else{
                    finish();
                }
            }
        });

        // 關閉Activity
        ImageButton close_activity_button = (ImageButton) mTopBarView.findViewById(R.id.close_activity_button);
        close_activity_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts hidden; onPageLoadFinish shows it once the web view has a page to go back to.
        close_activity_button.setVisibility(View.INVISIBLE);

        // 設定顯示上方工具列
        setTopBar(mTopBarView);
    }

    /**
     * 設定http請求內容與webview外觀
     */
    private void showPage() {

        // These settings are passed to setupWebview before loadWebPage is called below.
        WebViewParam web_view_param = new WebViewParam();
        web_view_param.enable_download = true;
        web_view_param.do_clear_cache_and_cookie = true;
        web_view_param.enable_zoom = true;
        web_view_param.show_zoom_buttons = true;
        web_view_param.is_wide_view = false;
        web_view_param.enable_java_scrpit = true;
        web_view_param.enable_url_call_phone = true;
        setupWebview(web_view_param);

        UserAccountPack user = LoginUtil.getLoginInfo(this);

        Bundle extras = getIntent().getExtras();
        // getInt returns 0 for a missing key, which matches neither origin constant.
        mOrigin = extras.getInt("origin");

        if(mOrigin == FROM_ACTIVITY) {
            setTitleText("EIP系統");
            loadWebPage(genURL(user));
        }
        else if(mOrigin == FROM_NOTIFICATION) {
            setTitleText("EIP系統 - 員工公告");
            // The list holds the login URL first and the deeplink second, and both go to
            // loadWebPage together.
            List<String> urls = new ArrayList<String>();
            String deeplink = getIntent().getExtras().getString("deeplink");
            urls.add(genURL(user));
            urls.add(deeplink);
            loadWebPage(urls);
        }
    }

    private void setTitleText(String text) {
        TextView title_tv = (TextView) mTopBarView.findViewById(R.id.title_tv);
        title_tv.setText(text);
    }

    private void requestPermission() {

        // The user's answer arrives later, in onRequestPermissionsResult, under the same request
        // code.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE: {
                // An empty grantResults array is handled as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Permission", "Granted");
                    showPage();
                }
                else {
                    Log.d("Permission", "Denied");
                    showNeedPermissionDialog();
                }
                break;
            }
        }
    }

    /**
     * Both buttons end this activity; the positive button first opens this app's page in the
     * system settings.
     */
    private void showNeedPermissionDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.dialogview, null );
        TextView txtContent = (TextView) view.findViewById(R.id.txtContent);

        alert.setCustomTitle(view);

        String message = "EIP系統需要「讀寫儲存空間的權限」才能使用，請允許權限以繼續";
        txtContent.setText(message);
        alert.setPositiveButton("前往設定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:tw.com.brideren"));
                startActivity(intent);
                // As on the partner page: a permission granted there takes effect when EIP opens again.
                finish();
            }
        });
        alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        // The dialog cannot be dismissed by back press or an outside touch, so the user must pick
        // one of the two buttons.
        alert.setCancelable(false);
        alert.create().show();
    }

    /**
     * Checks the real WRITE_EXTERNAL_STORAGE grant only on API 23 through 32; every other level
     * returns true without checking. Example: on API 30 with the permission denied it returns
     * false, while on API 34 it returns true.
     */
    private boolean isStoragePermissionGranted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Log.d("Permission", "Device is M or above");

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permission", "WRITE_EXTERNAL_STORAGE granted");
                return true;
            } else {
                Log.d("Permission", "WRITE_EXTERNAL_STORAGE not-granted");
                return false;
            }
        }
        else {
            //no runtime check needed before M or from API 33 on
            Log.d("Permission", "Device is Pre-M");
            return true;
        }
    }

    /**
     * Builds the login URL from the stored account values and the messaging registration id. Only
     * the name is URL-encoded; the other values are appended unchanged.
     */
    private String genURL(UserAccountPack user){

        String uid = user.getMfm_serial();
        String idno = user.getTwid();
        String name = user.getName();

        String deviceid = FcmUtil.getRegistrationId(this);

        String url = "https://app.care-portal.example/StaffEIP/webRedirect.php";
        url += "?patientNo=" + uid;
        url += "&twid=" + idno;
        url += "&name=" + Uri.encode(name);
        url += "&deviceid=" + deviceid;

        // The token string joins a fixed prefix, uid, idno, the raw (not encoded) name, deviceid
        // and a fixed suffix with hyphens, and the MD5 digest of that string is sent. Changing any
        // field, its order or a separator changes the digest.
        String access_token = "<TOKEN_PREFIX>-" + uid + "-" + idno + "-" + name + "-" + deviceid + "-<TOKEN_SUFFIX>";
        url += "&access_token=" + TokenUtil.genMD5(access_token);

        return url;
    }

    @Override
    protected void onPageLoadFinish() {

        super.onPageLoadFinish();

        /*
         *  網頁導向完成後，再判斷是否顯示關閉按鈕、及設定標題列
         */
        if(getWebview().canGoBack()){
            // The button is shown only when goBack is possible. In that case the back area steps
            // through history instead of closing, so this button is the direct way out.
            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.VISIBLE);
        }
        else{
            mTopBarView.findViewById(R.id.close_activity_button).setVisibility(View.INVISIBLE);
        }
        // The same bar view is handed to setTopBar again after its visibility changes.
        setTopBar(mTopBarView);
    }
}
