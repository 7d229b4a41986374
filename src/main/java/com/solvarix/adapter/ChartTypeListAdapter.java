/*
 * Shows ChartType entries as rows of icon and name, inflating list_item_chart_type for new rows
 * and reusing recycled ones. The inflater is fetched once in the constructor and shared by every
 * row.
 */
package com.solvarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvarix.model.ChartType;

import java.util.List;

import tw.com.brideren.R;

public class ChartTypeListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ChartType> types;
    private Context context;

    public ChartTypeListAdapter(Context c, List<ChartType> list) {
        // Looked up once here so getView does not fetch the system service for each row.
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        types = list;
    }

    public int getCount() {
        return types.size();
    }

    public Object getItem(int position) {
        return types.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ChartType ct = types.get(position);

        View view = convertView;
        // A reused row keeps its old icon and text until the two setters below overwrite them with
        // this position's values.
        if (view == null)
            view = inflater.inflate(R.layout.list_item_chart_type, null);

        ImageView iv = (ImageView) view.findViewById(R.id.icon);
        // The icon comes straight from the resource id stored in the ChartType, so each entry must
        // carry a valid drawable id.
        iv.setImageResource(ct.getIconResourceId());

        TextView tx = (TextView) view.findViewById(R.id.txt_main);
        tx.setText(ct.getName());

        return view;
    }
}
