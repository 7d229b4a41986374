/*
 * Lists exam or health-check reports for either the logged-in account or a chosen baby, downloads
 * a tapped report's PDF into an app folder and hands it to an external viewer. onCreate reads the
 * extras, picks the title and the folder, then puts the list fetch behind a storage-permission
 * check. The list task reports back through onGetReportListDone, which fills the adapter and sets
 * the click listener. A tap checks permission again, builds a file path under TEMPPATH and starts
 * DownloadReportTask, whose onPostExecute opens the file. onResume empties that folder when the
 * permission check allows it, so a downloaded file lasts only until the screen resumes.
 */
package com.solvarix.report;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.solvarix.model.BabyBean;

import nortador.bo.ReportBO;
import nortador.pack.UserAccountPack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import tw.com.brideren.R;

public class ReportActivity extends AppCompatActivity {

    protected static final String TAG = "ReportActivity";

    private ListView mListView;
    private ReportItemAdapter mAdapter;

    private UserAccountPack userAccountPack;
    private BabyBean babyBean;
    /**
     * Stays 0 when there are no extras. A value matching neither constant gets the health-report
     * title in onCreate, but downloadReportList starts no task for it.
     */
    private int reportKind = 0;//檢驗報告：REPORT_KIND_EXAM，健檢報告：REPORT_KIND_HEALTH

    /**
     * Folder path ending in "/", because download paths are built by appending a file name
     * directly. It is set in onCreate before any use.
     */
    private String TEMPPATH;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        Bundle bundle = getIntent().getExtras();

        // Exactly one of babyBean and userAccountPack is filled from the extras. With no extras
        // both stay null and reportKind keeps its default.
        if (bundle != null) {
            //從ReportChooseBabyActivity進來
            if (bundle.getBoolean("isUseBabyBean", false)) {
                babyBean = (BabyBean) bundle.getSerializable("baby");
                userAccountPack = null;
            } else {
                babyBean = null;
                userAccountPack = (UserAccountPack) bundle.getSerializable("user");
            }
            reportKind = bundle.getInt("reportKind");
        }

        if (reportKind == ChooseReportTypeActivity.REPORT_KIND_EXAM) {
            ReportActivity.this.setTitle("檢驗報告");
        } else {
            ReportActivity.this.setTitle("健檢報告");
        }

