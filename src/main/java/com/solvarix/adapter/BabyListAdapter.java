/*
 * Feeds a list of BabyBean records into a list view, one row per baby built from the
 * list_item_baby layout. Rows are read straight from the caller's list by position, so the count
 * and contents follow that list as it stands when the view asks. Each row shows a boy or girl icon
 * chosen from the gender text, then labeled name, gender and birth date lines.
 */
package com.solvarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvarix.model.BabyBean;

import java.util.List;

import tw.com.brideren.R;

public class BabyListAdapter extends BaseAdapter {

    /**
     * The caller's list; it must not be null, and every position asked for must be below its size.
     */
    private List<BabyBean> babies;
    private Context context;

    public BabyListAdapter(Context c, List<BabyBean> list) {
        this.context = c;
        this.babies = list;
    }

    @Override
    public int getCount() {
        return this.babies.size();
    }

    @Override
    public Object getItem(int position) {
        return this.babies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fetched first because both the icon choice and every label depend on this record.
        BabyBean bm = this.babies.get(position);

        View view = convertView;
        // A recycled row already holds the inflated layout, so inflation happens only for new
        // rows; the icon and all three texts are still set below because a reused row carries the
        // previous baby's values.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.list_item_baby, null);
        }

        ImageView iv_icon = (ImageView) view.findViewById(R.id.icon);
        // Only the exact gender text "男" (male) picks the boy icon; every other value falls
        // through to the girl icon.
        if (bm.getGender().equals("男")) {
            iv_icon.setImageResource(R.drawable.icon_baby_boy);
        } else {
            iv_icon.setImageResource(R.drawable.icon_baby_girl);
        }

        TextView tv_name = (TextView) view.findViewById(R.id.name_tv);
        tv_name.setText("姓名: " + bm.getName());

        TextView tv_gender = (TextView) view.findViewById(R.id.gender_tv);
        tv_gender.setText("性別: " + bm.getGender());

        TextView tv_birthday = (TextView) view.findViewById(R.id.birthday_tv);
        tv_birthday.setText("出生日期: " + bm.getBirthday());

        return view;
    }
}
