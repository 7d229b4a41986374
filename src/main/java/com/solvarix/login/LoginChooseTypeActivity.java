/*
 * Lets the user pick adult or child login, then opens LoginActivity with a login_user_type extra
 * of 999 or 100. Both buttons share one OnButtonClickListener, which compares the clicked view
 * with the stored button fields to pick the value. The chooser then finishes, so going back from
 * the login screen skips it.
 */
package com.solvarix.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import tw.com.brideren.R;

public class LoginChooseTypeActivity extends AppCompatActivity {
    private RelativeLayout mButtonAdult;
    private RelativeLayout mButtonChild;

    private TextView mChildTextTV, mAdultTextTV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_choose_type);
        setTitle("登入");

        mChildTextTV = (TextView) findViewById(R.id.child_text_tv);
        mAdultTextTV = (TextView) findViewById(R.id.adult_text_tv);

        mButtonAdult = (RelativeLayout) findViewById(R.id.adult_button);
        mButtonChild = (RelativeLayout) findViewById(R.id.child_button);
        OnButtonClickListener listener = new OnButtonClickListener();
        mButtonAdult.setOnClickListener(listener);
        mButtonChild.setOnClickListener(listener);

        mChildTextTV.setText("媽媽不在婦產生產，但小孩在婦產兒科看診, 可以從這裡登入查詢小孩的超音波影像, 成長曲線, 檢驗報告與疫苗施打紀錄.");
        mAdultTextTV.setText("曾看過婦產科或乳房外科請由這裡登入.\n媽媽在婦產生產的也可以登入大人後查看小孩資訊.");
    }

    private class OnButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LoginChooseTypeActivity.this, LoginActivity.class);

            // Views are matched by object identity against the stored fields, so these must be the
            // same views that were given this listener in onCreate.
            if(v.equals(mButtonAdult)){
                intent.putExtra("login_user_type", 999);
            }

            if(v.equals(mButtonChild)){
                intent.putExtra("login_user_type", 100);
            }

            startActivity(intent);
            // Finishing here removes the chooser from the back stack.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { //home
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
