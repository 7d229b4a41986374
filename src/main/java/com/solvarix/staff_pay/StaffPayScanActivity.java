/*
 * Runs a continuous camera QR scanner and, on the first decoded text, opens
 * StaffPayScanResultActivity with that text in the "qr_data" extra. onCreate wires the decode
 * callback and checks the camera permission. onResume clears the one-result flag and resumes the
 * camera and onPause pauses it, so scanning runs only while the screen is in front. A denied
 * permission leads to a dialog that either opens the app's system settings or closes the screen,
 * and the action bar's home item is the way out.
 */
package com.solvarix.staff_pay;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;

import tw.com.brideren.R;

public class StaffPayScanActivity extends AppCompatActivity {
    /**
     * The barcode view comes from the layout, and its resume and pause follow the activity's
     * onResume and onPause.
     */
    private CompoundBarcodeView     mScannerView;
    /**
     * This request code links the answer in onRequestPermissionsResult to the request made in
     * requestPermission.
     */
    private int                     REQUEST_CODE_PERMISSION_CAMERA = 100;
    // One code opens one result screen until this screen is back in front.
    private boolean                 mResultTaken;
    public StaffPayScanActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_pay_scan);
        setTitle("員購支付");
        mScannerView = findViewById(R.id.scanner_view);
        // The callback is registered once; decodeContinuous keeps delivering results while the
        // view is resumed, which is why mResultTaken filters out repeats.
        mScannerView.decodeContinuous(callback);
        mScannerView.setStatusText("");
        checkAndRequestCameraPermission();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * On API 23 and above the camera permission is checked at run time and requested if missing;
     * on older releases only a log line is written.
     */
    private void checkAndRequestCameraPermission() {
        // Api level 23 is Marshmallow
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d("Permission", "Device is M or above");
            // Check if user has granted Camera permission, if not, request the permission
            if (checkSelfPermission(Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED) {
                Log.d("Permission", "CAMERA permission granted");
            } else {
                Log.d("Permission", "CAMERA permission NOT granted");
                requestPermission();
            }
        } else {
            Log.d("Permission", "Device is Pre-M");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before scanning restarts, so after returning from the result screen
        // the next code can be taken.
        mResultTaken = false;
        startScanning();
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSION_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION_CAMERA) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permission", "Granted");
                // Resumes the camera once the permission has been granted.
                startScanning();
            } else {
                Log.d("Permission", "Denied");
                // A denial, or an empty result array from a cancelled request, leads to the
                // dialog.
                showNeedPermissionDialog();
            }
        }
    }

    private void showNeedPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View titleView = getLayoutInflater().inflate(R.layout.dialogview, null);
        TextView txtContent = (TextView) titleView.findViewById(R.id.txtContent);
        builder.setCustomTitle(titleView);

        txtContent.setText("掃描功能需要「相機權限」才能使用，請允許權限以繼續");
        builder.setPositiveButton("前往設定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                // Launch setting to add Camera permission manually
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:tw.com.brideren"));
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        // The dialog can't be dismissed; the user has to pick one of the two buttons, and both end
        // with finish().
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * The field initializer runs before onCreate, so the callback already exists when
     * decodeContinuous receives it.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void possibleResultPoints(List<ResultPoint> list) {

        }

        @Override
        public void barcodeResult(BarcodeResult results) {
            // Results without text are ignored, and the flag stays set until onResume, so further
            // decodes while the result screen is opening don't launch it a second time.
            if(results.getText()!=null && !mResultTaken) {
                mResultTaken = true;
                Intent intent = new Intent(StaffPayScanActivity.this, StaffPayScanResultActivity.class);
                intent.putExtra("qr_data", results.getText());
                startActivity(intent);
            }
        }
    };

    private void startScanning() {
        mScannerView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.pause();
    }

    // Back key is ignored on the scanner screen
    @Override
    public void onBackPressed() {
    }


}
