/*
 * First growth-chart screen: offers a list of age ranges and routes each pick either to the
 * chart-type screen or to the baby-picker screen. onCreate builds the entries with genBabyTypes
 * from the login user type and shows them through the inner ChartTypeListAdapter.
 * OnChartTypeItemClickListener sends the fetus entry straight to
 * GrowthChartChooseChartTypeActivity with the account serial and hands the other entries to
 * userSelectChildOrTeen. Entries are told apart only by their typeCode strings "one", "two" and
 * "three", so those strings must match between genBabyTypes and both click paths.
 */
package com.solvarix.growth_chart;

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

import com.solvarix.util.LoginUtil;

import nortador.pack.UserAccountPack;

import java.util.ArrayList;
import java.util.List;

import tw.com.brideren.R;

public class GrowthChartChooseBabyTypeActivity extends AppCompatActivity {

    /**
     * Account serial cached in onCreate; only the fetus branch of the click listener reads it.
     */
    private String mPatientNum = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_type);
        setTitle("成長曲線");

        UserAccountPack accountPack = LoginUtil.getLoginInfo(GrowthChartChooseBabyTypeActivity.this);
        mPatientNum = accountPack.getMfm_serial();
        ListView listView = (ListView) findViewById(R.id.list_view);
        // The rows depend on the login user type, so one account may see three rows and another
        // only two.
        List<BabyType> types = genBabyTypes(accountPack.getLoginUserType());
        ChartTypeListAdapter adapter = new ChartTypeListAdapter(GrowthChartChooseBabyTypeActivity.this, types);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new OnChartTypeItemClickListener());
    }

    /**
     * Routes the "two" and "three" entries. When the login user type equals CHILD_TYPE_FETUS, the
     * chart-type screen opens directly with the account's own serial as pno and a fixed title. For
     * any other user type, the baby picker opens first with only the child type and supplies pno
     * and title itself. Any other typeCode starts nothing.
     */
    private void userSelectChildOrTeen(String typeCode) {
        // Login info is read again to get the user type, which mPatientNum does not hold.
        UserAccountPack accountPack = LoginUtil.getLoginInfo(GrowthChartChooseBabyTypeActivity.this);
        if (accountPack.getLoginUserType() == GrowthChartConstants.CHILD_TYPE_FETUS) {
            if (typeCode.equals("two")) {
                Intent intent = new Intent(this, GrowthChartChooseChartTypeActivity.class);
                intent.putExtra("child_type", GrowthChartConstants.CHILD_TYPE_NEW_BORN);
                intent.putExtra("pno", accountPack.getMfm_serial());
                intent.putExtra("title", "幼兒成長曲線");
                startActivity(intent);
            }
            else if (typeCode.equals("three")) {
                Intent intent = new Intent(this, GrowthChartChooseChartTypeActivity.class);
                intent.putExtra("child_type", GrowthChartConstants.CHILD_TYPE_TEENAGE);
                intent.putExtra("pno", accountPack.getMfm_serial());
                intent.putExtra("title", "兒童/青少年成長曲線");
                startActivity(intent);
            }
        }
        else {
            if (typeCode.equals("two")) {
                Intent intent = new Intent(this, GrowthChartChooseBabyActivity.class);
                intent.putExtra("child_type", GrowthChartConstants.CHILD_TYPE_NEW_BORN);
                startActivity(intent);
            }
            else if (typeCode.equals("three")) {
                Intent intent = new Intent(this, GrowthChartChooseBabyActivity.class);
                intent.putExtra("child_type", GrowthChartConstants.CHILD_TYPE_TEENAGE);
                startActivity(intent);
            }
        }
    }

    private class OnChartTypeItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // ChartTypeListAdapter.getItem returns the BabyType entries built by genBabyTypes,
            // which is what this cast expects.
            BabyType type = (BabyType) adapterView.getItemAtPosition(position);

            // Any code other than "one" goes to userSelectChildOrTeen, which acts only on "two"
            // and "three".
            if (type.typeCode.equals("one")) { // go to choose chart type activity of fetus type
                Intent intent = new Intent(GrowthChartChooseBabyTypeActivity.this, GrowthChartChooseChartTypeActivity.class);
                intent.putExtra("child_type", GrowthChartConstants.CHILD_TYPE_FETUS);
                intent.putExtra("pno", mPatientNum);
                intent.putExtra("title", "胎兒成長曲線");
                startActivity(intent);
            }
            else {
                userSelectChildOrTeen(type.typeCode);
            }
        }
    }

    /**
     * Builds the rows in display order: the fetus row comes first and only when userType is 999,
     * followed always by the 0–7 and 7–18 rows. For example, userType 999 gives three rows and any
     * other value gives two.
     */
    private List<BabyType> genBabyTypes(int userType) {
        List<BabyType> babyTypes = new ArrayList<>();
        if (userType == 999) { // only user type 999 gets the fetus entry
            BabyType type1 = new BabyType();
            type1.name = "胎兒 11週~40週"; // "發育單位是週數"
            type1.typeCode = "one";
            type1.iconResourceId = R.drawable.icon_fetus;
            babyTypes.add(type1);
        }

        BabyType type2 = new BabyType();
        type2.name = "幼兒 0歲~7歲";
        type2.typeCode = "two";
        type2.iconResourceId = R.drawable.icon_new_born;
        babyTypes.add(type2);

        BabyType type3 = new BabyType();
        type3.name = "兒童/青少年 7-18歲"; // "發育單位是歲"
        type3.typeCode = "three";
        type3.iconResourceId = R.drawable.icon_teenager;
        babyTypes.add(type3);

        return babyTypes;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holder for one row: the label text, the routing code read by the click listener, and the
     * drawable id shown by the adapter.
     */
    private class BabyType {
        String name;
        String typeCode; // one, two, three
        int iconResourceId;
    }

    /**
     * Adapter over the fixed list from genBabyTypes; rows are fetched by position through getItem.
     */
    private class ChartTypeListAdapter extends BaseAdapter {

        private Context context;
        private List<BabyType> types;

        public ChartTypeListAdapter(Context context, List<BabyType> types) {
            this.context = context;
            this.types = types;
        }

        @Override
        public int getCount() {
            return this.types.size();
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click listener looks rows up by position instead.
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return this.types.get(i);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            BabyType type = this.types.get(i);

            // A recycled row is reused when the ListView provides one; the icon and text are
            // rebound on every call, so a reused row never keeps a previous entry's content.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item_chart_type, null);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
            imageView.setImageResource(type.iconResourceId);

            TextView mainTextView = (TextView) convertView.findViewById(R.id.txt_main);
            mainTextView.setText(type.name);

            return convertView;
        }
    }
}
