/*
 * Lists the logged-in account's babies so one can be picked for a growth chart, then forwards that
 * choice to GrowthChartChooseChartTypeActivity. onCreate reads the child type from the launching
 * intent, shows the progress bar and starts a GetBabyListRequestTask with the account's serial and
 * twid. The task reports back through onTaskDone_GetBabyList, which either fills the list or shows
 * a dialog that closes the screen. A list tap hands the chosen BabyBean to goToNextActivity, which
 * carries mChildType along with the baby's pno and name.
 */
package com.solvarix.growth_chart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solvarix.adapter.BabyListAdapter;
import com.solvarix.model.BabyBean;
import com.solvarix.model.GetBabyListInterface;
import com.solvarix.model.GetBabyListResponseBean;
import com.solvarix.task.GetBabyListRequestTask;
import com.solvarix.util.LoginUtil;

import nortador.pack.UserAccountPack;

import tw.com.brideren.R;

public class GrowthChartChooseBabyActivity extends AppCompatActivity implements GetBabyListInterface{
    public static final String TAG = "GrowthChart_ChooseBaby";

    private ListView mListView;
    private ProgressBar mProgressBar;

    /**
     * Set from the "child_type" extra in onCreate and forwarded unchanged in goToNextActivity; it
     * stays 0 when the intent has no extras.
     */
    private int mChildType = 0; // 0 means none, 100 means fetus, 200 means new_born, 300 means teenage

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_choose_baby);

        // init datas
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // getInt yields 0 when the key is absent, so a missing extra leaves the type at 0 and
            // sets no title; a fetus value also sets no title here.
            mChildType = bundle.getInt("child_type");
            if (mChildType == GrowthChartConstants.CHILD_TYPE_NEW_BORN) {
                setTitle("幼兒成長曲線");
            }
            else if (mChildType == GrowthChartConstants.CHILD_TYPE_TEENAGE) {
                setTitle("兒童/青少年成長曲線");
            }
        }
        UserAccountPack accountPack = LoginUtil.getLoginInfo(GrowthChartChooseBabyActivity.this);
        String patientNum = accountPack.getMfm_serial();
        String twid = accountPack.getTwid();

        mListView = (ListView) findViewById(R.id.list_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // The list stays hidden behind the progress bar until onTaskDone_GetBabyList runs.
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        // The activity passes itself as the GetBabyListInterface callback, so the result arrives
        // in onTaskDone_GetBabyList.
        GetBabyListRequestTask requestTask = new GetBabyListRequestTask(this, patientNum, twid);
        requestTask.execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up button closes this screen; every item still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shown when the request returns nothing usable; its only button closes this activity and
     * returns the user to the previous screen.
     */
    private void showNoBabyAlertDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogTitle = inflater.inflate(R.layout.dialogview, null);
        TextView dialogTitleView = (TextView) dialogTitle.findViewById(R.id.txtContent);

        alertDialog.setCustomTitle(dialogTitle);
        dialogTitleView.setText("查無資料");

        alertDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                GrowthChartChooseBabyActivity.this.finish();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    @Override
    public void onTaskDone_GetBabyList(GetBabyListResponseBean response) {
        // Both views are hidden first, so on the empty path neither the spinner nor an empty list
        // is left behind the dialog.
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);

        // A null response, a null list and an empty list all take the same no-data path.
        if (response != null && response.getList() != null && response.getList().size() > 0) {
            BabyListAdapter listAdapter = new BabyListAdapter(this, response.getList());
            mListView.setAdapter(listAdapter);

            mListView.setVisibility(View.VISIBLE);
            mListView.setOnItemClickListener(new OnBabyListItemClickListener());
        }
        else {
            showNoBabyAlertDialog();
        }
    }

    /**
     * Forwards the child type chosen upstream, the tapped baby's pno (which the next screen passes
     * to genURL as patientNo) and the baby's name, which becomes the next screen's title.
     */
    private void goToNextActivity(BabyBean baby) {
        Intent intent = new Intent(this, GrowthChartChooseChartTypeActivity.class);
        intent.putExtra("child_type", mChildType);
        intent.putExtra("pno", baby.getBaby_pno());
        intent.putExtra("title", baby.getName());
        startActivity(intent);
    }

    private class OnBabyListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long row) {
            // The cast assumes the adapter built from response.getList() holds BabyBean items.
            BabyBean babyBean = (BabyBean) adapterView.getItemAtPosition(position);
            goToNextActivity(babyBean);
        }
    }
}
