/*
 * Loads the logged-in account's baby list and lets the user pick a baby whose report to open.
 * onCreate reads the title and report kind from the extras, shows a progress bar and starts
 * GetBabyListRequestTask with the account's mfm_serial and twid. The task calls back
 * onTaskDone_GetBabyList, which shows a no-data dialog or fills the list. A tap routes by report
 * kind: exam reports open a generated URL in ReportWebViewActivity, and health reports open
 * ReportActivity with the chosen BabyBean.
 */
package com.solvarix.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

///@description:選擇寶寶以查看檢驗報告或健檢報告

public class ReportChooseBabyActivity extends AppCompatActivity implements GetBabyListInterface {
    public static final String INTENT_TITLE = "INTENT_TITLE";
    public static final String INTENT_REPORT_KIND = "INTENT_REPORT_KIND";

    private ListView mListView;
    private ProgressBar mProgressBar;
    private ReportChooseBabyActivity mActivity;
    private String title = "";
    /**
     * Compared in the click listener against the ChooseReportTypeActivity constants; a value
     * matching neither makes taps do nothing.
     */
    private int reportKind = 0;//@description:判斷是哪種報告(檢驗：REPORT_KIND_EXAM。健檢：REPORT_KIND_HEALTH)


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_choose_baby);
        // Started without extras, getExtras() returns null and this line throws, so callers must
        // send INTENT_TITLE and INTENT_REPORT_KIND.
        title = getIntent().getExtras().getString(INTENT_TITLE);
        reportKind = getIntent().getExtras().getInt(INTENT_REPORT_KIND);
        mActivity = this;
        this.setTitle(title);
        // A logged-in account is required here; the result is used at once with no null check.
        final UserAccountPack userAccountPack = LoginUtil.getLoginInfo(this);
        String mfm_serial = userAccountPack.getMfm_serial();
        String twid = userAccountPack.getTwid();
        mListView = (ListView) findViewById(R.id.list_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The list stays hidden behind the progress bar until the task calls back.
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        GetBabyListRequestTask task = new GetBabyListRequestTask(this, mfm_serial, twid);
        task.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showNoBabyAlertDialog() {

        AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
        View titleView = getLayoutInflater().inflate(R.layout.dialogview, null);
        TextView txtContent = (TextView) titleView.findViewById(R.id.txtContent);
        b.setCustomTitle(titleView);
        txtContent.setText("查無資料");
        b.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog alert1 = b.create();
        alert1.show();
    }

    /*
     * if no baby, show query NO DATA dialog
     * else show list
     * also handle onItemClick event : open the chosen baby's report. Pass BabyBean in Serialable object
     */
    @Override
    public void onTaskDone_GetBabyList(GetBabyListResponseBean bean) {
        // Hides both views first; the list becomes visible again only after an adapter with data
        // is set.
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);

        // A null bean, a null list and an empty list all end in the no-data dialog, whose OK
        // button closes this screen.
        if (bean == null || bean.getList() == null || bean.getList().size() <= 0) {
            // show query NO DATA dialog
            showNoBabyAlertDialog();
            return;
        }

        BabyListAdapter adapter = new BabyListAdapter(mActivity, bean.getList());
        mListView.setAdapter(adapter);
        mListView.setVisibility(View.VISIBLE);

        OnBabyListItemClickListener listener = new OnBabyListItemClickListener();
        mListView.setOnItemClickListener(listener);
    }

    private class OnBabyListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Takes the item from the adapter, so the cast depends on BabyListAdapter returning
            // BabyBean items.
            BabyBean item = (BabyBean) parent.getItemAtPosition(position);
            String baby_pno = item.getBaby_pno();
            //判斷是檢驗或健檢報告傳入不同路徑
            if (reportKind == ChooseReportTypeActivity.REPORT_KIND_EXAM) {
                String url = new BabyReportUrlGenerator(baby_pno).getUrl();
                Intent intent = new Intent(mActivity, ReportWebViewActivity.class);
                intent.putExtra("title", item.getName());
                intent.putExtra("url", url);
                startActivity(intent);
            } else if (reportKind == ChooseReportTypeActivity.REPORT_KIND_HEALTH) {
                Intent intent = new Intent(mActivity, ReportActivity.class);
                // These keys and the Serializable BabyBean are exactly what
                // ReportActivity.onCreate reads to take its baby branch.
                intent.putExtra("isUseBabyBean", true);
                intent.putExtra("baby", item);
                intent.putExtra("reportKind", reportKind);
                startActivity(intent);
            }
        }
    }
}
