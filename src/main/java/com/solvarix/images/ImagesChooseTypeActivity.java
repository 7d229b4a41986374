/*
 * Lists the kinds of ultrasound images the member can browse, which at present is a single row.
 * The member pack comes from the "user" extra in onCreate. Tapping a row starts
 * ImagesFolderListActivity with a title, type code 100 and the member's patientNo and twid, which
 * that screen reads in readExtras.
 */
package com.solvarix.images;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nortador.pack.UserAccountPack;
import tw.com.brideren.R;

/**
 * The adult's ultrasound image kinds (extra "user"); a row opens that kind's folders.
 */
public class ImagesChooseTypeActivity extends AppCompatActivity {

    /**
     * Read once in onCreate and used later by the row click listener.
     */
    private UserAccountPack mUserAccountPack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_type);
        setTitle("超音波影像");

        mUserAccountPack = (UserAccountPack) getIntent().getSerializableExtra("user");

        // Each map is one row. Its keys match the from-array given to SimpleAdapter, which binds
        // icon, name and name_sub to the menuitem layout's three views in that order.
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Object> ultrasound = new HashMap<>();
        ultrasound.put("icon", R.drawable.icon_01);
        ultrasound.put("name", "超音波影像");
        ultrasound.put("name_sub", "Ultrasound Imaging");
        rows.add(ultrasound);

        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(new SimpleAdapter(this, rows, R.layout.menuitem, new String[]{"icon", "name", "name_sub"},
                new int[]{R.id.imgSetting, R.id.txtSetting, R.id.subtxtSetting}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ImagesChooseTypeActivity.this, ImagesFolderListActivity.class);
                intent.putExtra("title", "超音波影像");
                // 100 is the ultrasound code among the type codes that ImagesFolderListActivity
                // accepts.
                intent.putExtra("type", 100);
                intent.putExtra("patientNo", mUserAccountPack.getMfm_serial());
                intent.putExtra("twid", mUserAccountPack.getTwid());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and returns to the caller.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
