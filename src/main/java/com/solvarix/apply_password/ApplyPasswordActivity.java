/*
 * Collects an ID, birth date and phone number and submits them as a password request. On start a
 * non-cancelable agreement dialog appears; declining closes the activity, accepting leaves the
 * form open. Tapping the get-password area shows a progress dialog and starts
 * ApplyPasswordRequestTask, which calls onApplyPasswordDone on the main thread. That callback
 * dismisses the progress dialog, then shows either a success dialog that closes the screen or an
 * alert that keeps the form open for another try.
 */
package com.solvarix.apply_password;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import tw.com.brideren.R;

public class ApplyPasswordActivity extends AppCompatActivity {

    /**
     * Created when a request starts and dismissed in onApplyPasswordDone; null until the first
     * request.
     */
    private ProgressDialog mProgressDialog;
    private EditText edtAdmin, edtPhone;
    private EditText edtBirth;
    /**
     * A layout used as a button; its click starts the request.
     */
    private LinearLayout txtGetPwd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_apply_password);
        setTitle("申請密碼");

        edtAdmin = (EditText) findViewById(R.id.edtAdmin);
        edtBirth = (EditText) findViewById(R.id.edtBirth);
        edtPhone = (EditText) findViewById(R.id.edtPhone);
        txtGetPwd = (LinearLayout) findViewById(R.id.txtGetPWD);
        txtGetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendApplyPasswordRequest();
            }
        });

        // Shown last in onCreate so it sits over the finished form; since it cannot be cancelled,
        // the user must choose a button before the form can be used.
        showAgreementTextDialog();
    }

    /**
     * Called by the request task after the background request finishes; the result may be null.
     */
    public void onApplyPasswordDone(ApplyPasswordRequestTaskResult response) {
        // Guarded so a dialog that was never created or is already gone is not dismissed.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        // No reply, or one with no code, is a connection failure. Only the exact code "success"
        // counts as success. Any other code shows the message sent back with the response.
        if (response == null || response.getCode() == null) {
            showSimpleAlertDialog("連線失敗，請檢查您的網路連線");
        } else if (response.getCode().equals("success")) {
            showSuccessDialog("密碼簡訊發送成功，請稍候收到密碼後登入系統，謝謝您！");
        } else {
            showSimpleAlertDialog(response.getMsg());
        }
    }

    private void sendApplyPasswordRequest() {
        // Values are read as typed at the moment of the tap.
        String id = edtAdmin.getText().toString();
        String birth = edtBirth.getText().toString();
        String phone = edtPhone.getText().toString();

        // Indeterminate progress that stays up until onApplyPasswordDone dismisses it.
        mProgressDialog = ProgressDialog.show(this, "", "密碼申請中...", true);

        // The task holds this activity only weakly, so its result is dropped if the activity is
        // gone by then.
        ApplyPasswordRequestTask task = new ApplyPasswordRequestTask(this, id, birth, phone);
        task.execute();
    }

    private void showAgreementTextDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.agreement_dialog_title));
        builder.setMessage(getResources().getString(R.string.agreement_dialog_content));
        // Accepting only closes the dialog; the form stays usable.
        builder.setPositiveButton("已詳閱並同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });

        // Non-cancelable so the back key or an outside tap cannot skip the agreement choice.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showSimpleAlertDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Unlike showSimpleAlertDialog, its OK button closes the activity, because no further input is
     * needed after a successful request.
     */
    private void showSuccessDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });

        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }
}