        ContextWrapper cw = new ContextWrapper(this);
        // From KitKat on this is the app's own documents folder on external storage. Older devices
        // use a subfolder of shared external storage. The trailing "/" is needed by the path
        // concatenation in the click listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TEMPPATH = cw.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath() + "/";
        } else {
            TEMPPATH = Environment.getExternalStorageDirectory() + "/dianthus_report/";
        }
        // Creates the folder up front, since FileOutputStream in DownloadReportTask does not
        // create missing parent folders.
        createDir(TEMPPATH);
        mListView = (ListView) findViewById(R.id.anylist);
        // The list loads here when permission is already settled, otherwise from
        // onRequestPermissionsResult after the user answers.
        checkPermissionAndDownloadReportList();
    }

    /**
     * Exam reports are fetched by the account's twid and birthday. Health reports send "adult"
     * only when the account's login user type is 999, otherwise "child". They are keyed by the
     * account's mfm_serial when an account is present, else by the baby's baby_pno and birthday.
     * Each task ends in onGetReportListDone.
     */
    private void downloadReportList() {
        if (reportKind == ChooseReportTypeActivity.REPORT_KIND_EXAM) {
            GetReportListTask getReportListTask = new GetReportListTask(ReportActivity.this, userAccountPack.getTwid(), userAccountPack.getBirthday());
            getReportListTask.execute();
        } else if (reportKind == ChooseReportTypeActivity.REPORT_KIND_HEALTH) {
            String user_type;
            if (userAccountPack != null && userAccountPack.getLoginUserType() == 999) {
                user_type = "adult";
            } else {
                user_type = "child";
            }
            if (userAccountPack != null) {
                GetHealthReportListTask getReportListTask = new GetHealthReportListTask(ReportActivity.this, userAccountPack.getMfm_serial(), userAccountPack.getBirthday(), user_type);
                getReportListTask.execute();
            } else {
                GetHealthReportListTask getReportListTask = new GetHealthReportListTask(ReportActivity.this, babyBean.getBaby_pno(), babyBean.getBirthday(), user_type);
                getReportListTask.execute();
            }
        }
    }

    private boolean isReadyForDownload(String status_code, String pdf_url) {
        boolean rv = false;
        if (pdf_url != null && !pdf_url.equals("")) {
            rv = true;
            if (status_code.equals("1")) {
            }
        }
        return rv;
    }


    //=============================================
    // 開啟檔案(檢驗報告)
    //=============================================
    private void openReport(String url, String localFileAbsolutePathPDF) {
        // Passes the remote URL with isPdf set, so ReportWebViewActivity shows it through a hosted
        // viewer page rather than from a local file.
        Intent intent = new Intent(this, ReportWebViewActivity.class);
        intent.putExtra("title", "檢驗報告");
        intent.putExtra("isPdf", true);
        intent.putExtra("url", url);
        startActivity(intent);
    }
    //=============================================
    // 下載檔案(檢驗報告)
    //=============================================

    private void downloadReport(String fileUrl, String localPath) {
        // Runs the download asynchronously; success or failure is handled in the task's
        // onPostExecute.
        DownloadReportTask downloadReportTask = new DownloadReportTask(ReportActivity.this, fileUrl, localPath);
        downloadReportTask.execute();
    }

    private void checkPermissionAndDownloadReportList() {
        // The runtime check runs only on API 23 through 32. Outside that range the list loads
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Log.d("Permission", "Device is M or above");

            int permissionStatusWriteExternalStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionStatusWriteExternalStorage == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permission", "WRITE_EXTERNAL_STORAGE granted");
                downloadReportList();
            } else {
                Log.d("Permission", "WRITE_EXTERNAL_STORAGE not-granted");
                requestPermission();
            }
        } else {
            Log.d("Permission", "Device is Pre-M");
            downloadReportList();
        }
    }

    private void requestPermission() {
        // The request code ties the user's answer to onRequestPermissionsResult. That method also
        // handles a request made from a tapped list item.
        ActivityCompat.requestPermissions(
                ReportActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE // callback
        );
    }

    /**
     * An instance field set at construction, so it already holds 100 when the earlier methods run.
     */
    private final int REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 100;


    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant from any request, including one made by tapping a report, lands here and reloads
        // the list; it does not download the tapped report.
        if (requestCode == REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE) {
            // An empty grantResults array, as from a cancelled request, is treated as a denial.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Log.d("Permission", "Granted");
                downloadReportList();
            } else {
                Log.d("Permission", "Denied");
                showNeedPermissionDialog();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button, and both buttons close this
     * activity. The positive button first opens the app's system settings page, where the
     * permission can be granted by hand.
     */
    private void showNeedPermissionDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        View titleView = getLayoutInflater().inflate(R.layout.dialogview, null);
        TextView txtContent = (TextView) titleView.findViewById(R.id.txtContent);
        b.setCustomTitle(titleView);

        txtContent.setText("檢驗報告需要「讀寫儲存空間的權限」才能使用，請允許權限以繼續");
        b.setPositiveButton("前往設定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:tw.com.brideren"));
                ReportActivity.this.startActivity(intent);
                finish();
            }
        });
        b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        b.setCancelable(false);
        AlertDialog alert1 = b.create();
        alert1.show();
    }

    /**
     * Shown when DownloadReportTask returns false; its button only dismisses the dialog and the
     * list stays usable.
     */
    private void showDialog_UploadFailed() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("下載未完成");
        adb.setMessage("請檢查您的網路連線");
        adb.setCancelable(false);
        adb.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        adb.create().show();
    }

    private void showSimpleDialog(String message) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(message);
        adb.setCancelable(false);
        adb.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        adb.create().show();
    }

    /**
     * A null result and an empty report array each show a dialog whose OK button finishes the
     * activity. Otherwise the adapter is kept in mAdapter because the click listener reads the
     * tapped report from it by position.
     */
    public void onGetReportListDone(GetReportListTaskResult result) {
        if (result == null) {
            getAlertDialog("資料處理異常，請聯繫秋館診所。").show();
            return;
        }
        if (result.getReports() == null || result.getReports().length == 0) {
            getAlertDialog("您目前沒有報告。").show();
            return;
        }
        ReportItemAdapter adapter = new ReportItemAdapter(this, R.layout.reporttext, result.getReports());
        mAdapter = adapter;
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new OnReportListItemClickListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs after onCreate and again when the user comes back from the PDF viewer. This clears the
     * file just opened, so downloads do not pile up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkPermissionAndCleanReportFolder();
    }

    /**
     * Deletes only the folder's direct entries, and results of delete are not checked. A subfolder
     * that still holds files is not removed, and "Success!" is logged either way.
     */
    private void cleanReportFolder() {
        File dir = new File(TEMPPATH);
        if (dir.exists() && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }
            Log.e("Delete Report Files", "Success!");
        } else {
            Log.e("Delete Report Files", "Folder doesn't exist...");
        }

    }

    private void checkPermissionAndCleanReportFolder() {
        // Same API 23 to 32 window as the list check. Without the permission nothing is deleted
        // and no request is made, so the folder can keep old files until a later resume has it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Log.d("Permission", "Device is M or above");

            int permissionStatusWriteExternalStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionStatusWriteExternalStorage == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permission", "WRITE_EXTERNAL_STORAGE granted");
                cleanReportFolder();
            } else {
                Log.d("Permission", "WRITE_EXTERNAL_STORAGE not-granted");
            }
        } else {
            Log.d("Permission", "Device is Pre-M");
            cleanReportFolder();
        }
    }

    /**
     * The result of mkdirs is not checked; a failure shows up later as a failed download.
     */
    private void createDir(String filePath) {
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The text goes in the custom title view, not the message. The OK button finishes the
     * activity, but the dialog stays cancelable, so Back only closes the dialog.
     */
    private AlertDialog getAlertDialog(String title) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        View titleView = getLayoutInflater().inflate(R.layout.dialogview, null);
        TextView txtContent = (TextView) titleView.findViewById(R.id.txtContent);
        b.setCustomTitle(titleView);
        txtContent.setText(title);
        b.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog alert = b.create();
        return alert;
    }

    /**
     * Holds its own reference to the report array given to super. getView indexes it directly, and
     * getReports lets the click listener turn a position back into a ReportBO.
     */
    public class ReportItemAdapter extends ArrayAdapter<ReportBO> {
        private Context context;
        private LayoutInflater mInflater;
        private ReportBO[] reports;
        private int resourceId;

        public ReportItemAdapter(Context ac, int resourceId, ReportBO[] reports) {
            super(ac, resourceId, reports);
            this.context = ac;
            this.reports = reports;
            this.resourceId = resourceId;
            mInflater = (LayoutInflater) ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public ReportBO[] getReports() {
            return this.reports;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ReportBO item = reports[position];
            View view = convertView;

            // Reuses the recycled row when the list gives one; each row field is rewritten below,
            // so no old values remain.
            if (view == null) {
                view = mInflater.inflate(resourceId, null, false);
            }
            TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
            txtDate.setText("採檢日期：" + item.getAcq_date());

            TextView txtClinic = (TextView) view.findViewById(R.id.txtClinic);
            txtClinic.setText("送檢院所：" + item.getClinic());

            TextView txtDoctor = (TextView) view.findViewById(R.id.txtDoctor);
            txtDoctor.setText("送檢醫師：" + item.getDoctor());

            TextView txtItem = (TextView) view.findViewById(R.id.txtItem);
            txtItem.setText("檢驗項目：" + item.getReport());

            TextView txtReport = (TextView) view.findViewById(R.id.txtReport);
            txtReport.setText("報告進度：" + item.getStatus());

            return view;
        }
    }

    //=============================================
    //
    // 下載 PDF 檔案
    //
    //=============================================

    // 下載PDF檔檢驗報告
    private class DownloadReportTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog dialog;
        private String fileUrl;
        private String localPath;

        public DownloadReportTask(ReportActivity activity, String fileUrl, String localPath) {
            // Cannot be cancelled, so the user waits until onPostExecute dismisses it.
            dialog = new ProgressDialog(activity);
            dialog.setCancelable(false);
            this.fileUrl = fileUrl;
            this.localPath = localPath;
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("下載資料中...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean complete) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if (complete != null && complete) {
                String path = localPath;
                Log.e(TAG, "path: " + path);

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(ReportActivity.this, "tw.com.brideren.fileprovider", new File(path));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The MIME type comes from the provider, whereas the older branch states
                    // "application/pdf" outright.
                    intent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "Open PDF File"));
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
                    startActivity(intent);
                }


            } else {
                showDialog_UploadFailed();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Returns true only after the whole body is copied and both streams are closed. A
            // malformed URL, a timeout or any I/O error gives false, which shows the failure
            // dialog and can leave a partial file in TEMPPATH.
            boolean rv = false;
            try {
                String pdf_filename = localPath;
                File pdf_file = new File(pdf_filename);

                URL url = new URL(fileUrl);
                URLConnection conex = url.openConnection();
                // 30-second limits on connecting and on each read.
                conex.setReadTimeout(30000);
                conex.setConnectTimeout(30000);
                conex.connect();

                InputStream is = new BufferedInputStream(conex.getInputStream());
                OutputStream os = new FileOutputStream(pdf_file);
                byte[] buffer = new byte[1024];
                int data;
                // Copies up to 1024 bytes per pass; read returns -1 at end of stream, and only the
                // count actually read is written.
                while ((data = is.read(buffer)) != -1) {
                    os.write(buffer, 0, data);
                }
                os.flush();
                os.close();
                is.close();
                rv = true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ReportActivity", e.getLocalizedMessage());
            }
            return rv;
        }
    }

    private class OnReportListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions line up with the adapter's array because the list has no header rows.
            ReportBO item = ReportActivity.this.mAdapter.getReports()[position];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                Log.e("Permission", "Device is M or above");

                int permissionStatusWriteExternalStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (permissionStatusWriteExternalStorage == PackageManager.PERMISSION_GRANTED) {
                    Log.e("Permission", "WRITE_EXTERNAL_STORAGE granted");
                } else {
                    Log.e("Permission", "WRITE_EXTERNAL_STORAGE not-granted");
                    // Asks for the permission and drops this tap; after a grant the user has to
                    // tap the report again.
                    requestPermission();
                    return;
                }
            } else {
                Log.e("Permission", "Device is Pre-M");
            }

            if (ReportActivity.this.isReadyForDownload(item.getStatus_code(), item.getPdf_url())) {
                String fileUrl = item.getPdf_url();
                String timeStamp = System.currentTimeMillis() + "";
                // The current time in milliseconds gives each download its own name. For example,
                // 12345 gives TEMPPATH + "12345.pdf".
                String localPath = ReportActivity.this.TEMPPATH + timeStamp + ".pdf";
                downloadReport(fileUrl, localPath);
            } else {
                // Reached when the report has no PDF URL yet.
                ReportActivity.this.showSimpleDialog("實驗中尚無法下載");
            }
        }
    }
}
