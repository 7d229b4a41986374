/*
 * Lists one of two string-array resources and hands the tapped row to ContentActivity. The
 * incoming seconditem extra picks the list and also sets mainItem, which is forwarded with the row
 * position so ContentActivity can find the matching text by index.
 */
package com.solvarix.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import tw.com.brideren.R;

public class AboutListActivity extends AppCompatActivity {

	private ArrayList<String> aboutClinics;

	private ArrayAdapter<String> listAdapter ;    

	private ListView listView;

	/**
	 * Holds 10 for the specialty list or 11 for the feature list, the two codes ContentActivity
	 * switches on.
	 */
	private int mainItem;
	private int secondItem;

	private static final String TAG = "AboutListActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		Bundle extra = getIntent().getExtras();
		// A missing extra defaults to -1, which, like every value other than 0, takes the else
		// branch and shows the feature list.
		secondItem = extra.getInt("seconditem",-1);

		aboutClinics = new ArrayList<String>();
		String[] items = null;
		if(secondItem == 0)
		{
			mainItem = 10;
			setTitle("我們的專長");
			items = getResources().getStringArray(R.array.specialty);
		}
		else
		{
			mainItem = 11;
			setTitle("我們的特色");
			items = getResources().getStringArray(R.array.feature);
		}

		for(int i=0;i<items.length;i++)
		{
			aboutClinics.add(items[i]);
		}

		listView = (ListView) findViewById(R.id.anylist);  

		listAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,aboutClinics);

		listView.setAdapter(listAdapter);  

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent , View view,
					final int position , long id) {

				Intent intent = new Intent();
				intent.setClass(AboutListActivity.this, ContentActivity.class);

				intent.putExtra("mainitem",mainItem);

				// The row position is sent rather than the row text, so tapping the third row
				// opens entry 2 of the matching detail array.
				intent.putExtra("seconditem", position);
				startActivity(intent);

			}
		});

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
