/*
 * Downloads one image over HTTP on a background thread into a fixed public Pictures folder and
 * shows a cancellable progress dialog while it runs. The constructor fixes the target file.
 * onPreExecute shows the dialog, and cancelling the dialog cancels the task. doInBackground
 * streams the reply into the file and picks a status. The run then ends in either onPostExecute or
 * onCancelled, and both go through report, which closes the dialog and hands the status and file
 * path to the activity if that activity is still alive.
 */
package com.solvarix.images;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import tw.com.brideren.webapp.WebAppActivity;

/**
 * Saves an image into the public Pictures/禾馨醫療 folder and reports to the web page screen:
 * 100 saved (with the file's path), 200 cancelled by the user, 300 failed.
 */
public class DownloadImageTask extends AsyncTask<Void, Void, Integer> {
    public static final int STATUS_SAVED = 100;
    public static final int STATUS_CANCELLED = 200;
    public static final int STATUS_FAILED = 300;

    /**
     * Weak, so a running download does not keep a closed screen in memory; report checks it before
     * calling back.
     */
    private WeakReference<WebAppActivity> mWeakActivity;
    private String mUrl;
    private File mFile;
    private ProgressDialog mProgressDialog;

    public DownloadImageTask(WebAppActivity activity, String fileName, String url) {
        mWeakActivity = new WeakReference<>(activity);
        mUrl = url;

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "禾馨醫療");
        // A null or empty name becomes "image_", then the current milliseconds, then ".jpg".
        if (fileName == null || fileName.equals("")) {
            fileName = "image_" + System.currentTimeMillis() + ".jpg";
        }
        mFile = new File(folder, fileName);
    }

    @Override
    protected void onPreExecute() {
        WebAppActivity activity = mWeakActivity.get();
        if (activity == null) {
            return;
        }

        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage("影像下載中...");
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) sets the flag that the copy loop polls, and it makes AsyncTask end
                // in onCancelled instead of onPostExecute.
                cancel(true);
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            conn.connect();

            // A reply other than 200 fails before any folder or file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return STATUS_FAILED;
            }

            // Creates the folder on first use; the file is opened only after a 200 reply.
            mFile.getParentFile().mkdirs();
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(mFile);
            byte[] buffer = new byte[8192];
            int length;

            while ((length = is.read(buffer)) != -1) {
                // Checked once per 8 KB chunk, so a cancel stops the copy within one buffer, and
                // the partial file is deleted below.
                if (isCancelled()) {
                    break;
                }
                os.write(buffer, 0, length);
            }

            os.close();
            is.close();

            // Once the task is cancelled, this return value never reaches onPostExecute;
            // onCancelled reports the cancellation instead.
            if (isCancelled()) {
                mFile.delete();
                return STATUS_CANCELLED;
            }

            return STATUS_SAVED;
        } catch (Exception e) {
            // Any exception, including an I/O error partway through the copy, is reported as
            // failed.
            e.printStackTrace();
            return STATUS_FAILED;
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        report(status);
    }

    @Override
    protected void onCancelled() {
        report(STATUS_CANCELLED);
    }

    /**
     * The shared end point of both outcomes: it dismisses the dialog if it is showing, then
     * reports only to a live activity that is not finishing. The path is sent with every status,
     * not only with saved.
     */
    private void report(int status) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        WebAppActivity activity = mWeakActivity.get();
        if (activity != null && !activity.isFinishing()) {
            activity.onTaskDone_download(status, mFile.getAbsolutePath());
        }
    }
}
