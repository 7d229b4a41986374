/*
 * Shows the detail text for one row picked in AboutListActivity. The mainitem extra chooses the
 * detail array and the title, and seconditem indexes into that array, so each detail array is read
 * in the same order as its list array.
 */
package com.solvarix.about;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import tw.com.brideren.R;

public class ContentActivity extends AppCompatActivity {

	private int mainItem;
	private int secondItem;

	private ImageView imgContent;
	private ImageView subimgContent;
	private TextView txtContent;
	private String string = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contentview);
		Bundle extra = getIntent().getExtras();
		mainItem = extra.getInt("mainitem",-1);
		secondItem = extra.getInt("seconditem",-1);
		imgContent = (ImageView)findViewById(R.id.imgContent);
		subimgContent = (ImageView)findViewById(R.id.subimgContent);
		txtContent = (TextView)findViewById(R.id.txtContent);
		// Only codes 10 and 11 are handled; any other value leaves string empty, so the text view
		// is blanked and both images keep the visibility the layout gives them.
		switch(mainItem)
		{
		case 10:
		case 11:

			//隱藏兩張圖片
			imgContent.setVisibility(View.GONE);
			subimgContent.setVisibility(View.GONE);

			String[] desels;

			if(mainItem == 10)
			{
				desels =  getResources().getStringArray(R.array.specialtyitem);
				setTitle("我們的專長");
			}
			else
			{
				desels =  getResources().getStringArray(R.array.featureitem);
				setTitle("我們的特色");
			}
			string = desels[secondItem];
			break;
		}
		txtContent.setText(string);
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
