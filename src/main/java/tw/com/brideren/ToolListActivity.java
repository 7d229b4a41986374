/*
 * Lists five pregnancy tools and opens the matching tool activity when a row is tapped. onCreate
 * builds ToolTypeBean entries, each with a name, an English subtitle, a type key and an icon, and
 * hands them to ToolListAdapter, which draws one row per entry. OnToolListItemClickListener reads
 * the tapped entry back through the adapter and picks the target activity by its type key, not by
 * its position. The UserAccountPack taken from the user extra is forwarded under the same key to
 * whichever tool is opened.
 */
package tw.com.brideren;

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

import com.solvarix.pregnancy_tools.BloodPressureRecorderActivity;
import com.solvarix.pregnancy_tools.BloodSugarRecorderActivity;
import com.solvarix.pregnancy_tools.BodyTempRecorderActivity;
import com.solvarix.pregnancy_tools.ContractionTimerActivity;
import com.solvarix.pregnancy_tools.MovementCounterActivity;

import nortador.pack.UserAccountPack;

import java.util.ArrayList;
import java.util.List;

public class ToolListActivity extends AppCompatActivity {

    /**
     * Null when the activity starts without extras, and in that case it is forwarded as null to
     * the tool activities.
     */
    private UserAccountPack mUserAccountPack;
    /**
     * Holds this activity so it can be passed to the adapter as its Context.
     */
    private ToolListActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);

        mActivity = this;

        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            mUserAccountPack = (UserAccountPack) bundle.getSerializable("user");
        }

        setTitle("妊娠小工具");

        ListView toollist = (ListView) findViewById(R.id.anylist);
        List<ToolTypeBean> list = new ArrayList<ToolTypeBean>();
        ToolTypeBean tool = null;


        tool = new ToolTypeBean();
        tool.name = "宮縮計時器";
        tool.subName = "Contraction Calculator";
        // Each type key must equal one of the strings tested in onItemClick; an entry whose key
        // has no branch there makes a row that does nothing when tapped.
        tool.type = "one";
        tool.iconResourceId = R.drawable.icon_tool_timer;
        list.add(tool);

        tool = new ToolTypeBean();
        tool.name = "胎動計數器";
        tool.subName = "Movement Calculator";
        tool.type = "two";
        tool.iconResourceId = R.drawable.icon_tool_counter;
        list.add(tool);

        tool = new ToolTypeBean();
        tool.name = "血壓記錄器";
        tool.subName = "BP Recorder";
        tool.type = "tool_3";
        tool.iconResourceId = R.drawable.icon_blood_pressure;
        list.add(tool);

        tool = new ToolTypeBean();
        tool.name = "血糖記錄器";
        tool.subName = "Blood Sugar Recorder";
        tool.type = "tool_4";
        tool.iconResourceId = R.drawable.icon_blood_sugar;
        list.add(tool);

        tool = new ToolTypeBean();
        tool.name = "基礎體溫表";
        tool.subName = "Basal Body Temperature";
        tool.type = "tool_5";
        tool.iconResourceId = R.drawable.icon_body_temp;
        list.add(tool);

        // Rows appear in the order they were added to list, and that is also the position order
        // the click listener reads back.
        toollist.setAdapter(new ToolListAdapter(mActivity, list));

        toollist.setOnItemClickListener(new OnToolListItemClickListener());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home/up button closes this screen; the call still falls through to super, and
        // super's result is returned.
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holder for one row's data; iconResourceId is a drawable resource id from R.drawable.
     */
    private class ToolTypeBean {
        String name;
        String subName;
        String type;
        int iconResourceId;
    }

    private class ToolListAdapter extends BaseAdapter {
        private List<ToolTypeBean> types;
        private Context context;

        public ToolListAdapter(Context ctx, List<ToolTypeBean> list) {
            this.context = ctx;
            this.types = list;
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id passed to onItemClick cannot tell rows apart, and
            // the listener uses position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ToolTypeBean type = this.types.get(position);

            View row = convertView;

            // A recycled row already has the menuitem layout, so only a fresh row is inflated. The
            // icon and both texts are always set again below, because a recycled row still shows
            // its previous entry.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.menuitem, null);
            }

            ImageView imgSetting = (ImageView) row.findViewById(R.id.imgSetting);
            imgSetting.setImageResource(type.iconResourceId);

            TextView txtSetting = (TextView) row.findViewById(R.id.txtSetting);
            txtSetting.setText(type.name);

            TextView subSetting = (TextView) row.findViewById(R.id.subtxtSetting);
            subSetting.setText(type.subName);


            return row;
        }


    }

    private class OnToolListItemClickListener implements AdapterView.OnItemClickListener {

        public OnToolListItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // getItemAtPosition goes through the adapter's getItem, so this is the same
            // ToolTypeBean that onCreate added at that position.
            ToolTypeBean type = (ToolTypeBean) parent.getItemAtPosition(position);
            if (type.type.equals("one")) {
                Intent i = new Intent(ToolListActivity.this, ContractionTimerActivity.class);
                i.putExtra("user", mUserAccountPack);
                startActivity(i);
            } else if (type.type.equals("two")) {
                Intent i = new Intent(ToolListActivity.this, MovementCounterActivity.class);
                i.putExtra("user", mUserAccountPack);
                startActivity(i);
            } else if (type.type.equals("tool_4")) {
                Intent i = new Intent(ToolListActivity.this, BloodSugarRecorderActivity.class);
                i.putExtra("user", mUserAccountPack);
                startActivity(i);
            } else if (type.type.equals("tool_3")) {
                Intent i = new Intent(ToolListActivity.this, BloodPressureRecorderActivity.class);
                i.putExtra("user", mUserAccountPack);
                startActivity(i);
            } else if (type.type.equals("tool_5")) {
                Intent i = new Intent(ToolListActivity.this, BodyTempRecorderActivity.class);
                i.putExtra("user", mUserAccountPack);
                startActivity(i);
            }


        }
    }
}
