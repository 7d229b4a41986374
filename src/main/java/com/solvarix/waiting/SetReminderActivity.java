/*
 * Lets the user choose the called number at which to be reminded for one doctor, or cancel that
 * reminder, and returns the choice to the caller. onCreate syncs the push token and fills a picker
 * from just above the current called number up to MAX_NUM; mSelectedValue follows the picker. Set
 * and cancel each start a SetReminderTask with the device's registration id. The task then calls
 * onTaskDone, which shows either a success dialog that returns the number and finishes, or a
 * failure dialog that leaves the screen open.
 */
package com.solvarix.waiting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solvarix.util.FcmUtil;

import nortador.bo.RecordBO;

import tw.com.brideren.R;

public class SetReminderActivity extends AppCompatActivity {

    protected static final String TAG = "SetReminderActivity";

    /**
     * Upper bound of the picker; the lower bound comes from the record.
     */
    private static final int MAX_NUM = 200;

    private NumberPicker numPicker;

    private TextView txtAlert;

    private TextView txtcancelAlert;

    private int mSelectedValue;

    private RecordBO mRecordBO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_reminder);

        FcmUtil.checkAndSyncFCMToken(this, false);

        mRecordBO = (RecordBO) getIntent().getSerializableExtra("recordBO");

        // Number the caller sends under value; getExtras() must be non-null.
        int remindNumber = getIntent().getExtras().getInt("value");

        // Only numbers after the one now being called can be picked: with 12 being called,
        // min_value is 13. getTTime must parse as an integer.
        int min_value = Integer.parseInt(mRecordBO.getTTime()) + 1;

        numPicker = (NumberPicker) findViewById(R.id.nopicker);
        numPicker.setMaxValue(MAX_NUM);
        numPicker.setMinValue(min_value);

        // A saved number that has already passed is raised to the minimum: with a minimum of 13, a
        // saved 10 starts the picker at 13 and a saved 20 starts it at 20.
        if (remindNumber >= min_value) {
            numPicker.setValue(remindNumber);
        } else {
            numPicker.setValue(min_value);
        }

        setTitle(mRecordBO.getRName());

        // Read once here so that a user who never moves the picker still sends the value shown.
        mSelectedValue = numPicker.getValue();

        numPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mSelectedValue = newVal;
            }
        });

        txtAlert = findViewById(R.id.txtAlert);

        txtAlert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setReminder();
            }
        });

        txtcancelAlert = findViewById(R.id.txtcancelAlert);

        txtcancelAlert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelReminder();
            }
        });
    }

    private void cancelReminder() {
        String deviceToken = FcmUtil.getRegistrationId(this);
        // A cancel sends 0 for both rmid and remind_number; the action code tells onTaskDone which
        // dialog to show.
        SetReminderTask t = new SetReminderTask(this, deviceToken, "0", "0", SetReminderTask.ACTION_CANCEL);
        t.execute();
    }

    private void setReminder() {
        String deviceToken = FcmUtil.getRegistrationId(this);
        String remindNumber = String.valueOf(mSelectedValue);
        String rmid = mRecordBO.getRmid();

        SetReminderTask t = new SetReminderTask(this, deviceToken, rmid, remindNumber, SetReminderTask.ACTION_SET);
        t.execute();
    }


    /**
     * Null, or a failed set or cancel, shows the failure text. A successful set returns
     * mSelectedValue, and a successful cancel returns 0.
     */
    public void onTaskDone(SetReminderTask.SetReminderResultBean bean) {
        // the task yields no result when the request failed
        if (bean == null) {
            showFailDialog("設定未完成");
            return;
        }

        if (bean.getAction() == SetReminderTask.ACTION_SET) {
            if (bean.isSuccess()) {
                showSuccessDialog("您已設定了" + mRecordBO.getRName() + mRecordBO.getSec() + mSelectedValue + "號", mSelectedValue);
            } else {
                showFailDialog("設定未完成");
            }
        }

        if (bean.getAction() == SetReminderTask.ACTION_CANCEL) {
            if (bean.isSuccess()) {
                showSuccessDialog("您已取消候診提醒，系統將不再提醒！\n您也可以重新再設定提醒序號！", 0);
            } else {
                showFailDialog("設定未完成");
            }
        }
    }

    private void showSuccessDialog(String msg, final int selectedValue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialog_view = getLayoutInflater().inflate(R.layout.dialogview, null);
        TextView view = (TextView) dialog_view.findViewById(R.id.txtContent);
        builder.setCustomTitle(dialog_view);
        view.setText(msg);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                // The caller reads this under value; 0 after a cancel makes the caller show no
                // setting.
                bundle.putInt("value", selectedValue);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                // The result is delivered only after the user confirms the dialog. The failure
                // dialog's button does nothing else, so the user can try again.
                SetReminderActivity.this.finish();
            }
        });
        AlertDialog ad_success = builder.create();
        ad_success.show();
    }

    private void showFailDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialog_view = getLayoutInflater().inflate(R.layout.dialogview, null);
        TextView view = (TextView) dialog_view.findViewById(R.id.txtContent);
        builder.setCustomTitle(dialog_view);
        view.setText(msg);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog ad_fail = builder.create();
        ad_fail.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
