/*
 * Shows the charts available for one child type and opens the chosen chart in
 * GrowthChartWebViewActivity. onCreate reads child_type, pno and title from the launching intent,
 * builds the rows with initChartTypes and shows them through ChartTypeListAdapter. A tap passes
 * the row's name as the title, plus a URL from genURL. genURL combines the child type, the stored
 * patient number and the row's type code with an access token.
 */
package com.solvarix.growth_chart;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.solvarix.adapter.ChartTypeListAdapter;
import com.solvarix.model.AccessTokenParam;
import com.solvarix.model.ChartType;
import com.solvarix.util.TokenUtil;

import java.util.ArrayList;
import java.util.List;

import tw.com.brideren.R;

public class GrowthChartChooseChartTypeActivity extends AppCompatActivity {
    /**
     * -1 matches none of the constants, so without extras initChartTypes returns an empty list and
     * genURL returns an empty string.
     */
    private int mChildType = -1;
    private String mPatientNum = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_type);

        // init datas
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mChildType = bundle.getInt("child_type");
            // pno is the account serial when launched from GrowthChartChooseBabyTypeActivity, and
            // the baby's pno when launched from GrowthChartChooseBabyActivity.
            mPatientNum = bundle.getString("pno");
            setTitle(bundle.getString("title"));
        }

        ListView listView = (ListView) findViewById(R.id.list_view);
        // The rows are built from mChildType, so the extras must be read before this call.
        List<ChartType> chartTypes = initChartTypes(mChildType);
        ChartTypeListAdapter adapter = new ChartTypeListAdapter(this, chartTypes);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new OnChartTypeItemClickListener());
    }

    private class OnChartTypeItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            ChartType chartType = (ChartType) adapterView.getItemAtPosition(position);

            // Alias for the outer instance, used to reach mChildType, mPatientNum and genURL from
            // this inner listener.
            final GrowthChartChooseChartTypeActivity TheActivity = GrowthChartChooseChartTypeActivity.this;
            Intent intent = new Intent(GrowthChartChooseChartTypeActivity.this , GrowthChartWebViewActivity.class);
            intent.putExtra("title", chartType.getName());
            intent.putExtra("url", TheActivity.genURL(TheActivity.mChildType, TheActivity.mPatientNum, chartType.getTypeCode()));
            startActivity(intent);
        }
    }

    /**
     * Builds the chart URL. TokenUtil generates the token from patientNo, type and from=app as the
     * list stands at that moment; access_token is appended afterwards as the fourth parameter. The
     * child type then picks one of three server pages, and each branch appends all four parameters
     * in list order. An unknown child type skips every branch and returns an empty string.
     */
    private String genURL(int childType, String patientNo, String type) {
        String serverUrl = "";
        List<AccessTokenParam> params = new ArrayList<AccessTokenParam>();
        params.add(new AccessTokenParam("patientNo", patientNo));
        params.add(new AccessTokenParam("type", type));
        params.add(new AccessTokenParam("from", "app"));
        String token = TokenUtil.genAccessToken(params);
        params.add(new AccessTokenParam("access_token", token));

        if (childType == GrowthChartConstants.CHILD_TYPE_FETUS) {
            // appendQueryParameter encodes each name and value as it adds it to the query.
            Uri.Builder builder = Uri.parse("https://app.clinic-service.example/GrowChart/Baby/display.php?").buildUpon();
            for (AccessTokenParam param : params) {
                builder.appendQueryParameter(param.name, param.value);
            }
            serverUrl = builder.build().toString();
        }
        else if (childType == GrowthChartConstants.CHILD_TYPE_NEW_BORN) {
            Uri.Builder builder = Uri.parse("https://app.clinic-service.example/GrowChart/Child/display.php?").buildUpon();
            for (AccessTokenParam param : params) {
                builder.appendQueryParameter(param.name, param.value);
            }
            serverUrl = builder.build().toString();
        }
        else if (childType == GrowthChartConstants.CHILD_TYPE_TEENAGE) {
            Uri.Builder builder = Uri.parse("https://app.clinic-service.example/GrowChart/Child/teenageDisplay.php?").buildUpon();
            for (AccessTokenParam param : params) {
                builder.appendQueryParameter(param.name, param.value);
            }
            serverUrl = builder.build().toString();
        }

        return serverUrl;
    }

    /**
     * Rows per child type: fetus gets four (weight, head, waist, leg), new-born three (weight,
     * height, head) and teenage two (weight, height). Each typeCode becomes the type query
     * parameter in genURL. Any other child type yields an empty list.
     */
    private List<ChartType> initChartTypes(int childType) {
        List<ChartType> types = new ArrayList<>();
        if (childType == GrowthChartConstants.CHILD_TYPE_FETUS) {
            ChartType weightType = new ChartType();
            weightType.setName("體重 EBW 曲線");
            weightType.setTypeCode("weight");
            weightType.setIconResourceId(R.drawable.chart_type_weight);
            types.add(weightType);

            ChartType headType = new ChartType();
            headType.setName("頭圍 BPD 曲線");
            headType.setTypeCode("head");
            headType.setIconResourceId(R.drawable.chart_type_head);
            types.add(headType);

            ChartType waistType = new ChartType();
            waistType.setName("腹圍 AC 曲線");
            waistType.setTypeCode("waist");
            waistType.setIconResourceId(R.drawable.chart_type_waist);
            types.add(waistType);

            ChartType legType = new ChartType();
            legType.setName("大腿骨 FL 曲線");
            legType.setTypeCode("leg");
            legType.setIconResourceId(R.drawable.chart_type_leg);
            types.add(legType);
        }
        else if (childType == GrowthChartConstants.CHILD_TYPE_NEW_BORN) {
            ChartType weightType = new ChartType();
            weightType.setName("體重曲線");
            weightType.setTypeCode("weight");
            weightType.setIconResourceId(R.drawable.chart_type_weight);
            types.add(weightType);

            ChartType heightType = new ChartType();
            heightType.setName("身高曲線");
            heightType.setTypeCode("height");
            heightType.setIconResourceId(R.drawable.chart_type_height);
            types.add(heightType);

            ChartType headType = new ChartType();
            headType.setName("頭圍曲線");
            headType.setTypeCode("head");
            headType.setIconResourceId(R.drawable.chart_type_head);
            types.add(headType);
        }
        else if (childType == GrowthChartConstants.CHILD_TYPE_TEENAGE) {
            ChartType weightType = new ChartType();
            weightType.setName("體重曲線");
            weightType.setTypeCode("weight");
            weightType.setIconResourceId(R.drawable.chart_type_weight);
            types.add(weightType);

            ChartType heightType = new ChartType();
            heightType.setName("身高曲線");
            heightType.setTypeCode("height");
            heightType.setIconResourceId(R.drawable.chart_type_height);
            types.add(heightType);
        }
        return types;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up button closes this screen and returns to whichever picker launched it; other
        // items fall through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
