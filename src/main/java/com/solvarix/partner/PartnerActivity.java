/*
 * Opens a web page in the inherited WebView once storage write permission is settled. onCreate
 * runs the permission check. When the permission is granted, or the SDK is outside 23 to 32,
 * setupTopBarAndShowPage builds the top bar and then loads a URL carrying the logged-in user's
 * patientNo, twid and a TokenUtil access token. When the permission is requested instead,
 * onRequestPermissionsResult either continues the same path or shows a dialog whose two buttons
 * both finish the activity. mTopBarView, built by setupTopBar, is reused by onPageLoadFinish to
 * show or hide the close button.
 */
package com.solvarix.partner;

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

import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.LoginUtil;
import com.solvarix.util.TokenUtil;

import nortador.pack.UserAccountPack;

import java.util.ArrayList;
import java.util.List;

import tw.com.brideren.R;
import tw.com.brideren.webapp.WebAppActivity;

public class PartnerActivity extends WebAppActivity {

    private final String mPageTitleText = "合作醫師專區";
    /**
     * Tags the storage request; results with any other request code reach only the superclass.
     */
    private final int REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 101;
    private View mTopBarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is shown yet if a permission request is pending; the page appears only from the
        // result callback.
        checkForDownloadPermission();
    }

    /**
     * setupTopBar runs before showPage so that mTopBarView exists by the time onPageLoadFinish
     * reads it.
     */
    private void setupTopBarAndShowPage() {
        UserAccountPack userAccountPack = LoginUtil.getLoginInfo(this);
        setupTopBar();
        showPage(userAccountPack);
    }

    private void checkForDownloadPermission() {
        // Checks only on SDK 23 through 32. For example, SDK 30 checks the grant, while SDK 22 or
        // 33 goes straight to the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Log.d("Permission", "Device is M or above");
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permission", "WRITE_EXTERNAL_STORAGE granted");
                setupTopBarAndShowPage();
            } else {
                Log.d("Permission", "WRITE_EXTERNAL_STORAGE not-granted");
                requestPermission();
            }
        } else {
            Log.d("Permission", "Device is Pre-M");
            setupTopBarAndShowPage();
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE) {
            // An empty grantResults array counts as a denial and leads to the dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permission", "Granted");
                setupTopBarAndShowPage();
            } else {
                Log.d("Permission", "Denied");
                showNeedPermissionDialog();
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the user must pick a button, and
     * both buttons end this activity.
     */
    private void showNeedPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View headerView = getLayoutInflater().inflate(R.layout.dialogview, null);
        TextView textview = (TextView) headerView.findViewById(R.id.txtContent);
        builder.setCustomTitle(headerView);
        textview.setText("此功能需要「讀寫儲存空間的權限」才能使用，請允許權限以繼續");
        builder.setPositiveButton(
                "前往設定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(
                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:tw.com.brideren")
                        );
                        startActivity(intent);
                        // Finishing after opening settings means a later return starts a new
                        // instance whose onCreate checks the permission again.
                        finish();
                    }
                }
        );
        builder.setNegativeButton(
                "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }
        );
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * The token is generated from patientNo then twid, the same two values placed in the query
     * string beside it.
     */
    private String genURL(UserAccountPack userAccountPack) {
        String patientNo = userAccountPack.getMfm_serial();
        String twid = userAccountPack.getTwid();
        List<AccessTokenParam> params = new ArrayList<>();
        params.add(new AccessTokenParam("patientNo", patientNo));
        params.add(new AccessTokenParam("twid", twid));
        String accessToken = TokenUtil.genAccessToken(params);
        return "https://app.clinic-portal.example/partner/list.php?patientNo=" + patientNo +
                "&twid=" + twid + "&access_token=" + accessToken;
    }

    private void showPage(UserAccountPack userAccountPack) {
        WebViewParam webViewParam = new WebViewParam();
        webViewParam.enable_download = true;
        webViewParam.do_clear_cache_and_cookie = true;
        webViewParam.enable_zoom = false;
        webViewParam.is_wide_view = false;
        webViewParam.enable_java_scrpit = true;
        webViewParam.enable_url_call_phone =true;
        setupWebview(webViewParam);
        loadWebPage(genURL(userAccountPack));
    }

    private void setupTopBar() {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mTopBarView = inflater.inflate(R.layout.top_bar_for_web_app_3, null);
        LinearLayout back_btn = (LinearLayout) mTopBarView.findViewById(R.id.back_button);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the WebView history first and closes the activity only when there is
                // no earlier page.
                if (getWebview().canGoBack()) {
                    getWebview().goBack();
                } else {
                    finish();
                }
            }
        });
        ImageButton close_btn = (ImageButton) mTopBarView.findViewById(R.id.close_activity_button);
        close_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Hidden at start; onPageLoadFinish shows it once the WebView has history, so the first
        // page offers only back.
        close_btn.setVisibility(View.INVISIBLE);
        TextView title_tv = (TextView)mTopBarView.findViewById(R.id.title_tv);
        title_tv.setText(mPageTitleText);
        setTopBar(mTopBarView);
    }

    /**
     * After every page load the close button follows canGoBack: the first page leaves it hidden,
     * and after one link is followed it becomes visible. setTopBar is then called again with the
     * same view.
     */
    @Override
    protected void onPageLoadFinish() {
        super.onPageLoadFinish();
        View close_btn = null;
        if (getWebview().canGoBack()) {
            close_btn = mTopBarView.findViewById(R.id.close_activity_button);
            close_btn.setVisibility(View.VISIBLE);
        } else {
            close_btn = mTopBarView.findViewById(R.id.close_activity_button);
            close_btn.setVisibility(View.INVISIBLE);
        }
        setTopBar(mTopBarView);
    }
}
