/*
 * Shows the current calling number and details for one doctor's clinic session, and lets the user
 * pick a number to be reminded at. onCreate takes the record and hospital name from the launching
 * intent, reads the saved reminder doctor and number from preferences, binds the views and draws
 * the record. A refresh runs WaitingInfoRequestTask, whose result comes back through onTaskDone
 * and replaces mRecordBO with the matching doctor's fresh record. Tapping the reminder row opens
 * SetReminderActivity for a result; onActivityResult shows the chosen number and saves it under
 * this doctor's name.
 */
package com.solvarix.waiting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import nortador.bo.RecordBO;
import nortador.bo.ReminderBO;
import nortador.pack.ReminderPack;

import java.util.List;

import tw.com.brideren.R;

public class DoctorNumberActivity extends AppCompatActivity implements WaitingInfoTaskUser {

    /**
     * Both keys live in one preferences file that holds a single doctor name and a single number,
     * so saving for one doctor replaces another doctor's entry.
     */
    private static String PREF_KEY_DOCTORNAME = "doctorname";

    private static String PREF_KEY_NUMBER = "number";

    private TextView mTV_Hostipial;

    private TextView mTV_Doctor;

    private TextView mTV_DiagnoseType;

    private TextView mTV_CurrentNum;

    private TextView mTV_WaitingCount;

    private TextView mTV_CurrentNotice;

    private TextView mTV_CurrentMemo;

    private TextView mTV_NextMemo;

    private TextView mTV_NextNum;

    private TextView mTV_NuserName;

    private TextView mTV_UpdateTime;

    private TextView mTV_UpdateButton;

    private TextView mTV_SetReminderButtonStatus;

    private RelativeLayout mRL_SetReminderButton;

    private String mHospitalName;

    private String mDoctorName;

    private RecordBO mRecordBO;

    /**
     * Doctor name stored with the last saved reminder; showInfo compares it with mDoctorName to
     * decide whether the saved number belongs to this screen.
     */
    private String mSelectedDoctor;

