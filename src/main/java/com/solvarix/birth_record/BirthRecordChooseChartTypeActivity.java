/*
 * Offers a fixed menu of birth-record views for one baby, titled with the baby's name. The baby
 * number and ID come from the extras set by BirthRecordChooseBabyActivity. Picking the photo entry
 * opens ImagesFolderListActivity with that number and ID. Any other entry opens
 * GrowthChartWebViewActivity with an address built from the entry's type code and the baby number,
 * signed with an access token.
 */
package com.solvarix.birth_record;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.solvarix.adapter.ChartTypeListAdapter;
import com.solvarix.growth_chart.GrowthChartWebViewActivity;
import com.solvarix.images.ImagesFolderListActivity;
import com.solvarix.model.AccessTokenParam;
import com.solvarix.model.ChartType;
import com.solvarix.util.TokenUtil;

import java.util.ArrayList;
import java.util.List;

import tw.com.brideren.R;

public class BirthRecordChooseChartTypeActivity extends AppCompatActivity {

    private ListView mListView;
    private String m_baby_pno;
    private String m_baby_twid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_birth_record_chart_type_list);

        // get parameter passed from previous activity
        m_baby_twid = getIntent().getExtras().getString("baby_twid");
        // getExtras() must not be null here; this screen expects to be started with all three baby
        // extras.
        m_baby_pno = getIntent().getExtras().getString("baby_pno");
        String babyName = getIntent().getExtras().getString("baby_name");

        mListView = (ListView) findViewById(R.id.list_view);

        // initialize chart types
        setTitle(babyName);
        List<ChartType> chartTypeList = initChartTypes();
        ChartTypeListAdapter adapter = new ChartTypeListAdapter(BirthRecordChooseChartTypeActivity.this, chartTypeList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new OnListItemClickListener());
    }

    /**
     * Builds the page address as the base path, the type code and ".php", then the query
     * patientNo, from=app and access_token. For type weight and number 123 the address ends in
     * weight.php?patientNo=123&from=app&access_token= followed by the token.
     */
    private String genURL(String type, String pno) {
        String strURL = "https://app.clinic-portal.example/BirthChart/" + type + ".php";

        List<AccessTokenParam> list = new ArrayList<>();
        list.add(new AccessTokenParam("patientNo", pno));
        list.add(new AccessTokenParam("from", "app"));
        // The token is computed over the same two pairs that are appended to the query, so both
        // must change together.
        String token = TokenUtil.genAccessToken(list);

        strURL += "?patientNo=" + pno + "&from=app&access_token=" + token;

        return strURL;
    }

    /**
     * The order added here is the row order on screen; each type code names the chart page in
     * genURL, and the code photo also drives the branch in the click handler.
     */
    private List<ChartType> initChartTypes() {

        List<ChartType> types = new ArrayList<>();

        // A new ChartType is created for each entry, so every list element is a separate object
        // even though the variable is reused.
        ChartType ct = new ChartType();
        ct.setName("黃疸紀錄");
        ct.setTypeCode("jaundice");
        ct.setIconResourceId(R.drawable.icon_jaundice);
        types.add(ct);

        ct = new ChartType();
        ct.setName("體重紀錄");
        ct.setTypeCode("weight");
        ct.setIconResourceId(R.drawable.chart_type_weight);
        types.add(ct);

        ct = new ChartType();
        ct.setName("奶量紀錄");
        ct.setTypeCode("milk");
        ct.setIconResourceId(R.drawable.icon_milk_record);
        types.add(ct);

        ct = new ChartType();
        ct.setName("大小便紀錄");
        ct.setTypeCode("peepoop");
        ct.setIconResourceId(R.drawable.icon_poop);
        types.add(ct);

        ct = new ChartType();
        ct.setName("新生兒照片");
        // This is the type code the click handler checks to open the image folder screen instead
        // of a chart page.
        ct.setTypeCode("photo");
        ct.setIconResourceId(R.drawable.icon_baby_pic);
        types.add(ct);

        return types;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    private class OnListItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            ChartType param = (ChartType) parent.getItemAtPosition(position);

            Intent i;
            String typeCode = param.getTypeCode();
            // Only the exact photo code goes to the image folder screen; every other code is used
            // as a chart page name.
            if (typeCode.equals("photo")) {
                i = new Intent(BirthRecordChooseChartTypeActivity.this, ImagesFolderListActivity.class);
                i.putExtra("title", "新生兒照片");
                i.putExtra("type", 200);
                i.putExtra("patientNo", m_baby_pno);
                i.putExtra("twid", m_baby_twid);
                startActivity(i);
            } else {
                i = new Intent(BirthRecordChooseChartTypeActivity.this, GrowthChartWebViewActivity.class);
                // The chart page is titled with the entry's display name.
                i.putExtra("title", param.getName());
                i.putExtra("url", genURL(typeCode, m_baby_pno));
                startActivity(i);
            }
        }
    }
}
