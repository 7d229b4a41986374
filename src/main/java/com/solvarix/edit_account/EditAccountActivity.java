/*
 * Shows the logged-in user's stored account details and lets them change their password and email,
 * open the baby-binding web page, or log out. onCreate reads the stored login record through
 * LoginUtil and sets isFirstTimeLogin from its tmp value. It then connects the views, fills them
 * and wires the buttons, in that order, because showStoredInfo needs the views and setupButtons
 * reads the flag. Tapping update validates the form and starts an EditAccountRequestTask, which
 * calls onEditAccountDone when it finishes. On success the reply is stored as the new login record
 * and a dialog returns the user to MainActivity. Logout either notifies the application object or
 * returns RESULT_CODE_LOGOUT to the caller.
 */
package com.solvarix.edit_account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solvarix.main_page.MainActivity;
import com.solvarix.util.DMGSystemUtil;
import com.solvarix.util.LoginUtil;
import com.solvarix.util.UrlUtil;

import nortador.pack.UserAccountPack;

import tw.com.brideren.DMGApplication;
import tw.com.brideren.R;
import tw.com.brideren.webapp.GeneralWebAppActivity;

public class EditAccountActivity extends AppCompatActivity {
    private static final String TAG = "EditAccountActivity";
    /**
     * Set as the result before finishing when a user who is not on a first login confirms logout,
     * so the launching activity can tell that a logout happened.
     */
    public static final int RESULT_CODE_LOGOUT = 500;


    private TextView textViewName, textViewID, textViewBirth, textViewPhone, textViewSerial;
    private EditText editTextMail, editTextPassword, editTextPasswordAgain;
    private LinearLayout buttonUpdateAccount, buttonBindBaby, buttonLogout;

    private ProgressDialog mProgressDialog;

    /**
     * True only when the stored record's tmp value is 1. It hides the up arrow, leaves the
     * password fields blank, forces a new password and chooses the logout path.
     */
    private boolean isFirstTimeLogin = false;

    /**
     * Copied from the stored record in onCreate and put back onto the server reply after a
     * successful update, so the stored record keeps the same login user type.
     */
    private int mLoginUserType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the page opens, even though the email and password
        // fields can take focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.activity_edit_account);
        setTitle("帳號設定");

        UserAccountPack user = LoginUtil.getLoginInfo(this);
        // Only a tmp value of exactly 1 counts as a first login; any other value is treated as a
        // returning user.
        if (user.getTmp() == 1) {// means true
            this.isFirstTimeLogin = true;
        } else {
            this.isFirstTimeLogin = false;
        }

        mLoginUserType = user.getLoginUserType();