    /**
     * 0 means no reminder; it is the preference default and the value a cancel returns.
     */
    private int mReminderNumber;// 喚醒的號碼

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_number);

        // getExtras() must be non-null and must carry the record, since the record's name is read
        // right away.
        mRecordBO = (RecordBO) getIntent().getExtras().getSerializable("recordbo");

        mHospitalName = getIntent().getExtras().getString("Hospital");

        mDoctorName = mRecordBO.getRName();

        // Preferences are read before showInfo runs, because showInfo reads mSelectedDoctor and
        // mReminderNumber.
        readPreference();

        setTitle(mDoctorName);

        connectViews();

        showInfo(mRecordBO);
    }

    private void connectViews() {
        mTV_CurrentNum = findViewById(R.id.current_num_tv);
        mTV_Hostipial = findViewById(R.id.txthostipial);
        mTV_Doctor = findViewById(R.id.txtDoctor);
        mTV_DiagnoseType = findViewById(R.id.txtClinic);
        mTV_WaitingCount = findViewById(R.id.txtWaiting);
        mTV_SetReminderButtonStatus = findViewById(R.id.txtSetting);
        mTV_UpdateTime = findViewById(R.id.txtTimeStamp);
        mTV_NuserName = findViewById(R.id.nurse_name_tv);
        mTV_CurrentNotice = findViewById(R.id.notice_tv);
        mTV_CurrentMemo = findViewById(R.id.current_memo_tv);
        mTV_NextNum = findViewById(R.id.txtNo_2);
        mTV_NextMemo = findViewById(R.id.memo_tv_2);
        mTV_UpdateButton = findViewById(R.id.txtUpdate);
        mTV_UpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchInfoAndShow();
            }
        });
        mRL_SetReminderButton = findViewById(R.id.rlSetting);
        mRL_SetReminderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current record goes along so the reminder screen can set its lowest pickable
                // number from the called number; the choice comes back in onActivityResult.
                Intent intent = new Intent(DoctorNumberActivity.this, SetReminderActivity.class);
                intent.putExtra("recordBO", mRecordBO);
                intent.putExtra("value", mReminderNumber);
                startActivityForResult(intent, 1000);
            }
        });
    }

    private void fetchInfoAndShow() {
        WaitingInfoRequestTask task = new WaitingInfoRequestTask(this);
        task.execute();
    }

    private void showInfo(RecordBO r) {
        // The saved number is shown only when the saved doctor name ends with this doctor's name
        // and the number is nonzero. For example, a saved name equal to this doctor with 15 shows
        // 15, while 0 or another doctor's name shows the no-setting text.
        if (mSelectedDoctor.endsWith(mDoctorName) && mReminderNumber != 0) {
            mTV_SetReminderButtonStatus.setText(mReminderNumber + "");
            mTV_SetReminderButtonStatus.setTextColor(getResources().getColor(R.color.color5));
        } else {
            mTV_SetReminderButtonStatus.setText("無設定");
            mTV_SetReminderButtonStatus.setTextColor(getResources().getColor(R.color.textcolor));
        }

        mTV_CurrentNum.setText(r.getTTime());

        mTV_Hostipial.setText(mHospitalName);

        mTV_Doctor.setText(r.getRName());

        mTV_DiagnoseType.setText(r.getSec());

        mTV_WaitingCount.setText(r.getRList());

        mTV_UpdateTime.setText("最後更新時間 : " + r.getTimestamp());

        String notice = r.getNotice();

        // An empty notice removes the row from the layout so it takes no space; getNotice must not
        // return null.
        if (notice.length() > 0) {
            mTV_CurrentNotice.setVisibility(View.VISIBLE);
            mTV_CurrentNotice.setText(notice);
        } else {
            mTV_CurrentNotice.setVisibility(View.GONE);
        }

        String curMemo = r.getTMemo();

        mTV_CurrentMemo.setText(curMemo);

        String next = r.getTNext();

        mTV_NextNum.setText(next);

        String nextMemo = r.getTNMemo();

        mTV_NextMemo.setText(nextMemo);

        String nurse = r.getRNurse();

        mTV_NuserName.setText(nurse);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A missing value reads as -1, which falls to the no-setting branch whenever the
            // called number is 0 or more.
            mReminderNumber = data.getExtras().getInt("value", -1);
            // Unlike showInfo, this also requires the number to be at least the called number
            // parsed from getTTime. With 12 being called, 15 shows, while 10, or the 0 returned by
            // a cancel, shows the no-setting text. getTTime must parse as an integer.
            if (mReminderNumber != 0 && mReminderNumber >= Integer.parseInt(mRecordBO.getTTime())) {
                mTV_SetReminderButtonStatus.setText(mReminderNumber + "");
                mTV_SetReminderButtonStatus.setTextColor(getResources().getColor(R.color.color5));
            } else {
                mTV_SetReminderButtonStatus.setText("無設定");
                mTV_SetReminderButtonStatus.setTextColor(getResources().getColor(R.color.textcolor));
            }
            // The number is saved under this doctor's name whichever branch ran, so a cancel
            // stores 0 and showInfo then shows no setting.
            savePreference(mDoctorName, mReminderNumber);
        }
    }

    /**
     * 讀取待拿號的醫生和號碼
     */
    private void readPreference() {
        SharedPreferences sp = getSharedPreferences("dmgsystem", Context.MODE_PRIVATE);
        mSelectedDoctor = sp.getString(PREF_KEY_DOCTORNAME, "");
        mReminderNumber = sp.getInt(PREF_KEY_NUMBER, 0);
    }

    private void savePreference(String doctorName, int number) {
        SharedPreferences sp = getSharedPreferences("dmgsystem", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(PREF_KEY_DOCTORNAME, doctorName);
        ed.putInt(PREF_KEY_NUMBER, number);
        ed.commit();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared first because this runs before each display of the menu; without the
        // clear, every display would add the update item again.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.update_menu, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_update) {
            fetchInfoAndShow();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTaskDone(ReminderPack reminderPack) {
        // Each error branch shows a dialog from getErrorDialog, and confirming that dialog closes
        // this screen.
        if (reminderPack == null) {
            AlertDialog errorDialog = getErrorDialog("網路連線異常!");
            errorDialog.show();
            return;
        }
        // A failed fetch carries code "fail" and says why.
        if ("fail".equals(reminderPack.getCode())) {
            getErrorDialog(reminderPack.getMsg()).show();
            return;
        }

        List<ReminderBO> reminderBOs = reminderPack.getReminderBOs();

        if (reminderBOs == null || reminderBOs.size() == 0) {
            AlertDialog errorDialog = getErrorDialog("目前尚未開診，請於開診後再點擊查閱，謝謝您！");
            errorDialog.show();
            return;
        }

        String doctorName = mRecordBO.getRName();

        // Scans every group's records. When several match the doctor's name the last one wins, and
        // when none match, the old record is redrawn unchanged.
        for (ReminderBO r : reminderBOs) {
            List<RecordBO> records = r.getRecord();
            if (records != null && records.size() > 0) {
                for (RecordBO re : records) {
                    if (re.getRName().equals(doctorName)) {
                        mRecordBO = re;
                    }
                }
            }
        }

        showInfo(mRecordBO);
    }

    private AlertDialog getErrorDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialog_view = getLayoutInflater().inflate(R.layout.dialogview, null);
        TextView view = dialog_view.findViewById(R.id.txtContent);
        builder.setCustomTitle(dialog_view);
        view.setText(msg);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming any error dialog finishes the activity rather than only dismissing
                // the dialog.
                finish();
            }
        });
        AlertDialog ad_fail = builder.create();
        return ad_fail;
    }
}
