/*
 * Shows clinic waiting status as an expandable list, with one group per hospital code and one row
 * per registration record. A WaitingInfoRequestTask is started on creation, from the refresh text
 * and from the update menu item. Its result comes back through onTaskDone, which rebuilds the
 * adapter and expands every group. Tapping a row opens DoctorNumberActivity with that row's
 * RecordBO and group name. A failed fetch or an empty list shows a dialog whose only button closes
 * this screen.
 */
package com.solvarix.waiting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import nortador.bo.RecordBO;
import nortador.bo.ReminderBO;
import nortador.pack.ReminderPack;

import java.util.ArrayList;
import java.util.List;

import tw.com.brideren.R;

public class WaitingReminderActivity extends AppCompatActivity implements WaitingInfoTaskUser {
    public static final String TAG = "WaitingAlertActivity";
    private TextView tv_refresh;
    private TextView txtTitle[];
    private ExpandableListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_reminder);
        this.setTitle("候診提醒");
        initUI();
        tv_refresh = (TextView) findViewById(R.id.txtUpdate);
        tv_refresh.setOnClickListener(new OnRefreshButtonClickListener());

        // Started last so that mListView and tv_refresh, which onTaskDone uses, are already
        // assigned when the result arrives.
        sendRequest();
    }

    /**
     * 執行非同步任務
     */
    private void sendRequest() {
        // An AsyncTask instance can run only once, so every refresh builds a new one; rapid taps
        // therefore start several requests, each with its own progress dialog.
        new WaitingInfoRequestTask(this).execute();
    }

    /**
     * 初始化UI
     */
    private void initUI() {

        txtTitle = new TextView[2];
        mListView = (ExpandableListView) this.findViewById(R.id.expList);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View titleview = inflater.inflate(R.layout.remindertitle, null);
        txtTitle[0] = (TextView) titleview.findViewById(R.id.txthead);

        // 群組點擊時不收合
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView eplv, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the click, so the default expand/collapse toggle never
                // runs and the groups opened in onTaskDone stay open.
                return true;
            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                ExpandableListAdapter adapter = parent.getExpandableListAdapter();
                // The adapter is the ExpandListAdapter set in onTaskDone, so getChild and getGroup
                // return the inner row and group types these casts expect.
                ExpandListChild recordBO = (ExpandListChild) adapter.getChild(groupPosition, childPosition);
                ExpandListGroup ExpandGroup = (ExpandListGroup) adapter.getGroup(groupPosition);
                RecordBO bo = recordBO.getRecordBO();
                String GroupName = ExpandGroup.getName();
                Intent i = new Intent(WaitingReminderActivity.this, DoctorNumberActivity.class);
                // RecordBO is Serializable, which lets the whole record travel as an Intent extra;
                // the group name is the hospital code of its ReminderBO.
                i.putExtra("recordbo", bo);
                i.putExtra("Hospital", GroupName);
                startActivity(i);
                return true;
            }
        });
    }


    /**
     * 複寫Menu鍵所顯示的OptionMenu
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu can run many times, so clearing the menu first stops the update
        // item from being added again on each call.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.update_menu, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * ActionBar Menu 被點選時觸發
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The Up button in the action bar simply closes this screen.
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_update:
                // Same effect as tapping the refresh text.
                sendRequest();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Request完成後所觸發的事件
     */
    @Override
    public void onTaskDone(ReminderPack reminderPack) {
        // A null pack shows the network error, and a failed one its msg. Otherwise only the list
        // decides the branch.
        if (reminderPack == null) {
            AlertDialog mDialog = getErrorDialog("網路連線異常!");
            mDialog.show();
            return;
        }
        // A failed fetch carries code "fail" and says why.
        if ("fail".equals(reminderPack.getCode())) {
            getErrorDialog(reminderPack.getMsg()).show();
            return;
        }


        List<ReminderBO> mDoctorInfo = reminderPack.getReminderBOs();

        // A null list and an empty list both mean no clinic is open; the list and refresh text are
        // hidden, and the dialog's button then finishes the activity.
        if (mDoctorInfo == null || mDoctorInfo.size() == 0) {

            mListView.setVisibility(View.GONE);
            tv_refresh.setVisibility(View.GONE);

            AlertDialog mDialog = this.getErrorDialog("目前尚未開診，請於開診後再點擊查閱，謝謝您！");
            mDialog.show();

        } else {

            mListView.setVisibility(View.VISIBLE);
            tv_refresh.setVisibility(View.VISIBLE);
            List<ExpandListGroup> ExpListItems = new ArrayList<ExpandListGroup>();
            // Each ReminderBO becomes one group titled by its CHinno, with one child per RecordBO
            // in its Record list, in server order; for example, two entries with 3 and 1 records
            // give 2 groups and 4 rows.
            for (ReminderBO bo : mDoctorInfo) {

                String Hosptial = bo.getCHinno();
                List<ExpandListChild> ch_list = new ArrayList<ExpandListChild>();
                for (RecordBO child : bo.getRecord()) {
                    ch_list.add(new ExpandListChild(child));
                }
                ExpListItems.add(new ExpandListGroup(Hosptial, ch_list));
            }

            // A fresh adapter replaces any previous one, so a refresh shows only the newest data.
            ExpandListAdapter adapter = new ExpandListAdapter(this, ExpListItems);
            mListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Groups start collapsed in a new adapter, and since group clicks are swallowed, this
            // loop is the only way they open.
            for (int i = 0; i < ExpListItems.size(); i++) {
                mListView.expandGroup(i);
            }
        }
    }

    private class OnRefreshButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            sendRequest();
        }
    }

    /**
     * Builds, but does not show, a dialog whose message sits in a custom title view; its OK button
     * finishes the activity, so every error and the empty-list case leave the screen.
     */
    private AlertDialog getErrorDialog(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialogview, null);
        TextView txtContent = (TextView) view.findViewById(R.id.txtContent);
        builder.setCustomTitle(view);
        txtContent.setText(msg);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        return builder.create();
    }

    //內部類別
    private class ExpandListGroup {
        private String Name;
        private List<ExpandListChild> Items;

        public String getName() {
            return Name;
        }

        public List<ExpandListChild> getItems() {
            return Items;
        }

        public ExpandListGroup(String name, List<ExpandListChild> items) {
            Name = name;
            Items = items;
        }

    }

    //內部類別
    private class ExpandListChild {
        private RecordBO recordbo;
        private String Name;
        private String Count;

        public void setName(String name) {
            this.Name = name;
        }

        public String getName() {
            return Name;
        }

        public RecordBO getRecordBO() {
            return recordbo;
        }

        public String getCount() {
            return Count;
        }

        public ExpandListChild(RecordBO r) {
            this.recordbo = r;
            // The row label is the section and the name joined by a colon, so Sec "A" and RName
            // "B" give "A: B"; a null part prints as "null".
            this.Name = r.getSec() + ": " + r.getRName();
            // The count column shows the record's TTime unchanged.
            this.Count = r.getTTime();
        }
    }

    /**
     * Adapter over the group list built in onTaskDone; group and child ids are simply their
     * positions.
     */
    private class ExpandListAdapter extends BaseExpandableListAdapter {
        private Context context;
        private List<ExpandListGroup> ExpListItems;

        public ExpandListAdapter(Context context, List<ExpandListGroup> ExpListItems) {
            this.context = context;
            this.ExpListItems = ExpListItems;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return ExpListItems.get(groupPosition).getItems().get(childPosition);
        }

        @Override
        public int getGroupCount() {
            return ExpListItems.size();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            ExpandListChild child = (ExpandListChild) getChild(groupPosition,
                    childPosition);
            // A recycled row is reused and only its texts are reset; a new row is inflated only
            // when none is offered.
            if (convertView == null) {

                LayoutInflater infalInf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInf.inflate(R.layout.list_item_reminder_child, null);


            }

            TextView textView = (TextView) convertView.findViewById(R.id.txtName);
            textView.setText(child.getName().toString());

            TextView textView2 = (TextView) convertView.findViewById(R.id.txtCount);
            textView2.setText(child.getCount());


            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return ExpListItems.get(groupPosition).getItems().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return ExpListItems.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View groupView, ViewGroup gp) {
            ExpandListGroup group = (ExpandListGroup) getGroup(groupPosition);
            if (groupView == null) {
                LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                groupView = inf.inflate(R.layout.list_item_reminder_group, null);

            }
            TextView textView = (TextView) groupView.findViewById(R.id.txt);
            textView.setText(group.getName());
            return groupView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Must be true for the list to deliver row taps to the child click listener set in
            // initUI.
            return true;
        }
    }
}
