/*
 * Lists the signed-in user's babies so one can be picked for tooth records. onCreate reads the
 * account from the "user" extra, shows the progress bar and starts GetBabyListRequestTask with
 * this screen as the listener. onTaskDone_GetBabyList then picks one of three outcomes. With no
 * babies, a dialog closes the screen. With one, the web view opens directly and this screen
 * closes. With several, a list appears where each tap opens the web view.
 */
package com.solvarix.teeth;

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

public class TeethBabyListActivity extends AppCompatActivity implements GetBabyListInterface
{
    private UserAccountPack mUserAccountPack = null;
    private ListView mListView;
    private ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_choose_baby);

        setTitle(getResources().getString(R.string.baby_tooth_record_ch));

        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            // The account comes from the serialized "user" extra.
            mUserAccountPack = (UserAccountPack) (bundle.getSerializable("user"));
        }

        mListView = (ListView) findViewById(R.id.list_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // The list stays hidden and the spinner shows until the task answers.
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        // getMfm_serial supplies the value sent as patientNo.
        String pno = mUserAccountPack.getMfm_serial();
        String twid = mUserAccountPack.getTwid();

        GetBabyListRequestTask task = new GetBabyListRequestTask(this, pno, twid);
        task.execute();
    }

    private void goToWebView(String baby_pno)
    {
        Intent intent = new Intent(this, TeethWebViewActivity.class);
        intent.putExtra("pno", baby_pno);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The up arrow closes this screen; the item is still passed on to the superclass.
        if(id == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog's only button closes this whole screen, since there is nothing to choose.
     */
    private void showNoBabyAlertDialog()
    {
        // 沒有 ListItem 產生, 則顯示無資料對話框
        AlertDialog.Builder builder_no_data = new AlertDialog.Builder(this);
        View titleView_no_data = getLayoutInflater().inflate(R.layout.dialogview, null);
        TextView msgView_no_data = (TextView) titleView_no_data.findViewById(R.id.txtContent);
        builder_no_data.setCustomTitle(titleView_no_data);
        msgView_no_data.setText("\u67e5\u7121\u8cc7\u6599");
        builder_no_data.setPositiveButton("\u78ba\u5b9a", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                TeethBabyListActivity.this.finish();
            }
        });
        AlertDialog dialog_no_data = builder_no_data.create();
        dialog_no_data.show();
    }

    @Override
    public void onTaskDone_GetBabyList(GetBabyListResponseBean response)
    {
        // Both views are hidden first, and only the several-babies branch shows the list again.
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);

        // A null response from a failed request, a null list and an empty list all lead to the
        // dialog.
        if(response == null || response.getList() == null || response.getList().size() <= 0)
        {
            showNoBabyAlertDialog();
        }
        else if(response.getList().size() == 1)
        {
           // 若只有一個 Item 則直接進入 WebView, 並帶入對應的 Baby PNO
           BabyBean item = (BabyBean) response.getList().get(0);
           String baby_pno = item.getBaby_pno();

           goToWebView(baby_pno);
           // Closed so that leaving the web view does not return to a list with one entry.
           finish();
        }
        else
        {
            BabyListAdapter adapter = new BabyListAdapter(this, response.getList());
            mListView.setAdapter(adapter);
            mListView.setVisibility(View.VISIBLE);
            // Set after the adapter, and only in this branch, so taps work only when there is a
            // real choice.
            mListView.setOnItemClickListener(new OnBabyListItemClickListener());
        }
    }

    private class OnBabyListItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            // The row's object comes from BabyListAdapter. This screen stays open, so back returns
            // to the list.
            BabyBean item = (BabyBean) parent.getItemAtPosition(position);
            String baby_pno = item.getBaby_pno();

            TeethBabyListActivity.this.goToWebView(baby_pno);
        }
    }
}
