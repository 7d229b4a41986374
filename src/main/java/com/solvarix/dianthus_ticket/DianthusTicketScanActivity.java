/*
 * Scans a code with the camera and hands its text to the result screen. Continuous decoding is
 * registered in onCreate. onResume clears the one-result flag and resumes the camera, and onPause
 * pauses it. The first non-null decode after each resume starts DianthusTicketScanResultActivity
 * with the text as "qr_data". On Android 6.0 and later the camera permission is checked at create
 * time, and a refusal shows a dialog whose buttons both end the screen.
 */
package com.solvarix.dianthus_ticket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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

public class DianthusTicketScanActivity extends AppCompatActivity {

    private CompoundBarcodeView mScannerView;
    /**
     * Matched in onRequestPermissionsResult; results with any other code are ignored there.
     */
    private int REQUEST_CODE_PERMISSION_CAMERA = 100;
    // One code opens one result screen until this screen is back in front.
    private boolean mResultTaken;

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Continuous decoding reports the same code on frame after frame. The flag drops those
            // repeats, which would otherwise stack several result screens.
            if (result.getText() != null && !mResultTaken) {
                mResultTaken = true;
                Intent intent = new Intent(DianthusTicketScanActivity.this, DianthusTicketScanResultActivity.class);
                intent.putExtra("qr_data", result.getText());
                DianthusTicketScanActivity.this.startActivity(intent);
            }
        }
        // Candidate points are not used.
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_pay_scan);

        setTitle("電子兌換券");

        mScannerView = (CompoundBarcodeView) findViewById(R.id.scanner_view);
        // Only registers the callback; the camera actually starts in onResume through
        // startScanning.
        mScannerView.decodeContinuous(callback);
        mScannerView.setStatusText("");


        // onResume still follows onCreate. If permission is granted later,
        // onRequestPermissionsResult resumes the scanner again.
        checkAndRequestCameraPermission();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void checkAndRequestCameraPermission() {
        // Runtime checks apply only from API 23 up; older versions grant the permission at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d("Permission", "Device is M or above");
            //Versions of Android below M do not ask for permissions at runtime
            if (checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                //permission granted
                Log.d("Permission", "CAMERA permission granted");
            } else {
                Log.d("Permission", "CAMERA permission NOT granted");
                //permission not granted, request for permission
                requestPermission();
            }
        } else {
            Log.d("Permission", "Device is Pre-M");
            //permission granted at install time
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms scanning when the user comes back from the result screen.
        mResultTaken = false;
        startScanning();
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSION_CAMERA);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION_CAMERA) {
            // An empty result array, as when the request is cancelled, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permission", "Granted");
                startScanning();
            } else {
                Log.d("Permission", "Denied");
                showNeedPermissionDialog();
            }
        }
    }

    private void showNeedPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialogview, null);
        final TextView txtContent = (TextView)view.findViewById(R.id.txtContent);

        builder.setCustomTitle(view);
        txtContent.setText("掃描功能需要「相機權限」才能使用，請允許權限以繼續");
        
        builder.setPositiveButton("前往設定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system details page for the package named in the URI so the user can
                // grant the camera. This screen finishes, so the scanner must be opened again
                // afterwards.
                Intent intent_to_setting = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:tw.com.brideren"));
                startActivity(intent_to_setting);
                DianthusTicketScanActivity.this.finish();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DianthusTicketScanActivity.this.finish();
            }
        });
        // The dialog can't be dismissed without a choice, and both buttons finish the screen.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void startScanning() {
        mScannerView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the camera while the screen is in the background, including while the result
        // screen is in front.
        mScannerView.pause();
    }

    /**
     * Back presses are swallowed, so leaving relies on the home item handled in
     * onOptionsItemSelected or on the dialog buttons.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }
}
