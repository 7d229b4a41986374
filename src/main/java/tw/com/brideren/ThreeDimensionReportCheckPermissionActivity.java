/*
 * Gates entry to the 3D report on write-external-storage permission. On API levels from M up to,
 * but not including, TIRAMISU, onStart checks the permission and either proceeds or asks the user;
 * on other levels it proceeds straight away. The answer to the request comes back through
 * onRequestPermissionsResult, which proceeds on a grant. On a denial it shows a dialog that either
 * opens this app's system settings page or just closes the activity. The pid extra read in
 * onCreate is kept in a static field, so it is shared by all instances.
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
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

public class ThreeDimensionReportCheckPermissionActivity extends Activity{

    /**
     * Links the request made in requestPermission to its callback in onRequestPermissionsResult;
     * results carrying any other request code are ignored there.
     */
    private final int																		REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE	= 100;
    private static String mPID = "";

    @Override
    protected void onCreate( Bundle savedInstanceState ){

        // The no-title feature is requested before super.onCreate and setContentView, because
        // Android requires window features to be set before content is added.
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );
        super.onCreate( savedInstanceState );

        // getExtras() is dereferenced directly, so callers must start this activity with extras
        // that include pid.
        mPID = getIntent().getExtras().getString( "pid" );

        setContentView( R.layout.activity_3d_permission );
    }

    @Override
    protected void onStart(){

        super.onStart();

        // Runtime permission checks exist only from M on; from TIRAMISU on the check is skipped
        // and the flow proceeds as it does on older devices.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ){

            Log.d( "Permission", "Device is M or above" );

            if( checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE            ) == PackageManager.PERMISSION_GRANTED
            ){

                Log.d( "Permission", "WRITE_EXTERNAL_STORAGE granted" );

                proceedTo3D();
            }
            else {

                Log.d( "Permission", "WRITE_EXTERNAL_STORAGE not-granted" );

                this.requestPermission();
            }
        }
        else{

            Log.d( "Permission", "Device is Pre-M" );

            proceedTo3D();
        }
    }

    private void requestPermission(){

        String[] perms = {

                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        ActivityCompat.requestPermissions( ThreeDimensionReportCheckPermissionActivity.this, perms, REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE );
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ){
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );

        if( requestCode == REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE ){

            // An empty result array is what an interrupted request returns, and it counts as a
            // denial here. The literal 0 equals PackageManager.PERMISSION_GRANTED.
            if( grantResults.length > 0 && grantResults[ 0 ] == 0 ){

                Log.d( "Permission", "Granted" );

                proceedTo3D();
            }
            else{
                Log.d( "Permission", "Denied" );
                showNeedPermissionDialog();
            }
        }
    }

    private void showNeedPermissionDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder( ThreeDimensionReportCheckPermissionActivity.this );
        View dialoglayout           = getLayoutInflater().inflate( R.layout.dialogview, null );
        TextView txtContent         = (TextView)dialoglayout.findViewById(  R.id.txtContent );

        builder.setCustomTitle( dialoglayout );
        txtContent.setText( "3D互動報告需要「讀寫儲存空間的權限」才能使用，請允許權限以繼續" );

        builder.setPositiveButton( "前往設定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick( DialogInterface dialog, int which ) {

                // Opens this package's details page in system settings so the user can grant the
                // permission there; the activity finishes at once and does not check again.
                Intent i = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse( "package:tw.com.brideren" ) );
                startActivity( i );

                finish();
            }
        });
        builder.setNegativeButton( "取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick( DialogInterface dialog, int which ) {

                finish();
            }
        });
        // Not cancelable, so the dialog can only be left through one of its two buttons, and both
        // of them finish the activity.
        builder.setCancelable( false );

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void proceedTo3D(){
    }

}
