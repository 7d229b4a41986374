/*
 * Shows a list of strings as rows of the given layout. Each string fills the txtSetting text view
 * and the imgSetting icon is hidden. Any layout passed in must contain both ids, since getView
 * looks them up on every call.
 */
package tw.com.brideren;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class StringsAdapter extends ArrayAdapter<String> {
    private Context context;
    private int resource;
    private List<String> strings;

    public StringsAdapter(Context context, int resource, List<String> strings) {
        super(context, resource, strings);
        this.context = context;
        this.resource = resource;
        this.strings = strings;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The string comes from the list reference kept here, which is the same list passed to the
        // ArrayAdapter superclass.
        String string = strings.get(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated only when there is no view to reuse. The icon and text are set
            // on every call, so recycled rows are rebound too.
            convertView = inflater.inflate(resource, null);
        }

        // 隱藏圖片
        ImageView icon_iv = (ImageView) convertView.findViewById(R.id.imgSetting);
        icon_iv.setVisibility(View.GONE);

        // 設定項目文字
        TextView item_tv = (TextView) convertView.findViewById(R.id.txtSetting);
        item_tv.setText(string);


        return convertView;
    }

}