        connectViews();
        showStoredInfo(user);
        setupButtons();
    }


    private void setupButtons() {
        buttonUpdateAccount = (LinearLayout) findViewById(R.id.txtUpdateAccount);
        buttonUpdateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEditAccountRequest();
            }
        });
        buttonBindBaby = (LinearLayout) findViewById(R.id.txtBindBaby);
        buttonBindBaby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindBaby();
            }
        });
        buttonLogout = (LinearLayout) findViewById(R.id.txtLogout);
        buttonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmLogoutDialog();
            }
        });


        //如果是第一次登入，不顯示返回按鈕
        ActionBar ab = getSupportActionBar();
        // On a first login the up arrow is hidden. Since the back key is also ignored, the user
        // can leave only by updating the account or logging out.
        if (isFirstTimeLogin) {
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(false);
            }
        } else {
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        //the back key is ignored on this page.
    }


    private void showStoredInfo(UserAccountPack user) {
        textViewName.setText(user.getName());
        textViewBirth.setText(user.getBirthday());
        textViewPhone.setText(user.getPhone());
        textViewID.setText(user.getTwid());
        textViewSerial.setText(user.getMfm_serial());
        editTextMail.setText(user.getEmail());


        //如果是第一次登入，則不顯現密碼
        if (!isFirstTimeLogin) {
            editTextPassword.setText(user.getPassword());
            editTextPasswordAgain.setText(user.getPassword());
        }
    }

    private void connectViews() {
        textViewName = (TextView) findViewById(R.id.txtName);
        textViewID = (TextView) findViewById(R.id.txtID);
        textViewBirth = (TextView) findViewById(R.id.txtBirth);
        textViewPhone = (TextView) findViewById(R.id.txtPhone);
        textViewSerial = (TextView) findViewById(R.id.txtSerial);

        editTextMail = (EditText) findViewById(R.id.edtMail);
        editTextPassword = (EditText) findViewById(R.id.edtPWD);
        editTextPasswordAgain = (EditText) findViewById(R.id.edtCheckPWD);
    }

    private void sendEditAccountRequest() {
        // All three inputs are trimmed, so leading or trailing spaces are never checked or sent.
        String pwd = editTextPassword.getText().toString().trim();
        String pwd2 = editTextPasswordAgain.getText().toString().trim();
        String email = editTextMail.getText().toString().trim();


        // The stored record is read again here rather than kept from onCreate, so the comparison
        // and the request use the latest saved values.
        UserAccountPack user = LoginUtil.getLoginInfo(this);
        String password = user.getPassword();

        // Blocks a first-time user who submits the stored password unchanged. For example, stored
        // "abc123" typed again as "abc123" shows the update prompt.
        if (isFirstTimeLogin && pwd.equals(password)) {
            showSimpleDialog("請更新密碼!");
            return;
        }

        // The literal text "null" is rejected the same way as an empty field.
        if (pwd.equals("") || pwd.equals("null")) {
            showSimpleDialog("密碼不可為空白");
            return;
        }

        if (!DMGSystemUtil.checkPassword(pwd)) {
            showSimpleDialog("密碼格式錯誤");
            return;
        }

        // The checks run in order and stop at the first failure, so each tap shows at most one
        // dialog. Whether the two passwords match is checked last, after both have passed the
        // format check.
        if (pwd2.equals("") || pwd2.equals("null")) {
            showSimpleDialog("確認密碼不可為空白");
            return;
        }

        if (!DMGSystemUtil.checkPassword(pwd2)) {
            showSimpleDialog("密碼格式錯誤");
            return;
        }

        if (email.equals("") || email.equals("null")) {
            showSimpleDialog("電子信箱不可為空白");
            return;
        }

        // Only requires an @ somewhere in the text, so "a@" passes.
        if (!email.contains("@")) {
            showSimpleDialog("電子信箱格式錯誤");
            return;
        }

        if (!pwd.equals(pwd2)) {
            showSimpleDialog("密碼不一致");
            return;
        }

        // The progress dialog stays up until onEditAccountDone dismisses it. Identity fields come
        // from the stored record; only the password and email come from the form.
        mProgressDialog = ProgressDialog.show(this, "", "更新資料中...", true);
        new EditAccountRequestTask(this, user.getTwid(), user.getBirthday(), user.getMfm_serial(), user.getIdx(), pwd, email).execute();
    }

    private void bindBaby() {
        Intent intent = new Intent(this, GeneralWebAppActivity.class);
        intent.putExtra(GeneralWebAppActivity.INTENT_TITLE, "非禾馨寶寶歸附");
        intent.putExtra(GeneralWebAppActivity.INTENT_URL, UrlUtil.getBindBabyUrl(getBaseContext()));
        intent.putExtra(GeneralWebAppActivity.INTENT_ENABLE_ZOOM, false);
        startActivity(intent);
    }

    /**
     * Called by EditAccountRequestTask after the request. A null user means nothing was parsed,
     * and it is reported as a connection failure.
     */
    public void onEditAccountDone(UserAccountPack user) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (user == null) {
            showSimpleDialog("連線失敗，請檢查您的網路連線");
        } else {
            // On success, the trimmed form password and the remembered user type are set on the
            // reply before it is stored, so later reads of the login record see the new password.
            if (user.getCode().equals("success")) {

                String new_pwd = editTextPassword.getText().toString().trim();
                user.setPassword(new_pwd);

                user.setLoginUserType(mLoginUserType);

                LoginUtil.storeLoginInfo(this, user);
                showEditSuccessDialog(user.getMsg());
            } else {
                showSimpleDialog(user.getMsg());
            }
        }
    }

    private void showEditSuccessDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //把backstack清空，重新設定mainactivity
                Intent intent = new Intent(EditAccountActivity.this, MainActivity.class);
                // CLEAR_TOP reuses an existing MainActivity in the task and finishes the
                // activities above it, including this one, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        builder.create().show();
    }

    private void showSimpleDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message goes into the custom title view from dialogview rather than setMessage.
        // Because the dialog is not cancelable, only the OK button, which just closes it,
        // dismisses it.
        View v = getLayoutInflater().inflate(R.layout.dialogview, null);
        TextView textViewDialogContent = (TextView) v.findViewById(R.id.txtContent);
        builder.setCustomTitle(v);
        textViewDialogContent.setText(msg);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }


    private void showConfirmLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.dialogview, null);
        TextView textViewDialogContent = (TextView) v.findViewById(R.id.txtContent);
        builder.setCustomTitle(v);
        textViewDialogContent.setText("是否確定登出?");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // First-time users are logged out through the application object with true. Others
                // get RESULT_CODE_LOGOUT so the caller handles the logout after finish.
                if (isFirstTimeLogin) {
                    DMGApplication.getInstance().setFirstTimeLoginAndDoLogout(true);
                } else {
                    setResult(RESULT_CODE_LOGOUT);
                }
                finish();
            }
        });
        builder.create().show();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Reached only when the up arrow is shown, that is, not on a first login. It finishes
        // without setting a result.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
