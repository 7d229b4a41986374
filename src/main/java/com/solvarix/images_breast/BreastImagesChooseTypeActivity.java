/*
 * Shows a two-row list of breast imaging kinds and opens ImagesFolderListActivity for the row
 * tapped. onCreate reads the UserAccountPack passed under the "user" extra, builds the rows with
 * initBreastTypes and hands them to BreastTypeListAdapter for display. The click listener gets the
 * tapped BreastType back from the list view and branches on its typeCode. It sends a title, a
 * numeric type (300 or 400), and the patient number and twid read from the account pack. The
 * account pack is the only state shared between onCreate and the click handler.
 */
package com.solvarix.images_breast;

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

import com.solvarix.images.ImagesFolderListActivity;

import nortador.pack.UserAccountPack;

import java.util.ArrayList;
import java.util.List;

import tw.com.brideren.R;

public class BreastImagesChooseTypeActivity extends AppCompatActivity {

    /**
     * Set from the launching intent in onCreate and read only when a row is clicked, to supply
     * patientNo and twid.
     */
    private UserAccountPack mUserAccountPack;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_type);
        setTitle("乳房影像");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Stays null when the intent carries no extras.
            mUserAccountPack = (UserAccountPack) extras.getSerializable("user");
        }

        ListView listView = (ListView)findViewById(R.id.list_view);

        List<BreastType> types = initBreastTypes();
        BreastTypeListAdapter adapter = new BreastTypeListAdapter(this, types);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnChartTypeItemClickListener());
    }

    /**
     * Builds the fixed rows in display order. The typeCode values "one" and "two" are the keys the
     * click listener matches, so a new row needs a matching branch there or taps on it do nothing.
     */
    private List<BreastType> initBreastTypes(){
        List<BreastType> lists = new ArrayList<>();

        BreastType type1 = new BreastType();
        type1.name = "乳房攝影";
        type1.name_sub = "Mammography";
        type1.typeCode = "one";
        type1.iconResourceId = R.drawable.icon_mammography;
        lists.add(type1);

        BreastType type2 = new BreastType();
        type2.name = "乳房超音波";
        type2.name_sub = "Breast Ultrasound";
        type2.typeCode = "two";
        type2.iconResourceId = R.drawable.icon_breast_ultrasound;
        lists.add(type2);

        return lists;
    }

    /**
     * Holder for one row: name and name_sub fill the two text lines, iconResourceId fills the
     * image, and typeCode selects the destination.
     */
    private class BreastType{
        String name;
        String name_sub;
        String typeCode;
        int iconResourceId;
    }

    private class BreastTypeListAdapter extends BaseAdapter {
        private Context context;
        private List<BreastType> types;
        public BreastTypeListAdapter(Context context, List<BreastType> types){
            this.context = context;
            this.types = types;
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the BreastType itself, which is what parent.getItemAtPosition hands to the
            // click listener for its cast.
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final BreastType type = types.get(position);

            // A recycled row view is reused when the list supplies one, and menuitem is inflated
            // only otherwise. Every field is set again below, so a recycled row never keeps the
            // previous row's icon or text.
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.menuitem, null);
            }
            ImageView imgSetting = (ImageView)convertView.findViewById(R.id.imgSetting);
            imgSetting.setImageResource(type.iconResourceId);

            TextView txtSetting = (TextView)convertView.findViewById(R.id.txtSetting);
            txtSetting.setText(type.name);

            TextView subtxtSetting = (TextView)convertView.findViewById(R.id.subtxtSetting);
            subtxtSetting.setText(type.name_sub);

            return convertView;
        }
    }

    private class OnChartTypeItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast works only because getItem returns the BreastType object, so changing
            // getItem's return value breaks this line.
            BreastType type = (BreastType) parent.getItemAtPosition(position);
            // The two branches differ only in title and type; a typeCode other than "one" or "two"
            // falls through and nothing opens.
            if (type.typeCode.equals("one")){
                Intent intent = new Intent(BreastImagesChooseTypeActivity.this, ImagesFolderListActivity.class);
                intent.putExtra("title","乳房攝影");
                intent.putExtra("type",300);
                intent.putExtra("patientNo", mUserAccountPack.getMfm_serial());
                intent.putExtra("twid", mUserAccountPack.getTwid());
                startActivity(intent);
            }else if (type.typeCode.equals("two")){
                Intent intent = new Intent(BreastImagesChooseTypeActivity.this, ImagesFolderListActivity.class);
                intent.putExtra("title","乳房超音波");
                intent.putExtra("type",400);
                intent.putExtra("patientNo", mUserAccountPack.getMfm_serial());
                intent.putExtra("twid", mUserAccountPack.getTwid());
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen and returns to whatever launched it.
        if (item.getItemId() == android.R.id.home) { //home
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
