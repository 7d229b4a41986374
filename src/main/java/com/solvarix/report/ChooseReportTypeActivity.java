/*
 * Shows four report categories in a list and routes a tap to the matching screen. The logged-in
 * account arrives as the serializable "user" extra and is kept in mUserAccountPack, which the
 * click listener and enterChildReports both read. Adult categories open ReportActivity directly
 * with a report kind. Child categories go through enterChildReports, which either opens the report
 * for the account itself or sends the user to pick a baby first. ReportTypeBean carries each row's
 * labels, icon and the type key that the listener matches on.
 */
package com.solvarix.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import nortador.pack.UserAccountPack;

import java.util.ArrayList;
import java.util.List;

import tw.com.brideren.R;

public class ChooseReportTypeActivity extends AppCompatActivity {

    /**
     * Report kinds sent as the "reportKind" or "INTENT_REPORT_KIND" extra: EXAM is used for the
     * laboratory and newborn-screening rows, HEALTH for the two health-examination rows.
     */
    public static int REPORT_KIND_EXAM = 1;
    public static int REPORT_KIND_HEALTH = 2;

    /**
     * Kept so the inner classes can use the activity as a Context and Intent source.
     */
    private ChooseReportTypeActivity mActivity;
    private UserAccountPack mUserAccountPack;

    @Override
    public void onCreate(  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_type);
        mActivity = this;
        Bundle bundle = this.getIntent().getExtras();
        // The account is read only when extras exist; otherwise mUserAccountPack stays null and is
        // forwarded as null in the "user" extras below.
        if (bundle != null) {
            mUserAccountPack = (UserAccountPack) bundle.getSerializable("user");
        }
        setTitle("檢驗報告");
        //listview
        ListView listView = (ListView) findViewById(R.id.list_view);

        // collect chart type data into the list.
        List<ReportTypeBean> chartTypes = new ArrayList();
        // Rows appear in the order they are added. The type strings "one" to "four" are the keys
        // OnReportTypeItemClickListener compares, so a new row needs a matching branch there or
        // tapping it does nothing.
        ReportTypeBean reportTypeBean = new ReportTypeBean();
        reportTypeBean.name = "檢驗報告";
        reportTypeBean.nameEnglish = "Laboratory results";
        reportTypeBean.type = "one";
        reportTypeBean.iconResourceId = R.drawable.icon_fetus;
        chartTypes.add(reportTypeBean);

        reportTypeBean = new ReportTypeBean();
        reportTypeBean.name = "新生兒篩檢報告";
        reportTypeBean.nameEnglish = "Newborn screening results";
        reportTypeBean.type = "two";
        reportTypeBean.iconResourceId = R.drawable.icon_new_born;
        chartTypes.add(reportTypeBean);

        reportTypeBean = new ReportTypeBean();
        reportTypeBean.name = "個人健檢報告";
        reportTypeBean.nameEnglish = "Adult health examination report";
        reportTypeBean.type = "three";
        reportTypeBean.iconResourceId = R.drawable.adult_report;
        chartTypes.add(reportTypeBean);

        reportTypeBean = new ReportTypeBean();
        reportTypeBean.name = "兒童健檢報告";
        reportTypeBean.nameEnglish = "Child health examination report";
        reportTypeBean.type = "four";
        reportTypeBean.iconResourceId = R.drawable.child_report;
        chartTypes.add(reportTypeBean);

        // Getting adapter by passing the report type list
        ChartTypeListAdapter adapter = new ChartTypeListAdapter(mActivity,chartTypes);

