/*
 * Sends a logged-in user to the 3D report: an installed companion app if one is found, otherwise
 * the in-app web tutorial. onCreate ends the activity at once when no login is stored. onStart
 * then runs the permission check, which either goes straight on or asks for write-storage
 * permission and resumes from onRequestPermissionsResult. proceedTo3D writes the patient serial to
 * a file in the public Downloads folder, checks two packages in priority order, starts the chosen
 * target and finishes. If the permission is denied, a dialog offers the app's settings page.
 */
package com.solvarix.main_page;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.solvarix.util.LoginUtil;

import nortador.pack.UserAccountPack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tw.com.brideren.R;

public class ThreeDimenPortalActivity extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();
    /**
     * Matched in onRequestPermissionsResult to recognise the result of this permission request.
     */
    private final int REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        getSupportActionBar().hide();

        // Calling finish() from onCreate skips onStart, so enter3D never runs without a stored
        // account.
        if(!isUserLoggedin()){
            finish();
            return;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so coming back from the settings page checks the permission again.
        enter3D();
    }

    private boolean isUserLoggedin(){
        UserAccountPack account = LoginUtil.getLoginInfo(this);
        return account!= null;
    }


    private void enter3D() {
        // The runtime write-storage permission is only requested on M up to (but not including) TIRAMISU
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Outside that API range the file write is attempted without any runtime request.
            Log.e("Permission", "Device is M or above");
            int hasWriteStoragePermision = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermision == PackageManager.PERMISSION_GRANTED) {
                Log.e("Permission", "WRITE_EXTERNAL_STORAGE granted");
                proceedTo3D();
            }
            else {
                Log.e("Permission", "WRITE_EXTERNAL_STORAGE not-granted");
                // The answer arrives later in onRequestPermissionsResult, and nothing goes on
                // until then.
                requestWriteStoragePermission();
            }
        }
        else{
            Log.e("Permission", "Device is Pre-M");
            proceedTo3D();
        }
    }

    private void requestWriteStoragePermission(){
        Log.e(TAG, "requestWriteStoragePermission::Manifest.permission.WRITE_EXTERNAL_STORAGE");
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, as when the request is interrupted, falls into the denial branch.
        if (requestCode == REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE) {
            // Received permission result for write storage permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permission", "Granted");
                proceedTo3D();
            } else {
                Log.d("Permission", "Denied");
                showNeedWriteStoragePermissionDialog();
            }
        }
    }

    private void showNeedWriteStoragePermissionDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancellable, so the user has to pick one of the two buttons.
        builder.setCancelable(false);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialogview, null);
        TextView txtContent = (TextView)view.findViewById(R.id.txtContent);
        builder.setCustomTitle(view);
        txtContent.setText("3D互動報告需要「讀寫儲存空間的權限」才能使用，請允許權限以繼續");

        builder.setPositiveButton("前往設定", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's system details page, where the permission can be granted; on
                // return, onStart runs enter3D again.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + "tw.com.brideren"));
                startActivity(intent);
            }
        });
        // Cancel only dismisses the dialog, and the activity stays open on its blank layout.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void proceedTo3D(){
        // Builds the fixed label, a colon and the serial; for example, serial 12345 gives
        // "dianthus:12345".
        StringBuilder content=new StringBuilder();
        content.append("dianthus");
        content.append(":");
        // Not null-checked here; it depends on the login check in onCreate having passed.
        UserAccountPack info=LoginUtil.getLoginInfo(this);
        content.append(info.getMfm_serial());
        writePatientNumToStorage(content.toString());

        // Only logs which external storage mode applies, and nothing below depends on it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean isLegacyView = Environment.isExternalStorageLegacy();
            if (isLegacyView) {
                Log.e(TAG, "以前的儲存模式（Legacy View）");
            }
            else {
                Log.e(TAG, "啟用新模式（Filtered View）");
            }
        }

        // The first package is preferred and receives the serial through a deep link. The second
        // is launched plainly without it. If neither is installed, the web tutorial opens.
        if(is3DAppInstalled("report4d.inncom.cloud")){
            Intent mAppIntent = getPackageManager().getLaunchIntentForPackage("report4d.inncom.cloud");
            if (mAppIntent != null) {
                try {
                    // Instead of the launch intent, an ACTION_SEND intent carrying a custom-scheme
                    // URI with the label and serial is started; mAppIntent serves only as a
                    // presence check.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setData(Uri.parse("juni://3dreport?cli=dianthus&pno="+info.getMfm_serial()));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    //	Downloading App ...
                    String url = "https://play.google.com/store/apps/details?id=" + "report4d.inncom.cloud";
                    // If no activity accepts that intent, the store page for the first package
                    // opens instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            } else {
                Toast.makeText(this, "3D互動報告未安裝", Toast.LENGTH_SHORT).show();
            }
        }
        else if(is3DAppInstalled("report3d.inncom.cloud")){
            Intent mAppIntent = getPackageManager().getLaunchIntentForPackage("report3d.inncom.cloud");
            if (mAppIntent != null) {
                startActivity(mAppIntent);
            } else {
                Toast.makeText(this, "3D互動報告未安裝", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Intent intent = new Intent(this, Get3DWebViewActivity.class);
            startActivity(intent);
        }

        // Reached on every branch, so the portal never stays in the back stack after routing.
        finish();
    }

    /**
     * Looks up package info with no flags, and turns NameNotFoundException (not installed) into
     * false.
     */
    private boolean is3DAppInstalled(String packageName){
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void writePatientNumToStorage(String content){
        Log.e(TAG, "writePatientNumToStorage");
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The file name is fixed, so each run overwrites the previous content rather than adding
        // to it.
        File file = new File(directory, "inncom.threed");
        Log.e(TAG, "writePatientNumToStorage::file.getAbsolutePath()=" + file.getAbsolutePath());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Encodes with the platform default charset.
            fos.write(content.getBytes());
            fos.flush();
            fos.close();
            System.out.println("Done");

        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
