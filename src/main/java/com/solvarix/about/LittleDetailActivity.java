/*
 * Builds a fixed list of ten headings, each paired with a numeric code, and shows them through a
 * custom adapter. onCreate generates the items, then showDetailItems binds the adapter and the
 * click listener; a tap reads the DetailItem back from the adapter and starts
 * LittleDetailWebViewActivity with its code, which that screen uses to pick a bundled page.
 */
package com.solvarix.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import tw.com.brideren.R;

public class LittleDetailActivity extends AppCompatActivity
{

	private ListView mListView ;

	/**
	 * Pairs a heading shown in the list with the code sent on a tap; the codes run 1 to 10 in list
	 * order.
	 */
	private class DetailItem
	{
		String name;
		int code;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_little_detail);

		setTitle("小細節大不同");

		mListView = findViewById(R.id.list) ;

		List<DetailItem> items = genItems();

		showDetailItems(items);
	}

	private DetailItem createItem(String name,int code)
	{
		DetailItem item = new DetailItem();
		item.name = name;
		item.code = code;
		return item;
	}

	private List<DetailItem> genItems()
	{
		List<DetailItem> items = new ArrayList<>();

		// Each code selects an asset page in LittleDetailWebViewActivity, for example code 4 opens
		// 4.html, so a new entry needs a page with its number.
		items.add(createItem("晴悅不只給您生產照顧 要給您全人照護",1));
		items.add(createItem("團隊接生不是口號，是一種保障",2));
		items.add(createItem("打破以往婦幼專科醫院的傳統思維，不同專長專科的兒科醫師群並肩作戰",3));
		items.add(createItem("專業的技術＋世界尖端概念的AVBS 3D 乳房超音波，檢查更精準",4));
		items.add(createItem("高規格的超音波檢查",5));
		items.add(createItem("檢查、檢驗、檢測 台灣在地檢測一條龍",6));
		items.add(createItem("晴悅醫療APP 整合檢驗、影像以及看診資訊完美結合",7));
		items.add(createItem("平凡的平板也可以不平凡",8));
		items.add(createItem("即時審閱每一份檢測報告",9));
		items.add(createItem("辛苦的爸比也應該值得擁有一張更好休息、更舒服的床",10));

        return items;
	}

	private void showDetailItems(List<DetailItem> items)
	{
		DetailListAdapter adapter = new DetailListAdapter(LittleDetailActivity.this, items);

		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new OnListItemClickListener()) ;
	}

	public class DetailListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private List<DetailItem> items;

		public DetailListAdapter(Context context, List<DetailItem> items)
		{
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = items;
		}

		public int getCount()
		{
			return items.size();
		}

		public Object getItem(int position)
		{
			return items.get(position);
		}

		public long getItemId(int position)
		{
			// Every row reports id 0, so the click listener tells rows apart by position and the
			// item itself, not by id.
			return 0;
		}

		/**
		 * Inflates a fresh row view on each call and fills in only the heading text.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{

			DetailItem item = items.get(position);

			View list_item = mInflater.inflate(R.layout.list_item_little_detail, null);

			TextView name_tv = (TextView) list_item.findViewById(R.id.name_tv);

			name_tv.setText(item.name);

			return list_item;
		}

	}

	private class OnListItemClickListener implements AdapterView.OnItemClickListener
	{

		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
           // getItemAtPosition returns what the adapter's getItem gives for that position, which
           // is the DetailItem from the list, so the cast holds.
           DetailItem item = (DetailItem) parent.getItemAtPosition(position);
           Intent i = new Intent(LittleDetailActivity.this, LittleDetailWebViewActivity.class);
           i.putExtra("code", item.code);
           startActivity(i);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
