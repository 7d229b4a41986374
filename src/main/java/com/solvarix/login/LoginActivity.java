/*
 * Collects a national ID, birthday and password, checks them locally, and runs a LoginRequestTask
 * that reports back through onLoginTaskDone. sendLoginRequest checks the fields in order and stops
 * at the first failure with an alert, so the task starts only when all six checks pass.
 * onLoginTaskDone treats a null reply as a connection failure. On a "success" code it stores the
 * pack with the typed password and the login type from the launching intent. It then shows a
 * forced password change dialog or a success dialog, registers the push ID and checks
 * notifications; any other code shows the server's message.
 */
package com.solvarix.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.solvarix.apply_password.ApplyPasswordActivity;
import com.solvarix.edit_account.EditAccountActivity;
import com.solvarix.forget_password.ForgetPasswordActivity;
import com.solvarix.util.DMGSystemUtil;
import com.solvarix.util.FcmUtil;
import com.solvarix.util.LoginUtil;

import nortador.pack.UserAccountPack;

import tw.com.brideren.R;

public class LoginActivity extends AppCompatActivity {
    private LinearLayout mButtonForgetPassword;
    private LinearLayout mButtonLogin, mButtonApplyPassword;

    private EditText mEdtTwid, mEdtBirthday, mEdtPassword;

    /**
     * Starts at -1 but is overwritten in onCreate from the login_user_type extra, then stored with
     * the account after a successful login.
     */
    private int mLoginUserType = -1;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        setTitle("登入系統");

        // LoginChooseTypeActivity puts 999 or 100 here, depending on the button pressed.
        mLoginUserType = getIntent().getExtras().getInt("login_user_type");


        mEdtTwid = (EditText)findViewById(R.id.edtAdmin);
        mEdtBirthday = (EditText)findViewById(R.id.edtBirth);
        mEdtPassword = (EditText)findViewById(R.id.edtPassword);
        // The fields start empty each time the screen is created, so nothing typed earlier is
        // shown again.
        mEdtTwid.setText("");
        mEdtBirthday.setText("");
        mEdtPassword.setText("");

        mButtonLogin = (LinearLayout) findViewById(R.id.txtLogin);
        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendLoginRequest();
            }
        });

        mButtonForgetPassword = (LinearLayout)findViewById(R.id.txtForgetPWD);
        mButtonForgetPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });
        mButtonApplyPassword = (LinearLayout)findViewById(R.id.txtGetPWD);
        mButtonApplyPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ApplyPasswordActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Inputs are trimmed first, so an entry of only spaces counts as empty. Each blank check runs
     * before its format check, so an empty field gets the blank message rather than a format
     * error.
     */
    private void sendLoginRequest(){
        String strTwid = mEdtTwid.getText().toString().trim();
        String strBirthday = mEdtBirthday.getText().toString().trim();
        String strPassword = mEdtPassword.getText().toString().trim();

        if (strTwid.equals("") || strTwid.equals(null)){
            noHandelAlertDialog("身分證字號不可為空白").show();
            return;
        }

        if (!DMGSystemUtil.isIdValid(strTwid)){
            noHandelAlertDialog("身分證字號格式錯誤").show();
            return;
        }

        if (strBirthday.equals("") || strBirthday.equals(null)){
            noHandelAlertDialog("生日不可為空白").show();
            return;
        }

        // checkBirth returns a status code, and every result other than CHECK_BIRTH_RESULT_OK gets
        // the same message.
        if (DMGSystemUtil.checkBirth(strBirthday) != DMGSystemUtil.CHECK_BIRTH_RESULT_OK){
            noHandelAlertDialog("生日格式錯誤").show();
            return;
        }

        if (strPassword.equals("") || strPassword.equals(null)){
            noHandelAlertDialog("密碼不可為空白").show();
            return;
        }

        if (!DMGSystemUtil.checkPassword(strPassword)){
            noHandelAlertDialog("密碼格式錯誤").show();
            return;
        }

        // The activity is passed in so the task can call onLoginTaskDone when the reply arrives.
        new LoginRequestTask(LoginActivity.this, strTwid, strBirthday, strPassword).execute();
    }

    /**
     * Builds a plain message dialog whose button only dismisses it; callers must call show()
     * themselves.
     */
    private AlertDialog noHandelAlertDialog(String str){
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setMessage(str);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        return builder.create();
    }

    /**
     * Called from LoginRequestTask.onPostExecute on the main thread, and only while the task can
     * still reach this activity.
     */
    public void onLoginTaskDone(UserAccountPack pack){
        if (pack == null){
            showLoginFailDialog("連線失敗，請檢查您的網路連線");
        }else {
            if (pack.getCode().equals("success")){
                // The password is read again from the field, not from the reply, so the stored
                // pack holds what the user typed, trimmed.
                pack.setPassword(mEdtPassword.getText().toString().trim());
                pack.setLoginUserType(mLoginUserType);
                // The login is stored before either dialog appears, so it stays saved even if the
                // user leaves without pressing OK.
                LoginUtil.storeLoginInfo(LoginActivity.this, pack);
                // A getTmp of 1 sends the user to the password change dialog instead of the normal
                // success dialog.
                if (pack.getTmp() == 1){//需更改密碼
                     showNeedToUpdateInfoDialog(pack);
                }else {
                    showLoginSuccessDialog(pack);
                }

                // Push registration and the notification check run right after the dialog is
                // shown, without waiting for the user to press OK.
                FcmUtil.connectUserInfoAndGcmId(LoginActivity.this);
                checkNotificationEnabledAndShowDialog();
            }else {
                showLoginFailDialog(pack.getMsg());
            }
        }
    }

    private void checkNotificationEnabledAndShowDialog(){
        boolean isNotificationEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if(!isNotificationEnabled){
            DMGSystemUtil.showNotificationDisabledDialog(this);
        }
    }

    /**
     * The dialog cannot be cancelled, and OK only dismisses it, leaving the form filled in for
     * another try.
     */
    private void showLoginFailDialog(String str){
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        View customTitleView = getLayoutInflater().inflate(R.layout.dialogview, null);
        TextView contentText = (TextView)customTitleView.findViewById(R.id.txtContent);
        builder.setCustomTitle(customTitleView);
        contentText.setText(str);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * OK closes the login screen; the account was already stored in onLoginTaskDone.
     */
    private void showLoginSuccessDialog(UserAccountPack pack){
        String str = pack.getMsg();
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        View customTitleView = getLayoutInflater().inflate(R.layout.dialogview, null);
        TextView contentText = (TextView)customTitleView.findViewById(R.id.txtContent);
        builder.setCustomTitle(customTitleView);
        contentText.setText(str);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * The greeting includes the account name. The dialog cannot be cancelled, so OK is the only
     * way out; it opens EditAccountActivity and closes this screen.
     */
    private void showNeedToUpdateInfoDialog(UserAccountPack pack){
        String str = pack.getName() + "您好,因安全考量,第一次登入請立即變更登入密碼方可查詢資料";
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        View customTitleView = getLayoutInflater().inflate(R.layout.dialogview, null);
        TextView contentText = (TextView)customTitleView.findViewById(R.id.txtContent);
        builder.setCustomTitle(customTitleView);
        contentText.setText(str);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(LoginActivity.this, EditAccountActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { //home
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
