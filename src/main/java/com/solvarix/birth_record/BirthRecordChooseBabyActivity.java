/*
 * Lists the babies linked to the signed-in user so one can be picked for birth records. onCreate
 * reads the user from the "user" extra, hides the list behind a progress bar and starts
 * GetBabyListRequestTask. The task reports back through onTaskDone_GetBabyList, which fills the
 * list with a BabyListAdapter or, when nothing came back, shows a no-data dialog whose OK closes
 * the screen. Tapping a baby opens the chart-type screen with that baby's number, name and ID.
 */
package com.solvarix.birth_record;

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

import nortador.pack.UserAccountPack;

import tw.com.brideren.R;

public class BirthRecordChooseBabyActivity extends AppCompatActivity implements GetBabyListInterface {

    public final static String TAG = "BirthRecordChooseBabyActivity";

    private ListView mListView;
    private ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.ac_choose_baby);

        setTitle("生產全紀錄");

        // These empty defaults are what the request sends if the activity was started without
        // extras.
        String mfm_serial = "";
        String twid = "";
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // The serialized account supplies the two values the baby-list request needs.
            UserAccountPack user = (UserAccountPack) extras.getSerializable("user");
            mfm_serial = user.getMfm_serial();
            twid = user.getTwid();
        }

        mListView = (ListView) findViewById(R.id.list_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // The list stays hidden while loading, so an empty list is never shown before the reply
        // arrives.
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
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        // The message text goes in a custom title view rather than through setMessage.
        View dialogView = inflater.inflate(R.layout.dialogview, null);
        TextView tv = (TextView) dialogView.findViewById(R.id.txtContent);
        builder.setCustomTitle(dialogView);
        tv.setText("查無資料");

        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // With no babies there is nothing to choose, so OK closes the screen.
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private class OnBabyListItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent i;

            // This is the BabyBean that BabyListAdapter.getItem returns for the tapped position.
            BabyBean param = (BabyBean) parent.getItemAtPosition(position);

            i = new Intent(BirthRecordChooseBabyActivity.this, BirthRecordChooseChartTypeActivity.class);
            // BirthRecordChooseChartTypeActivity reads these three extra keys in its onCreate.
            i.putExtra("baby_pno", param.getBaby_pno());
            i.putExtra("baby_name", param.getName());
            i.putExtra("baby_twid", param.getTwid());
            startActivity(i);
        }
    }

    @Override
    public void onTaskDone_GetBabyList(GetBabyListResponseBean res) {

        // Both views are hidden first; only the success branch makes the list visible again.
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);

        // A null response, a null list and an empty list all count as no data.
        if (res != null && res.getList() != null && res.getList().size() > 0) {
            BabyListAdapter adapter = new BabyListAdapter(BirthRecordChooseBabyActivity.this, res.getList());
            mListView.setAdapter(adapter);
            mListView.setVisibility(View.VISIBLE);
            mListView.setOnItemClickListener(new OnBabyListItemClickListener());
        } else {
            showNoBabyAlertDialog();
        }
    }
}
