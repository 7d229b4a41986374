/*
 * Lists the account's babies and opens a vaccine record page for the one tapped. onCreate reads
 * the serialized account from the launching intent, hides the list behind a progress bar and
 * starts GetBabyListRequestTask with the account's serial and twid, passing this activity as the
 * listener. The result comes back through onTaskDone_GetBabyList. That method either fills the
 * list with a BabyListAdapter or, when there is nothing to show, opens a dialog whose button
 * closes the screen. Tapping a row hands that baby's pno to VaccineWebviewActivity.
 */
package com.solvarix.vaccine;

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

import nortador.pack.UserAccountPack;

import tw.com.brideren.R;

public class VaccineBabyListActivity extends AppCompatActivity implements GetBabyListInterface
{

    private ProgressBar mProgressBar;
    private ListView mListView;
    private UserAccountPack mUserAccountPack;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_choose_baby);
        setTitle("小兒常規疫苗全紀錄");
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            mUserAccountPack = (UserAccountPack)extras.getSerializable("user");
        }
        mListView = (ListView)this.findViewById(R.id.list_view);
        mProgressBar = (ProgressBar)this.findViewById(R.id.progress_bar);

        // The list stays hidden and the spinner visible until the task reports back, so no empty
        // list shows while loading.
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        String mfm_serial = mUserAccountPack.getMfm_serial();
        String twid = mUserAccountPack.getTwid();
        new GetBabyListRequestTask(this,mfm_serial,twid).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The action-bar home button closes this screen; every item still falls through to the
        // default handling.
        if(item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showNoBabyAlertDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        //載入客製化的view
        View v_title = getLayoutInflater().inflate(R.layout.dialogview,null);
        TextView txtContent = (TextView) v_title.findViewById(R.id.txtContent);
        //調整客製化的title位置
        dialog.setCustomTitle(v_title);
        txtContent.setText("查無資料");
        dialog.setPositiveButton("確定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface d, int id)
            {
                // Confirming the dialog also closes the activity, since there is no baby to
                // choose.
                finish();
            }
        });
        dialog.create().show();
    }

    @Override
    public void onTaskDone_GetBabyList(GetBabyListResponseBean result)
    {
        // Both views are hidden first so each branch decides what becomes visible; on the empty
        // path only the dialog remains.
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        // A null response, a null list and an empty list all count as no babies.
        if(result != null && result.getList() != null && result.getList().size() > 0)
        {
            BabyListAdapter adapter = new BabyListAdapter(this,result.getList());
            mListView.setAdapter(adapter);
            mListView.setVisibility(View.VISIBLE);
            // The click listener is attached only when rows exist.
            mListView.setOnItemClickListener(new OnBabyListItemClickListener());
        }
        else
        {
            showNoBabyAlertDialog();
        }
    }
    private class OnBabyListItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
        {
            // The cast relies on the adapter built from result.getList() returning a BabyBean for
            // each row.
            BabyBean item = (BabyBean)adapter.getItemAtPosition(position);
            Intent i = new Intent(VaccineBabyListActivity.this,VaccineWebviewActivity.class);
            // Only the pno travels to the next screen, which reads it back under the same key.
            i.putExtra("pno",item.getBaby_pno());
            VaccineBabyListActivity.this.startActivity(i);

        }
    }

}
