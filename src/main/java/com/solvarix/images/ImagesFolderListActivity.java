/*
 * Fetches and lists one patient's image folders for one image kind. onCreate reads the extras
 * through readExtras, which subclasses may override, then starts GetImageFolderListTask with a
 * signed folder-list url. The task parses the JSON reply and passes it back to onFolderListDone on
 * the main thread. That method either shows a blocking dialog that closes the screen, or fills the
 * list and keeps the reply's page url; a tap on a row adds that folder's date to the url and opens
 * the image page in the shared web screen.
 */
package com.solvarix.images;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.UrlUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import nortador.bo.ImageRecordBO;
import nortador.pack.ImageReportPack;
import tw.com.brideren.BaseRequestTask;
import tw.com.brideren.R;
import tw.com.brideren.webapp.GeneralWebAppActivity;

/**
 * The patient's image folders of one kind (extras title; type 100 ultrasound, 200 newborn photos,
 * 300 mammography, 400 breast ultrasound, 500 laparoscopy; patientNo, twid), one folder per
 * examination date. A folder opens the image page, where each photo can be saved.
 */
public class ImagesFolderListActivity extends AppCompatActivity {

    /**
     * Protected so that subclasses can set these in readExtras instead of reading the usual
     * extras.
     */
    protected String mTitle;
    protected int mType;
    protected String mPatientNo;
    protected String mTwid;
    /**
     * Set only after a non-empty reply. The click listener reads it, and no row can be clicked
     * before it is set.
     */
    private String mFolderPageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // Must run before setTitle and the url below, because both use the fields it sets.
        readExtras(getIntent().getExtras());
        setTitle(mTitle);

        List<AccessTokenParam> list = new ArrayList<AccessTokenParam>();
        list.add(new AccessTokenParam("patientNo", mPatientNo));
        list.add(new AccessTokenParam("twid", mTwid));
        // The type is sent as text, so 300 becomes "300", next to patientNo and twid.
        list.add(new AccessTokenParam("type", "" + mType));
        new GetImageFolderListTask(this, UrlUtil.genUrl("https://app.clinic.example/ImageReport/appFolderList.php", list)).execute();
    }

    /**
     * The default reading of the extras. getInt gives 0 when "type" is missing.
     */
    protected void readExtras(Bundle extras) {
        mTitle = extras.getString("title");
        mType = extras.getInt("type");
        mPatientNo = extras.getString("patientNo");
        mTwid = extras.getString("twid");
    }

    /**
     * Runs on the main thread after the task. A null pack means the request or the parse failed. A
     * reply with no aps, no record list or an empty list counts as no data. Both cases end in a
     * dialog that closes the screen.
     */
    private void onFolderListDone(ImageReportPack pack) {
        if (pack == null) {
            showFinishDialog("連線失敗，請檢查您的網路連線");
            return;
        }

        if (pack.getAps() == null || pack.getAps().getRecord() == null || pack.getAps().getRecord().isEmpty()) {
            showFinishDialog("查無資料");
            return;
        }

        // Kept for the row clicks, because each folder's page is this url plus that folder's date.
        mFolderPageUrl = pack.getAps().getUrl();

        ListView listView = (ListView) findViewById(R.id.anylist);
        listView.setAdapter(new FolderListAdapter(this, pack.getAps().getRecord()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageRecordBO record = (ImageRecordBO) parent.getItemAtPosition(position);

                Intent intent = new Intent(ImagesFolderListActivity.this, GeneralWebAppActivity.class);
                intent.putExtra(GeneralWebAppActivity.INTENT_TITLE, mTitle + " " + record.getDate());
                intent.putExtra(GeneralWebAppActivity.INTENT_URL,
                        Uri.parse(mFolderPageUrl).buildUpon().appendQueryParameter("date", record.getDate()).build().toString());
                intent.putExtra(GeneralWebAppActivity.INTENT_ENABLE_ZOOM, true);
                startActivity(intent);
            }
        });
    }

    /**
     * The dialog cannot be cancelled, and its one button finishes the activity, so the user is
     * never left on an empty list.
     */
    private void showFinishDialog(String message) {
        View dialog_view = getLayoutInflater().inflate(R.layout.dialogview, null);
        ((TextView) dialog_view.findViewById(R.id.txtContent)).setText(message);

        new AlertDialog.Builder(this)
                .setCustomTitle(dialog_view)
                .setCancelable(false)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    private static class FolderListAdapter extends ArrayAdapter<ImageRecordBO> {
        FolderListAdapter(Context context, List<ImageRecordBO> records) {
            super(context, R.layout.menuitem, records);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; only the contents below change.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.menuitem, null);
            }
            ImageRecordBO record = getItem(position);
            // A folder with no photo list shows a count of 0.
            int count = record.getPhoto() == null ? 0 : record.getPhoto().size();

            // Hides the shared row layout's icon. The second line is the doctor field followed by
            // the photo count, for example "3 張".
            convertView.findViewById(R.id.imgSetting).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.txtSetting)).setText(record.getDate());
            ((TextView) convertView.findViewById(R.id.subtxtSetting)).setText(record.getDr() + " 醫師  " + count + " 張");
            return convertView;
        }
    }

    /**
     * Static and holding only a weak reference, so the request does not keep a closed screen
     * alive. It calls back only to a live activity that is not finishing.
     */
    private static class GetImageFolderListTask extends BaseRequestTask<Void, ImageReportPack> {
        private WeakReference<ImagesFolderListActivity> mWeakActivity;
        private String mUrl;

        GetImageFolderListTask(ImagesFolderListActivity activity, String url) {
            mWeakActivity = new WeakReference<>(activity);
            mUrl = url;
        }

        @Override
        protected ImageReportPack doInBackground(Void... params) {
            try {
                // sendRequest comes from BaseRequestTask. Any exception from it or from Gson
                // yields null, which onFolderListDone reports as a connection failure.
                return new Gson().fromJson(sendRequest(mUrl), ImageReportPack.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ImageReportPack pack) {
            ImagesFolderListActivity activity = mWeakActivity.get();
            if (activity != null && !activity.isFinishing()) {
                activity.onFolderListDone(pack);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