        listView.setAdapter(adapter);
        // listening event click on the item.
        listView.setOnItemClickListener(new OnReportTypeItemClickListener());
    }

    private class OnReportTypeItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition goes through the adapter's getItem, which returns the
            // ReportTypeBean itself.
            ReportTypeBean bean = (ReportTypeBean) parent.getItemAtPosition(position);
            // Adult rows ("one", "three") open ReportActivity with the account and a kind; child
            // rows ("two", "four") go to enterChildReports with the row's name as the title.
            if(bean.type.equals("one")) {
                Intent intent = new Intent(mActivity, ReportActivity.class);
                intent.putExtra("user", mUserAccountPack);
                intent.putExtra("reportKind", REPORT_KIND_EXAM);
                startActivity(intent);

            }else if(bean.type.equals("two"))
            {
                enterChildReports(REPORT_KIND_EXAM, bean.name);
            }
            else if(bean.type.equals("three"))
            {
                Intent intent = new Intent(mActivity, ReportActivity.class);
                intent.putExtra("user", mUserAccountPack);
                intent.putExtra("reportKind", REPORT_KIND_HEALTH);
                startActivity(intent);

            }else if(bean.type.equals("four"))
            {
                enterChildReports(REPORT_KIND_HEALTH, bean.name);
            }
        }
    }

    private class ChartTypeListAdapter extends  BaseAdapter {

        private Context context;
        private List<ReportTypeBean> types;

        public ChartTypeListAdapter(Context context, List<ReportTypeBean> types) {
            this.context = context;
            this.types = types;
        }

        @Override
        public int getCount() {
            return this.types.size();
        }

        @Override
        public Object getItem(int i) {
            return types.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so ids are not used for anything; clicks are resolved by
            // position instead.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ReportTypeBean item = types.get(i);

            LayoutInflater minflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A recycled row is reused without re-inflating; its icon, title and subtitle are all
            // overwritten below, so nothing from a previous row remains.
            View vi = convertView;
            if (convertView == null)
                vi = minflater.inflate(R.layout.menuitem,null);

            ImageView icon  = (ImageView) vi.findViewById(R.id.imgSetting); // icon
            icon.setImageResource(item.iconResourceId);

            TextView title = (TextView) vi.findViewById(R.id.txtSetting); // title
            title.setText(item.name);

            TextView txtSubTitle = (TextView) vi.findViewById(R.id.subtxtSetting); // English subtitle
            txtSubTitle.setText(item.nameEnglish);
            return vi;
        }
    }

    /**
     * Holder filled in onCreate; type is only a routing key and is never displayed.
     */
    private class ReportTypeBean{
        String name;
        String nameEnglish;
        String type;
        int iconResourceId;
    }
    private void enterChildReports(int reportKind, String title)
    {
        // When getLoginUserType() returns 100, the account's own getMfm_serial() is used as the
        // baby's patient number and no baby picker is shown. Any other type goes to
        // ReportChooseBabyActivity with the title and kind.
        if(mUserAccountPack.getLoginUserType() == 100){
            if(reportKind == REPORT_KIND_EXAM){
                String babyPNO = mUserAccountPack.getMfm_serial();
                BabyReportUrlGenerator urlGenerator = new BabyReportUrlGenerator(babyPNO);
                String sURL = urlGenerator.getUrl();
                // The exam kind skips ReportActivity and opens the generated URL in
                // ReportWebViewActivity, with the row name as its title.
                Intent intent = new Intent(this, ReportWebViewActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", sURL);
                startActivity(intent);
            }else if(reportKind == REPORT_KIND_HEALTH){
                // The health kind builds the same intent as the adult health row, "three".
                Intent intent = new Intent(mActivity, ReportActivity.class);
                intent.putExtra("user", mUserAccountPack);
                intent.putExtra("reportKind", REPORT_KIND_HEALTH);
                startActivity(intent);
            }
        }else {
            // This intent uses different extra keys (INTENT_TITLE, INTENT_REPORT_KIND) from the
            // ReportActivity intents and does not pass the account.
            Intent intent = new Intent(mActivity, ReportChooseBabyActivity.class);
            intent.putExtra("INTENT_TITLE", title);
            intent.putExtra("INTENT_REPORT_KIND", reportKind);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button closes the screen; the superclass still receives every item.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
